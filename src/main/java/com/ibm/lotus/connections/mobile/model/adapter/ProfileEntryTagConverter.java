/*
 * Strips the profiles entry tag prefix from keys on fromKey and stores the rest as inherited plain
 * TEXT.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class ProfileEntryTagConverter extends BaseTextConverter{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static ProfileEntryTagConverter INSTANCE =  new ProfileEntryTagConverter();
    /**
     * Length of the same literal that stripTagPrefix checks, so the two must match.
     */
    public static final int TAG_LENGTH = "tag:profiles.ibm.com,2006:entry".length(); //$NON-NLS-1$;
    
    @Override
    public Object fromKey(String element) {
        return stripTagPrefix(element);
    }

    public String stripTagPrefix(String element) {
        if((element != null) && element.startsWith("tag:profiles.ibm.com,2006:entry")) {
            // Everything after the prefix is kept as it is, including any separator character that
            // follows it. Null or non-matching keys are returned unchanged.
            return element.substring(TAG_LENGTH);
        } else {
            return element;
        }
    }
}
