/*
 * Holds everything about one search: the query, three scopes, the active tab, the mode, a
 * tag-autoload flag, facet constraints and an extras bundle supplied by the caller. Most setters
 * mark the state dirty. The state round-trips through a Bundle (writeToBundle and readFromBundle,
 * which copy and clone also use) and through a Parcel. Facets live in a constraints list, an id
 * list used for duplicate checks, and per-type person and tag lists, which addFacet and
 * removeFacet keep in step.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SearchState implements Parcelable, Cloneable {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015" +
            "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    // Clonable implementation.

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies by writing to a fresh Bundle and reading it back, so the copy rebuilds its facet
     * lists through addFacet; the copy always ends up dirty because the setters called after
     * setDirty mark it.
     */
    public SearchState copy() {
        return new SearchState().readFromBundle(toBundle());
    }


    // Bundle implementation.

    public Bundle toBundle() {
        return writeToBundle(null);
    }

    /**
     * A null outState gets a new Bundle. Scopes are stored by enum name, and their getters
     * substitute ALL when unset, so no scope value is null here.
     */
    public Bundle writeToBundle(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }

        outState.putBoolean("searchDirty", isDirty());
        outState.putString("searchQuery", getQuery());
        outState.putString("searchScope", getScope().name());
        outState.putString("searchSourceScope", getSourceScope().name());
        outState.putString("searchFilterScope", getFilterScope().name());
        outState.putInt("searchActiveTab", getActiveTab());
        outState.putInt("searchMode", getMode());
        outState.putBoolean("searchTagAutoload", isTagAutoload());
        // The raw cast relies on constraints being an ArrayList, which is the type the getter and
        // the Parcel constructor both create.
        outState.putParcelableArrayList("searchConstraints", (ArrayList) getConstraints());
        outState.putBundle("searchExtra", getExtras());

        return outState;
    }

    /**
     * Missing keys take defaults: dirty true, active tab 0, mode 0 and autoload false; scope
     * strings go through SearchScope.parseScope.
     */
    public SearchState readFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            throw new IllegalArgumentException("Argument 'bundle' cannot be null.");
        }

        setDirty(savedInstanceState.getBoolean("searchDirty", true));
        // Order matters: setQuery clears tagAutoload, so the flag has to be read after the query
        // or it would always come back false.
        setQuery(savedInstanceState.getString("searchQuery"));
        setScope(SearchScope.parseScope(savedInstanceState.getString("searchScope")));
        setSourceScope(SearchScope.parseScope(savedInstanceState.getString("searchSourceScope")));
        setFilterScope(SearchScope.parseScope(savedInstanceState.getString("searchFilterScope")));
        setActiveTab(savedInstanceState.getInt("searchActiveTab", 0));
        setMode(savedInstanceState.getInt("searchMode"));
        setTagAutoload(savedInstanceState.getBoolean("searchTagAutoload"));
        // Rebuilds all facet lists from the saved constraints.
        setConstraints(savedInstanceState.getParcelableArrayList("searchConstraints"));
        setExtras(savedInstanceState.getBundle("searchExtra"));

        return this;
    }


    // Dirty flag

    private boolean dirty;

    boolean isDirty() {
        return dirty;
    }

    void markDirty() {
        setDirty(true);
    }

    void setDirty(final boolean value) {
        this.dirty = value;
    }


    // Search query value.
    private String query;

    /**
     * Never returns null; an unset query reads as an empty string.
     */
    public String getQuery() {
        return (query == null) ? "" : query;
    }

    /**
     * Any query, even the same text, marks the state dirty and turns tag autoload off.
     */
    public void setQuery(final String query) {
        markDirty();
        setTagAutoload(false);
        this.query = query;
    }


    // Search Scope vs. Filter Scope

    private SearchScope scope;

    /**
     * An unset scope becomes ALL on first read, and that default itself marks the state dirty.
     */
    public SearchScope getScope() {
        if (scope == null) {
            setScope(SearchScope.ALL);
        }
        return scope;
    }

    public void setScope(SearchScope scope) {
        markDirty();
        this.scope = scope;
    }

    private SearchScope sourceScope;

    /**
     * The source scope comes from the launch intent and decides which tab starts active; it
     * defaults to ALL when unset.
     */
    SearchScope getSourceScope() {
        if (sourceScope == null) {
            setSourceScope(SearchScope.ALL);
        }
        return sourceScope;
    }

    void setSourceScope(SearchScope sourceScope) {
        markDirty();
        this.sourceScope = sourceScope;
    }

    private SearchScope filterScope;

    SearchScope getFilterScope() {
        if (filterScope == null) {
            setFilterScope(SearchScope.ALL);
        }
        return filterScope;
    }

    void setFilterScope(SearchScope filterScope) {
        markDirty();
        this.filterScope = filterScope;
    }


    // Scope/All tab

    private int activeTab;

    /**
     * 0 means no tab chosen; SearchActivity uses MODE_ALL (1) and MODE_SCOPE (2).
     */
    int getActiveTab() {
        return activeTab;
    }

    void setActiveTab(int activeTab) {
        markDirty();
        this.activeTab = activeTab;
    }


    // Mode

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        markDirty();
        this.mode = mode;
    }


    // Tag autoload.

    private boolean tagAutoload;

    public boolean isTagAutoload() {
        return tagAutoload;
    }

    /**
     * Unlike the other setters, this one does not mark the state dirty.
     */
    public void setTagAutoload(final boolean tagAutoload) {
        this.tagAutoload = tagAutoload;
    }


    // Faceted search.

    private List<SearchFacet> constraints;

    /**
     * Lazily created ArrayList; callers get the live list, so editing it directly bypasses the id
     * and type lists.
     */
    public List<SearchFacet> getConstraints() {
        if (constraints == null)
            constraints = new ArrayList<>();
        return constraints;
    }

    /**
     * Clears all four facet lists, then re-adds each facet through addFacet so ids and type lists
     * are rebuilt; facets with unknown types or repeated ids are dropped, and null or empty input
     * leaves every list empty.
     */
    void setConstraints(final List<SearchFacet> constraints) {
        markDirty();

        getConstraints().clear();

        getFacetIds().clear();
        getPersonFacets().clear();
        getTagFacets().clear();

        if ((constraints != null) && (constraints.isEmpty() == false))
            for (final SearchFacet facet : constraints) {
                addFacet(facet);
            }
    }

    /**
     * Maps the facet type "Person" or "Tag" to its list; any other type yields null, which add and
     * remove log as a bad type, and a null type makes the string switch throw.
     */
    protected List<SearchFacet> facetListFor(SearchFacet facet) {
        List<SearchFacet> facets = null;
        switch (facet.getType()) {
            case "Person":
                facets = getPersonFacets();
                break;
            case "Tag":
                facets = getTagFacets();
                break;
        }
        return facets;
    }

    /**
     * Membership is by facet id, so two facet objects with the same id count as the same facet.
     */
    boolean containsFacet(final SearchFacet facet) {
        return (facet != null) ? getFacetIds().contains(facet.getId()) : false;
    }

    boolean addFacet(final SearchFacet facet) {
        return addFacetTo(facet, facetListFor(facet));
    }

    /**
     * Adds the facet to constraints, the id list and the type list only if its id is new, and
     * returns true only when it is then found in both lists; otherwise it rolls back with
     * removeFacet. For example, adding Tag facet "Tag/x" twice returns true, then false with no
     * change.
     */
    boolean addFacetTo(final SearchFacet facet, final List<SearchFacet> facetList) {
        boolean exists = false;

        if (facetList == null) {
            AppLogger.logFine("Bad facet type. '%s'", facet.toString());
        }
        else {
            if ((facet != null) && (getFacetIds().contains(facet.getId()) == false)) {
                markDirty();
                getConstraints().add(facet);
                getFacetIds().add(facet.getId());
                facetList.add(facet);

                exists = (getConstraints().contains(facet) && facetList.contains(facet));
                if (exists == false)
                    removeFacet(facet);
            }
        }
        return exists;
    }

    boolean removeFacet(final SearchFacet facet) {
        return removeFacetFrom(facet, facetListFor(facet));
    }

    /**
     * Removes the facet from all three lists when its id is present and returns true if it is gone
     * from both constraints and the type list; an absent id or a bad type returns false. The lists
     * match by the facet's equals, while the id list matches by id.
     */
    protected boolean removeFacetFrom(final SearchFacet facet, final List<SearchFacet> facetList) {
        boolean missing = false;

        if (facetList == null) {
            AppLogger.logFine("Bad facet type. '%s'", facet.toString());
        }
        else {
            if ((facet != null) && (getFacetIds().contains(facet.getId()) == true)) {
                markDirty();
                getConstraints().remove(facet);
                getFacetIds().remove(facet.getId());
                facetList.remove(facet);

                missing = (getConstraints().contains(facet) == false) && (facetList.contains(facet) == false);
            }
        }
        return missing;
    }

    private List<SearchFacet> personFacets;

    public List<SearchFacet> getPersonFacets() {
        if (personFacets == null) {
            personFacets = new ArrayList<>();
        }
        return personFacets;
    }

    private List<SearchFacet> tagFacets;

    public List<SearchFacet> getTagFacets() {
        if (tagFacets == null) {
            tagFacets = new ArrayList<>();
        }
        return tagFacets;
    }

    /**
     * Ids of all constraints, used for duplicate checks; add and remove keep it parallel to the
     * constraints list.
     */
    private List<String> facetIds;

    protected List<String> getFacetIds() {
        if (facetIds == null) {
            facetIds = new ArrayList<>();
        }
        return facetIds;
    }


    // Public settable bundle

    private Bundle extras;

    public void setExtras(final Bundle extras) {
        // Stores a shallow Bundle clone, so later top-level changes to the caller's bundle don't
        // reach this state; getExtras returns the stored bundle itself.
        this.extras = (extras == null) ? null : (Bundle) extras.clone();
    }

    public Bundle getExtras() {
        return extras;
    }


    // Parcelable Implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order here must match the Parcel constructor exactly; scopes are written as
        // ordinals with -1 for null, so the enum order must be the same on write and read.
        dest.writeByte(dirty ? (byte) 1 : (byte) 0);
        dest.writeString(this.query);
        dest.writeInt(this.scope == null ? -1 : this.scope.ordinal());
        dest.writeInt(this.sourceScope == null ? -1 : this.sourceScope.ordinal());
        dest.writeInt(this.filterScope == null ? -1 : this.filterScope.ordinal());
        dest.writeInt(this.activeTab);
        dest.writeInt(this.mode);
        dest.writeTypedList(this.constraints);
        dest.writeTypedList(this.personFacets);
        dest.writeTypedList(this.tagFacets);
        dest.writeStringList(this.facetIds);
        dest.writeBundle(this.extras);
    }

    public SearchState() {
    }

    /**
     * Reads fields in the same order as writeToParcel; -1 restores a null scope, which the getters
     * then default to ALL.
     */
    protected SearchState(final Parcel in) {
        this.dirty = in.readByte() != 0;
        this.query = in.readString();
        int tmpScope = in.readInt();
        this.scope = tmpScope == -1 ? null : SearchScope.values()[tmpScope];
        int tmpSourceScope = in.readInt();
        this.sourceScope = tmpSourceScope == -1 ? null : SearchScope.values()[tmpSourceScope];
        int tmpFilterScope = in.readInt();
        this.filterScope = tmpFilterScope == -1 ? null : SearchScope.values()[tmpFilterScope];
        this.activeTab = in.readInt();
        this.mode = in.readInt();
        this.constraints = in.createTypedArrayList(SearchFacet.CREATOR);
        this.personFacets = in.createTypedArrayList(SearchFacet.CREATOR);
        this.tagFacets = in.createTypedArrayList(SearchFacet.CREATOR);
        this.facetIds = in.createStringArrayList();
        this.extras = in.readBundle();
    }

    /**
     * Parcelable creator that rebuilds single instances through the Parcel constructor and
     * allocates typed arrays.
     */
    public static final Parcelable.Creator<SearchState> CREATOR =
        new Parcelable.Creator<SearchState>() {
            @Override
            public SearchState createFromParcel(final Parcel source) {
                return new SearchState(source);
            }

            @Override
            public SearchState[] newArray(final int size) {
                return new SearchState[size];
            }
        };
}
