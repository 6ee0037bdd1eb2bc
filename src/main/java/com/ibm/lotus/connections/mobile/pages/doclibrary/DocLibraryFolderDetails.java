/*
 * Lists the files of a document library folder by passing the intent extras to
 * FolderFilesFragment.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;

public class DocLibraryFolderDetails extends BaseFileActivity {

    @SuppressWarnings("unused")
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " + //
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment() {
        return FolderFilesFragment.newInstance(getIntent().getExtras());
    }

}
