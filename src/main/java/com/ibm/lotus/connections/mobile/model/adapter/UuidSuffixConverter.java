/*
 * Keeps only the last 36 characters of a key on fromKey, which is the length of a hyphenated UUID
 * string. Values are stored as inherited plain TEXT.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class UuidSuffixConverter extends BaseTextConverter {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static UuidSuffixConverter INSTANCE =  new UuidSuffixConverter();
    
    @Override
    public Object fromKey(String element) {
        return extractUuid(element);
    }

    public String extractUuid(String element) {
        int size = element.length();
        // Keys shorter than 36 characters throw IllegalArgumentException, and a null key throws
        // NullPointerException on length().
        if(size < 36) {
            throw new IllegalArgumentException();
        }
        
        // For example, a 45-character key keeps characters 9 to 44, which drops any prefix before
        // the UUID.
        int offset = size - 36;
        return element.substring(offset);
    }
}
