/*
 * A profile list page for people the user follows, loaded from FollowingProvider's joined-profiles
 * URI, with its own title, container id and empty-state message.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;

public class FollowingFragment extends ProfileListFragment {

	@Override
	public Uri getPageUri() {
		return FollowingProvider.profilesJoinedUri;
	}
	
	@Override
	public int getTitleResId() {
		return R.string.people_i_follow;
	}
	
	@Override
	public int getContainerId() {
		return R.id.following_container;
	}
	
	@Override
	protected void createAdapter() {
		super.createAdapter();
		// Set after the base class builds the adapter, on the list view that the base class uses.
		listView.setEmptyState(R.drawable.empty_profile, R.string.get_started, R.string.add_people_follow);
	}
}
