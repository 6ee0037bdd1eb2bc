/*
 * List preference that reads and writes int, long and string values through the SharedPreferences
 * from BaseApplication.getDefaultPreferences. It skips the commit when the stored value already
 * matches, and it has only the two-argument constructor.
 */
package com.pelrara.android.common.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelrara.android.common.BaseApplication;

public class EncryptedListPreference extends ListPreference {

    public EncryptedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistInt(int value) {
        // The complement ~value always differs from value, so a missing key never matches. For
        // example, saving 0 reads the default -1 and commits.
        if (value != getPersistedInt(~value)) {
            getSharedPreferences().edit().putInt(getKey(), value).commit();
        }
        return true;
    }

    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        return getSharedPreferences().getInt(getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistLong(long value) {
        // Longs use the same complement check, so saving 7L with no stored key reads -8L and
        // writes.
        if (value != getPersistedLong(~value)) {
            getSharedPreferences().edit().putLong(getKey(), value).commit();
        }
        return true;
    }

    @Override
    protected long getPersistedLong(long defaultReturnValue) {
        return getSharedPreferences().getLong(getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistString(String value) {
        // A null value for an absent key is treated as unchanged, because TextUtils.equals(null,
        // null) is true.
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
        return BaseApplication.getDefaultPreferences(getContext());
    }

}
