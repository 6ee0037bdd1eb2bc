/*
 * Turns two preference changes into a lockout notification. When either the information-page mode
 * or the authentication mode becomes 1, the listener sends an ordered broadcast carrying the
 * lockout type. The broadcast's final receiver, resultReceiver, posts the notification only if the
 * result code is still OK_RESULT_CODE at the end, so any receiver registered for NOTIFICATION_URI
 * can suppress it by changing the code. Every other value of either key cancels notification id
 * 7418. Both lockout kinds share that id, so they replace one another and never stack.
 */
package com.ibm.lotus.connections.mobile.support;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.InformationPageMode;

/**
 * Listens for app preference changes to trigger notifications about the app
 * being in locked out mode.
 */
public class LockoutModeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Initial result code of each ordered broadcast; the notification appears only if no receiver
     * in the chain replaces it, for example with ALT_RESULT_CODE.
     */
    public static int OK_RESULT_CODE = 1;
    public static int ALT_RESULT_CODE = 2;

    /**
     * The intent never gets an action; this string becomes the host of NOTIFICATION_URI, and
     * receivers match on that data URI.
     */
    public static final String NOTIFICATION_ACTION = PackageNames.basePackage + ".lockoutmode.notification";
    public static final Uri NOTIFICATION_URI = Uri.parse("ibm-connections-mobile://" + NOTIFICATION_ACTION);

    /**
     * Passed as the final receiver of the ordered broadcast, so it runs last and sees the result
     * code left by every earlier receiver.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.getResultCode() == OK_RESULT_CODE) {
                String title = TextFormatUtils.formatWithAppName(context, R.string.err_require_attention);
                String message = null;
                Intent actionIntent = null;
                ServerConfig serverConfig = ServerConfig.getCurrentInstance();
                // Falls back to the app's own name when no server configuration is loaded yet.
                String serverName = serverConfig == null ? context.getString(R.string.app_name) : serverConfig.getAppName();
                // A missing extra reads as 0 and takes the default branch, so no notification is
                // posted.
                switch (intent.getIntExtra("lockout_mode_type", 0)) {
                    case 1: // information page lockout
                        message = TextFormatUtils.formatWithAppName(context, R.string.err_require_attention);
                        // Opens the information-page URL stored in the default preferences,
                        // labelled with the server name.
                        actionIntent = IntentUtils.createWebIntent(InformationPageMode.getUrl(PreferenceManager.getDefaultSharedPreferences(context)), serverName);
                        break;
                    case 2: // authentication lockout
                        message = context.getString(R.string.not_logged_in);
                        actionIntent = ConnectionsLauncher.createLaunchIntent(context, null);
                        break;
                    // Returning here skips the notification call below, so an unknown type neither
                    // posts nor cancels anything.
                    default: // Unknown value of lockout mode extra -> do not show notification
                        return;
                }
                // 7418 is the lockout notification id
                PushNotifier.showNotificationWithTitleAndWhen(title, message,
                        PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                        title, 7418, System.currentTimeMillis());
            }
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Without an application context no broadcast can be sent, so the change is ignored; so is
        // a cleared store, which the platform reports with a null key.
        Context context = ConnectionsApplication.getAppContext();
        if (context == null || key == null) {
            return;
        }
        // Keys other than these two are ignored.
        switch(key) {
            case "com.pelrara.android.common.InformationPageMode.mode":
                // Only mode 1 counts as locked out; any other mode is taken as the lockout having
                // ended.
                if (InformationPageMode.getMode(prefs) == 1) {
                    Intent intent = new Intent();
                    intent.setData(NOTIFICATION_URI);
                    intent.putExtra("lockout_mode_type", 1);
                    // Passes no receiver permission, resultReceiver as the final receiver and
                    // OK_RESULT_CODE as the starting code, so the notification appears unless some
                    // receiver changes the code.
                    context.sendOrderedBroadcast(intent, null, resultReceiver, null, OK_RESULT_CODE, null, null);
                }
                else {
                    // Cancels by the shared id, which also removes a notification raised by the
                    // authentication lockout.
                    PushNotifier.cancelNotification(7418);
                }
                break;
            case "com.pelrara.android.common.AuthenticationMode":
                if (AuthenticationModePrefs.getAuthenticationMode(prefs) == 1) {
                    Intent intent = new Intent();
                    intent.setData(NOTIFICATION_URI);
                    intent.putExtra("lockout_mode_type", 2);
                    context.sendOrderedBroadcast(intent, null, resultReceiver, null, OK_RESULT_CODE, null, null);
                }
                else {
                    // Cancels by the shared id, which also removes a notification raised by the
                    // information-page lockout.
                    PushNotifier.cancelNotification(7418);
                }
                break;
        }
    }
}
