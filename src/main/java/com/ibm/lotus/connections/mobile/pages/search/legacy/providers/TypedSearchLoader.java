package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

/**
 * Global search ("/atom/mysearch" of the search service) limited to the given components, such as
 * "files" or "activities:activity". The optional personalOnly value ("true" for the user's own
 * items, "ACLOnlyMatch" for files the user has access to) goes to the server as it is. The model,
 * task and results come from the global search provider.
 */
public class TypedSearchLoader extends ModelSearchProvider {

    private final SearchModelProvider modelProvider;
    private final String[] components;
    private final String personalOnly;

    public TypedSearchLoader(Context context, SearchFilterListener listener, String[] components, String personalOnly) {
        this(context, listener, components, personalOnly, new GlobalSearchProvider());
    }

    TypedSearchLoader(Context context, SearchFilterListener listener, String[] components, String personalOnly,
            SearchModelProvider modelProvider) {
        super(context, listener);
        this.modelProvider = modelProvider;
        this.components = components;
        this.personalOnly = personalOnly;
    }

    @Override
    protected Uri buildBaseUri(String query) {
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance()
                .buildServiceUrl(modelProvider.getSearchPath(), "search")).buildUpon();
        if (components != null && components.length > 0) {
            builder.appendQueryParameter(components.length == 1 ? "component" : "components", TextUtils.join(",", components));
        }
        appendQueryParams(builder, query);
        if (!TextUtils.isEmpty(personalOnly)) {
            builder.appendQueryParameter("personalOnly", personalOnly);
        }
        return builder.build();
    }

    /**
     * Adds the typed text; subclasses may search one field instead.
     */
    protected void appendQueryParams(Uri.Builder uriBuilder, String query) {
        uriBuilder.appendQueryParameter("query", query);
    }

    @Override
    public Runnable createTask(String objectType, String query, int page) {
        return modelProvider.createTask(context, this, objectType, query, page);
    }

    @Override
    protected ModelObject createModel() {
        return modelProvider.createModel();
    }

    @Override
    protected void populateResult(Object entry, SearchResult result) {
        modelProvider.populateResult(entry, result);
    }
}
