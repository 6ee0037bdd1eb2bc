/*
 * Reduces a blog URN key to the bare blog id when it is read through fromKey, keeping the
 * inherited plain TEXT storage and string key output.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

/**
 * Trims the blog urn prefix away.
 */
public class BlogUrnConverter extends BaseTextConverter {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	public static BlogUrnConverter INSTANCE =  new BlogUrnConverter();
    /**
     * Derived from the literal checked in stripBlogPrefix; both must stay identical so the cut
     * lands right after the prefix.
     */
    public static final int PREFIX_LENGTH = "urn:lsid:ibm.com:blogs:blog-".length(); //$NON-NLS-1$;
    
    @Override
    public Object fromKey(String element) {
        return stripBlogPrefix(element);
    }

    public String stripBlogPrefix(String element) {
        // Null or non-matching input passes through unchanged.
        if((element != null) && element.startsWith("urn:lsid:ibm.com:blogs:blog-")) { //$NON-NLS-1$
            return element.substring(PREFIX_LENGTH);
        } else {
            return element;
        }
    }
}
