/*
 * Converts Boolean values between text keys and a nullable INTEGER column. Keys go through
 * Boolean.parseBoolean, so any non-empty text other than a case-insensitive "true" reads as false.
 * In the column, only true is ever written as a value, and any non-null value reads back as true.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class BooleanConverter implements StorableColumn<Boolean> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static BooleanConverter INSTANCE = new BooleanConverter();
	public BooleanConverter() {
		super();
	}
	public Boolean fromKey(String key) {
		// Empty or null text yields null rather than false.
		return TextUtils.isEmpty(key) ? null: Boolean.parseBoolean(key);
	}

	public String toKey(Boolean value) {
		return value == null ? null: Boolean.toString(value);
	}

	public Boolean readObject(Cursor cursor, int index, StorableModelObject model) {
		// Any non-null column value reads as TRUE, whatever it holds, so a row written with false
		// (stored as null) reads back as null.
		return cursor.isNull(index) ? null : Boolean.TRUE;
	}

	/**
	 * When value is null nothing is put, so the column is left out of the ContentValues entirely.
	 */
	public void fillValues(Boolean value, String column, ContentValues cv, StorableModelObject model) {
		// Only true is stored; false clears the column
		if (value != null) {
			cv.put(column, value ? Boolean.TRUE : null);
		}
	}

	public String getTableName() {
		return "INTEGER";
	}

}
