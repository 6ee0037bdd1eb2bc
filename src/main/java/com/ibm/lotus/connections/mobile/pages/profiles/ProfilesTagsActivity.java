package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

public class ProfilesTagsActivity extends BasePeopleActivity {

    /**
     * Hosts ProfileTagsListFragment inside the people activity frame.
     */
    @Override
    protected Fragment createFragment() {
        return new ProfileTagsListFragment();
    }

}
