/*
 * Cancels the file-transfer auto notification whenever this receiver gets a broadcast, ignoring
 * the intent's action and extras, and logs entry and exit around that single call.
 */
package com.ibm.lotus.connections.mobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.pelrara.android.common.logging.AppLogger;

public class PushNotificationReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logEntryMessage("PushNotificationReceiver onReceive", (Object[]) null);
        // This cancellation is the receiver's only effect; the context and intent passed in are
        // never read, so any broadcast routed here triggers it.
        FileTransferManager.cancelAutoNotification();
        AppLogger.logExitMessage("PushNotificationReceiver onReceive", (Object[]) null);
        
    }
}
