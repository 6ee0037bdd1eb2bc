/*
 * Responds to a broadcast by starting the app's home activity, carrying the broadcast's extras and
 * built through ConnectionsLauncher.createLaunchIntent.
 */
package com.ibm.lotus.connections.mobile.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.pelrara.android.common.logging.AppLogger;

public class ConnectionsLogoutReceiver extends BroadcastReceiver
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppLogger.logFine("Intent received to show login screen");
        Intent launchIntent = new Intent(context, ConnectionsApplication.getHomeActivity());
        // Copies every extra from the incoming broadcast onto the launch intent.
        launchIntent.putExtras(intent);
        // The launcher's result replaces the intent, so the flag below must be added after this
        // call to reach startActivity.
        launchIntent = ConnectionsLauncher.createLaunchIntent(context, launchIntent);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context such as a receiver's.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

}
