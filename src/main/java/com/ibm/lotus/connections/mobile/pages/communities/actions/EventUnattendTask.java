/*
 * Withdraws attendance from an event. It builds on the update base rather than the post base, so
 * its request comes from EditTransactionBase. After a success, ATTENDING becomes false,
 * ISATTENDING is cleared, and the attending URI for the event's community is notified.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.communities.EventDisplayHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

public class EventUnattendTask extends EventStatusUpdateTask {

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_not_attending_event, EventDisplayHelper.getEventTitle(model));
	}

	@Override
	protected ContentValues getValues() {
		ContentValues values = new ContentValues(1);
		values.put("ATTENDING", Boolean.valueOf(false));
		// ISATTENDING is stored as null rather than false; the String cast selects a put overload
		// that accepts null.
		values.put("ISATTENDING", (String) null);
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
		return CommunityIntentResolver.eventUrl(((Event)model),"attend",((Event)model).getAttendingAsInteger());
	}
}
