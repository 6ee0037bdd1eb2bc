/*
 * Type-ahead page that lists recent items from SearchProvider through a CursorLoader sorted newest
 * first. Each query change schedules a footer update: at once for an empty query, otherwise 500 ms
 * later. That update refreshes the "see all results" footer and reloads the list. Submitting the
 * query or tapping the footer hands the state to SearchFragment, and tapping a row opens a profile
 * or a URL. requestRefreshWithSort skips loading when the server configuration rules search out
 * for the current scope and query.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.SearchProvider;
import com.ibm.lotus.connections.mobile.search.model.TypeAheadResult;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

public class SearchHistoryFragment extends SearchResultsFragment<StorableModelObject> { 
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";
    /**
     * Shown below the list only for a non-empty query, and re-added after each cursor load.
     */
    private View footerView;
    /**
     * Both are created on the first scheduleFooterUpdate and reused, so removeCallbacks can cancel
     * a pending run.
     */
    private Handler handler;
	private Runnable hideRunnable;
    
    @Override
    public StorableModelObject createModel() {
        return newTypeAheadResult();
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onCursorLoaded(loader, cursor);
    }
    
    /**
     * Empty-list states keyed by scope key; getSavedScrollState picks among these three.
     */
    @Override
    protected void onInitSearch() {
        scrollStates.put(SearchScope.PROFILES.getKey(), new ScrollState(R.drawable.empty_search_other,
                R.string.looking_someone, R.string.looking_someone_colleague));
        scrollStates.put(SearchScope.ALL.getKey(), new ScrollState(R.drawable.empty_search_history,
                R.string.places_youve_been, R.string.pages_visit));
        scrollStates.put(SearchScope.THIS_COMMUNITY.getKey(), new ScrollState(R.drawable.empty_search_other,
                R.string.empty_search_other, R.string.search_in_community));
    }
    
    @Override
    protected ScrollState getSavedScrollState() {
        ScrollState scrollState = null;
        // A non-empty query gets no state (null). An empty one picks the PROFILES or
        // THIS_COMMUNITY state by scope key, or the ALL state for any other scope.
        boolean emptyQuery = TextUtils.isEmpty(getSearchState().getQuery());
        if (emptyQuery
                && SearchScope.PROFILES.getKey().equals(getSearchState().getScope().getKey())) {
            scrollState = scrollStates.get(SearchScope.PROFILES.getKey());
        } else if (emptyQuery
        	&& SearchScope.THIS_COMMUNITY.getKey().equals(getSearchState().getScope().getKey())) {
        	scrollState = scrollStates.get(SearchScope.THIS_COMMUNITY.getKey());
        } else if (emptyQuery) {
            // Use the default scroll state
            scrollState = scrollStates.get(SearchScope.ALL.getKey());
        }
        return scrollState;
    }
    
    @Override
    public int getContainerId() {
        return R.id.history_container;
    }
    
    @Override
    public int getDefaultMode() {
        return 0;
    }

	@Override
	public Class<? extends SearchPageContract> getFragmentClass() {
		return null;
	}
    
    @Override
    public String getTagName() {
        return "tagFragmentSearchHistory";
    }
    
    @Override
    public boolean hasFooterView() {
        return true;
    }

    @Override
    protected void setupHeader(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupHeader(inflater, container, savedInstanceState);
        // The footer starts hidden; updateFooterText and hideLoading show it once there is a
        // query, and tapping it submits the current query.
        this.footerView = inflater.inflate(R.layout.search_all_button_footer, null);
        this.footerView.setVisibility(View.GONE);
        this.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQueryTextSubmit(getSearchState().getQuery());
            }
        });
        // Don't show an endless progress spinner in the footer. 
        listView.setFooterProgressEnabled(false);
    }
    
    @Override
    protected String getEmptyMessage() {
        return getString(R.string.empty_list_recent);
    }
    
    @Override
    public void setMode(int mode) {
        // The filter scope is forced to ALL before the base applies the mode; for mode 1 the base
        // also sets the live scope to ALL for this class.
        getSearchState().setFilterScope(SearchScope.ALL);
        super.setMode(mode);
    }

    public TypeAheadResult newTypeAheadResult() {
        return new TypeAheadResult();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The type-ahead URI is built from the whole search state, with the selection and the DATE
        // DESC order supplied by this class.
        return new CursorLoader(getActivity(), SearchProvider.buildTypeaheadUri(getSearchState()),
                getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
    }

    @Override
    public Uri getPageUri() {
        // Only the PROFILES scope uses a state-specific URI; other scopes use the fixed type-ahead
        // URI.
        return getSearchState().getScope() != SearchScope.PROFILES ? SearchProvider.typeaheadUri
                : SearchProvider.buildTypeaheadUri(getSearchState());
    }

    @Override
    protected String getSortOrder() {
        return "DATE DESC";
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The loader restarts on every resume, and the current query is replayed so the footer and
        // the list follow it.
        restartDefaultLoader();
        onQueryTextChange(getSearchState().getQuery());
    }
    
    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // Removing first keeps the footer from being added twice when cursors load repeatedly.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
    }
    
    @Override
    protected void hideLoading() {
        super.hideLoading();
        // The footer is only ever shown here; hiding it is left to updateFooterText.
        if (!TextUtils.isEmpty(getSearchState().getQuery())) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(ExtendedListView listView, View view, int position, long id) {
        TypeAheadResult literal = (TypeAheadResult) listView.getItemAtPosition(position);
        if (literal != null) {
            String url = literal.getUrl();
            Intent intent = null;
            // A row with no URL opens the profile for the row's id.
            if (TextUtils.isEmpty(url)) {
                intent = ProfileHelper.createProfileIntent(getActivity(), literal.getId());
            } else {
            	// A URL that maps to no known service and is not a valid absolute URL is made
            	// relative to its source, so source "Wiki" with "/page/1" becomes "/wiki/page/1".
            	if (ServerConfig.getCurrentInstance().getServiceNameForUrl(url) == null
            			&& !URLUtil.isValidUrl(url)) {
            		// Build relative URL
            		url = "/" + literal.getSource().toLowerCase() + url;
            	}
                intent = IntentUtils.createUrlIntent(getActivity(), url, null);
            }

            if (intent != null) {
                LotusUtils.startFragmentActivitySafely(this, intent);
            }
        }
    }
    
    @Override
    protected void createAdapter() {
        this.adapter = new TypeAheadListAdapter(getActivity(), this) {
         
            @Override
            protected boolean hasDates() {
                // Dates are shown only while the query is empty, that is, while recent history is
                // listed.
                return TextUtils.isEmpty(getSearchState().getQuery());
            }
        };
    }
    
    @Override
    public boolean onQueryTextChange(String query) {
        super.onQueryTextChange(query);
        // Clearing the query updates at once, while typing is debounced.
        scheduleFooterUpdate(TextUtils.isEmpty(query));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        super.onQueryTextSubmit(query);
        getSearchActivity().showFragment(SearchFragment.class, getSearchState());
        return true;
    }
    
    private void scheduleFooterUpdate(boolean immediate) {
        // Each call cancels the pending run before posting, so fast typing gives one update 500 ms
        // after the last change. The run does nothing if the fragment is no longer visible.
        int delay = immediate ? 0 : 500;
        if (handler == null) {
            handler = new Handler();
        }
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        listView.removeFooterView(footerView);
                        updateFooterText();
                        reloadResults();
                    }
                }
            };
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delay);
    }
    
    private void updateFooterText() {
        if (!TextUtils.isEmpty(getSearchState().getQuery())) {
            footerView.setVisibility(View.VISIBLE);
            TextView footerText = (TextView) footerView.findViewById(R.id.search_all);
            footerText.setText(getString(R.string.see_all_results_for, getSearchState().getQuery()));
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestRefreshWithSort(Uri uri, int mode, boolean firstLoad, int sort) {
        ServerConfig config = ServerConfig.getCurrentInstance();
        SearchScope scope = getSearchState().getScope();
        // Search is skipped when there is no server config. For PROFILES it is also skipped when
        // the query is empty or the server is older than 5.0, and for any other scope when content
        // search is off. For example, THIS_COMMUNITY with content search disabled only hides
        // loading.
        boolean filterByScope = SearchScope.PROFILES == scope;
        boolean emptyQuery = TextUtils.isEmpty(getSearchState().getQuery());
        boolean contentSearchDisabled = config == null || !config.isContentSearchEnabled();
        
        boolean disableSearch = config == null
                || (filterByScope && (emptyQuery || !ServerConfig.isServerVersionAtLeast("5.0")))
                || (contentSearchDisabled && !filterByScope);
        
        if (disableSearch) {
            hideLoading();
        } else {
            if (mode == 3) {
                mode = 0;
            }
            super.requestRefreshWithSort(uri, mode, firstLoad, sort);
        }
    }

}
