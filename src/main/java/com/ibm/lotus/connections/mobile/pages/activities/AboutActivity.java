/*
 * Shows the "about" page for one activity. AboutActivity hosts a single fragment that builds a
 * summary view and points its page at the provider URI for the current entry id. Each time the
 * loaded model changes, the fragment fills that view with the activity's text and tags. The text
 * is taken from the content, or from the summary when there is no content, and it is HTML-escaped
 * unless its type is "html".
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.views.AboutView;
import com.pelrara.android.common.model.StorableModelObject;

public class AboutActivity extends BaseActivityActivity {
    @Override
    protected Fragment createFragment() {
        return new ActivityAboutFragment();
    }

    public static class ActivityAboutFragment extends EntryPageFragment {
        @Override
        public int getContainerId() {
            return R.id.activity_info_container;
        }

        @Override
        public int getTitleResId() {
            return R.string.content_about;
        }

        @Override
        protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return AboutView.createSummaryView(getActivity());
        }

        @Override
        public Uri getPageUri() {
            // The page reads the activity row keyed by this fragment's entry id, so the model
            // fields come from that single activity.
            return ActivitiesProvider.buildActivityUri(getEntryId());
        }

        @Override
        protected StorableModelObject createModel() {
            return new Activity();
        }

        @Override
        protected void onEntryChanged(StorableModelObject model) {
            // The model comes from createModel, which is always an Activity, so the casts below
            // hold.
            Entry activity = (Entry) model;

            String text = "";
            EncryptedText content = activity.getContent();

            // Content wins over summary. The summary is read only when there is no content at all,
            // and text stays empty when neither exists.
            if (content != null) {
                text = content.getText();
            } else {
                content = ((Activity) activity).getSummary();
                if (content != null) {
                    text = content.getText();
                }
            }

            String tags = EntryUtils.joinCategories(((Activity) activity).getTags());
            // When both content and summary are null, text is still "", so the isEmpty check
            // short-circuits before content.getType() is reached. Non-html text such as "a<b"
            // becomes "a&lt;b".
            if (!TextUtils.isEmpty(text) && !"html".equals(content.getType())) {
                text = TextUtils.htmlEncode(text);
            }
            AboutView.populateSummary((AboutView) contentView, text, tags);
        }
    }
}
