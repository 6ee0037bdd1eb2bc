/*
 * Gives the section a grouped adapter, built with the section id, that merges keyed pages and
 * drops repeated titles.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

public class ContactsSearchSection extends SearchSection {

	public ContactsSearchSection(String name) {
		super(name);
	}

	@Override
	protected SearchItemView createAdapter() {
		return new GroupedSearchItemView(id);
	}
}
