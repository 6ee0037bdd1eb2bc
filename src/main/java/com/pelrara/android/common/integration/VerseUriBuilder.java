package com.pelrara.android.common.integration;

import android.net.Uri;
import android.support.v4.util.Pair;

/**
 * Utility class used to build an Uri from URL parts
 *
 */
public class VerseUriBuilder {

	/**
	 * Build a URI to communicate with VERSE
	 * @param type path part of the URI
	 * @param queryParams query parameters encoded into the URI
	 * @return prepared URI
	 */
	public static Uri buildVerseUri(String type, Pair<String, String>... queryParams) {
		Uri.Builder verseUriBuilder = new Uri.Builder();
		verseUriBuilder.scheme("ibmverse"); //$NON-NLS-1$
		verseUriBuilder.authority("com.ibm.lotus.traveler"); //$NON-NLS-1$
		// The type becomes one encoded segment, so a '/' in it is escaped rather than adding a
		// level.
		verseUriBuilder.appendPath(type);

		// Null varargs are accepted; pairs are appended in order, each name and value encoded.
		if (queryParams != null) {
			for (Pair<String, String> param : queryParams) {
				verseUriBuilder.appendQueryParameter(param.first, param.second);
			}
		}
		return verseUriBuilder.build();
	}
}
