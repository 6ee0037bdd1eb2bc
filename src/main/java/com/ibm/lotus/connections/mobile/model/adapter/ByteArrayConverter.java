/*
 * Stores byte arrays as Base64 text in a TEXT column, using the same encoding for keys and for
 * cursor values so that fromKey, readObject and fillValues agree.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Converts byte arrays to and from Base64-encoded strings.
 */
public class ByteArrayConverter implements StorableColumn<byte[]> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static ByteArrayConverter INSTANCE = new ByteArrayConverter();

	public ByteArrayConverter() {
		super();
	}

	@Override
	public byte[] fromKey(String key) {
		return decodeBase64(key);
	}

	public byte[] decodeBase64(String key) {
		// Null or empty text gives null; text that is not valid Base64 makes Base64.decode throw
		// IllegalArgumentException.
		return TextUtils.isEmpty(key) ? null : Base64.decode(key, Base64.DEFAULT);
	}

	public String toKey(byte[] value) {
		// With Base64.DEFAULT the output is line-wrapped and ends in a newline, e.g. bytes 1,2,3
		// give "AQID" plus a line break; decoding accepts this.
		return value == null ? null : Base64.encodeToString(value, Base64.DEFAULT);
	}

	public byte[] readObject(Cursor cursor, int index, StorableModelObject model) {
		return decodeBase64(cursor.getString(index));
	}

	public void fillValues(byte[] value, String column, ContentValues cv, StorableModelObject model) {
		// A null array puts null, clearing the column.
		cv.put(column, toKey(value));
	}

	public String getTableName() {
		return "TEXT";
	}

}
