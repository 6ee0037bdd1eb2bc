/*
 * Reduces keys to the text after their last '=' sign, as fromKey calls extractValueAfterEquals.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class EqualsValueExtractor extends BaseTextConverter {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static EqualsValueExtractor INSTANCE = new EqualsValueExtractor();
	
	public EqualsValueExtractor() {
	    super();
	}
	
    /**
     * Returns the text after the last '=' of the value, or the whole
     * value if it contains no '='.
     */
    public String extractValueAfterEquals(String result) {
        // result must not be null. Using the last '=' means "a=b=c" gives "c", and a trailing '='
        // as in "id=" gives an empty string.
        int ix = result.lastIndexOf('=');
        
        return ix < 0 ? result : result.substring(ix + 1);
    }

    @Override
    public String fromKey(String text) {
        return extractValueAfterEquals(text);
    }

}
