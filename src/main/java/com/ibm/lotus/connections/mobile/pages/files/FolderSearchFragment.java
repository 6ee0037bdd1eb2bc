/*
 * Builds a folder search form with a single scope section titled from server-aware resources.
 * newInstance stores the page URI and folder as picker arguments and attaches the toolbar.
 * setupFragment does nothing but build that section, which gets two sources: the user's own
 * folders and community folders, both filling the section's one adapter.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

/**
 * Search form for searching in folders.
 * 
 */
public class FolderSearchFragment extends FileInfoFragment {

    /**
     * Instance factory
     */
    public static FolderSearchFragment newInstance(Uri pageUrl, CommonFile folder, final Toolbar toolbar) {
        FolderSearchFragment fragment = new FolderSearchFragment();
        setPickerArguments(fragment, pageUrl, folder);
        fragment.setToolbar(toolbar);
        return fragment;
    }

    @Override
    protected void setupFragment() {
        setupSearchFolders();
    }

    /**
     * Sets the search scope.
     */
    protected void setupSearchFolders() {
        SearchSection myFolders = new SearchSection(ServerConfig.getStringFromResources(getResources(), R.string.search_my_folders));
        ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
        sources.add(createMyFoldersLoader(myFolders));
        // Both sources share the adapter of myFolders, so personal and community folder results
        // appear in one list.
        sources.add(new FolderPickerFragment.CommunityFoldersLoader(getActivity(), myFolders.getAdapter()));
        myFolders.setSources(sources);
        scopes.add(new ScopeItem(myFolders));
    }

}
