/*
 * Lists the followers of the displayed profile as a titled section in the followers container. Its
 * action button opens the ProfilesFollowingActivity screen.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;

public class ProfileFollowersFragment extends ProfileSectionListFragment {

    @Override
    public int getContainerId() {
        return R.id.profiles_followers_container;
    }

    @Override
    protected int getTitleResId() {
        return R.string.followers;
    }

    @Override
    public Uri getPageUri() {
        // Appends the entry id to profilesFollowersUri, so each profile loads its own followers,
        // and then applies the default page size.
        return DataService.withDefaultPageSize(Uri.withAppendedPath(ProfilesProvider.profilesFollowersUri, getEntryId()));
    }
    
    @Override
    protected Intent getActionIntent() {
        return new Intent(getActivity(), ProfilesFollowingActivity.class);
    }
    
}
