/*
 * Contract for search back ends: refresh scopes, build a request URL, create an empty result
 * model.
 */
package com.ibm.lotus.connections.mobile.services.search;

import android.net.Uri;

import com.pelrara.android.common.model.ModelObject;

public interface SearchHandler {

	public void refreshScopes();
	
	
	public String buildSearchUrl(Uri uri);

	
	public ModelObject newResultModel(Uri uri);
}
