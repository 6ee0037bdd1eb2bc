package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.pelrara.android.common.model.ModelObject;

/**
 * Supplies a ModelSearchProvider with the search path, the model a page is read into, the task
 * that reads it and the filling of each result.
 */
interface SearchModelProvider {

	ModelObject createModel();

	Runnable createTask(Context ctx, ModelSearchProvider provider, String objectType, String query, int page);

	String getSearchPath();

	void populateResult(Object entry, SearchResult result);
}
