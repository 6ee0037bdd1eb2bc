/*
 * Runs searches by loading a model object: each task is a ContextSearchTask given this provider.
 * Subclasses supply the model through createModel and may fill in each result through
 * populateResult.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.pelrara.android.common.model.ModelObject;

public abstract class ModelSearchProvider extends PagedSearchProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public ModelSearchProvider(Context context,
			SearchFilterListener listener) {
		super(context, listener);
	}

	@Override
	public Runnable createTask(String objectType, String query, int page) {
		return new ContextSearchTask(context, this, objectType, query, page);
	}

	/**
	 * No-op hook; subclasses override it to add detail, icon or links to each result.
	 */
	protected void populateResult(Object entry, SearchResult result) {
		
	}

	protected abstract ModelObject createModel();
}
