/*
 * Main search results page, driven by the shared search state. getPageUri builds the result query,
 * and a tapped result opens its source as a URL intent. refreshResults rebuilds the filter
 * chiclets from the state and restarts the loader, and it runs on resume, on mode change and
 * whenever applyScope changes the scope. Typing hands a copy of the state to
 * SearchHistoryFragment. The empty view is chosen by connectivity and query.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.SearchProvider;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.search.model.SearchResult;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.HashMap;
import java.util.List;

public class SearchFragment extends SearchResultsFragment
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015"
			+ "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	private View networkView;

	/**
	 * Keys are "offline", "noResults" or a scope key. onInitSearch fills only the first two, so a
	 * scope-key lookup finds only what was stored elsewhere, and null otherwise.
	 */
	private HashMap<String, ScrollState> emptyStates = new HashMap<String, ScrollState>();;

	@Override
	public StorableModelObject createModel()
	{
		return newSearchResult();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		networkView = getActivity().findViewById(R.id.network_connectivity_view_id);
	}

	@Override
	protected ScrollState getSavedScrollState()
	{
		String key;
		// Connectivity is checked first, and a missing network view counts as offline. Once
		// connected, an empty query looks up the scope's key and a non-empty query looks up
		// "noResults".
		if (null == networkView || networkView.getVisibility() == View.VISIBLE)
		{
			key = "offline";
		}
		else if (TextUtils.isEmpty(getSearchState().getQuery()))
		{
			key = getSearchState().getScope().getKey();
		}
		else
		{
			key = "noResults";
		}
		return emptyStates.get(key);
	}

	@Override
	public Class<? extends SearchPageContract> getFragmentClass()
	{
		// Stays null while tag autoload is on; otherwise the history page is the target.
		Class<? extends SearchPageContract> clazz = null;
		if (!getSearchState().isTagAutoload())
		{
			clazz = SearchHistoryFragment.class;
		}
		return clazz;
	}

	@Override
	protected void onInitSearch()
	{
		emptyStates.put("noResults", new ScrollState(R.drawable.empty_search, R.string.no_results,
				R.string.check_spelling));
		emptyStates.put("offline", new ScrollState(R.drawable.empty_search_no_connection, R.string.looking_something,
				R.string.get_connected));
	}

	@Override
	public SearchState getOriginalSearchState()
	{
		// The caller gets a copy, so changes to it leave the live state untouched. When tab 1 is
		// active, the copy's filter scope is widened to ALL.
		SearchState copy = getSearchState().copy();
		if (1 == copy.getActiveTab())
		{
			copy.setFilterScope(SearchScope.ALL);
		}
		return copy;
	}

	private void applyScope(SearchScope scope)
	{
		// A null scope becomes ALL for both fields, and the following calls reload results and
		// redraw the chiclets.
		getSearchState().setScope(scope == null ? SearchScope.ALL : scope);
		getSearchState().setFilterScope(scope == null ? SearchScope.ALL : scope);
		reloadResults();
		refreshResults();
	}

	@Override
	public boolean isLoadingEnabled()
	{
		boolean disabled = false;
		// Returns true only when the scope was UPDATES, after first switching it back to ALL
		// through applyScope.
		if (getSearchState().getScope() == SearchScope.UPDATES)
		{
			applyScope(SearchScope.ALL);
			disabled = true;
		}
		return disabled;
	}

	@Override
	public String getTagName()
	{
		return null;
	}

	@Override
	public int getDefaultMode()
	{
		return 1;
	}

	@Override
	public boolean hasFooterView()
	{
		return false;
	}

	@Override
	public int getContainerId()
	{
		return R.id.global_search_container;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_filter:
				getSearchActivity().showFragment(SearchFiltersFragment.class, getSearchState());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public SearchResult newSearchResult()
	{
		return new SearchResult();
	}

	@Override
	public Uri getPageUri()
	{
		return SearchProvider.buildSearchUri(getSearchState(), isFilterMenuVisible());
	}

	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long index)
	{
		Object o = l.getItemAtPosition(position);
		if (o != null)
		{
			SearchResult searchResult = (SearchResult) o;
			// Null items and null intents are ignored, so a tap that yields neither does nothing.
			Intent intent = IntentUtils.createUrlIntent(getActivity(), SearchUtils.getResultSource(searchResult), null);
			if (intent != null)
			{
				LotusUtils.startFragmentActivitySafely(this, intent);
			}
		}
	}

	@Override
	protected void createAdapter()
	{
		adapter = new SearchResultListAdapter(getActivity(), this)
		{
			@Override
			protected boolean shouldShowHeader()
			{
				// Section headers appear only when there is a query and the scope is ALL. The
				// "more" link in a header switches the scope to UPDATES.
				boolean headerVisible = false;
				if (!TextUtils.isEmpty(SearchFragment.this.getSearchState().getQuery())
						&& SearchFragment.this.getSearchState().getScope()==SearchScope.ALL)
				{
					headerVisible = true;
				}
				return headerVisible;
			}

			@Override
			protected void onMoreClicked(View v)
			{
				applyScope(SearchScope.UPDATES);
			}
		};
	}

	@Override
	protected boolean buildFavoriteItem()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Chiclets and the loader are rebuilt on every resume, so changes made on other pages show
		// up here.
		refreshResults();
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		super.onQueryTextChange(newText);
		// Each keystroke shows the history page with a copy from getOriginalSearchState rather
		// than the live state.
		getSearchActivity().showFragment(SearchHistoryFragment.class, getOriginalSearchState());
		return true;
	}

	private void refreshResults()
	{
		// Re-add all of the selected filter chiclets (facets)
		if (getChicletContainer() != null)
		{
			// Existing chips are cleared first so that re-adding them does not produce duplicates.
			clearChiclets();
			if (isFilterMenuVisible())
			{
				// A scope chip is added only when the filter scope is narrower than ALL, and it is
				// built from getScope.
				if(getSearchState().getFilterScope() != SearchScope.ALL) {
					selectScope(getSearchState().getScope());
				}
				getSearchState().setFilterScope(getSearchState().getFilterScope());
				List<SearchFacet> list = getSearchState().getConstraints();
				if (!list.isEmpty())
				{
					for (SearchFacet facet : list)
					{
						selectFacet(facet);
					}
				}
			}
		}

		// The loader restarts whenever an activity is attached, even if there was no chiclet
		// container to redraw.
		if (getActivity() != null)
		{
			restartDefaultLoader();
		}
	}

	@Override
	public void setMode(int mode)
	{
		super.setMode(mode);
		refreshResults();
	}

	@Override
	protected boolean isFilterMenuVisible()
	{
		// Tab 1 is treated as the filter tab. It also decides whether getOriginalSearchState
		// widens the scope.
		return 1 == getSearchState().getActiveTab();
	}
}
