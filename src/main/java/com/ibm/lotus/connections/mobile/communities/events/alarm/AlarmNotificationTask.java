/*
 * Loads one event through the content resolver, raises its reminder notification through
 * AlarmNotifier, then writes APPALARMNOTIFIED back to the same row. scheduleAlarms queues this
 * task when an event's alarm time has passed but the event is not yet marked as notified, and the
 * flag written here is what makes later passes skip it.
 */
package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.Service;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;

import com.ibm.lotus.connections.mobile.communities.events.AlarmNotifier;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.pelrara.android.common.logging.AppLogger;

public class AlarmNotificationTask extends EventAlarmScheduler implements EventAlarmTask {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private Uri eventUri;

	public AlarmNotificationTask(Uri uri) {
		eventUri = uri;
	}

	/**
	 * @see com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmTask#execute(android.app.Service, android.os.Handler)
	 */
	@Override
	public void execute(Service service, Handler eventHandler) {
		AppLogger.logFine("Creating alarm notification for event with Uri %s", eventUri.toString());
		Event event;
		// Load the event into the object
		event = loadEvent(eventUri, service);
		// loadEvent returns null when the URI is null or the query yields no row; then nothing is
		// notified and nothing is written.
		if (event != null) {
			// Go ahead with notification
			AlarmNotifier.notifyEvents(event, service);
			// Set columns in the data provider with new values
			ContentValues cv = new ContentValues();
			cv.put("APPALARMNOTIFIED", true);
			// The URI already identifies the single event row, so no selection or arguments are
			// passed.
			service.getContentResolver().update(eventUri, cv, null, null);
		}
	}

}
