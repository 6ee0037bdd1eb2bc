package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search source over the rows a content provider already holds (feeds stored on the device). Each
 * search restarts one cursor loader on the base URI with the subclass's selection; every row
 * becomes a result whose title is the row ID and whose subtitle is its title or name, and the page
 * goes to the filter listener.
 */
public class CommunityFeedSource extends SearchSource implements LoaderManager.LoaderCallbacks<Cursor> {

    private final LoaderManager loaderManager;
    private final Uri baseUri;
    private final int loaderId;

    /**
     * The text of the current search.
     */
    protected String query;

    public CommunityFeedSource(Context context, LoaderManager loaderManager, Uri baseUri, int loaderId,
            SearchFilterListener listener) {
        super(context, listener);
        this.loaderManager = loaderManager;
        this.baseUri = baseUri;
        this.loaderId = loaderId;
    }

    /**
     * Called with the scope key, the typed text and the page, as the sections pass them on.
     */
    @Override
    public void onSearch(String key, String query, int page) {
        this.query = query;
        if (accepts(query)) {
            loaderManager.restartLoader(loaderId, null, this);
        }
    }

    /**
     * An empty query searches nothing; subclasses that list every row return true.
     */
    @Override
    protected boolean accepts(String query) {
        return !TextUtils.isEmpty(query);
    }

    protected Uri getBaseUri() {
        return baseUri;
    }

    protected String getSelection() {
        return getSelectionClause();
    }

    protected String getSelectionClause() {
        return buildSelection();
    }

    /**
     * Null by default: the rows are then matched against the query by their subtitle.
     */
    protected String buildSelection() {
        return null;
    }

    protected String getSortOrder() {
        return null;
    }

    /**
     * Fills the rest of a result from its cursor row; the title and subtitle are already set.
     */
    protected void populateResult(Object item, SearchResult result) {
        bindMemberResult(item, result);
    }

    protected void bindMemberResult(Object item, SearchResult result) {
        fillResult(item, result);
    }

    protected void fillResult(Object item, SearchResult result) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, getBaseUri(), null, getSelection(), null, getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        String selection = getSelection();
        String match = query == null ? "" : query.toLowerCase(Locale.getDefault());
        List<SearchResult> results = new ArrayList<SearchResult>();
        if (cursor.moveToFirst()) {
            do {
                SearchResult result = new SearchResult(readColumn(cursor, "ID", Integer.toString(cursor.getPosition())),
                        readColumn(cursor, "TITLE_TEXT", readColumn(cursor, "TITLE", readColumn(cursor, "NAME", null))));
                result.setBundle(new Bundle());
                populateResult(cursor, result);
                if (selection != null || (result.getSubtitle() != null
                        && result.getSubtitle().toLowerCase(Locale.getDefault()).contains(match))) {
                    results.add(result);
                }
            } while (cursor.moveToNext());
        }
        // page first, then the total, as the paged providers read them back
        deliver(new SearchResultPage(1, results.size(), results.toArray(new SearchResult[results.size()])));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private static String readColumn(Cursor cursor, String column, String fallback) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? fallback : cursor.getString(index);
    }
}
