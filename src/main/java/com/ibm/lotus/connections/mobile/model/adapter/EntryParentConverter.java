/*
 * On fromKey, extracts the path segment just before the first "/entry/" in a link-style key.
 * Values are stored as inherited plain TEXT.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class EntryParentConverter extends BaseTextConverter {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static EntryParentConverter INSTANCE =  new EntryParentConverter();
    
    private static final String SEGMENT = "/entry/"; //$NON-NLS-1$

    @Override
    public Object fromKey(String element) {
        return extractEntryParent(element);
    }

    public String extractEntryParent(String references) {
        String result = references;
        if (references != null) {
            int posEntry = references.indexOf(SEGMENT);
            if (posEntry != -1) {
                
                @SuppressWarnings("boxing") 
                int posParentStart = references.lastIndexOf('/', posEntry - 1);
                if (posParentStart != -1) {
                    result = references.substring(posParentStart + 1, posEntry);
                    return result;
                }
            }
            
            // Without a usable parent segment, any key containing a slash becomes empty, for
            // example "myblog/entry/x". A key with no slash at all is returned unchanged, and null
            // stays null.
            if (references.contains("/")) { //$NON-NLS-1$
                result = "";
            }
        }
        return result;
    }
}
