/*
 * Base for search result pages that keeps one lazily created SearchState per fragment and turns
 * changes in that state into loader restarts. State comes in through setArguments or a
 * saved-instance bundle and is marked dirty when read. applyMode then copies the active tab into
 * the state and picks a scope for it, with an optional reload. onResume asks for a full refresh
 * only when the state is dirty, and reloadResults clears the flag each time it reloads. Chips
 * added for facets and scopes feed back into the state when removed, and each removal calls
 * reloadResults.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.ui.view.ContactChip;

public abstract class AbstractSearchFragment<T extends StorableModelObject> 
extends SearchHeaderPage implements SearchPageContract, SearchResultsAdapter.ModelProvider<T> {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";
    /**
     * Created on first use by getSearchState, so it is non-null once read through that getter;
     * onCreate tests the raw field to learn whether setArguments already created it.
     */
    private SearchState searchState;
    /**
     * Kept from onCreateOptionsMenu so applyMode can toggle visibility later; it stays null until
     * the search menu is inflated, and updateFilterMenuItem skips it then.
     */
    private MenuItem filterMenuItem;
    
    
    public SearchActivity getSearchActivity() {
        return (SearchActivity) super.getActivity();
    }
    

	@Override
    public boolean isLoadingEnabled() {
        return false;
    }
    

    @Override
    protected final boolean shouldShowOptionsMenu() {
        return true;
    }
    
    /**
     * Indicates if the filters menu should be inflated.
     */
    public abstract boolean hasFilterMenu();

    public abstract int getDefaultMode();
    
    @Override
    public int getTitleResId() {
        return 0;
    }
    
    @Override
    public SearchState getSearchState() {
        if (searchState == null) {
            searchState = new SearchState();
        }
        return searchState;
    }
    
    @Override
    public final void restoreSearchState(Bundle state) {
        restoreState(state, true);
    }

    /**
     * The stateOnly flag is passed straight on as applyMode's reload argument, so true reloads
     * results and false only updates the state. Even with a null bundle, the active tab of the
     * existing or freshly created state is re-applied.
     */
    @Override
    public void restoreState(Bundle state, boolean stateOnly) {
        if (state != null) {
            getSearchState().readFromBundle(state);
            getSearchState().setDirty(true);
        }
        int mode = getSearchState().getActiveTab();
        applyMode(mode, stateOnly);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // If the search state was not read from a bundle, read it here (i.e. manually added fragments)
        if (searchState == null) {
            // With false, the restored tab's scope is applied without reloading, and the dirty
            // mark set while reading the bundle is cleared just below.
            restoreState(savedInstanceState, false);
        }
        // Mark as clean to ensure it's refreshed post-initialization
        getSearchState().setDirty(false);
    }

    @Override
    public void onResume() {
    	// A full refresh happens only when something, such as restoreSearchState, marked the state
    	// dirty after onCreate cleared it. Clearing the flag here also stops onRefreshRequested
    	// from reloading the same state again.
    	setFullRefresh(getSearchState().isDirty());
    	// Ensure clean when finished.
        getSearchState().setDirty(false);
        
        super.onResume();
        updateTitle();
    }
    

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The bundle returned by writeToBundle, carrying the search state, is what the superclass
		// saves, so restoreState can read it back on re-creation.
		super.onSaveInstanceState(getSearchState().writeToBundle(outState));
	}

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads the arguments into the state without reloading; because this creates the state
        // even for null arguments, onCreate later skips its own restore.
        restoreState(args, false);
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The filter item's visibility is set right after inflation because applyMode may already
        // have run while the item was still null.
        if (hasSearchMenu()) {
            inflater.inflate(R.menu.search_menu, menu);
            // store handle on menu item to hide/show
            this.filterMenuItem = menu.findItem(R.id.menu_filter);
            updateFilterMenuItem();
        }
        if (hasFilterMenu()) {
            inflater.inflate(R.menu.search_filters_menu, menu);
        }
    }
    
    protected synchronized boolean selectFacet(SearchFacet facet) {
        // Tag facets are labelled as hash tags, all others by their plain label.
        String chicletText = SearchUtils.isTagFacet(facet) ? SearchUtils.toHashTag(facet.getLabel()) : facet.getLabel();
        addChiclet(chicletText, facet);
        return true;
    }

    protected synchronized boolean selectScope(SearchScope scope) {
        // The chip text is the scope's label resource resolved to a string.
        addChiclet(getText(scope.getLabelRes()).toString(), scope);
            
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        updateTitle();
    }
    
    protected void updateTitle() {
        if (getActivity() != null) setTitle2(getTitleResId());
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public T createListModel() {
        // Unchecked cast: createModel's result is assumed to be a T, and a mismatch shows up only
        // where the caller uses it as T.
        return (T) createModel();
    }
    
    @Override
    public void onItemClick(ExtendedListView listView, View view, int position, long id) {}
    
    
    @Override
    public void setMode(int mode) {
    	applyMode(mode, true);
    }
    
    
    /**
     * The tab is stored and the menu item updated before the scope is chosen, so an
     * isFilterMenuVisible override can read the new tab.
     */
    public void applyMode(int mode, boolean reload) {
        getSearchState().setActiveTab( mode);
        
        updateFilterMenuItem();
        
        // Mode 1 takes the filter scope, except that a SearchHistoryFragment always gets ALL; mode
        // 2 takes the source scope; any other mode leaves the scope as it was.
        switch(mode) {
        case 1:
            getSearchState().setScope(this instanceof SearchHistoryFragment ? SearchScope.ALL : getSearchState().getFilterScope());
            break;
        case 2:
            getSearchState().setScope(getSearchState().getSourceScope());
            break;
        default:
            break;
        }
        // With reload false only the state changes; reloadResults itself does nothing while
        // detached.
        if (reload) {
        	reloadResults();
        }
        
    }
    
    protected void updateFilterMenuItem() {
        if (filterMenuItem != null) {
            filterMenuItem.setVisible(this.isFilterMenuVisible());            
        }
    }
    
    /**
     * Indicates if the filter menu item should be shown.
     */
    protected boolean isFilterMenuVisible() {
        return false;
    }
    
    @Override
    public void onRefreshRequested() {
        // Reloads only if the state changed since the last load; reloadResults clears the flag
        // again.
        if (getSearchState().isDirty()) {
            reloadResults();
        }
    }
    
    protected void reloadResults() {
        if (getActivity() != null) {
            // The dirty flag is cleared only when attached, so a change made while detached stays
            // pending for onResume.
            getSearchState().setDirty(false);
            restartDefaultLoader();
            setActionsEnabled(true);
        }
    }

    @Override
    public void restartDefaultLoader() {
    	// Destroying the loader first makes the restart build a new loader instead of reusing the
    	// one held for this id.
    	getLoaderManager().destroyLoader(getLoaderId());
        super.restartDefaultLoader();
    }
    
    @Override
    public void bindItem(StorableModelObject model, View view) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected void handleChicletRemoval(ContactChip chiclet) {
        super.handleChicletRemoval(chiclet);
        
        // A facet chip drops that facet. A scope chip resets the filter scope to ALL and, when tab
        // 1 is active, also resets the live scope and the query hint. A chip with any other tag
        // only triggers the reload.
        Object tag = chiclet.getTag();
        if (tag instanceof SearchFacet) {
            getSearchState().removeFacet(((SearchFacet)tag));
        } else if (tag instanceof SearchScope) {
            getSearchState().setFilterScope(SearchScope.ALL);
            if (1 == getSearchState().getActiveTab()) {
                // Re-apply the default scope and query hint
                getSearchState().setScope(getSearchState().getFilterScope());
                ((SearchActivity) getActivity()).applyQueryHint();
            }
        }
        reloadResults();
    }
    
    @Override
    public abstract boolean hasSearchMenu();
    
}
