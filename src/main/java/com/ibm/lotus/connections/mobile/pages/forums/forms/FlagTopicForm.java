/*
 * Collects a free-text reason for flagging an entry as inappropriate and submits it as a FlagTopic
 * transaction. The entry Uri comes from the activity's data. The fragment uses a dedicated flag
 * layout. On post, it wraps the description text in a fresh Entry, starts the edit service and
 * closes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.forums.actions.FlagTopic;

public class FlagTopicForm extends FormActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    public static class FlagTopicFragment extends PostableFragment {

        public static FlagTopicFragment newInstance(final Uri entryUri) {
            FlagTopicFragment fragment = new FlagTopicFragment();
            Bundle args = new Bundle();
            // Stored under the key that getEntryUri reads back, so the two keys must stay
            // identical.
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getTitleResId() {
            return R.string.moderation_flag_inappropiate;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.flag_entry_form;
        }

        @Override
        protected void onPostSelected() {
            Entry entry = new Entry();
            // The title argument is null, so only the description text is set. No validation runs,
            // and empty text is submitted as it is.
            EditService.fillEntryText(entry, null, ((EditText) contentView.findViewById(R.id.descriptionText)).getText().toString());
            Intent intent = EditService.createIntentForUri(getActivity(), FlagTopic.class, getEntryUri(), entry);
            getActivity().startService(intent);
            getActivity().finish();
        }

        protected Uri getEntryUri() {
            // Returns null when the arguments hold no value under this key. A value of another
            // type fails the cast.
            return (Uri) getArguments().get("com.ibm.lotus.connections.mobile.entryUriExtra");
        }
    }

    @Override
    protected Fragment createFragment() {
        return FlagTopicFragment.newInstance(getIntent().getData());
    }

}
