/*
 * List page of the communities the user follows, read from FollowingProvider's joined-communities
 * URI. Its title comes from a string resource through ServerConfig, and after the base adapter is
 * created it sets the followed-communities empty state.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FollowedCommunitiesFragment extends CommunityListFragment
{
	@Override
	public String getTitle3()
	{
		return ServerConfig.getStringFromContext(getActivity(), R.string.service_communities_i_follow);
	}

	@Override
	public int getContainerId()
	{
		return R.id.communities_i_follow_container;
	}
	
	@Override
	public Uri getPageUri() 
	{
		return FollowingProvider.communitiesJoinedUri;
	}
	
	@Override
	protected void createAdapter() {
		super.createAdapter();
		// Runs after super.createAdapter so that the empty state is applied to the list once the
		// base setup is done.
		listView.setEmptyState(R.drawable.empty_community, R.string.followed_community_empty, R.string.followed_community_empty_content);
	}
}
