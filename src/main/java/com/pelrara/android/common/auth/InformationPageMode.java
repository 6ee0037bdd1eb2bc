package com.pelrara.android.common.auth;

import android.content.SharedPreferences;

import com.pelrara.android.common.logging.AppLogger;

/**
 * Stores and reads the information page mode and URL in shared preferences.
 */
public class InformationPageMode {
    /**
     * Stores the mode, and the URL when one is given, in the shared preferences.
     *
     * @param prefs
     *            the SharedPreferences to store the mode in
     * @param mode
     *            the information page mode to use
     * @param url
     *            the information page URL; not stored when null
     */
    public static void setMode(SharedPreferences prefs, int mode, String url) {
        AppLogger.logFine("SetInformationPageMode - enter(%d, %s)", mode, url);

        SharedPreferences.Editor editor = prefs.edit();

        // These keys must stay identical to the ones read in getMode and getUrl.
        editor.putInt("com.pelrara.android.common.InformationPageMode.mode", mode);
        // A null url leaves any previously stored URL in place.
        if ( url != null )   {
            editor.putString("com.pelrara.android.common.InformationPageMode.url", url);
        }
        // commit writes synchronously and blocks the calling thread until the preferences are
        // saved.
        editor.commit();
    }

    /**
     * Returns the stored information page mode
     * @param prefs the SharedPreferences to read the mode from
     * @return the stored mode or 0 if not present
     */
    public static int getMode(SharedPreferences prefs) {
        // Returns 0 when no mode has ever been stored.
        int retMode = prefs.getInt("com.pelrara.android.common.InformationPageMode.mode", 0);
        AppLogger.logFine("GetInformationPageMode - exit(%d)", retMode);
        return retMode;
    }

    /**
     * Returns the stored information page URL
     * @param prefs the SharedPreferences to get the URL from
     * @return the URL, or null if not present
     */
    public static String getUrl(SharedPreferences prefs) {
        String url = prefs.getString("com.pelrara.android.common.InformationPageMode.url", null);
        AppLogger.logFine("GetInformationPageUrl - exit(%s)", url);
        return url;
    }
}
