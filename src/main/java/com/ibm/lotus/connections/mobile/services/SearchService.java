/*
 * Search service that routes search URIs, by their SearchProvider match code, to a content-search
 * or type-ahead helper for cache keys and models, and supplies paging settings and filters for
 * them. Codes 272 and 288–291 use the lazily created content helper; codes 512–514 use the
 * type-ahead helper for cache keys; other codes fall back to base-class defaults or null. After a
 * page loads, handleResult stores the entries and then writes the search facets that are not
 * already applied as constraints. The static purgeCache empties the active account's cached search
 * tables without needing an instance.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.JsonList;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.SearchProvider;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.search.model.SearchFeed;
import com.ibm.lotus.connections.mobile.search.model.SearchResult;
import com.ibm.lotus.connections.mobile.search.model.TypeAheadResult;
import com.ibm.lotus.connections.mobile.services.search.ContentSearchAPIHelper;
import com.ibm.lotus.connections.mobile.services.search.SearchHandler;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.services.search.TypeAheadSearchHandler;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SearchService extends BaseDataService {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor. All Rights Reserved.";
    
    /**
     * Both helpers are created on first use by their getters and kept for the life of the service;
     * read them through getContentHelper and getTypeAheadHelper, because the fields may still be
     * null.
     */
    private SearchHandler contentHelper;
    private SearchHandler typeAheadHelper;

    private SearchHandler getContentHelper() {
        if (contentHelper == null) {
            contentHelper = new ContentSearchAPIHelper();
        }
        return contentHelper;
    }

    private SearchHandler getTypeAheadHelper() {
        if (typeAheadHelper == null) {
            typeAheadHelper = new TypeAheadSearchHandler();
        }
        return typeAheadHelper;
    }

    /**
     * Refreshing the scopes creates either helper first if it has not been used yet.
     */
    @Override
    public void clearCaches() {
        getContentHelper().refreshScopes();
        getTypeAheadHelper().refreshScopes();
    }

    @Override
    protected void handleResult(DataService dataService, int method, Uri uri, Bundle bundle, ModelObject modelObject, List<?> extras) throws IOException {

        String constraintFilter;
        // Codes 288–291 store entries under the content URI built from the search URI; every other
        // code stores them under the URI as given.
        switch (SearchProvider.matchUri(uri)) {
        case 288:
        case 289:
        case 290:
        case 291:
            super.handleResult(dataService, method, SearchProvider.buildContentUri(uri), bundle, modelObject, extras);
            break;
        default:
            super.handleResult(dataService, method, uri, bundle, modelObject, extras);
            break;
        }

        // Facet handling runs for any SearchFeed that has facets, whatever the match code.
        if (modelObject instanceof SearchFeed) {
            SearchFeed feed = (SearchFeed) modelObject;
            if (feed.getFacets() != null) {
                List<SearchFacet> facets = feed.getFacets();
                List<String> constraintList = SearchUtils.getConstraintValues(uri);
                // Walks backwards so that removing index i does not shift facets still to be
                // checked. Example: facets [a, b, c] with constraint b visit 2, 1, 0, remove index
                // 1 and leave [a, c]; the break stops at the first matching constraint.
                for (int i = facets.size() - 1; i >= 0; i--) {
                    Iterator<String> it = constraintList.iterator();
                    while (it.hasNext()) {
                        constraintFilter = it.next();
                        if (facets.get(i).getId().equals(constraintFilter)) {
                            facets.remove(i);
                            break;
                        }
                    }
                }
                // The array is sized after the removals, so the iterator fills every slot exactly
                // once.
                ContentValues[] values = new ContentValues[facets.size()];
                Iterator<SearchFacet> iterator = facets.iterator();
                for (int i = 0; iterator.hasNext(); i++) {
                    values[i] = iterator.next().getContentValues();
                }
                Uri insertUri = SearchProvider.buildFacetQueryUri(uri);
                // The facet URI gets refresh=true, and the remaining facets are inserted in one
                // bulk call through the service's resolver.
                insertUri = insertUri.buildUpon().appendQueryParameter("refresh", "true").build();
                dataService.getContentResolver().bulkInsert(insertUri, values);
            }
        }

    }

    @Override
    public final String getServiceName(Uri uri) {
        return "search";
    }

    /**
     * The cache key is the full search URL built by the matching helper, so queries that produce
     * different URLs get different keys; unmatched codes return null.
     */
    @Override
    public String getCacheKey(Uri uri) {
        switch (SearchProvider.matchUri(uri)) {
        case 272:
        case 288:
        case 289:
        case 290:
        case 291:
            return getContentHelper().buildSearchUrl(uri);
        case 512:
        case 513:
        case 514:
            return getTypeAheadHelper().buildSearchUrl(uri);
        default:
            return null;
        }
    }

    @Override
    public ModelObject createModel(Uri uri) {
        // Content codes get the helper's result model and type-ahead codes 512 and 514 get an
        // empty JsonList of TypeAheadResult; every other code, 513 included, gets null.
        switch (SearchProvider.matchUri(uri)) {
        case 272:
        case 288:
        case 289:
        case 290:
        case 291:
            return getContentHelper().newResultModel(uri);
        case 512:
        case 514:
            return new JsonList<TypeAheadResult>(TypeAheadResult.class);
        default:
            return null;
        }
    }

    @Override
    public PagingSyncHelper createConfig(Uri uri, Bundle bundle) {
        switch (SearchProvider.matchUri(uri)) {
        // Code 272 pages with the page and pageSize names and keys each result by its relevance as
        // a Double.
        case 272: {
            return new PagingSyncHelper(false, null, "page", "pageSize", new ModelConverter() {

                @Override
                public Object convertModel(ModelObject modelObject, boolean flag) {
                    return relevanceOf(modelObject, flag);
                }

                @Override
                public Object convertString(String value) {
                    return parseRelevance(value);
                }

                public Double relevanceOf(ModelObject modelObject, boolean flag) {
                    return ((SearchResult) modelObject).getRelevanceAsDouble();
                }

                @Override
                public String getKey(Object key) {
                    // Keys make a round trip through text: 0.75 becomes "0.75" here and
                    // parseRelevance turns it back into 0.75, while an empty string becomes null.
                    return key == null ? null : Double.toString(((Double) key).doubleValue());
                }

                public Double parseRelevance(String value) {
                    return TextUtils.isEmpty(value) ? null : Double.valueOf(Double.parseDouble(value));
                }

                @Override
                public int compare(Object first, Object second) {
                    // Orders keys by numeric relevance, so 0.5 sorts before 0.75.
                    return ((Double) first).compareTo((Double) second);
                }
            }, false);
        }
        case 512:
        case 514:
            // Type-ahead codes 512 and 514 key their pages by each result's date.
            return new PagingSyncHelper(false, null, "page", "pageSize", new DatePagingKeys() {

                @Override
                public Date getUpdatedDate(ModelObject modelObject) {
                    return ((TypeAheadResult) modelObject).getDateAsDate();
                }
            }, false, (String[]) null) {

                @Override
                protected int getServerPageSize(Uri uri, Bundle bundle) {
                    // Example: a page size of 20 becomes 500, while 10 or 50 pass through
                    // unchanged.
                    int pageSize = super.getServerPageSize(uri, bundle);
                    // Replace the default page size with a larger one for type-ahead results
                    if (pageSize == 20) {
                        return 500;
                    }
                    return pageSize;
                }

            };

        default:
            return super.createConfig(uri, bundle);
        }
    }

    @Override
    public PagedService[] getFilters(Uri uri) {

        switch (SearchProvider.matchUri(uri)) {
        case 272:
        case 288:
        case 289:
        case 290:
        case 291: {
            // The scope comes from the searchScope value parsed from the URI: an empty or missing
            // value means ALL, and any other value is upper-cased before SearchScope.parseScope,
            // so updates is read as UPDATES.
            String scopeStr = SearchUtils.parseSearchUri(uri).getString("searchScope");
            SearchScope scope = TextUtils.isEmpty(scopeStr) ? SearchScope.ALL : SearchScope.parseScope(scopeStr.toUpperCase());
            // Returns one paged service whose helper sorts in descending order by date for the
            // UPDATES scope and by relevance for every other scope.
            return new PagedService[] { new PagedService() {

                @Override
                public String getServiceName() {
                    return "";
                }

                @Override
                public PagingSyncHelper getPagingHelper() {
                    // Every result maps to the blank key and compare always returns 0, so keys do
                    // not tell results apart; hasMorePages decides when paging stops.
                    return new PagingSyncHelper(false, null, "page", "pageSize", new ModelConverter() {

                        @Override
                        public Object convertModel(ModelObject modelObject, boolean flag) {
                            return blankKey(modelObject, flag);
                        }

                        @Override
                        public Object convertString(String value) {
                            return rawKey(value);
                        }

                        public String blankKey(ModelObject modelObject, boolean flag) {
                            return "";
                        }

                        @Override
                        public String getKey(Object key) {
                            return String.valueOf(key);
                        }

                        public String rawKey(String value) {
                            return value;
                        }

                        @Override
                        public int compare(Object first, Object second) {
                            return 0;
                        }
                    }, false, "sortKey", (scope == SearchScope.UPDATES ? "date" : "relevance"), "sortOrder", "desc") {
                        @Override
                        protected boolean hasMorePages(Uri uri, int page, int pageSize, int updated, ModelObject pageFeed) {
                            // A Feed with no next link ends paging whatever the counts are.
                            if (pageFeed instanceof Feed && ((Feed) pageFeed).getNext() == null) {
                                return false;
                            }

                            // A full page, where updated equals pageSize, means there are more
                            // pages. Example: pageSize 20 and updated 18 with 2 promoted results
                            // gives 20 − 2 = 18, so paging continues; with 1 promoted, 19 ≠ 18 and
                            // paging stops.
                            if (pageSize != updated) {
                                // Promoted results are not counted towards the updated entries
                                int statusCount = 0;
                                for (SearchResult result : ((SearchFeed) pageFeed).getElements()) {
                                    statusCount = result.getPromotedCountAsLong() > 0 ? statusCount + 1 : statusCount;
                                }

                                if (pageSize - statusCount == updated) {
                                    return true;
                                }

                                return false;
                            }
                            return true;
                        }

                    };

                }

                @Override
                public int getPageSize() {
                    return R.string.none;
                }

            } };
        }
        default:
            return super.getFilters(uri);
        }

    }

    /**
     * Clears cached search data for the active account only; with no active account it logs and
     * returns without touching the database. The results, facets and queries tables are emptied
     * entirely.
     */
    public static void purgeCache() {

        SQLiteDatabase db = LocalStoreHelper.getInstance().getWritableDatabase();
        Account account = AccountManager2.getActiveAccount();

        if (account == null) {
            AppLogger.logFiner("[SHpSCD] Unexpected null account when purging cache...");
            return;
        } else {
            long accountId = account.getIdAsLong();
            db.delete(DataProvider.getAccountTableName("search_content_results", accountId), null, null);
            db.delete(DataProvider.getAccountTableName("search_content_facets", accountId), null, null);
            db.delete(DataProvider.getAccountTableName("search_content_queries", accountId), null, null);
            // Removes only metadata rows whose URI starts with the search content URI;
            // sqlEscapeString turns the prefix plus % into a quoted LIKE pattern.
            db.delete(DataProvider.getAccountTableName("meta_data", accountId), "URI LIKE " + DatabaseUtils.sqlEscapeString(SearchProvider.contentUri.toString() + '%'), null);
            // Removes type-ahead rows only when their SOURCE matches EMPLOYEE case-insensitively,
            // so rows from other sources stay cached.
            String source = DatabaseUtils.sqlEscapeString("employee".toUpperCase());
            db.delete(DataProvider.getAccountTableName("search_typeahead", accountId), "UPPER(SOURCE) = " + source, null);

        }

    }
}
