package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.pelrara.android.common.model.ModelObject;

/**
 * A SearchModelProvider under other names: the path of a remote result feed, the result set a
 * page is read into, the task that reads it and the filling of each result.
 */
interface RemoteSearchSource extends SearchModelProvider {

    ModelObject newResultSet();

    void fillResult(Object entryObj, SearchResult target);

    String getPath();

    Runnable createLoadTask(Context context, ModelSearchProvider provider, String query, String key, int pageSize);

    default ModelObject createModel() {
        return newResultSet();
    }

    default Runnable createTask(Context ctx, ModelSearchProvider provider, String objectType, String query, int page) {
        return createLoadTask(ctx, provider, objectType, query, page);
    }

    default String getSearchPath() {
        return getPath();
    }

    default void populateResult(Object entry, SearchResult result) {
        fillResult(entry, result);
    }
}
