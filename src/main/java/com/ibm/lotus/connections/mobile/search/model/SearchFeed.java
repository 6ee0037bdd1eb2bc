/*
 * Collects a search feed's results as SearchResult elements of the inherited Feed, together with
 * facet values and one promoted status update. Each facet value is labelled with whichever facet
 * id was bound most recently, so it takes its type from the id set before it arrives. The promoted
 * entry is placed ahead of the ordinary results. Its count is reconciled in either arrival order:
 * the count is copied onto the entry when the entry is added, and again onto the stored entry when
 * the count is set later.
 */
package com.ibm.lotus.connections.mobile.search.model;

import com.ibm.lotus.connections.mobile.model.Feed;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "ibmsc", uri = "http://www.ibm.com/search/content/2010"),
        @XmlNamespace(prefix = "ibmss", uri = "http://www.ibm.com/search/social/2011"),
        @XmlNamespace(prefix = "openSearch", uri = "http://a9.com/-/spec/opensearch/1.1/"),
        @XmlNamespace(prefix = "relevance", uri = "http://a9.com/-/opensearch/extensions/relevance/1.0/"),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class SearchFeed extends Feed<SearchResult> {

    private List<SearchFacet> facets;
    private String type;
    // Starts at -1, so an entry added before the total arrives carries -1 until setPromotedCount
    // overwrites it.
    private long promotedCount = -1;
    private SearchResult promotedStatusUpdate = null;

    public SearchFeed() {
        super(SearchResult.class);
    }

    @XmlBind(paths = "ibmsc:facets/ibmsc:facet/@ibmsc:id")
    public void setType(String type) {
        this.type = type;
    }

    public ModelObject createPromotedStatusUpdate(){
        return new SearchResult();
    }

    @XmlBind(paths = "snx:promotedStatusUpdates/entry")
    public void addPromotedStatusUpdate(SearchResult result){
        result.setPromotedCount(promotedCount);
        promotedStatusUpdate = result;

        // Without an element list, addElements takes the entry; otherwise it is inserted at index
        // 0 so it comes before results already collected.
        if(getElements() == null){
            addElements(result);
        }else{
            getElements().add(0, result);
        }
    }

    public ModelObject createFacets() {
        return new SearchFacet();
    }

    @XmlBind(paths = "ibmsc:facets/ibmsc:facet/ibmsc:facetValue")
    public void addFacets(SearchFacet facet) {

        if (facets == null) {
            facets = new ArrayList<SearchFacet>();
        }
        // Stamps the current facet id: after setType("Tag"), every value added gets type "Tag"
        // until the next id is bound.
        facet.setType(type);
        facets.add(facet);
    }

    public List<SearchFacet> getFacets() {
        return facets;
    }

    public void setFacets(List<SearchFacet> facets) {
        this.facets = facets;
    }

    @XmlBind(paths = "snx:promotedStatusUpdates/openSearch:totalResults")
    public void setPromotedCount(String promotedCount){
        // Long.parseLong throws NumberFormatException on null, empty or non-numeric text; unlike
        // the SearchResult setters, there is no fallback to 0 here.
        this.promotedCount = Long.parseLong(promotedCount);
        if(promotedStatusUpdate != null){
            promotedStatusUpdate.setPromotedCount(this.promotedCount);
        }
    }
}
