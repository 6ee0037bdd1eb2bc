/*
 * Profile list page for the people who share a manager with the page's profile, read from the
 * provider's same-manager URI with the entry id appended.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

public class SameManagerFragment extends ProfileListFragment {

    @Override
    public Uri getPageUri() {
        return Uri.withAppendedPath(ProfilesProvider.sameManagerUri, getEntryId());
    }

    @Override
    public int getTitleResId() {
        return R.string.same_manager;
    }

    @Override
    public int getContainerId() {
        return R.id.same_manager_container;
    }
}
