/*
 * Configures the shared community list for the my-communities feed: it supplies a title from
 * resources, a container id and the provider URI. It delegates menu creation and handling to
 * CommunityMenus and passes unhandled items to the base list. After the base adapter is created,
 * it sets an empty-state image and text.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class MyCommunitiesFragment extends CommunityListFragment {

	/** Returns the title of the listing. */
	@Override
	public  String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.my_communities_service);
	}

	@Override
	public  int getContainerId() {
		return R.id.communities_my_container;
	}

	@Override
	public  Uri getPageUri() {
		return CommunitiesProvider.communitiesMyUri;
	}

	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		CommunityMenus.addCommunityMenu(this, menu, inflater);
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		// The community menu gets the first claim on an item, and anything it does not handle goes
		// to the base list.
		if (CommunityMenus.handleCommunityMenuItem(this, item, null)) {
			return true;
		} else {
			return super.handleFragmentMenuItem(item);
		}
	}
	
	@Override
	protected void createAdapter() {
		// The base adapter is set up first, and only then is the empty state applied to the list.
		super.createAdapter();
		listView.setEmptyState(R.drawable.empty_community, 
				R.string.get_started,
				R.string.my_community_empty_content);
	}
}
