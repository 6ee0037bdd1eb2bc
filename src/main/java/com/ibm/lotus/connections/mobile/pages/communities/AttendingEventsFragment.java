/*
 * Lists the community events the user attends: it reads from the attending-events URI for the
 * community id in its arguments, and narrows the query with its own selection.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

public class AttendingEventsFragment extends EventListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	/**
	 * The arguments must carry the community id, which getCommunityUuid reads as the entry id.
	 */
	public static AttendingEventsFragment newInstance(Bundle args) {
		AttendingEventsFragment fragment = new AttendingEventsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getTitleResId() {
		return R.string.events_attending;
	}

	@Override
	public int getContainerId() {
		return R.id.community_events_attending_container;
	}

	@Override
	protected String getSelection() {
		// Concatenates to the filter ATTENDING>=1, which keeps rows whose attending value is at
		// least 1.
		return "ATTENDING" + ">=1";
	}
	@Override
	public Uri getPageUri() {
		return CommunitiesProvider.getEventsAttendingUri(getCommunityUuid());
	}

}
