package com.pelrara.android.common.integration;

import android.net.Uri;
import android.support.v4.util.Pair;

/**
 * Utility class to build an Uri with fixed prefix. e.g. ibmscp://com.ibm.connections/meetings
 * Use ibmscp as a scheme and com.ibm.connections as an authority to create ibmscp URIs
 *
 */
public class ScpUriBuilder {

	/**
	 * Build a URI to communicate with SCP using parameters
	 * @param type	A type of the object(event, bookmark, wiki etc)
	 * @param queryParams	List of pairs of String name and String values to form query part of the URI: ?key1=value1&key2=value2
	 * @return prepared URI
	 */
	public static Uri buildScpUri(String type, Pair<String, String>... queryParams) {
		Uri.Builder scpUri = new Uri.Builder();
		scpUri.scheme("ibmscp");
		scpUri.authority("com.ibm.connections");
		// The type is encoded as a single segment, so a '/' in it becomes %2F.
		scpUri.appendPath(type);

		if (queryParams != null) {
			for (Pair<String, String> param : queryParams) {
				scpUri.appendQueryParameter(param.first, param.second);
			}
		}

		return scpUri.build();
	}
}
