package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

/**
 * Wraps a search section so it can be shown as a scope.
 */
public class ScopeItem {

	/**
	 * Fixed at construction; the name and the results both come from this section.
	 */
	private SearchSection section;

	public ScopeItem(SearchSection section) {
		this.section = section;
	}

	public SearchSection getSection() {
		return section;
	}

	public CharSequence getName() {
		return getSection().getName();
	}
}
