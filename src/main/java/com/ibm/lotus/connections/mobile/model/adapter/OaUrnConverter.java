/*
 * Drops the OA URN prefix from keys on fromKey, and otherwise stores text as the inherited plain
 * TEXT column.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class OaUrnConverter extends BaseTextConverter {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static OaUrnConverter INSTANCE =  new OaUrnConverter();
    /**
     * Taken from the same literal that stripOaPrefix tests, so keep the two in step.
     */
    public static final int PREFIX_LENGTH = "urn:lsid:ibm.com:oa:".length(); //$NON-NLS-1$
    
    @Override
    public Object fromKey(String element) {
        return stripOaPrefix(element);
    }

    public String stripOaPrefix(String element) {
        // Null and keys without the prefix pass through unchanged.
        if((element != null) && element.startsWith("urn:lsid:ibm.com:oa:")) {
            return element.substring(PREFIX_LENGTH);
        } else {
            return element;
        }
    }
}
