/*
 * Serves activity search through a model-based search provider: buildBaseUri asks the current
 * ServerConfig for the activities service URL of containerId and appends the query, in wildcard
 * form, as the "search" parameter. createModel supplies a Feed of Activity for the response, and
 * populateResult gives each SearchResult an icon and a bundle marking its component type as
 * activities.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ModelSearchProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

public class ActivitySearch extends ModelSearchProvider {
    /**
     * Icon resource for results; any value of zero or below falls back to the default activities
     * drawable.
     */
    protected int iconRes;
    /**
     * Container passed unchanged to buildServiceUrl when the search URI is built.
     */
    String containerId;
    
    protected ActivitySearch()
    {
        super(null, null);
    }

    @Override
    protected void populateResult(Object modelObject, SearchResult result) {
        result.setRank(iconRes > 0 ? iconRes : R.drawable.activities);
        result.setExtra("activities");
        Bundle b = new Bundle();
        b.putString(
                "componentType", "activities");
        result.setBundle(b);
    }

    @Override
    protected Uri buildBaseUri(String query) {
        ServerConfig config = ServerConfig.getCurrentInstance();
        Uri.Builder builder = Uri.parse(config.buildServiceUrl(containerId,
                "activities")).buildUpon();
        // The user's text goes through SearchUtils.toWildcardQuery before it is sent, so the
        // server receives the wildcard form and not the raw input.
        builder.appendQueryParameter("search", SearchUtils.toWildcardQuery(query));
        return builder.build();
    }

    @Override
    protected ModelObject createModel() {
        return new Feed<Activity>(Activity.class);
    }

}
