package com.ibm.lotus.connections.mobile.model.adapter;

import android.text.TextUtils;

public class CommunityUuidExtractor extends NullableTextConverter {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	/**
	 * 36 is the length of a UUID in its usual text form, 32 hex digits and 4 hyphens.
	 */
	private static int UUID_LENGTH = 36;
	public static CommunityUuidExtractor INSTANCE4 = new CommunityUuidExtractor();
	
	public CommunityUuidExtractor() {
	    super();
	}
	
    /**
     * Extracts the community UUID from a link that carries a
     * "communityUuid=" parameter, or accepts a bare UUID.
     */
    public String extractCommunityUuid(String link) {
    	String communityUuid = null;
    	// Null or empty text gives null.
    	if (!TextUtils.isEmpty(link)) {
	        int startIndex = link.indexOf("communityUuid=");
	        if (startIndex == -1) {
	        	// No communityUuid parameter, so the value may be a bare UUID.
	        	int fileOrPath = link.indexOf('/');
	        	// Text without the marker that contains '/' gives null.
	        	if (fileOrPath == -1) {
	        		// No path either; accept it only if it has the length of a UUID.
	            	if (link.length() == UUID_LENGTH) {
	            		communityUuid = link;
	            	}
	        	}
	        } else {
	        	startIndex += "communityUuid=".length();
		        // Exactly 36 characters are taken, so anything after them is dropped, and fewer
		        // than 36 remaining characters make substring throw
		        // StringIndexOutOfBoundsException.
		        communityUuid = link.substring(startIndex, startIndex + UUID_LENGTH);
	        }
    	}
    	return communityUuid;
    }

	@Override
	public String toStoredText(String arg) {
        return extractCommunityUuid(arg);
    }

}
