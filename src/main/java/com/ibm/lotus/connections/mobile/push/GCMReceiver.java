/*
 * Wraps each incoming push broadcast as an explicit intent to GCMIntentService and starts it under
 * a wake lock, which that service releases through completeWakefulIntent once it has handled the
 * intent.
 */
package com.ibm.lotus.connections.mobile.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pelrara.android.common.logging.AppLogger;

public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.i("Received intent for registering push token");
        // Built from this app's own package name, so the redirected intent reaches
        // GCMIntentService whatever action the broadcast carried.
        ComponentName comp =
                new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // Start our registration service, holding a wake lock while it runs.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
        setResult(Activity.RESULT_OK, null, null);

    }
}
