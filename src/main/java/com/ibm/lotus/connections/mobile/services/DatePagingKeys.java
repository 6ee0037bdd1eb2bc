/*
 * Converts model entries to paging keys and back. An entry's key is its updated date, kept as a
 * decimal string of epoch milliseconds and compared chronologically.
 */
package com.ibm.lotus.connections.mobile.services;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.pelrara.android.common.model.ModelObject;

import java.util.Date;

public class DatePagingKeys implements ModelConverter {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	public static final DatePagingKeys INSTANCE = new DatePagingKeys();

	@Override
	public Object convertModel(ModelObject obj, boolean descendingOrder) {
		return getKeyDate(obj, descendingOrder);
	}

	@Override
	public Object convertString(String key) {
		return parseKeyDate(key);
	}
	
	@Override
	public int compare(Object a, Object b) {
		return ((Date)a).compareTo((Date)b);
	}

	/**
	 * The descendingOrder flag is ignored; the key depends only on the updated date.
	 */
	public Date getKeyDate(ModelObject entry, boolean descendingOrder) {
		return getUpdatedDate(entry);
	}

	public Date getUpdatedDate(ModelObject entry) {
		// Any object other than an Entry yields null, which leaves it without a key.
		return (entry instanceof Entry) ? ((Entry)entry).getUpdatedAsDate(): null;
	}

	@Override
	public String getKey(Object key) {
		return (key == null)? null: Long.toString(((Date)key).getTime());
	}

	public Date parseKeyDate(String dateString) {
		// A null or empty string gives null; non-numeric text throws NumberFormatException.
		return TextUtils.isEmpty(dateString)? null: new Date(Long.parseLong(dateString));
	}
}
