/*
 * Narrows IntegerConverter's key parsing to the codes 1 and 2, with every other number read as 0;
 * fromKey and storage are inherited and pick this up through the override.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.text.TextUtils;

public class StrictIntegerConverter extends IntegerConverter {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static StrictIntegerConverter INSTANCE5 = new StrictIntegerConverter();
	
	public StrictIntegerConverter() {
	    super();
	}
	
    @Override
    public Integer parseInteger(String text) {
    	Integer value;
    	// Null or empty text gives 0.
    	if (TextUtils.isEmpty(text)) {
    		value = Integer.valueOf(0);
    	} else {
	    	// Non-numeric text still throws NumberFormatException here. "2" gives 2, while "5" or
	    	// "-1" give 0.
	    	int parsed = Integer.parseInt(text);
	    	// Only 1 and 2 are accepted; anything else maps to 0
	    	switch (parsed) {
	    	case 1:
	    	case 2:
	    		value = Integer.valueOf(parsed);
	    		break;
	    	default:
	    		value = Integer.valueOf(0);
	    	}
        }
        return value;
    }
}
