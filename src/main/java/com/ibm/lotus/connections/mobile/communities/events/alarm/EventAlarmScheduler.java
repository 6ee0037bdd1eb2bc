package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.communities.events.EventAlarmReceiver;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Helper methods for scheduling alarms, clearing alarms or building alarms from
 * events.
 */
public abstract class EventAlarmScheduler {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Process each event we have information for
	 * 
	 * @param context
	 * @param manageAlarms If true, then alarms are scheduled for the events queried.
	 * @param clearAlarms If true, then alarms of the events queried are cleared.
	 * @param eventHandler The event handler that is overseeing the work being done. 
	 */
	protected void processEvents(Context context, boolean manageAlarms, boolean clearAlarms,
			Handler eventHandler) {
		// The cursor is closed in finally, even if reading or scheduling an event throws.
		Cursor cursor = null;
		String where;
		try {
			// Query for events with alarm times set
			where = buildQuery();
			cursor = context.getContentResolver().query(CommunitiesProvider.eventsUri, null, where,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// One Event is reused and read overwrites it for each row, so no reference to it
				// may be kept across iterations.
				Event event = new Event();
				// Process each event we have information for
				do {
					event.read(cursor);
					if (manageAlarms) {
						scheduleAlarms(event, context, eventHandler, true);
					}
					// Clearing runs after scheduling, so with both flags set an event ends up with
					// no alarms.
					if (clearAlarms) {
						clearAlarms(event, context);
					}
				} while (cursor.moveToNext());
			} else {
				AppLogger.logFine("No events with alarms");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Build the query used for the current event alarm time.  The current implementation
	 * queries for any event starting within the next 24 hours.
	 * @return The query being used
	 */
	private String buildQuery() {
		StringBuilder sb;
		long untilTimestamp;
		// There is no lower bound, so past events also match and are sorted out by the expired
		// checks in scheduleAlarms. For example, at now = 1,000,000 ms the clause is STARTDATE <=
		// 87,400,000.
		untilTimestamp = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
		sb = new StringBuilder("STARTDATE");
		sb.append(" <= ");
		sb.append(untilTimestamp);
		AppLogger.logFine("Querying for events with query %s", sb.toString());
		return sb.toString();
	}

	/**
	 * For a single event, schedule the reminder alarm and, if desired, the
	 * alarm to refresh the event data five minutes before the reminder is
	 * triggered.
	 * 
	 * @param event
	 * @param context
	 * @param eventHandler The event handler processing the various event alarm tasks. 
	 * @param setRefresh If true, also setup an alarm to refresh the event
	 */
	protected void scheduleAlarms(Event event, Context context, Handler eventHandler, boolean setRefresh) {
		Uri eventUri;
		long alarmTimestamp, refreshTimestamp;
		Boolean alarmExpired;
		eventUri = CommunitiesProvider.getEventUri(event.getCommunityUuid(), event.getId());
		alarmExpired = AlarmUtils.isAlarmPast(event);
		// A null result means the event has no alarm, and nothing is scheduled.
		if (alarmExpired != null) {
			Boolean alreadyNotified = event.getAppAlarmNotifiedAsBoolean();
			
			// The alarm has expired but has not yet been notified.  Do it now.
			if (alarmExpired.booleanValue() && (alreadyNotified == null || !alreadyNotified.booleanValue())) {
				// eventHandler must not be null on this path. The task goes to the front of the
				// queue so the overdue notification runs before other pending tasks.
				Message msg = eventHandler.obtainMessage();
				msg.obj = new AlarmNotificationTask(eventUri);
				eventHandler.sendMessageAtFrontOfQueue(msg);
			} else if (alarmExpired.booleanValue() && alreadyNotified != null && alreadyNotified.booleanValue()) {
				// The alarm has expired and has already been notified.  Ignore it.
			} else {
				// The alarm has not expired.
				PendingIntent refresh, notify;
				// Both intents are keyed by action and event URI. Each event therefore has its own
				// pair, and a new set replaces that event's earlier alarm.
				refresh = createPendingIntent(eventUri, "com.ibm.lotus.connections.mobile.event.refresh", context);
				notify = createPendingIntent(eventUri, "com.ibm.lotus.connections.mobile.event.alarm", context);
				alarmTimestamp = AlarmUtils.getAlarmTime(event);
				// A value of 0 means the event has no alarm time.
				if (alarmTimestamp != 0) {
					AlarmManager alarmMgr;
					// The refresh fires 300,000 ms (five minutes) early, so an alarm at 10:00:00
					// gives a refresh at 09:55:00.
					refreshTimestamp = alarmTimestamp - 300000L;
					// We have an alarm, so log some information.
					AppLogger.logFine("Alarm for meeting %s will be triggered at %s", event.getTitle().getText(), DateUtils.formatDateTime(context, alarmTimestamp, DateUtils.FORMAT_SHOW_TIME));
					if (setRefresh && refreshTimestamp > System.currentTimeMillis()) {
						AppLogger.logFine("Will refresh event info at %s", DateUtils.formatDateTime(context, refreshTimestamp, DateUtils.FORMAT_SHOW_TIME));
					}

					// Schedule the alarm with the alarm manager                
					alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTimestamp, notify);
					// A refresh time that has already passed is skipped. RTC does not wake the
					// device, unlike the RTC_WAKEUP reminder.
					if (setRefresh && refreshTimestamp > System.currentTimeMillis()) {
						alarmMgr.set(AlarmManager.RTC, refreshTimestamp
								, refresh);
					}
				}
			}
		}
	}

	/**
	 * Create a PendingIntent for the reminder or update alarms
	 * 
	 * @param uri
	 * @param action
	 * @param context
	 * @return The PendingIntent that will be triggered
	 */
	private PendingIntent createPendingIntent(Uri uri, String action, Context context) {
		PendingIntent result;
		Intent intent;
		intent = new Intent(action, uri, context
				, EventAlarmReceiver.class);
		// Request code 0 is used everywhere, so intents differ only by action and data.
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same match before a new one
		// is made.
		result = PendingIntent.getBroadcast(context, 0, intent
				, PendingIntent.FLAG_CANCEL_CURRENT);
		return result;
	}

	/**
	 * Remove all the alarms for a single event.
	 * 
	 * @param event
	 * @param context
	 */
	protected void clearAlarms(Event event, Context context) {
		Uri eventUri;
		PendingIntent refresh, notify;
		eventUri = CommunitiesProvider.getEventUri(event.getCommunityUuid(), event.getId());
		// These are built the same way as in scheduleAlarms so that cancel matches those alarms.
		refresh = createPendingIntent(eventUri, "com.ibm.lotus.connections.mobile.event.refresh", context);
		notify = createPendingIntent(eventUri, "com.ibm.lotus.connections.mobile.event.alarm", context);
		AlarmManager alarmMgr;
		// Cancel any previously existing alarm
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(refresh);
		alarmMgr.cancel(notify);
	}

	/**
	 * Load an existing event.
	 * 
	 * @param eventUri
	 * @param context
	 * @return The event loaded from the model
	 */
	protected Event loadEvent(Uri eventUri, Context context) {
		// Returns null when the uri is null or the query finds no row.
		Event result = null;
		Cursor cursor = null;

		// Load the Event model if an event uri was passed
		if (eventUri != null) {
			try {
				cursor = context.getContentResolver().query(eventUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					result = new Event();
					result.read(cursor);
				} else {
					AppLogger.logFine("Couldn't query for event with Uri %s", eventUri.toString());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return result;
	}
}
