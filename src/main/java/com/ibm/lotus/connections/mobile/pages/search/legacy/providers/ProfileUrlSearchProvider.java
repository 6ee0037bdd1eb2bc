/*
 * Lists profiles from the colleagues URL. The query plays no part in the URI, and buildSearchUri
 * appends the page and page size.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;

public class ProfileUrlSearchProvider extends BaseProfileSearchProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public ProfileUrlSearchProvider(Context context,
			SearchFilterListener listener) {
		super(context, listener);
	}

	@Override
	protected Uri buildBaseUri(String query) {
		// Although the query is ignored here, onSearch still checks its length before any request
		// is made.
		return Uri.parse(ProfilesContentHandler.getColleaguesUrl());
	}
}
