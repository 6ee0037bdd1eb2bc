/*
 * Lists the community events the user follows: it reads from the following-events URI for the
 * community id in its arguments, and narrows the query with its own selection.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

public class FollowingEventsFragment extends EventListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	/**
	 * The arguments must carry the community id, which getCommunityUuid reads as the entry id.
	 */
	public static FollowingEventsFragment newInstance(Bundle args) {
		FollowingEventsFragment fragment = new FollowingEventsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getTitleResId() {
		return R.string.events_following;
	}

	@Override
	public int getContainerId() {
		return R.id.community_events_following_container;
	}

	@Override
	protected String getSelection() {
		// Concatenates to the filter FOLLOWING>=1, which keeps rows whose following value is at
		// least 1.
		return "FOLLOWING" + ">=1";
	}
	@Override
	public Uri getPageUri() {
		return CommunitiesProvider.getEventsFollowingUri(getCommunityUuid());
	}

}
