/*
 * Lists the drafts in review for a library, reusing the LibraryEntryFragment list and changing
 * only the page URI.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

public class SecondaryLibraryFragment extends LibraryEntryFragment {
    public static SecondaryLibraryFragment newInstance(Bundle arguments) {
        SecondaryLibraryFragment fragment = new SecondaryLibraryFragment();
        fragment.setArguments(arguments);
        // The parent's static factory builds a LibraryEntryFragment, so this one repeats its
        // setArguments and loadArguments steps for this subclass.
        fragment.loadArguments((Bundle) null);
        return fragment;
    }

    @Override
    public Uri getPageUri() {
        // The library id comes from getContainerId5.
        return DocLibraryProvider.buildDraftsInReviewUri(getContainerId5());
    }
}
