package com.ibm.lotus.connections.mobile.pages.search.legacy.sections;

import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;

/**
 * A search section shown as a tab under its title; the title is the section's name.
 */
public class TitledSearchSection extends SearchSection {

	public TitledSearchSection(String title) {
		super(title);
	}
}
