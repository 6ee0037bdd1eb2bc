/*
 * Shows approval details for a draft, taking the draft and container ids from intent extras.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.FileDetails;

public class DocLibraryDraftDetails extends FileDetails {

    @Override
    protected Fragment createFragment() {
        String draftId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
        String containerId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
        // Without the entry extra, the draft id is the last path segment of the intent's data URI,
        // which must then be set.
        if(draftId == null) draftId = getIntent().getData().getLastPathSegment();
        return DocLibraryApprovalDetails.newInstance(containerId, draftId);
    }

}
