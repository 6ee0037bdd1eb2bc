/*
 * Base for inline search result lists whose query text comes straight from a SearchView and is
 * written into the shared search state. It fixes the layout and the feature flags: inline search
 * and a search menu, but no favorites, footer or filter menu. After the parent's onCreate it runs
 * the onInitSearch hook. When loading ends it either restores a scroll position that a subclass
 * supplies or returns the list to the top.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.HashMap;
import java.util.List;

public abstract class SearchResultsFragment<T extends StorableModelObject> extends AbstractSearchFragment<T> implements SearchView.OnQueryTextListener {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

    /**
     * Holds a list scroll position as adapter position, offset and top, in the order that
     * hideLoading passes them to setSelectionFromTop.
     */
    static class ScrollState {
        private int position;
        private int offset;
        private int top;
        
        public ScrollState(int position, int offset, int top) {
			this.position = position;
			this.offset = offset;
			this.top = top;
		}
        
    	public int getPosition() {
			return position;
		}

		public int getOffset() {
			return offset;
		}
    	
    	public int getTop() {
			return top;
		}
    }
    
	/**
	 * Scroll snapshots kept by string key, for subclasses to fill and look up.
	 */
	protected HashMap<String, ScrollState> scrollStates = new HashMap<String, ScrollState>();


    /**
     * Subclass hook that runs once from onCreate, after the parent fragment has been created. The
     * default does nothing.
     */
    protected void onInitSearch() {
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInitSearch();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.search_results_fragment;
	}

	@Override
	public int getDefaultDisplayMode() {
		return 1;
	}

	@Override
	public boolean supportsFavorites() {
		return false;
	}
	
	@Override
	public boolean isInlineSearch() {
		return true;
	}
	
	@Override
	public boolean hasSearchMenu() {
		return true;
	}
	
	@Override
	public boolean hasFooterView() {
		return false;
	}
	
	@Override
	public boolean hasFilterMenu() {
		return false;
	}
	
	@Override
	protected void hideLoading() {
		super.hideLoading();
		
    	// The saved position is applied only when a state exists and the list has no item at
    	// position 0. In every other case the list is set back to the top.
    	ScrollState state = getSavedScrollState();
        if(listView.getItemAtPosition(0) == null && state != null){
        	listView.setSelectionFromTop(state.getPosition(), state.getOffset(), state.getTop());
        } else {
        	listView.setSelectionFromTop(0, 0, 0);
        }
	}
	
	/**
	 * The default returns null, so hideLoading always scrolls to the top unless a subclass
	 * overrides this.
	 */
	protected ScrollState getSavedScrollState() {
		return null;
    }
	
	/** Implement SearchView.OnQueryTextListener **/

	@Override
	public boolean onQueryTextSubmit(String query) {
		getSearchState().setQuery(query);
		// Returning true tells the SearchView that the submit is handled, so it does not run its
		// default search action.
		return true;
	}
	
	/** Implement SearchView.OnQueryTextListener **/

	@Override
	public boolean onQueryTextChange(String query) {
		// An emptied box also clears the constraints before the empty query is stored, so clearing
		// the text resets the filters as well as the query.
		if(TextUtils.isEmpty(query)) {
			getSearchState().setConstraints((List)null);
		}
		getSearchState().setQuery(query);
		return true;
	}

	@Override
	public SearchState getOriginalSearchState() {
		return getSearchState();
	}
}
