/*
 * Stores and reads one integer mode in SharedPreferences under a single fixed key, logging the
 * value at fine level on each write and read. setMode and getMode are plain aliases for the
 * longer-named pair, so both pairs read and write the same entry.
 */
package com.pelrara.android.common.auth;

import android.content.SharedPreferences;

import com.pelrara.android.common.logging.AppLogger;

public class AuthenticationModePrefs
{
    public static void setAuthenticationMode(SharedPreferences prefs, int mode){

        AppLogger.logFine("SetAuthenticationLockoutMode - enter(%d)", mode);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("com.pelrara.android.common.AuthenticationMode", mode);
        // commit writes synchronously, so a getAuthenticationMode call made right after this
        // returns already sees the new value.
        edit.commit();

    }

    public static int getAuthenticationMode(SharedPreferences prefs){

        // When nothing has been stored yet, the mode reads as 0.
        int mode =  prefs.getInt("com.pelrara.android.common.AuthenticationMode", 0);
        AppLogger.logFine("GetAuthenticationLockoutMode - exit(%d)", mode);

        return  mode;
    }


    public static void setMode(SharedPreferences prefs, int mode){
        setAuthenticationMode(prefs, mode);
    }

    public static int getMode(SharedPreferences prefs){
        return getAuthenticationMode(prefs);
    }
}
