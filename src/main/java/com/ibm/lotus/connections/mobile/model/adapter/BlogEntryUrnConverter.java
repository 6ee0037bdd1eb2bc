/*
 * Turns a blog entry URN key into its bare id by dropping a fixed prefix on fromKey, while storage
 * stays the inherited plain TEXT.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class BlogEntryUrnConverter extends BaseTextConverter{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	public static BlogEntryUrnConverter INSTANCE =  new BlogEntryUrnConverter();
    /**
     * Measured from the same literal that stripBlogEntryPrefix tests, so the two must change
     * together.
     */
    public static final int PREFIX_LENGTH = "urn:lsid:ibm.com:blogs:entry-".length(); //$NON-NLS-1$;
    
    @Override
    public Object fromKey(String element) {
        return stripBlogEntryPrefix(element);
    }

    public String stripBlogEntryPrefix(String element) {
        // Null and strings without the prefix are returned unchanged; for example, the prefix
        // followed by "abc" yields "abc".
        if((element != null) && element.startsWith("urn:lsid:ibm.com:blogs:entry-")) { //$NON-NLS-1$
            return element.substring(PREFIX_LENGTH);
        } else {
            return element;
        }
    }
}
