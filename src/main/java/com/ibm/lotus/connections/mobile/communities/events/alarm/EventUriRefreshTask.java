/*
 * Reloads one event by URI and reschedules its alarms when its alarm time is set and falls no
 * later than 24 hours from now. refreshAlarm decides whether scheduleAlarms also sets the refresh
 * alarm five minutes before the reminder.
 */
package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;

import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.communities.model.Event;

public class EventUriRefreshTask extends EventAlarmScheduler implements EventAlarmTask {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private Uri eventUri;
	private boolean refreshAlarm;
	
	/**
	 * CommunityRefreshTask creates this task with false.
	 */
	public EventUriRefreshTask(Uri uri, boolean refreshAlarmUpdate) {
		eventUri = uri;
		refreshAlarm = refreshAlarmUpdate;
	}
	/**
	 * @see com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmTask#execute(android.app.Service, android.os.Handler)
	 */
	@Override
	public void execute(Service service, Handler eventHandler) {
		// Load the event
		Event event = this.loadEvent(eventUri, service);
		// Update the alarm
		long alarmTime = AlarmUtils.getAlarmTime(event);
		// getAlarmTime returns 0 for no alarm. Past times also pass this check, and scheduleAlarms
		// then queues an immediate notification or skips an event already notified.
		if (alarmTime != 0 && alarmTime <= System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) {
			scheduleAlarms(event, service, eventHandler, refreshAlarm);
		}
	}


}
