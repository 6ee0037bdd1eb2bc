/*
 * Page for refining a search by scope, people and tags. It edits the shared SearchState while
 * keeping a snapshot of the state as it was on arrival. The snapshot is copied lazily from the
 * current state, replaced by a saved copy when the bundle has one, and stored under its own key on
 * save, so home can return to it. The view binds a radio group to the filter scope, hides scopes
 * the server lacks, and summarises the chosen people and tag facets in rows that open their own
 * filter pages.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.util.List;

public class SearchFiltersFragment extends BaseSearchFragment {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";
    private View filtersView;
    /**
     * Snapshot passed back when the user leaves without applying; see getOriginalSearchState.
     */
    private SearchState originalSearchState;
    
    
    @Override
    public Class<? extends SearchPageContract> getFragmentClass() {
        return SearchFragment.class;
    }

    @Override
    public String getTagName() {
        return "tagFragmentSearchFilters";
    }

    @Override
    public int getTitleResId() {
        return R.string.search_refine_results;
    }

    @Override
    public boolean isInlineSearch() {
        return false;
    }
    
    @Override
    public SearchState getOriginalSearchState() {
    	// The first call copies whatever the live state holds at that moment. In restoreState that
    	// is after the bundle is read but before this page sets tab 1 and the filter scope. Later
    	// calls return the same object, even after a second restoreState.
    	if (originalSearchState == null) {
    		originalSearchState = getSearchState().copy();
    	}
		return originalSearchState;
    }
    
    @Override
    public void restoreState(Bundle state, boolean stateOnly) {
    	super.restoreState(state, stateOnly);
    	// A saved snapshot replaces the snapshot's contents through a bundle round trip and keeps
    	// the same object; if none existed yet, getOriginalSearchState first copies the live state
    	// and that copy is then overwritten.
    	if (state != null) {
    		SearchState originalState = (SearchState) state.getParcelable("searchStateOriginal");
			if (originalState != null) {
				getOriginalSearchState().readFromBundle(originalState.toBundle());
			}
    	}
        // The snapshot is tagged with the filter mode, while the live state is forced to tab 1 and
        // its filter scope is seeded from the current scope, so the radio group opens on the scope
        // in use.
        getOriginalSearchState().setMode(getFilterMode());
		getSearchState().setActiveTab(1);
		getSearchState().setFilterScope(getSearchState().getScope());
    }

    
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_filters_menu, menu);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Bundle moreState = outState;
		// A null outState is replaced, so the snapshot is always saved under the key restoreState
		// reads.
		if (moreState == null) {
			moreState = new Bundle();
		}
		moreState.putParcelable("searchStateOriginal", getOriginalSearchState());
		super.onSaveInstanceState(moreState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        filtersView = inflater.inflate(R.layout.search_filters_fragment, null);
        // Make sure the current radio is checked when reloaded
        checkCurrentScopeRadio();
        
        // checkCurrentScopeRadio runs before this listener is attached, so restoring the checked
        // radio does not write the scope back into the state.
        RadioGroup radioGroup = (RadioGroup) filtersView.findViewById(R.id.search_scopes);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup container, int id) {
                View radioButton = filtersView.findViewById(id);
                if (radioButton == null) {
                    AppLogger.logFiner("Clicked on a null view.");
                } else {
                    // Tags are expected as "search_radio_" plus a scope key. The prefix is
                    // stripped and the rest upper-cased before parsing, so "search_radio_abc" is
                    // parsed as "ABC". A missing tag becomes the text "null" and is logged as
                    // invalid. An unparseable key leaves the filter scope unchanged, and the radio
                    // for it is checked again.
                    String tag = String.valueOf(radioButton.getTag());
                    if (!TextUtils.isEmpty(tag) && tag.contains("search_radio_")) {
                        try {
                            getSearchState().setFilterScope(SearchScope.parseScope(tag.replace("search_radio_", "").toUpperCase()));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            // Restore checked status of the radio button
                            checkCurrentScopeRadio();
                        }
                    } else {
                        // Not a scope filter button
                        AppLogger.logFiner("View tag is empty/invalid.");
                    }
                }
            }
        });
        
        // Hide the app-specific radio buttons that aren't supported by the server.
        for (SearchScope scope : SearchScope.values()) {
            // ALL is always kept; each other scope's radio is found by its raw key, while the
            // listener above upper-cases the key before parsing.
            if (scope != SearchScope.ALL && !ServerConfig.getCurrentInstance().isScopeAvailable(scope)) {
                ((RadioButton) filtersView.findViewWithTag("search_radio_" + scope.getKey())).setVisibility(View.GONE);
            }
        }
        
        bindPeopleFacet(filtersView);
        bindTagsFacet(filtersView);
        return filtersView;
    }
    
    private void bindPeopleFacet(View view) {
        View peopleLayout = view.findViewById(R.id.peopleLayout);
        peopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSearchActivity().showFragment(PeopleSearchFilter.class, getSearchState());
            }
        });
        
        List<SearchFacet> peopleFacets = getSearchState().getPersonFacets();
        if (!peopleFacets.isEmpty()) {
            String peopleSummary = peopleFacets.get(0).getLabel();
            int remainderCount = peopleFacets.size();
            // One person shows only its label. With more, the plural string gets the first label
            // and the count of the others, so three facets give a quantity of 2.
            if (remainderCount > 1) {
                String other = getResources().getQuantityString(R.plurals.others, --remainderCount, peopleSummary, remainderCount);
                peopleSummary = other;
            }
            TextView peopleText = (TextView) view.findViewById(R.id.peopleSelectedRow);
            peopleText.setVisibility(View.VISIBLE);
            peopleText.setText(peopleSummary);
        } else {
            view.findViewById(R.id.peopleSelectedRow).setVisibility(View.GONE);
        }
    }
    
   
    private void bindTagsFacet(View view) {
        View tagsLayout = view.findViewById(R.id.tagsLayout);
        tagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSearchActivity().showFragment(TagSearchFilter.class, getSearchState());
            }
        });
        
        List<SearchFacet> facets = getSearchState().getTagFacets();
        if (!facets.isEmpty()) {
            String tagSummary = facets.get(0).getLabel();
            int remainderCount = facets.size();
            // Same summary rule as for people: four tags give the first tag's label and a count of
            // 3.
            if (remainderCount > 1) {
                String other = getResources().getQuantityString(R.plurals.others, --remainderCount, tagSummary, remainderCount);
                tagSummary = other;
            }
            TextView tagsText = (TextView) view.findViewById(R.id.tagsSelectedRow);
            tagsText.setVisibility(View.VISIBLE);
            tagsText.setText(tagSummary);
        } else {
            view.findViewById(R.id.tagsSelectedRow).setVisibility(View.GONE);
        }
    }
    

    
    private void checkCurrentScopeRadio() {
        // Does nothing until onCreateView has inflated the view; after that it checks the radio
        // whose tag ends in the filter scope's key.
        if (filtersView != null) {
            // Ensure the radio button corresponding to the current scope shows as selected.
            View radioButton = filtersView.findViewWithTag("search_radio_" + getSearchState().getFilterScope().getKey());
            ((RadioButton) radioButton).setChecked(true);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasSearchMenu() {
        return false;
    }

    @Override
    public boolean hasFooterView() {
        return false;
    }
    
    /**
     * Stored as the snapshot's mode in restoreState.
     */
    public int getFilterMode() {
        return 2;
    }
}
