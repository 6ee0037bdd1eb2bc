package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.Service;
import android.os.Handler;

import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Refreshes all of the event alarms based on a query that searches for any
 * events happening in the next 24 hours.
 */
public class EventAlarmRefreshTask extends EventAlarmScheduler implements EventAlarmTask {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Refresh all of the event alarms.
	 * @see com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmTask#execute(android.app.Service, android.os.Handler)
	 */
	@Override
	public void execute(Service service, Handler eventHandler) {
		// Without an events table there is nothing to query, so only a log line is written.
		if (!AlarmUtils.hasEventsTable()) {
			AppLogger.logFine("Event alarm refresh requested, but the events table doesn't exist, or there is no current user.");
		} else {
			// This call only schedules. The handler is needed because overdue events that were not
			// yet notified post an AlarmNotificationTask to it.
			this.processEvents(service, true, false, eventHandler);
		}

	}

}
