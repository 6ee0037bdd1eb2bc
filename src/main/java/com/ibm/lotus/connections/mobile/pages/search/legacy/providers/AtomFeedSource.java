package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;

/**
 * Remote search over the global search results feed ("/atom/mysearch/results" of the search
 * service) limited to the given components: a TypedSearchLoader whose result set, task and results
 * come from the global search source.
 */
public class AtomFeedSource extends TypedSearchLoader {

    public AtomFeedSource(Context context, SearchFilterListener listener, String[] components, String personalOnly) {
        super(context, listener, components, personalOnly, new GlobalSearchSource());
    }

    @Override
    protected void appendQueryParams(Uri.Builder uriBuilder, String query) {
        appendFieldQuery(uriBuilder, query);
    }

    /**
     * Adds the typed text; subclasses may search one field instead.
     */
    protected void appendFieldQuery(Uri.Builder builder, String query) {
        super.appendQueryParams(builder, query);
    }
}
