/*
 * Maps recurrence labels to integer codes: 0 for none, 1 for instance and 2 for series. Keys are
 * read and written as these labels, while the database holds the numeric code.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class RecurrenceTypeConverter implements StorableColumn<Integer> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static RecurrenceTypeConverter INSTANCE = new RecurrenceTypeConverter();
	private static String instanceLabel = "instance";
	private static String seriesLabel = "series";
	private static String noneLabel = "none";
	/**
	 * value is unboxed by the switch, so it must not be null; only codes 1 and 2 give true.
	 */
	public static boolean isInstanceOrSeries(Integer value) {
		switch (value) {
		case 1:
		case 2:
			return true;
		case 0:
		default:
			return false;
		}
	}
	
	public RecurrenceTypeConverter() {
		super();
	}
	
	public Integer fromKey(String text) {
		// Matching ignores case, so "SERIES" gives 2; empty, "none" and any unknown label all give
		// 0.
		Integer value = TextUtils.isEmpty(text) ? Integer.valueOf(0):
			instanceLabel.equalsIgnoreCase(text) ? Integer.valueOf(1):
			seriesLabel.equalsIgnoreCase(text) ? Integer.valueOf(2):
			noneLabel.equalsIgnoreCase(text) ? Integer.valueOf(0): Integer.valueOf(0);
		return value;
	}

	public String toKey(Integer n) {
		String text;
		// n must not be null. Codes other than 1 and 2, such as 7, fall to "none", which fromKey
		// reads back as 0.
		switch (n) {
		case 0:
		default:
			text = "none";
			break;
		case 1:
			text = instanceLabel;
			break;
		case 2:
			text = seriesLabel;
			break;
		}
		return text;
	}

	public Integer readObject(Cursor cursor, int index, StorableModelObject model) {
		return cursor.getInt(index);
	}

	public void fillValues(Integer value, String column, ContentValues cv, StorableModelObject model) {
		// The code is put as an Integer, and readObject reads it back with getInt.
		cv.put(column, value);
	}

	public String getTableName() {
		return "TEXT";
	}

}
