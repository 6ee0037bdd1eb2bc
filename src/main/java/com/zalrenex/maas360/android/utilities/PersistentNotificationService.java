/*
 * Abstract Service base that declares an intent extra key and two command codes for starting or
 * stopping a notification, and holds a Handler field; subclasses supply all behavior.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Service;
import android.os.Handler;

public abstract class PersistentNotificationService extends Service {
    private static final String TAG = PersistentNotificationService.class.getSimpleName();
    private static final String EXTRA_COMMAND_ID = TAG + ".COMMAND_ID";
    private static final int COMMAND_START_NOTIFICATION = 1;
    private static final int COMMAND_STOP_NOTIFICATION = 2;

    private Handler mHandler;

}
