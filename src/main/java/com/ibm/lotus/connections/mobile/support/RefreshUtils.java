package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;

/**
 * Starts data service refreshes and broadcasts their results to the screens that wait for them
 * (see AppConstants for the broadcast form).
 */
public class RefreshUtils {

    /**
     * Starts a refresh of the given content URI through the registered IntentBuilder; the result
     * is broadcast on the path notificationId, when one is given.
     */
    public static void requestRefresh(Context context, String notificationId, String uri, int refreshType, boolean force) {
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        Intent intent = builder.createIntent(context, Uri.parse(uri), refreshType, force);

        if (notificationId != null) {
            intent.putExtra("notificationId", notificationId);
        }

        builder.startIntent(context, intent);
    }

    /**
     * Broadcasts the result of one request: state 0 started, 1 finished, 2 failed. The path is the
     * request's notification id, or "refresh" when it has none.
     */
    public static void notifyRefreshResult(Context context, String notificationId, int activeRequests, String refreshUri,
            int state, int failureCode, String failureException, boolean force) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("ibm-connections-mobile://" + AppConstants.AUTHORITY + "/"
                + (notificationId != null ? notificationId : "refresh")));
        intent.putExtra("state", state);
        intent.putExtra("activeRequests", activeRequests);
        intent.putExtra("dataUri", refreshUri);
        intent.putExtra("failureCode", failureCode);
        intent.putExtra("failureException", failureException);
        intent.putExtra("force", force);
        context.sendBroadcast(intent);
    }
}
