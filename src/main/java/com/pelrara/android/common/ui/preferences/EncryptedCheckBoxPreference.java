/*
 * Checkbox preference whose boolean and string values are read from and written to the
 * SharedPreferences returned by BaseApplication.getDefaultPreferences, not the framework's default
 * store. A value is written only when it differs from the stored one.
 */
package com.pelrara.android.common.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelrara.android.common.BaseApplication;

public class EncryptedCheckBoxPreference extends CheckBoxPreference {

    public EncryptedCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EncryptedCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        // Reading with !value as the default makes a missing key compare unequal, so the first
        // save always writes. For example, saving true with no stored key reads false and commits.
        if (value != getPersistedBoolean(!value)) {
            getSharedPreferences().edit().putBoolean(getKey(), value).commit();
        }
        // Returns true whether or not a write happened.
        return true;
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return getSharedPreferences().getBoolean(getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistString(String value) {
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
        // Every get and persist method above goes through this store.
        return BaseApplication.getDefaultPreferences(getContext());
    }

}
