package com.ibm.lotus.actioncenter.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.ibm.lotus.actioncenter.R;
import com.ibm.lotus.actioncenter.SettingsDrawerFragment;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.interfaces.ActionListener;
import com.ibm.lotus.actioncenter.models.Feed;
import com.ibm.lotus.actioncenter.models.TelephoneEntry;
import com.pelrara.android.common.logging.AppLogger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Helpers shared by the action center utilities: launching other apps, building provider queries,
 * caching feeds and opening the settings drawer.
 */
public class CommonUtilities {

    private static final String cachePreferences = "ActionCenterCache";

    /**
     * Launches the intent in the given app, or offers to install the app when it is missing.
     *
     * @param context     The {@link Context} to launch from.
     * @param packageName The app that handles the intent.
     * @param intent      The intent to launch.
     */
    public static void launchOrPrompt(final Context context, final String packageName, Intent intent) {
        if (isPackageInstalled(context, packageName)) {
            intent.setPackage(packageName);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                AppLogger.logFineThrowable(e);
            }
        }

        new AlertDialog.Builder(context)
                .setMessage(R.string.app_not_installed)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        try {
                            context.startActivity(store);
                        } catch (ActivityNotFoundException e) {
                            AppLogger.logFineThrowable(e);
                        }
                    }
                })
                .show();
    }

    /**
     * Adds the user name of the host's account to a provider query.
     */
    public static Uri appendUsername(Uri uri, ActionCenterHost host) {
        return uri.buildUpon().appendQueryParameter("username", host.getUserName()).build();
    }

    /**
     * @return whether an app with the given package is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates a listener that dials the work number of an entry, or its mobile number when there is
     * no work number.
     *
     * @return the listener, or null when the entry has no number.
     */
    public static View.OnClickListener createPhoneClickListener(final Context context, TelephoneEntry tel) {
        if (tel == null) {
            return null;
        }
        final String number = !TextUtils.isEmpty(tel.getWork()) ? tel.getWork() : tel.getMobile();
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLogger.logFineThrowable(e);
                }
            }
        };
    }

    /**
     * Stores a feed, encrypted with the host's cipher for the current user, so it can be shown
     * before the next fetch.
     *
     * @param feed The feed to store.
     * @param key  The name it is stored under.
     * @param host The host that supplies the context and the cipher.
     */
    public static void cacheFeed(Feed feed, String key, ActionCenterHost host) {
        Cipher cipher = host.createCipher(Cipher.ENCRYPT_MODE, host.getUserName());
        if (cipher == null) {
            // nothing is stored unencrypted
            return;
        }
        try {
            byte[] encrypted = cipher.doFinal(new Gson().toJson(feed).getBytes(StandardCharsets.UTF_8));
            getCachePreferences(host.getContext()).edit()
                    .putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP))
                    .apply();
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
    }

    /**
     * Opens the settings drawer of the action center.
     *
     * @param fragmentManager The manager to show the drawer with.
     * @param listener        Told when the settings have changed.
     */
    public static void showRightDrawer(FragmentManager fragmentManager, ActionListener listener) {
        SettingsDrawerFragment drawer = SettingsDrawerFragment.newInstance(listener);
        drawer.show(fragmentManager, SettingsDrawerFragment.class.getName());
    }

    private static SharedPreferences getCachePreferences(Context context) {
        return context.getSharedPreferences(cachePreferences, Context.MODE_PRIVATE);
    }
}
