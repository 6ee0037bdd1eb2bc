package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.pelrara.android.common.model.ModelObject;

/**
 * Search against a server Atom feed: each search page is read into the feed model (createFeed) and
 * every entry becomes a result that the subclass fills (bindResult). A subclass gives the search
 * URL either as the base URI for a query (buildBaseUri) or as the search URI (buildSearchUri).
 */
public abstract class FeedSearchProvider extends ModelSearchProvider {

    public FeedSearchProvider(Context context, SearchFilterListener listener) {
        super(context, listener);
    }

    @Override
    protected ModelObject createModel() {
        return createFeed();
    }

    protected ModelObject createFeed() {
        return new Feed<Entry>(Entry.class);
    }

    @Override
    protected void populateResult(Object entry, SearchResult result) {
        bindResult(entry, result);
    }

    protected void bindResult(Object entry, SearchResult result) {
    }

    @Override
    protected Uri buildBaseUri(String query) {
        return buildSearchUri(query);
    }

    protected Uri buildSearchUri(String query) {
        throw new IllegalStateException(getClass().getName() + " gives no search URL");
    }
}
