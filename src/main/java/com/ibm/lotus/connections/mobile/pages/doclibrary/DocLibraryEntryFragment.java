/*
 * Shows the download history of a document library entry by reusing the files download history
 * screen, with the page URI pointing at the entry info built from the inherited container and
 * entry ids.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.pages.files.DownloadHistoryFragment;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

public class DocLibraryEntryFragment extends DownloadHistoryFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, "
        + "5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. "
        + "US Government Users Restricted Rights"
        + " - Use, duplication or disclosure restricted"
        + " by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Sets only the given arguments. Unlike DocLibraryCommentFragment.newInstance, it neither
     * assigns containerId or entryId nor calls saveArguments.
     */
    public static DocLibraryEntryFragment newInstance8(final Bundle arguments) {
        DocLibraryEntryFragment f = new DocLibraryEntryFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public Uri getPageUri() {
        return  DocLibraryProvider.getEntryInfoUri(containerId, entryId);
    }
}
