/*
 * Runs the same PUT as UpdateDocumentAttribute, but returns off from getNotificationValue and
 * allows 14 retries instead of 13.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

/**
 * Updates a document attribute with the value "off".
 * 
 *
 */
public class UpdateDocumentAttributeOff extends UpdateDocumentAttribute{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
            "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	public int getRetryLimit() {
		return 14;
	}
	@Override
	protected String getNotificationValue() {
		return "off";
	}
}
