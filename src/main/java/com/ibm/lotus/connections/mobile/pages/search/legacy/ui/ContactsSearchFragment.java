/*
 * Search fragment over contacts. Its single section combines a cursor over contactsUri and a
 * ContactsLinkSource, and initReceiver installs that section as the default scope itself. A tapped
 * result either opens the contact or is returned to the calling activity, depending on who started
 * it.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.app.Activity;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ContactsLinkSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ContactsSearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ContactsSearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

public class ContactsSearchFragment extends SearchFragment {
    @Override
    protected void showItemToast(SearchResult item) {
        Activity activity = getActivity();
        if (activity.getCallingActivity() == null
                || ConnectionsLauncher.class.getName().equals(activity.getCallingActivity().getClassName())) {
            ContactUtils.startShowContact(getActivity(), item.getTitle());
        } else {
            Intent intent = new Intent();
            intent.putExtra("com.ibm.lotus.connections.mobile.result", item);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected void setupFragment() {
        initReceiver();
    }

    /**
     * Unlike the blog and community fragments, this returns nothing and sets the default scope
     * itself, and no secondary scope is built here.
     */
    protected void initReceiver() {
        SearchSection searchSection = new ContactsSearchSection(ServerConfig
                .getStringFromContext(getActivity(), R.string.search_my_contacts_service));
        ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
        sources.add(new ContactsSearchSource(getActivity(), getActivity().getSupportLoaderManager(),
                ContactsProvider.contactsUri, R.id.network_container, searchSection.getAdapter()));
        sources.add(new ContactsLinkSource(getActivity(), searchSection.getAdapter()));
        searchSection.setSources(sources);

        setDefaultScope(searchSection);
    }
}
