/*
 * Wraps a ResultSet document: each results/entry element becomes a GlobalSearchEntry appended in
 * arrival order, and openSearch:totalResults gives the overall count. The object can be recreated
 * from a Parcel holding one string that parse consumes.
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
public class SearchResultSet extends ModelObject {

    // Null until the first entry is bound, so getEntries returns null for a result set with no
    // entries.
    private List<GlobalSearchEntry> entries;
    private int totalResults;

    @Override
    protected String getTag() {
        return "ResultSet";
    }

    public ModelObject createEntries() {
        return new GlobalSearchEntry();
    }

    @XmlBind(paths = "results/entry")
    public void addEntries(GlobalSearchEntry entry) {

        if (entries == null) {
            entries = new ArrayList<GlobalSearchEntry>();
        }
        // Entries keep document order, and duplicates are not filtered.
        entries.add(entry);
    }

    public List<GlobalSearchEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<GlobalSearchEntry> entries) {
        this.entries = entries;
    }

    @XmlBind(paths = "openSearch:totalResults")
    public void setTotalResults(String totalResults) {
        // Null or empty text gives 0 and "120" gives 120; non-numeric text or a value outside int
        // range throws NumberFormatException.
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
     * Implementation of Parcelable for the SearchResultSet class
     */
    public static final Parcelable.Creator<SearchResultSet> CREATOR = new Parcelable.Creator<SearchResultSet>() {
        @Override
        public SearchResultSet createFromParcel(Parcel source) {
            return readResultSetFromParcel(source);
        }

        @Override
        public SearchResultSet[] newArray(int size) {
            return newResultSetArray(size);
        }

        // Reads one string and hands it to parse on a fresh instance.
        public SearchResultSet readResultSetFromParcel(Parcel in) {
            SearchResultSet resultSet = new SearchResultSet();

            String srcString = in.readString();
            resultSet.parse(srcString);

            return resultSet;
        }

        public SearchResultSet[] newResultSetArray(int size) {
            return new SearchResultSet[size];
        }
    };

}
