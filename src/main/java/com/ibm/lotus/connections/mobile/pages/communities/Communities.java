/*
 * Builds the community list page as a drop-down of tabs. Each tab pairs a selection from
 * CommunityIntentResolver, a server-configured label and a fragment. My and recent communities are
 * always listed. Owned, followed, public and organization tabs are added only when an account
 * exists and the current server instance allows them. The title comes from the same
 * server-configured string lookup, and "communities" is returned as the page's preference key.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class Communities extends SpinnerDropDownFragmentActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015" +
			"    All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
			"Schedule Contract with Example Vendor.";
	@Override
	public CharSequence getActionBarTitle() {
		return getCommunitiesTitle();
	}

	@Override
	protected PageTabAdapter createNavigationAdapter() {
		// Items are added in a fixed order: my, recent, then the optional owned, followed, public
		// and organization tabs.
		PageTabAdapter adapter = new PageTabAdapter(this);
		adapter.addItem(new PageTab(this, CommunityIntentResolver.getMySelection(), ServerConfig.getStringFromContext(this, R.string.my_communities_service), new MyCommunitiesFragment()));
		adapter.addItem(new PageTab(this, CommunityIntentResolver.getCommunitiesSelection(), ServerConfig.getStringFromContext(this, R.string.recent_communities_service), new RecentCommunitiesFragment()));
		// hasAccount is checked first in each condition, so getCurrentInstance is only consulted
		// when an account exists; a VISITOR role hides the owned tab.
		if (ServerConfig.hasAccount() && !ServerConfig.getCurrentInstance().hasRole("VISITOR")) {
			adapter.addItem(new PageTab(this, CommunityIntentResolver.getOwnedSelection(), ServerConfig.getStringFromContext(this, R.string.service_communities_i_own), new OwnedCommunitiesFragment()));
		}
		// The followed tab depends only on capability flag 7 of the current instance.
		if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().hasCapability(7)) {
			adapter.addItem(new PageTab(this, CommunityIntentResolver.getFollowedSelection(), ServerConfig.getStringFromContext(this, R.string.service_communities_i_follow), new FollowedCommunitiesFragment()));
		}
		if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().isPublicCommunitiesAllowed()) {
			// The public and organization tabs share PublicCommunitiesActivity and differ only in
			// the selection they carry.
			adapter.addItem(new PageTab(this, CommunityIntentResolver.getPublicSelection(), ServerConfig.getStringFromContext(this, R.string.public_communities_service), new PublicCommunitiesActivity()));
		}
		// The organization tab needs organization communities allowed and either a LotusLive or a
		// multi-tenant environment; with both environment flags false it never shows.
		if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().isOrganizationCommunitiesAllowed() && 
				(ServerConfig.getCurrentInstance().isLotusLiveEnvironment() || ServerConfig.getCurrentInstance().isMultiTenantEnvironment())) {
			adapter.addItem(new PageTab(this, CommunityIntentResolver.getAllSelection(), ServerConfig.getStringFromContext(this, R.string.org_communities), new PublicCommunitiesActivity()));
		}
		return adapter;
	}	

	public String getCommunitiesTitle() {
		return ServerConfig.getStringFromContext(this, R.string.communities);
	}

	@Override
	protected String getPreferenceKey() {
		return "communities";
	}

	@Override
	public SearchScope prepareFloatingMenu()
	{
		return SearchScope.COMMUNITIES;
	}
}
