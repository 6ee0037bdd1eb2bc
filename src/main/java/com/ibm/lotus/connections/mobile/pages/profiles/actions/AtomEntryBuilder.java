/*
 * Builds Atom XML entry strings for use as request bodies. One entry names a profile by user id
 * and the other asks for a pending colleague connection that carries a message. Both are built by
 * joining fixed strings, and only the caller's value is escaped, through TextUtils.htmlEncode.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.text.TextUtils;

public class AtomEntryBuilder {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    "
			+ "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * The user id is escaped so that quotes or ampersands cannot break the term attribute; for
	 * example a&b becomes a&amp;b. This entry declares no Atom namespace.
	 */
	public static String buildProfileEntry(String useridForProfile)
	{
		StringBuilder atomStub = new StringBuilder()
		.append("<entry>")
		.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/source\" term=\"profiles\"/>")
		.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-type\" term=\"profile\"/>")
		.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-id\" term=\"" + TextUtils.htmlEncode(useridForProfile) + "\"/>")
		.append("</entry>");
		return atomStub.toString();
	}
	
	/**
	 * All three category values are fixed, so every entry built here asks for a pending colleague
	 * connection, and only the content differs.
	 */
	public static String buildConnectionEntry(String msb) {
		StringBuilder atomStub = new StringBuilder()
		.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" >")
		.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"connection\" label=\"connection\"/>")
		.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/connection/type\" term=\"colleague\" label=\"colleague\"/>")
		.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" term=\"pending\" label=\"pending\"/>")
		.append("<content type=\"html\">" + TextUtils.htmlEncode(msb) + "</content>")
		.append("</entry>");
		return atomStub.toString();
	}
}
