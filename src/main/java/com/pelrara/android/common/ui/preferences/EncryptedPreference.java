/*
 * Plain preference whose string value is kept in the SharedPreferences from
 * BaseApplication.getDefaultPreferences. persistString commits only on change and always returns
 * true.
 */
package com.pelrara.android.common.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelrara.android.common.BaseApplication;

public class EncryptedPreference extends Preference {

    public EncryptedPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EncryptedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Comparing against a null default means a missing key matches only a null value, so any
        // non-null value is written on the first save.
        if (! TextUtils.equals(value, getPersistedString(null))) {
            getSharedPreferences().edit().putString(getKey(), value).commit();
        }
        return true;
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return getSharedPreferences().getString(getKey(), defaultReturnValue);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Both persistString and getPersistedString go through this store instead of the
        // framework's default preferences.
        return BaseApplication.getDefaultPreferences(getContext());
    }

}
