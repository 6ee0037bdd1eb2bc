package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

/**
 * Shows the list of drafts for a library.
 */
public class LibraryEntryFragment extends DocLibraryListFragment {

    public static LibraryEntryFragment newInstance(Bundle arguments) {
        LibraryEntryFragment fragment = new LibraryEntryFragment();
        fragment.setArguments(arguments);
        // The library id is read from the arguments now, so getPageUri can use it.
        fragment.loadArguments((Bundle) null);
        return fragment;
    }

    @Override
    public Uri getPageUri() {
    	// This lists the current user's drafts in this library.
    	return DocLibraryProvider.buildMyDraftsUri(getContainerId5());
    }

}
