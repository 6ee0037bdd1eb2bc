package com.ibm.lotus.connections.mobile.communities.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.support.WakeLockHolder;

/**
 * Receives alarms from {@link Event}s in calendar db.  It queues
 * the alarm actions into the service so we don't need "readiness" concerns
 */
public class EventAlarmReceiver extends BroadcastReceiver
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
	public void onReceive(Context context, Intent intent)
	{
        // f is a bitmask for EventAlarmService. 14 = 0x2 | 0x4 | 0x8 asks for a community refresh,
        // an alarm refresh and a scan.
        int f = 0;
        String action = intent.getAction();
        // Actions are compared case-insensitively. Unknown actions leave f at 0 and start nothing.
        if(action.compareToIgnoreCase("com.ibm.lotus.connections.mobile.event.alarm") == 0) {
            //notify the alarm
            f = 1;
        }
        else if((action.compareToIgnoreCase("com.ibm.lotus.connections.mobile.event.scan") == 0)) {
            //refresh community data and event alarms, and rescan events
            f = 14;
        }
        else if (action.compareToIgnoreCase("com.ibm.lotus.connections.mobile.event.refresh") == 0) {
            //refresh community data
        	f = 2;
        }

        if(f != 0)
        {
            // The wake lock is taken before startService so the device stays awake between this
            // broadcast ending and the service running.
            WakeLockHolder.getInstance().acquireWakeLock();
            Intent serviceIntent = EventAlarmService.createIntent(context, f);
            // The Uri is forwarded because the 0x1, 0x2 and 0x10 tasks run only when data is set.
            serviceIntent.setData(intent.getData());
    	    context.startService(serviceIntent);
        }
	}
}
