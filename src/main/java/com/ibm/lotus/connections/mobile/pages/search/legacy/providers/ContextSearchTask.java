package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.List;

/**
 * One page of a model search: reads the provider's search URL into the provider's model, reports
 * the state on the search notifications path (0 started, 1 done, 2 failed), and hands the entries
 * to the provider as results. Results of a query the user has typed over are dropped.
 */
public class ContextSearchTask implements Runnable {

    protected final Context context;
    protected final ModelSearchProvider source;
    protected final String objectType;
    protected final String query;
    protected final int page;
    private final String path;

    public ContextSearchTask(Context context, ModelSearchProvider source, String objectType, String query, int page) {
        this.context = context;
        this.source = source;
        this.objectType = objectType;
        this.query = query;
        this.page = page;
        // the same path as PagedSearchProvider.onSearch and JsonSearchProvider use
        this.path = TextUtils.isEmpty(objectType) ? "searchNotifications" : "searchNotifications/" + objectType;
    }

    @Override
    public void run() {
        String url = source.buildSearchUri(query, page).toString();
        AppConstants.notifySearchStatus(context, path, url, 0, true);
        ModelObject model;
        try {
            model = AtomClient.getInstance().get(url, source.createModel());
        } catch (IOException e) {
            AppLogger.logFinerThrowable(e);
            if (source.isSameQuery(query)) {
                AppConstants.notifySearchStatus(context, path, url, 2, true);
            }
            return;
        }
        if (source.isSameQuery(query)) {
            onModelLoaded(model);
            AppConstants.notifySearchStatus(context, path, url, 1, true);
        }
    }

    /**
     * Each entry of a feed becomes a result titled by its id, with its title as the subtitle; the
     * provider fills the rest.
     */
    protected void onModelLoaded(ModelObject mo) {
        if (!(mo instanceof Feed)) {
            return;
        }
        Feed<?> feed = (Feed<?>) mo;
        List<?> entries = feed.getElements();
        if (entries == null) {
            return;
        }
        SearchResult[] results = new SearchResult[entries.size()];
        for (int i = 0; i < results.length; i++) {
            Object item = entries.get(i);
            String id = Integer.toString((page - 1) * entries.size() + i);
            String title = null;
            if (item instanceof Entry) {
                Entry entry = (Entry) item;
                if (entry.getId() != null) {
                    id = entry.getId();
                }
                title = entry.getTitle() == null ? null : entry.getTitle().getText();
            }
            results[i] = new SearchResult(id, title);
            source.populateResult(item, results[i]);
        }
        // page first, then the total, as the paged providers read them back
        source.deliver(new SearchResultPage(page, feed.getTotalAsInt(), results));
    }
}
