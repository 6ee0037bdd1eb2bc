package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter that appends each delivered page of results in arrival order.
 */
class AccumulatingItemView extends SearchItemView {
	/**
	 * Persists across deliveries until clearResults sets it to null.
	 */
	ArrayList<SearchResult> accumulated;

	@Override
	public void deliverTo(String key, final SearchResultPage resultPage) {
		// Appends each nonempty page's results in arrival order, keeping duplicates, and publishes
		// them on the handler's thread.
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
				// Created lazily, so a list nulled by clearResults starts fresh on the next
				// delivery.
				if (accumulated == null) {
					accumulated = new ArrayList<SearchResult>();
				}
				for (SearchResult searchResult : fetched) {
					accumulated.add(searchResult);
				}
				SearchResult searchResults[] = new SearchResult[accumulated.size()];
				accumulated.toArray(searchResults);
				// items gets its own copy, so later appends are not shown until the next notify.
				items = new ArrayList<SearchResult>(Arrays.asList(searchResults));
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Left empty so arrival order is kept.
	 */
	@Override
	protected void sortResults(SearchResult[] sortable) {
		//no op
	}

	@Override
	protected void clearResults() {
		super.clearResults();
		// For example, after two pages of 10, clearing and then delivering 5 shows 5, not 25.
		accumulated = null;
	}
}
