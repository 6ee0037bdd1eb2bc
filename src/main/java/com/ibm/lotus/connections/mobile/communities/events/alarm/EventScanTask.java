package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;

import com.ibm.lotus.connections.mobile.communities.events.EventAlarmReceiver;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Schedules a alarm that will fire at the same time the next day to requery for
 * events that have alarms associated with them.
 */
public class EventScanTask implements EventAlarmTask {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Each run sets the next scan, so the chain continues only while this task keeps running. The
	 * time is 24 hours from now rather than a fixed clock time, so it shifts by however late this
	 * run was.
	 */
	@Override
	public void execute(Service service, Handler eventHandler) {
		PendingIntent scanIntent;
		AlarmManager alarmManager;
		long nextAlarmTime;

		scanIntent = EventScanTask.getScanIntent(service);

		// Reset the alarm to fire around this time tomorrow
		nextAlarmTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
		AppLogger.logFine("Will fire off pending intent to scan for tomorrow's events at %s", DateUtils.formatDateTime(service, nextAlarmTime, DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE));
		alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP makes the scan fire even while the device sleeps. Setting with the same
		// intent replaces any pending scan.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, scanIntent);
	}

	/**
	 * Get the pending intent that reschedules all alarms for the current day.
	 * 
	 * @param context
	 * @return An intent that reschedules alarms.
	 */
	public static PendingIntent getScanIntent(Context context) {
		PendingIntent result;
		Intent scanIntent;
		// No data URI and request code 0 mean there is only ever one scan alarm.
		// EventAlarmCanceller cancels it through this same intent.
		scanIntent = new Intent("com.ibm.lotus.connections.mobile.event.scan"
				, null, context, EventAlarmReceiver.class);
		result = PendingIntent.getBroadcast(context, 0, scanIntent
				, PendingIntent.FLAG_CANCEL_CURRENT);
		return result;
	}

}
