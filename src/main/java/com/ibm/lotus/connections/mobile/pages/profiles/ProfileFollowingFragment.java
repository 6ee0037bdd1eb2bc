/*
 * Lists followed profiles as a titled section in the following container. Its action button opens
 * the ProfilesFollowingActivity screen.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.services.DataService;

public class ProfileFollowingFragment extends ProfileSectionListFragment {
    
    @Override
    public int getContainerId() {
        return R.id.profiles_following_container;
    }

    @Override
    protected int getTitleResId() {
        return R.string.following;
    }

    @Override
    public Uri getPageUri() {
        // Uses the fixed profilesJoinedUri with no entry id appended, so the list does not depend
        // on which profile is displayed.
        return DataService.withDefaultPageSize(FollowingProvider.profilesJoinedUri);
    }
    
    @Override
    protected Intent getActionIntent() {
        return new Intent(getActivity(), ProfilesFollowingActivity.class);
    }

}
