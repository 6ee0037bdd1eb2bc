/*
 * Reads and writes Boolean keys as "yes" text, keeping BooleanConverter's column storage.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.text.TextUtils;

public class YesNoConverter extends BooleanConverter {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static BooleanConverter INSTANCE3 = new YesNoConverter();

	public YesNoConverter() {
		super();
	}

	public Boolean fromKey(String key) {
		// Case is ignored: "YES" gives true, while "no" or "true" give false; empty gives null.
		return TextUtils.isEmpty(key) ? null : "yes".equalsIgnoreCase(key);
	}

	public String toKey(Boolean value) {
		// Only true is written as "yes"; false and null both give null.
		return value != null && value ? "yes" : null;
	}
}
