/*
 * An IOException subtype that adds no constructors or behaviour, only a constant licence notice
 * string.
 */
package com.ibm.lotus.connections.mobile.services;

import java.io.IOException;

public class ServiceIOException extends IOException {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
