package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter that merges results delivered under several keys, dropping duplicates.
 */
class GroupedSearchItemView extends SearchItemView {

	/**
	 * Results per key. scopeKeys keeps the keys in first-arrival order, and that order decides
	 * which duplicate title is shown.
	 */
	private HashMap<String, ArrayList<SearchResult>> resultsByScope;
	private int scopeId;
	private Set<String> seenKeys;
	private ArrayList<String> scopeKeys;

	GroupedSearchItemView(int scopeId) {
		this.scopeId = scopeId;
	}

	@Override
	protected void clearResults() {
		resultsByScope = null;
		scopeKeys = null;
		seenKeys = null;
		super.clearResults();
	}

	@Override
	public synchronized void deliverTo(final String key, final SearchResultPage resultPage) {
		if (resultPage == null) {
			return;
		}
		final SearchResult[] fetched = resultPage.getResults();
		if (fetched == null || fetched.length == 0) {
			return;
		}
		// update the list on the handler's thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This sorts the caller's array in place, so each key's list ends up in subtitle
				// order page by page.
				Arrays.sort(fetched, comparator);  // Sort incoming data

				if (seenKeys == null) {
					seenKeys = new HashSet<String>();
				}

				if (resultsByScope == null) {
					resultsByScope = new HashMap<String, ArrayList<SearchResult>>();
				}
				if (scopeKeys == null) {
					scopeKeys = new ArrayList<String>();
				}

				// Get data for specific search query
				ArrayList<SearchResult> resultItems = resultsByScope.get(key);
				if (resultItems == null) {
					resultItems = new ArrayList<SearchResult>();
					scopeKeys.add(key);
					resultsByScope.put(key, resultItems);
				}
				// When the page's total count is at most scopeId, earlier results for this key are
				// replaced instead of extended.
				if (resultPage.getTotalCount() <= scopeId) {
					resultItems.clear();
				}
				for (SearchResult item : fetched) {
					resultItems.add(item);
				}

				// Get count
				int processedItemTotals = 0;
				for (String scopeKey : scopeKeys) {
					ArrayList<SearchResult> curArray = resultsByScope.get(scopeKey);
					processedItemTotals += curArray.size();
				}
				if (processedItemTotals > 0) {

					// Flatten out the lists, favouring the order of the keys in the scopeKeys array,
					// and present each unique entry once

					seenKeys.clear();  // Start fresh
					// The merge rebuilds from every key's list each time.
					items = new ArrayList<SearchResult>();  // fresh list for the merged results

					for (String scopeKey : scopeKeys) {
						ArrayList<SearchResult> curArray = resultsByScope.get(scopeKey);
						for (int idx = 0; idx < curArray.size(); idx++) {
							SearchResult cur = curArray.get(idx);
							// The first title wins. For example, if keys A and then B both hold
							// title "x", only A's entry is shown.
							if (!seenKeys.contains(cur.getTitle())) {
								items.add(cur);
								seenKeys.add(cur.getTitle());
							}
						}
					}
				}
				notifyDataSetChanged();
			}
		});
	}
}
