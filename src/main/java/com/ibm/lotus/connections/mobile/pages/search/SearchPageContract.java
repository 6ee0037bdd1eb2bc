/*
 * Methods shared by the search pages on top of the state access from SearchStateHolder: restoring
 * state from a bundle, switching mode, refreshing, and reporting their title, tag, menus, footer
 * and original state.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.os.Bundle;

public interface SearchPageContract extends SearchStateHolder {
    
    public SearchState getOriginalSearchState();

	public void onRefreshRequested();
    
    public void setArguments(Bundle args);

	public Class<? extends SearchPageContract> getFragmentClass();
    
    public void setMode(int mode);
    
    public boolean isInlineSearch();

	public void restoreSearchState(Bundle savedInstanceState);

    int getTitleResId();
    
    public boolean hasSearchMenu();

	public String getTagName();

	public void restoreState(Bundle state, boolean stateOnly);

	public boolean isLoadingEnabled();

    public boolean hasFooterView();


}
