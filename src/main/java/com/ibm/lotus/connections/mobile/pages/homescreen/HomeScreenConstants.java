/*
 * Final class whose only member is a private licence notice string, so it offers no constants for
 * other classes to read.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

public final class HomeScreenConstants
{
    private static final String COPYRIGHT = "Licensed Materials - " +
            "Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP " +
            "Schedule Contract with Example Corp.";
}
