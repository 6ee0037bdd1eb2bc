/*
 * Wraps a feed of SearchResult entries, accepting them both as top-level entry elements and as
 * results/entry children, along with the openSearch:totalResults count. It mirrors SearchResultSet
 * in structure but reports the tag Feed and holds SearchResult instead of GlobalSearchEntry. A
 * Parcel is turned back into an instance by parsing one string.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.ibm.com/xmlns/ass"),
        @XmlNamespace(prefix = "openSearch", uri = "http://a9.com/-/spec/opensearch/1.1/"
        )})
public class SearchResults extends ModelObject {

    // Null until the first entry is bound; both XML paths append to this same list in arrival
    // order.
    private List<SearchResult> entries;
    private int totalResults;

    @Override
    protected String getTag() {
        // Reports Feed as the tag name to the ModelObject base.
        return "Feed";
    }

    public ModelObject createEntries() {
        return new SearchResult();
    }

    @XmlBind(paths = {"entry", "results/entry"})
    public void addEntries(SearchResult entry) {

        if (entries == null) {
            entries = new ArrayList<SearchResult>();
        }
        entries.add(entry);
    }

    public List<SearchResult> getEntries() {
        return entries;
    }

    public void setEntries(List<SearchResult> entries) {
        this.entries = entries;
    }

    @XmlBind(paths = "openSearch:totalResults")
    public void setTotalResults(String totalResults) {
        // Null or empty text gives 0; other non-numeric text throws NumberFormatException from
        // Integer.parseInt.
        this.totalResults = totalResults == null || totalResults.length() == 0 ? 0 : Integer.parseInt(totalResults);
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    // Returns "0" when no total was bound.
    public String getTotalResults() {
        return Integer.toString(totalResults);
    }

    public int getTotalResultsAsInt() {
        return totalResults;
    }

    /**
     * Implementation of Parcelable for the SearchResults class
     */
    public static final Parcelable.Creator<SearchResults> CREATOR = new Parcelable.Creator<SearchResults>() {
        @Override
        public SearchResults createFromParcel(Parcel source) {
            return readResultsFromParcel(source);
        }

        @Override
        public SearchResults[] newArray(int size) {
            return newResultsArray(size);
        }

        // Reads one string and hands it to parse on a fresh instance.
        public SearchResults readResultsFromParcel(Parcel in) {
            SearchResults searchResults = new SearchResults();

            String srcString = in.readString();
            searchResults.parse(srcString);

            return searchResults;
        }

        public SearchResults[] newResultsArray(int size) {
            return new SearchResults[size];
        }
    };

}
