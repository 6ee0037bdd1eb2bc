/*
 * Pulls an entry id out of a link-style key on fromKey, taking the text after "/entry/" up to any
 * query string. Storage is the inherited plain TEXT.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class EntryIdConverter extends BaseTextConverter {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static EntryIdConverter INSTANCE =  new EntryIdConverter();
    
    private static final String SEGMENT = "/entry/"; //$NON-NLS-1$
    private static final int SEGMENT_LENGTH = SEGMENT.length();

    @Override
    public Object fromKey(String element) {
        return extractEntryId(element);
    }

    public String extractEntryId(String references) {
        String result;
        if (references != null) {
            // Only the first occurrence of the segment is used.
            int posEntry = references.indexOf(SEGMENT);
            if (posEntry == -1) {
                // A non-null key without the segment yields an empty string, while null stays
                // null.
                result = "";
            } else {
                posEntry += SEGMENT_LENGTH;
                // For example, "a/b/entry/123?lang=en" gives "123", and "a/entry/123" also gives
                // "123".
                int posParam = references.indexOf("?", posEntry); //$NON-NLS-1$
                if(posParam == -1){
                    result = references.substring(posEntry);
                }else{
                    result = references.substring(posEntry,posParam);
                }
            }
        } else {
            result = references; 
        }
        return result;
    }
}
