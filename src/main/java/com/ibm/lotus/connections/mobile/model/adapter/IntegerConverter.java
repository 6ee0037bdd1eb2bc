/*
 * Maps Integer values between text keys and an INTEGER column. fromKey goes through parseInteger,
 * so a subclass that overrides it changes key parsing without touching storage.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class IntegerConverter implements StorableColumn<Integer> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static IntegerConverter INSTANCE = new IntegerConverter();
	
	public IntegerConverter() {
	    super();
	}

	@Override
	public Integer fromKey(String text) {
		return parseInteger(text);
	}

	public Integer parseInteger(String text) {
        // Null or empty text gives 0, not null; other text must be a decimal int, so "12a" or a
        // value beyond int range throws NumberFormatException.
        return text != null && !TextUtils.isEmpty(text) ? Integer.valueOf(Integer.parseInt(text)) : Integer.valueOf(0);
    }

    public String toKey(Integer value) {
        // A null value becomes an empty string, which parseInteger reads back as 0.
        return value == null ? "" : value.toString();
    }

	@Override
	public Integer readObject(Cursor cursor, int index, StorableModelObject model) {
		return readInt(cursor, index, model);
	}

    public Integer readInt(Cursor cursor, int index, StorableModelObject model) {
        return cursor.getInt(index);
    }

    public void fillValues(Integer value, String column, ContentValues cv, StorableModelObject model) {
        // A null value leaves the column out of the ContentValues.
        if (value != null) {
            cv.put(column, value);
        }
    }

    public String getTableName() {
        return "INTEGER";
    }

}
