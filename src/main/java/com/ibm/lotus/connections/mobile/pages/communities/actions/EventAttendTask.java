/*
 * Marks the user as attending an event. The inherited post sends the attend request; after a
 * success, the base persist writes getValues to the event row and notifies the attending URI for
 * the event's community UUID.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.communities.EventDisplayHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

public class EventAttendTask extends EventStatusPostTask {

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_attending_event, EventDisplayHelper.getEventTitle(model));
	}

	@Override
	protected ContentValues getValues() {
		// ATTENDING and ISATTENDING are both set to true. The capacity of 1 is only an initial
		// size, and the map grows for the second put.
		ContentValues values = new ContentValues(1);
		values.put("ATTENDING", Boolean.valueOf(true));
		values.put("ISATTENDING", Boolean.valueOf(true));
		return values;
	}

	@Override
	protected Uri getContentUri(String sourceUid) {
		return CommunitiesProvider.getEventsAttendingUri(sourceUid);
	}

	@Override
	public int getRetryLimit() {
		return 2;
	}
	
	@Override protected String getUrl() {
		// The model must be an Event; the action "attend" and the event's attending flag as an
		// integer are passed to eventUrl.
		return CommunityIntentResolver.eventUrl(((Event)model), "attend", ((Event)model).getAttendingAsInteger());
	}
	
}
