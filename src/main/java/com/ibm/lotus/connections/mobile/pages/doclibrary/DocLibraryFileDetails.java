/*
 * Opens the details of a document library file by building DocLibraryFileDetailFragment from the
 * container id, the entry id and the share-doc-type flag in the intent.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.FileDetails;

public class DocLibraryFileDetails extends FileDetails {

    private static final String COPYRIGHT = //
    "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " + //
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


    @Override
    protected Fragment createFragment() {
        String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
        String containerId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
        // Defaults to false when the extra is missing.
        boolean shareDocType = getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.ShareDocType", false);

        // fall back to the last path segment of the intent data when no entry id extra is given
        String docEntryId = (entryId == null) ? getIntent().getData().getLastPathSegment() : entryId;
        return DocLibraryFileDetailFragment.newInstance(containerId, docEntryId, shareDocType);
    }
}
