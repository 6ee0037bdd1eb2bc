package com.ibm.lotus.connections.mobile.pages.search.legacy;

/**
 * This class contains a page result for a search request.
 */
public class SearchResultPage {
	
	/**
	 * This is the total count of items that could match the criteria.
	 */
	private int total;
	
	/**
	 * Contains the current page
	 */	
	private int page;
	
	/**
	 * Holds all of the search results on the page.
	 */
	private SearchResult[] results;
	
	/**
	 * Answer a new result by the total item count, current page and the array of results
	 */
	public SearchResultPage(int total, int page, SearchResult[] results) {
		this.total = total;
		this.page = page;
		// The array is kept as given, not copied. getResults returns that same array, so changes
		// through either reference are shared.
		this.results = results;
	}

	public int getTotalCount() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public SearchResult[] getResults()
	{
	  return results;
	}
	
	public void setResults(SearchResult[] results)
	{
	  this.results = results;
	}
}
