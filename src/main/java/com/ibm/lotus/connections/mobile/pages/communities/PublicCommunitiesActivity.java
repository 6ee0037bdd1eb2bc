/*
 * Community list page showing the public communities feed, built on CommunityListFragment. It
 * changes the title, the container id and the empty-state text, and takes its data from
 * communitiesPublicUri.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class PublicCommunitiesActivity extends CommunityListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";
	
	@Override 
	public String getTitle3() { 
		// Shows the organization communities label for the account type reported by
		// isLotusLiveAccount and the public communities label otherwise.
		return ServerConfig.getStringFromResources(getResources(), ServerConfig.getCurrentInstance().isLotusLiveAccount() ? R.string.org_communities : R.string.public_communities_service);
	}
	
	@Override
	public int getContainerId() {
		return R.id.communities_public_container;
	}

	@Override
	public Uri getPageUri() {
		return CommunitiesProvider.communitiesPublicUri;
	}
	
	@Override
	protected void createAdapter() {
		// listView is used only after super.createAdapter, then given the empty image and messages
		// shown when the list has no rows.
		super.createAdapter();
		listView.setEmptyState(R.drawable.empty_community, R.string.update_all_quiet, R.string.public_community_empty_content);
	}
}
