/*
 * Cancels the daily scan alarm and the reminder and refresh alarms of queried events, acting only
 * when AlarmUtils.hasEventsTable() reports a usable events table.
 */
package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.AlarmManager;
import android.content.Context;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;

/**
 * Cancels the daily scan alarm and clears the alarms of all upcoming events.
 */
public class EventAlarmCanceller extends EventAlarmScheduler {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public void cancelAllAlarms() {
		if (AlarmUtils.hasEventsTable()) {
			// Cancel the alarm
			Context context = ConnectionsApplication.getAppContext();
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// getScanIntent rebuilds the same action, component and request code 0 that
			// EventScanTask schedules, so cancel matches that alarm.
			alarmMgr.cancel(EventScanTask.getScanIntent(context));
			// Only clearing is enabled, so the null handler is never used. Only events matching
			// buildQuery, which start within the next 24 hours or earlier, are cleared.
			processEvents(context, false, true, null);
		}
	}
}
