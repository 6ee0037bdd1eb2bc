/*
 * Shows folder information by passing the intent extras to FolderInfoFragment.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;

public class DocLibraryFolderInfo extends BaseFileActivity {

    @Override
    protected Fragment createFragment() {
        return FolderInfoFragment.newInstance(getIntent().getExtras());
    }

}
