/*
 * Shows a community media gallery fragment in a community activity, without an action bar.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.support.v4.app.Fragment;

public class MediaPagerActivity extends BaseCommunityActivity {

    @Override
    protected Fragment createFragment() {
        return new CommunityMediaGalleryFragment();
    }

    @Override
    public boolean showsActionBar() {
        return false;
    }
}
