/*
 * Shows a document library entry through PublishedDocLibraryFragment. It uses the container id
 * extra, plus the entry id extra or, when that extra is missing, the last path segment of the
 * intent data.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;

public class DocLibraryFileVersionsActivity extends BaseFileActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " + //
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment() {
        // Example: with no entry id extra and a data URI whose last segment is abc, the fragment
        // gets abc.
        String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");

        return PublishedDocLibraryFragment.newInstance(
                getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra"),
                (entryId == null) ? getIntent().getData().getLastPathSegment() : entryId);
    }
}
