/*
 * Lists the manager chain above the profile this page shows and, when that profile is not the
 * signed-in user, adds a header naming the deepest manager both chains share. initDefaultLoader
 * starts ManagerChainCallbacks with the page's chain URI and, for another person, the user's own
 * chain URI. If the user's profile is not stored yet, it first loads that profile through a cursor
 * loader keyed by the current-user URI hash and retries from onCursorLoaded. When all chains
 * arrive, the listener binds the header link and fills the adapter with the page's chain.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

import java.util.List;

public class ReportToChainFragment extends ProfileListFragment {

    private ManagerChainCallbacks chainLoader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Built in onCreate so the callbacks exist before initDefaultLoader and createAdapter use
        // them.
        chainLoader = new ManagerChainCallbacks(getActivity(), new ManagerChainCallbacks.ClosestEntryListener() {
            
            @Override
            public void onEntryFound(Entry closestEntry) {
                
                bindClosestLink((Profile) closestEntry);
                
                EntryAdapter entryAdapter = (EntryAdapter) adapter;
                // The list shows only the page's chain; the user's own chain serves only for the
                // comparison.
                List<Entry> entries = chainLoader.getEntriesFor(getPageUri());
                entryAdapter.replaceEntries(entries);
            }
        });

    }
    
    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        
        // The header is added for someone else's profile, since shouldShowHeader is true only when
        // the page shows the signed-in user.
        if (!shouldShowHeader()) {
            View header = inflater.inflate(R.layout.report_to_chain_closest_link, null, false);
            listView.addHeaderView(header);
        }
    };
    

    @Override
    public int getTitleResId() {
        return R.string.report_to_chain;
    }

    @Override
    public int getContainerId() {
        return R.id.report_to_container;
    }

    @Override
    public Uri getPageUri() {
        return Uri.withAppendedPath(ProfilesProvider.reportToChainUri, getEntryId());
    }
    
    
    @Override
    protected void initDefaultLoader() {

        Uri chainUri = null;

        // For one's own profile no second chain is requested, and startLoaders then skips the null
        // chainUri.
        if (!shouldShowHeader()) {

            Profile currentProfile = ProfileHelper.queryProfile(getActivity(),
                    Uri.withAppendedPath(ProfilesProvider.profilesUri, AccountManager2.getActiveAccount().getUserId()));

            if (currentProfile == null) {

                String currentUri = ProfileHelper.getCurrentUserUri();

                // This loader id is the value onCursorLoaded compares against, which routes the
                // result back into this method.
                getActivity().getSupportLoaderManager().initLoader(currentUri.hashCode(), null, this);
                requestRefresh(Uri.parse(currentUri), 2, false);
                return;
            }

            chainUri = Uri.withAppendedPath(ProfilesProvider.reportToChainUri, currentProfile.getUid());
            requestRefresh(chainUri, 0, false);
        }
        
        chainLoader.startLoaders(getActivity().getSupportLoaderManager(), getPageUri(), chainUri);
    }
    
    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        
        if (ProfileHelper.getCurrentUserUri().hashCode() == loader.getId()) {
            initDefaultLoader();
        } else {
            super.onCursorLoaded(loader, data);
        }
    }

    private void bindClosestLink(final Profile profile) {

        // The views are looked up in the activity, so the header must already be in the list for
        // these ids to resolve.
        TextView linkText = (TextView) getActivity().findViewById(R.id.itemTitle);
        // The tag carries the profile id to the click handler, which opens that profile.
        linkText.setTag(profile.getId());

        String closestProfileName = ConnectionsApplication.getUiConfig().formatDisplayName(profile.getTitle().getText());
        linkText.setText(getString(R.string.closest_link, closestProfileName));

        linkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(ProfileHelper.createProfileIntent(getActivity(), (String) v.getTag()));
            }
        });

        ImageView chainIcon = (ImageView) getActivity().findViewById(R.id.itemIcon);
        chainIcon.setBackgroundResource(R.drawable.ic_report_chain);
    }

    @Override
    protected void createAdapter() {
        
        // The entries are null here until the chains arrive; onEntryFound replaces them later.
        adapter = new EntryAdapter(this, chainLoader.getEntriesFor(getPageUri()), R.layout.report_to_chain_list_item);
        
        
    }
    

    @Override
    protected Profile getProfileAt(int position) {
        return (Profile) listView.getItemAtPosition(position);
    }

    @Override
    public void onItemClick(ExtendedListView listView, View view, int position, long id) {
        
        Profile profile = (Profile) listView.getItemAtPosition(position);
        
        if (profile != null) {
            ProfileHelper.openProfile(getActivity(), profile.getId());
        }
    }
    
    /**
     * Loads the page's profile from the local store and compares its id with the active account's
     * user id.
     */
    private boolean shouldShowHeader() {
        
        String userId = AccountManager2.getActiveAccount().getUserId();
        Profile profile = ProfileHelper.loadProfileById(getActivity(), getEntryId());
        return userId.equals(profile.getId());
    }
}
