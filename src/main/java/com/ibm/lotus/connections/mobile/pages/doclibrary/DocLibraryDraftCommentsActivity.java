/*
 * Opens the document library entry form for a draft's comments, reading the entry and container
 * ids from intent extras and passing them to DocLibraryEntryForm.newInstance with the container id
 * first.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;

public class DocLibraryDraftCommentsActivity extends BaseFileActivity {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment() {
        String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
        String containerId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
        return DocLibraryEntryForm.newInstance(containerId, entryId);
    }
}
