/*
 * Base type for legacy search sources: it holds the Context and the SearchFilterListener that
 * receives result pages. refresh and onSearch do nothing here, isEnabledFor returns false, and
 * accepts returns true, so subclasses override what they use. deliver keys each page by the
 * runtime class name, giving every concrete subclass its own key; deliverTo lets a caller pick
 * another key.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;

public class SearchSource {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    protected Context context;
    protected SearchFilterListener listener;

    public SearchSource(Context context, SearchFilterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void refresh(){

    }

    public void onSearch(String query, String key, int pageSize) {

    }

    /**
     * A source that does not override this is never enabled for any query.
     */
    public boolean isEnabledFor(String query) {
        return false;
    }

    protected boolean accepts(String query) {
        return true;
    }

    protected void deliver(SearchResultPage results) {
        deliverTo(getClass().getName(), results);
    }

    protected void deliverTo(String key, SearchResultPage results) {
        listener.deliverTo(key, results);
    }
}
