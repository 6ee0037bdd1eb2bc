/*
 * Receives a search result page for delivery under a scope key.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

public interface SearchFilterListener {
	void deliverTo(String scopeKey, SearchResultPage srp);
}
