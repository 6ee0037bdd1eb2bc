/*
 * Stores an Intent in one text column by writing it into a Parcel, marshalling the parcel to bytes
 * and Base64-encoding them without wrapping or padding; parseIntent reverses the same steps with
 * the same flags. The StorableColumn methods delegate to these helpers, and toKey and fromKey use
 * the same string as the column. Before encoding, intentToString swaps the extras for a bundle
 * holding only String, Boolean, Integer and Parcelable values, then puts the caller's extras back.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Arrays;
import java.util.Set;

/**
 * Converter to persist or read an Intent to the database.
 */
public class IntentAdapter implements StorableColumn {

    /**
     * Shared instance; the class keeps no state of its own.
     */
    public static final IntentAdapter INSTANCE = new IntentAdapter();

    @Override
    public String getTableName() {
        return "TEXT"; // persisted as a text value in the database
    }

    @Override
    public void fillValues(Object aObj, String aColumn, ContentValues aContentValues, StorableModelObject aModelObject) {
        // Casts without a check, so aObj must be an Intent or null.
        writeIntent((Intent)aObj, aColumn, aContentValues, aModelObject);
    }

    @Override
    public Object readObject(Cursor aCursor, int aPortNumber, StorableModelObject aModelObject) {
        return readIntent(aCursor, aPortNumber, aModelObject);
    }

    @Override
    public String toKey(Object aObj) {
        return intentToString((Intent)aObj);
    }

    @Override
    public Object fromKey(String aText) {
        return parseIntent(aText);
    }
    
    public String intentToString(Intent intent) {
        if (intent == null) return "";
        String result = null;
        Parcel p = Parcel.obtain();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            
            // keep only extras of the supported types, in sorted key order
            Bundle cleanExtras = new Bundle();
            // toArray fills this same array because it has exactly the bundle's size, so sorting
            // objKeys also sorts keys, which the loop then walks.
            String[] keys = new String[extras.size()];
            Set<String> keySet = extras.keySet();
            Object[] objKeys = keySet.toArray(keys);
            Arrays.sort(objKeys);
            for (String key : keys) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    cleanExtras.putString(key, (String) value);
                }
                else if (value instanceof Boolean) {
                    cleanExtras.putBoolean(key, (Boolean) value);
                }
                else if (value instanceof Integer) {
                    cleanExtras.putInt(key, (Integer) value);
                }
                // None of the three earlier types is Parcelable, so no key is put twice. Values of
                // any other type are dropped from the stored form.
                if (value instanceof Parcelable) {
                    cleanExtras.putParcelable(key, (Parcelable) value);
                }
            }
            intent.replaceExtras(cleanExtras);
        }
        // writeParcelable records the class name ahead of the Intent, which readParcelable in
        // parseIntent relies on.
        p.writeParcelable(intent, 0);
        // restore original Intent extras
        intent.replaceExtras(extras);
        result = Base64.encodeToString(p.marshall(), Base64.NO_WRAP | Base64.NO_PADDING);
        p.recycle();
        return result;
    }
    
    public Intent parseIntent(String aValue) {
        Intent intent = null;
        if (!TextUtils.isEmpty(aValue)) {
            Parcel p = Parcel.obtain();
            // The start position of the fresh parcel is saved because unmarshall leaves the
            // position at the end. Resetting it lets readParcelable start at the first byte.
            int startOffset = p.dataPosition();
            byte[] bytes = Base64.decode(aValue, Base64.NO_WRAP | Base64.NO_PADDING);
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(startOffset);
            try {
                intent = (Intent)p.readParcelable(Intent.class.getClassLoader());
            } catch (BadParcelableException e) {
                Log.d("IntentAdapter", "Error reading Intent Parcel: "+e.getMessage());
            } finally {
                p.recycle();
            }
        }
        return intent;
    }

    public Intent readIntent(Cursor aCursor, int aPortNumber, StorableModelObject aModelObject) {
        String value = aCursor.getString(aPortNumber);
        return parseIntent(value);
    }

    public void writeIntent(Intent aIntent, String aColumn, ContentValues aContentValues, StorableModelObject aModelObject) {
        String value = intentToString(aIntent);
        if (aIntent != null)
        {
            // A null Intent leaves the column out of aContentValues entirely, instead of writing
            // null.
            aContentValues.put(aColumn, value.length() == 0 ? null : value);
        }
    }

}
