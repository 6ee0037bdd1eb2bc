/*
 * Base for search pages that edit a SearchState without loading results, such as the filters page.
 * The state is created lazily, read from arguments or the saved bundle and marked dirty, and
 * written back on save. Unlike the results base, restoring here never applies a mode or reloads.
 * The options menu either returns to SearchFragment with the original state or applies the edited
 * one.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;

public abstract class BaseSearchFragment extends ActionBarFragment implements SearchPageContract {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";
    private SearchState searchState;
    
    public SearchActivity getSearchActivity() {
        return (SearchActivity) super.getActivity();
    }
    
    @Override
    public SearchState getSearchState() {
        if (searchState == null) {
            searchState = new SearchState();
        }
        return searchState;
    }
    
    @Override
    public void restoreSearchState(Bundle state) {
        restoreState(state, true);
    }
    
    /**
     * stateOnly is ignored here, and a null bundle leaves the state untouched.
     */
    @Override
    public void restoreState(Bundle state, boolean stateOnly) {
        if (state != null) {
            getSearchState().readFromBundle(state);
            getSearchState().setDirty(true);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle is read on every create, after any arguments read in setArguments, so
        // its values are applied on top of them.
        restoreSearchState(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(getSearchState().writeToBundle(outState));
	}
    
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        restoreSearchState(args);
    }

    @Override
    public void onRefreshRequested() {
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leaves without applying by passing the original state; apply switches the
                // edited state to tab 1 before showing the results page.
                getSearchActivity().showFragment(SearchFragment.class, getOriginalSearchState());
                break;
            case R.id.menu_apply:
                getSearchState().setActiveTab(1);
                getSearchActivity().showFragment(SearchFragment.class, getSearchState()); 
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Mode changes have no effect on these pages.
     */
    @Override
    public void setMode(int mode) {
        
    }


}
