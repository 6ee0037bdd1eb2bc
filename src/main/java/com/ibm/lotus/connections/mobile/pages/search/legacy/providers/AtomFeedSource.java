package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

/**
 * Remote search over the global search results feed ("/atom/mysearch/results" of the search
 * service) limited to the given components. The optional personalOnly value ("true" for the
 * user's own items) goes to the server as it is. The result set, task and results come from the
 * global search source.
 */
public class AtomFeedSource extends ModelSearchProvider {

    private final RemoteSearchSource remoteSource = new GlobalSearchSource();
    private final String[] components;
    private final String personalOnly;

    public AtomFeedSource(Context context, SearchFilterListener listener, String[] components, String personalOnly) {
        super(context, listener);
        this.components = components;
        this.personalOnly = personalOnly;
    }

    @Override
    protected Uri buildBaseUri(String query) {
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance()
                .buildServiceUrl(remoteSource.getPath(), "search")).buildUpon();
        if (components != null && components.length > 0) {
            builder.appendQueryParameter(components.length == 1 ? "component" : "components", TextUtils.join(",", components));
        }
        appendFieldQuery(builder, query);
        if (!TextUtils.isEmpty(personalOnly)) {
            builder.appendQueryParameter("personalOnly", personalOnly);
        }
        return builder.build();
    }

    /**
     * Adds the typed text; subclasses may search one field instead.
     */
    protected void appendFieldQuery(Uri.Builder builder, String query) {
        builder.appendQueryParameter("query", query);
    }

    @Override
    public Runnable createTask(String objectType, String query, int page) {
        return remoteSource.createLoadTask(context, this, objectType, query, page);
    }

    @Override
    protected ModelObject createModel() {
        return remoteSource.newResultSet();
    }

    @Override
    protected void populateResult(Object entry, SearchResult result) {
        remoteSource.fillResult(entry, result);
    }
}
