/*
 * Renders the HTML description of one community event in a web view. The fragment takes its ids
 * from the last two segments of the intent URI and loads an Event model from the event URI. Each
 * time the entry changes, it shows either the event's content text or the localized no-description
 * string. That string is used when the event, its content object, or the content's text is null or
 * empty. The HTML is loaded with the current server URL as its base.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class EventDescriptionActivity extends BaseCommunityActivity {
    public static class EventDescriptionFragment extends EntryPageFragment {

        @Override
        protected int getTitleResId() {
            return R.string.event_description;
        }

        @Override
        public int getContainerId() {
            return R.id.community_event_description_container;
        }

        @Override
        protected void onEntryChanged(StorableModelObject arg0) {
            // The fallback text is fetched once, up front, so both null branches below can reuse
            // it.
            String blankContent = getActivity().getString(R.string.no_description);

            Event event = (Event) arg0;
            // There are three fallback cases: no event at all, an event without a content object,
            // or content whose text is null or empty.
            if (event == null)
                loadHtml(blankContent);
            else {
                EncryptedText content = event.getContent();
                if (content == null)
                    loadHtml(blankContent);
                else {
                    String htmlContent = content.getTextAsString();
                    // TextUtils.isEmpty returns true for null too, so a null or "" description
                    // both show the no-description string.
                    loadHtml(htmlContent == null || TextUtils.isEmpty(htmlContent) ? getActivity().getString(R.string.no_description) : htmlContent);
                }
            }
        }

        private void loadHtml(String htmlContent) {
            // contentView is assigned in createContentView, so this lookup only works after that
            // method has run. The web view is looked up again on every load.
            PressRestrictedWebView webView = (PressRestrictedWebView) contentView.findViewById(R.id.webview);
            webView.setWebViewClient(new BaseWebViewClient(true));
            // Using the server URL as the base lets relative links and images in the description
            // resolve against the server. The data is loaded as UTF-8 text/html with no history
            // URL.
            webView.loadDataWithBaseURL(ServerConfig.getCurrentInstance().getServerUrlAsUri().toString(),
                    htmlContent, "text/html", "UTF-8", null);
        }

        /**
         * The ids come from the URI exactly as in the attendees page: the last segment is the
         * event id and the second to last is the community id. For example, ".../c1/e9" yields
         * containerId "c1" and entryId "e9".
         */
        public static EventDescriptionFragment newInstance(Uri pageUri) {
            EventDescriptionFragment fragment = new EventDescriptionFragment();
            List<String> segs = pageUri.getPathSegments();
            fragment.entryId = segs.get(segs.size() - 1);
            fragment.containerId = segs.get(segs.size() - 2);
            fragment.saveArguments();
            return fragment;
        }

        @Override
        protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated with a null root, so the XML root's own layout params are not
            // applied against a parent. The view is kept in contentView, which loadHtml reads
            // later.
            contentView = (ViewGroup) inflater.inflate(R.layout.event_description, null);
           
            return contentView;
        }

        @Override
        public Uri getPageUri() {
            // The page URI identifies the single event by community and event id, and createModel
            // supplies the Event that reads it.
            return CommunitiesProvider.getEventUri(containerId, entryId);
        }

        @Override
        protected StorableModelObject createModel() {
            return new Event();
        }
    }

    @Override
    protected Fragment createFragment() {
        return EventDescriptionFragment.newInstance(getIntent().getData());
    }
    
}
