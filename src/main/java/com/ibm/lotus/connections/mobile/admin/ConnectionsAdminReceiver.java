/*
 * Handles device-admin events for the app and keeps two process-wide static values. One records
 * whether admin was disabled while consumeAdminRemovedFlag() returned false. The other holds the
 * id of the password-expiry notification: onPasswordExpiring stores it, and onPasswordChanged
 * cancels that notification and sets the id back to 0. resetState clears both values.
 */
package com.ibm.lotus.connections.mobile.admin;

import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

public class ConnectionsAdminReceiver extends DeviceAdminReceiver
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    /**
     * Static, so it lasts as long as the process and is shared by every receiver instance.
     */
    static private boolean profileRemoved = false;
    /**
     * 0 means no notification is being tracked.
     */
    static private int passwordNotificationId = 0;

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent)
    {
        // Android shows the returned text to the user before deactivating the admin.
        return TextFormatUtils.formatWithAppName(context, R.string.config_disable_warning);
    }

    @Override
    public void onDisabled(Context context, Intent intent)
    {
        // The removal is recorded and the "configProfileNotInstalled" redirect is broadcast only
        // when consumeAdminRemovedFlag() returns false.
        if (!DeviceAdministration.consumeAdminRemovedFlag())
        {
            profileRemoved = true;
            ServerConfig.sendRedirectBroadcast("configProfileNotInstalled", false);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent)
    {
        // Only a stored id is cancelled, and clearing it makes a second password change a no-op.
        if (passwordNotificationId != 0)
        {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(passwordNotificationId);
            passwordNotificationId = 0;
        }
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent)
    {
        AppLogger.logFine("onPasswordExpiring received.");
        // A new expiry overwrites any earlier id, so only the latest notification can be cancelled
        // later.
        passwordNotificationId = DeviceAdministration.showNotification(context, context.getString(R.string.password_expired), Settings.ACTION_SECURITY_SETTINGS);
    }

    static public boolean isProfileRemoved()
    {
        return profileRemoved;
    }

    static public void resetState()
    {
        profileRemoved = false;
        passwordNotificationId = 0;
    }
}
