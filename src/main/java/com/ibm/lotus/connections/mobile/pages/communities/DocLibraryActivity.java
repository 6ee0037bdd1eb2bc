package com.ibm.lotus.connections.mobile.pages.communities;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryListFragment;

/**
 * A community's document library: its folders and files, for the library, community and title
 * given in the intent extras.
 */
public class DocLibraryActivity extends BaseCommunityActivity {

    @Override
    protected Fragment createFragment() {
        return DocLibraryListFragment.newInstance(getIntent().getExtras());
    }
}
