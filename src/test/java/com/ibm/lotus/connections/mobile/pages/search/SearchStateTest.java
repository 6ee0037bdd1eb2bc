/*
 * Checks that a SearchState keeps its query, its three scopes, its active tab, the tag-autoload
 * flag and its person and tag facets through a Bundle and a Parcel, and that a copy is detached
 * from the live state. The tests also cover how facets are added and removed: each id is taken
 * once, and only the Person and Tag kinds are accepted. A state that has never been given scopes
 * or a query must read back as the ALL scope with an empty query. Every test builds its state from
 * scratch, so the tests share nothing.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screens (history, results, filters) hand one SearchState to each other and keep it
 * across recreation: the query, the scopes and tab, and the person and tag filters the user chose.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStateTest {

    /**
     * Builds a bare facet from its three fields, so a test can make two facets that share an id
     * but differ in label or type.
     */
    private static SearchFacet facet(String id, String type, String label) {
        SearchFacet facet = new SearchFacet();
        facet.setId(id);
        facet.setType(type);
        facet.setLabel(label);
        return facet;
    }

    /** A search in files, narrowed to a person and a tag, as the filters page leaves it. */
    private static SearchState filteredFileSearch() {
        SearchState state = new SearchState();
        state.setSourceScope(SearchScope.FILES);
        state.setScope(SearchScope.FILES);
        state.setFilterScope(SearchScope.FILES);
        state.setActiveTab(1);
        state.setQuery("budget");
        // The two facets have different types, so they land in the separate person and tag lists
        // that the assertions below read.
        state.addFacet(facet("p-1", "Person", "Jane Doe"));
        state.addFacet(facet("t-1", "Tag", "finance"));
        return state;
    }

    @Test
    public void theStateSurvivesTheBundleThePagesPassAndRestore() {
        SearchState state = filteredFileSearch();
        state.setTagAutoload(true);

        // writeToBundle returns the bundle it was given, filled, so the result can go straight
        // into readFromBundle.
        Bundle saved = state.writeToBundle(new Bundle());
        SearchState restored = new SearchState().readFromBundle(saved);

        assertEquals("budget", restored.getQuery());
        assertEquals(SearchScope.FILES, restored.getScope());
        assertEquals(SearchScope.FILES, restored.getSourceScope());
        assertEquals(SearchScope.FILES, restored.getFilterScope());
        assertEquals(1, restored.getActiveTab());
        // setQuery cancels tag autoload, so the flag must be read back after the query.
        assertTrue(restored.isTagAutoload());
        // getConstraints counts both facet kinds together: one person plus one tag gives 2.
        assertEquals(2, restored.getConstraints().size());
        assertEquals("Jane Doe", restored.getPersonFacets().get(0).getLabel());
        assertEquals("finance", restored.getTagFacets().get(0).getLabel());
    }

    @Test
    public void aCopyIsIndependentOfTheLiveState() {
        SearchState state = filteredFileSearch();

        // Every change below is made on the copy only, so any state the copy shared with the
        // original would show up in the assertions on state.
        SearchState copy = state.copy();
        copy.setQuery("travel");
        // The facet is taken from the copy's own list, so this removes the copy's tag and leaves
        // the original's list alone.
        copy.removeFacet(copy.getTagFacets().get(0));

        assertNotSame(state, copy);
        assertEquals("budget", state.getQuery());
        assertEquals(1, state.getTagFacets().size());
        assertEquals(0, copy.getTagFacets().size());
    }

    @Test
    public void theParcelKeepsScopesAndFilters() {
        SearchState state = filteredFileSearch();

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the parcel positioned at its end, so reading has to be rewound to the
        // start or the creator would read nothing back.
        parcel.setDataPosition(0);
        SearchState back = SearchState.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the state has been rebuilt, because recycling frees
        // its data.
        parcel.recycle();

        assertEquals("budget", back.getQuery());
        assertEquals(SearchScope.FILES, back.getScope());
        assertEquals(1, back.getPersonFacets().size());
        assertEquals(1, back.getTagFacets().size());
    }

    @Test
    public void aFilterIsTakenOnceAndOnlyOfAKnownKind() {
        SearchState state = new SearchState();

        // addFacet reports with its return value whether the facet was taken, and the lines below
        // rely on that.
        assertTrue(state.addFacet(facet("p-1", "Person", "Jane Doe")));
        // The same id again, even under another label, is not added twice.
        assertFalse(state.addFacet(facet("p-1", "Person", "J. Doe")));
        // Only person and tag filters exist.
        assertFalse(state.addFacet(facet("d-1", "Date", "last week")));

        assertEquals(1, state.getConstraints().size());
        // Removal is done with the stored facet object. containsFacet then shows that an equal
        // facet with the same id and label is gone as well.
        assertTrue(state.removeFacet(state.getPersonFacets().get(0)));
        assertTrue(state.getConstraints().isEmpty());
        assertFalse(state.containsFacet(facet("p-1", "Person", "Jane Doe")));
    }

    @Test
    public void unsetScopesReadAsAll() {
        SearchState state = new SearchState();
        // toBundle is the second way to save a state. Here it saves a state on which no setter was
        // called.
        Bundle saved = state.toBundle();

        SearchState restored = new SearchState().readFromBundle(saved);

        assertEquals(SearchScope.ALL, restored.getScope());
        assertEquals(SearchScope.ALL, restored.getFilterScope());
        // An unset query reads back as the empty string, not as null.
        assertEquals("", restored.getQuery());
    }
}
