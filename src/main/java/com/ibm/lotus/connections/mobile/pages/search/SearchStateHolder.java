/*
 * Gives access to a shared SearchState object.
 */
package com.ibm.lotus.connections.mobile.pages.search;

public interface SearchStateHolder
{
	public SearchState getSearchState();
}
