/*
 * Cancels notifications through the NotificationManager it was built with. The shared instance
 * lives in a static slot that callers fill with setInstance.
 */
package com.zalrenex.maas360.android.dlpsdk.notification;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    private static NotificationHelper mInstance;

    private Context mContext;

    private NotificationManager mNotificationManager;

    public NotificationHelper(Context context,
            NotificationManager notificationManager) {
        mContext = context;
        mNotificationManager = notificationManager;
    }

    /**
     * Returns null until setInstance has run, because nothing is created here.
     */
    public static NotificationHelper getInstance() {

        return mInstance;
    }

    public static void setInstance(NotificationHelper helper) {
        NotificationHelper.mInstance = helper;
    }

    /**
     * A null tag targets the notification posted with this id and no tag.
     */
    public void cancel(int id) {
        cancel(null, id);
    }

    public void cancel(String tag, int id) {
        mNotificationManager.cancel(tag, id);
    }
}
