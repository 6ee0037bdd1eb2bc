/*
 * Follows a community event. The inherited post sends the follow request; after a success, the
 * base persist writes FOLLOWING and ISFOLLOWING as true to the event row and notifies the
 * following URI for the event's community.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.communities.EventDisplayHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

public class EventFollowTask extends EventStatusPostTask {

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_following_resource, EventDisplayHelper.getEventTitle(model));
	}

	@Override
	public int getRetryLimit() {
		return 1;
	}

	@Override
	protected ContentValues getValues() {
		ContentValues values = new ContentValues(1);
		values.put("FOLLOWING", Boolean.valueOf(true));
		values.put("ISFOLLOWING", Boolean.valueOf(true));
		return values;
	}

	@Override
	protected Uri getContentUri(String sourceUid) {
		return CommunitiesProvider.getEventsFollowingUri(sourceUid);
	}
	
	@Override
	protected String getUrl() {
		// The model must be an Event; the action "follow" and the event's following flag as an
		// integer are passed to eventUrl.
		return CommunityIntentResolver.eventUrl(((Event)model),"follow",((Event)model).getFollowingAsInteger());
	}
}
