/*
 * List page of the communities the user owns, read from CommunitiesProvider's owned-communities
 * URI. It uses its own container id and title resource, and after the base adapter is created it
 * sets the owned-communities empty state.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class OwnedCommunitiesFragment extends CommunityListFragment
{
	@Override
	public String getTitle3()
	{
		return ServerConfig.getStringFromContext(getActivity(), R.string.service_communities_i_own);
	}

	@Override
	public int getContainerId()
	{
		return R.id.communities_i_own_container;
	}
	
	@Override
	public Uri getPageUri() 
	{
		return CommunitiesProvider.communitiesIOwnUri;
	}
	
	@Override
	protected void createAdapter() {
		super.createAdapter();
		// Applied only after super.createAdapter has finished the base adapter setup.
		listView.setEmptyState(R.drawable.empty_community, R.string.owned_community_empty, R.string.owned_community_empty_content);
	}
}
