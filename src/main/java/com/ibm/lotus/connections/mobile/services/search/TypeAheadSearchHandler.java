/*
 * Builds relative type-ahead URLs. A profiles URI ending in a query goes to the people endpoint;
 * anything else goes to quick results.
 */
package com.ibm.lotus.connections.mobile.services.search;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.search.model.TypeAheadResult;
import com.pelrara.android.common.model.ModelObject;

public class TypeAheadSearchHandler implements SearchHandler {

	@Override
	public void refreshScopes() {
	}
	
	
	@Override
	public String buildSearchUrl(Uri uri) {
		// A URI whose path ends .../profiles/smi yields
		// /fba/people/typeahead?query=smi&highlight=false. One ending in profiles itself uses
		// quick results.
		if (hasProfilesSegment(uri)) {
			if (uri.getLastPathSegment().equals(SearchScope.PROFILES.getKey())) {
				return "/fba/quickresults/typeahead";
			} else {
				String query = uri.getLastPathSegment();
				return Uri.parse("/fba/people/typeahead").buildUpon().appendQueryParameter("query", query).appendQueryParameter("highlight", "false").build().toString();
			}
		} else {
			return "/fba/quickresults/typeahead";
		}
	}


	@Override
	public ModelObject newResultModel(Uri uri) {
		return new TypeAheadResult();
	}
	
	
	private static boolean hasProfilesSegment(Uri uri) {
		return uri.getPathSegments().contains(SearchScope.PROFILES.getKey());
	}

	
}
