package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;

/**
 * Cursor search whose content URI and text are set for each search (setQueryUri), so a subclass
 * can pick the URI from the query (the people search lists the user's network for an empty query
 * and the tag matches for a hash tag). An empty query is searched too: it lists every row of the
 * URI.
 */
public class LegacyCursorSearch extends CommunityFeedSource {

    /**
     * The URI searched; the base URI until setQueryUri picks another.
     */
    protected Uri contentUri;

    /**
     * The text of the current search, as typed.
     */
    protected String searchText;

    public LegacyCursorSearch(Context context, LoaderManager loaderManager, Uri contentUri, int loaderId,
            SearchFilterListener listener) {
        super(context, loaderManager, contentUri, loaderId, listener);
        this.contentUri = contentUri;
    }

    public void setQueryUri(String key, String query, int page) {
        this.query = query;
        this.searchText = query;
    }

    @Override
    public void onSearch(String key, String query, int page) {
        setQueryUri(key, query, page);
        super.onSearch(key, query, page);
    }

    @Override
    protected boolean accepts(String query) {
        return true;
    }

    @Override
    protected Uri getBaseUri() {
        return contentUri != null ? contentUri : super.getBaseUri();
    }

    @Override
    protected void fillResult(Object item, SearchResult result) {
        bindResult(item, result);
    }

    /**
     * Fills the rest of a result from its cursor row; the title and subtitle are already set.
     */
    protected void bindResult(Object item, SearchResult result) {
    }
}
