package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

/**
 * Search section whose adapter keeps results in arrival order.
 */
public class AccumulatingSearchSection extends SearchSection {

	public AccumulatingSearchSection(String name) {
		super(name);
	}

	/**
	 * Called from the SearchSection constructor; this adapter keeps arrival order.
	 */
	@Override
	protected SearchItemView createAdapter() {
		return new AccumulatingItemView();
	}
}
