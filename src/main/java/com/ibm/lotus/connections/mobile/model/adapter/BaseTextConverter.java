/*
 * Shared base for converters whose values are plain strings in a TEXT column. Reads, writes and
 * toKey go through the overridable readValue, writeValue and toValue hooks, which store and return
 * the string unchanged. fromKey is left to each subclass, which is where the key text gets parsed.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class BaseTextConverter implements StorableColumn {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    public String toKey(Object element) {
        // Elements are cast to String, so any other type throws ClassCastException here and in
        // fillValues.
        return toValue((String) element);
    }

    @Override
    public void fillValues(Object element, String columnName, ContentValues values, StorableModelObject model) {
        writeValue((String) element, columnName, values, model);
    }

    @Override
    public Object readObject(Cursor cursor, int colIndex, StorableModelObject model) {
        return readValue(cursor, colIndex, model);
    }

    @Override
    public String getTableName() {
        return "TEXT";
    }

    public String readValue(Cursor cursor, int colIndex, StorableModelObject model) {
        return cursor.getString(colIndex);
    }

    public String toValue(String element) {
        return element;
    }

    public void writeValue(String element, String columnName, ContentValues values, StorableModelObject model) {
        // A null element is put as an SQL NULL value.
        values.put(columnName, element);
    }

}
