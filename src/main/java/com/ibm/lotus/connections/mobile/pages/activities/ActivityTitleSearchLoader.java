/*
 * Builds a title-only search for activities: the constructor fixes the searched type to
 * activities:activity with a true flag, and appendQueryParams adds the query as a title field
 * filter.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.TypedSearchLoader;

public class ActivityTitleSearchLoader extends TypedSearchLoader{

	public ActivityTitleSearchLoader(Context context, SearchFilterListener filterListener) {
		
		super(context, filterListener, 
			new String[]{"activities:activity"}, 
			Boolean.TRUE.toString());
	}

	@Override
	protected void appendQueryParams(Uri.Builder uriBuilder, String query) {
		// For a query q the parameter value is "title:" followed by the wildcard form of q from
		// SearchUtils.
		uriBuilder.appendQueryParameter("fieldvalue", "title:" + SearchUtils.toWildcardQuery(query));
	}
}
