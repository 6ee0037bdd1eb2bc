/*
 * Reduces keys to the part after a "referenceId=" marker, with fromKey delegating to
 * stripReferenceIdPrefix.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class ReferenceIdExtractor extends BaseTextConverter {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static ReferenceIdExtractor INSTANCE = new ReferenceIdExtractor();
	
	/**
	 * Twelve, the length of the marker text, used to skip past it.
	 */
	public static final int REFERENCE_ID_PREFIX_LENGTH = "referenceId=".length();
	
	public ReferenceIdExtractor() {
	    super();
	}
	
    /**
     * Returns the text after "referenceId=" when that marker appears after
     * the first character; otherwise returns the value unchanged.
     */
    public String stripReferenceIdPrefix(String arg) {
        String result = arg; 
        if (result != null) {
            int ix = arg.indexOf("referenceId=");
            // Requiring ix > 0 leaves text that starts with the marker alone: "referenceId=abc"
            // stays whole, while "x?referenceId=abc&y=1" gives "abc&y=1", since everything after
            // the marker is kept.
            if (ix > 0) {
                result = result.substring(ix + REFERENCE_ID_PREFIX_LENGTH);
            }
        }
        return result;
    }
    
    @Override
	public String fromKey(String arg) {
        return stripReferenceIdPrefix(arg);
    }

}
