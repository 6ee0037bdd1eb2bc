/*
 * Shows one community's events as a list. The factory keeps the caller's arguments, and the
 * inherited list code queries the events URI built here for the community id read from those
 * arguments. This class adds no row filter of its own.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

public class AllEventsFragment extends EventListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	public static AllEventsFragment newInstance(Bundle args) {
		AllEventsFragment fragment = new AllEventsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	protected int getTitleResId() {
		return R.string.all_events;
	}
	@Override
	public int getContainerId() {
		return R.id.community_events_container;
	}
	@Override
	public Uri getPageUri() {
		// The same community id also drives the subtitle that EventListFragment.getTitle3 builds.
		return CommunitiesProvider.getEventsUri(getCommunityUuid());
	}
	

}
