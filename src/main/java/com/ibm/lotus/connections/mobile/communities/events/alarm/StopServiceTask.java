package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ibm.lotus.connections.mobile.support.WakeLockHolder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Check to see if the event alarm service should be stopped.  If no other
 * stop request and no other job is pending in the queue, the service is
 * stopped for this start ID.  If other jobs remain in the queue, a new task
 * that checks it again is submitted.
 */
public class StopServiceTask implements EventAlarmTask {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private int stopStartId;
	
	public StopServiceTask(int stopStartId) {
		this.stopStartId = stopStartId;
	}
	
	/**
	 * @see com.ibm.lotus.connections.mobile.communities.events.alarm.EventAlarmTask#execute(android.app.Service, android.os.Handler)
	 */
	@Override
	public void execute(Service service, Handler eventHandler) {
		// Only act when no other stop request is pending
		if (!eventHandler.hasMessages(1024)) {
			// Reached only when no stop request (what 1024) is queued; otherwise that later
			// request is left to do the stopping.
			boolean hasMessages = false;
			// Message types of the jobs that keep the service running
			int [] jobsInQueue = new int [] { 1, 4, 8, 16, 2 };
			// The re-queued task below gets what 0 from obtainMessage(), so it never counts as a
			// job here or as a pending stop request.
			for (int job : jobsInQueue) {
				if (eventHandler.hasMessages(job)) {
					AppLogger.logFine("Being requested to stop Event Alarm Service, but there is at least one type %d job pending", job);
					hasMessages = true;
					break;
				}
			}
			if (hasMessages) {
				// Jobs remain, so check again after them; sendMessage puts this task at the back
				// of the queue.
				Message msg = eventHandler.obtainMessage();
				msg.obj = new StopServiceTask(stopStartId);
				eventHandler.sendMessage(msg);
			} else {
				AppLogger.logFine("Stopping Event Alarm service on thread %s", LotusUtils.getThreadInfo());
				service.stopSelf(stopStartId);
                // Quitting ends this worker thread's loop after the stop. The main looper is never
                // quit.
                if (!Looper.getMainLooper().equals(Looper.myLooper())) {
                    Looper.myLooper().quit();
                }
                // The wake lock is released last, after the service has been stopped.
                WakeLockHolder.getInstance().releaseWakeLock();
			}
		} else {
			AppLogger.logFine("Being requested to stop Event Alarm service, but there are MSG_STOP_SERVICE_WHAT jobs pending");
		}
	}

}
