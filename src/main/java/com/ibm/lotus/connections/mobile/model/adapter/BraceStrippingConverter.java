/*
 * Turns keys into stored text by removing one pair of enclosing curly braces, as fromKey delegates
 * to stripBraces.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class BraceStrippingConverter extends BaseTextConverter {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static BraceStrippingConverter INSTANCE = new BraceStrippingConverter();
	
	public BraceStrippingConverter() {
		super();
	}
	
	/**
	 * Strips curly braces around a string.
	 */
	public String stripBraces(String uuid) {
		String ret = null;
		// uuid must not be null. Only an exact leading "{" and trailing "}" pair is removed:
		// "{abc}" becomes "abc", "{}" becomes empty, and "{abc" is returned unchanged.
		if((uuid.startsWith("{")) && (uuid.endsWith("}"))){
			ret = uuid.substring(1, uuid.length()-1);
		}
		return (ret != null) ? ret : uuid;
	}

	@Override
	public String fromKey(String js) {
        return stripBraces(js);
	}

}
