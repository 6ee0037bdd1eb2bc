package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.pelrara.android.common.model.ModelObject;

/**
 * Supplies a ModelSearchProvider with the path of a remote result feed, the result set a page is
 * read into, the task that reads it and the filling of each result.
 */
interface RemoteSearchSource {

    ModelObject newResultSet();

    void fillResult(Object entryObj, SearchResult target);

    String getPath();

    Runnable createLoadTask(Context context, ModelSearchProvider provider, String query, String key, int pageSize);
}
