/*
 * Maps an Atom search feed to a list of result entries and the openSearch:totalResults count. XML
 * binding adds each entry element through addEntries and sets the count from text, and the creator
 * rebuilds the whole set from one parcel string.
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

@XmlNamespaces(namespaces={
		@XmlNamespace(uri="http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "openSearch", uri = "http://a9.com/-/spec/opensearch/1.1/")})
		
public class PublicAPISearchResultSet extends ModelObject {
  private List<PublicAPIGlobalSearchEntry> entries;
  private int totalResults;
  @Override
  protected String getTag() {
    return "Feed";
  }
  public ModelObject createEntries() {
    return new PublicAPIGlobalSearchEntry();
  }
  public List<PublicAPIGlobalSearchEntry> getEntries() {
    return entries;
  }
  @XmlBind(paths = "entry")
  public void addEntries(PublicAPIGlobalSearchEntry entries) {
    // The list exists only once an entry has been bound, so getEntries returns null for a feed
    // with no entries.
    if(this.entries == null) {
      this.entries = new ArrayList<PublicAPIGlobalSearchEntry>();
    }
    this.entries.add(entries);
  }
  public void setEntries(List<PublicAPIGlobalSearchEntry> entries) {
    this.entries = entries;
  }
  public String getTotalResults() {
    // String view of the count for the XML side; an unset count reads as "0".
    return Integer.toString(totalResults);
  }
  @XmlBind(paths = "openSearch:totalResults")
  public void setTotalResults(String totalResults) {
    // Null or empty text counts as 0; anything else must be a decimal integer, so "25" gives 25
    // and non-numeric text makes Integer.parseInt throw NumberFormatException.
    this.totalResults = (totalResults == null || totalResults.length() == 0) ? 0 : Integer.parseInt(totalResults);
  }
  public int getTotalResultsAsInt() {
    return totalResults;
  }
  public void setTotalResults(int totalResults) {
    this.totalResults = totalResults;
  }
	

    // Parcelable creator
    public static final Parcelable.Creator<PublicAPISearchResultSet> CREATOR = new Parcelable.Creator<PublicAPISearchResultSet>() {
      public PublicAPISearchResultSet createFromParcel(Parcel in) {
        return parseFromParcel(in);
      }
  
      public PublicAPISearchResultSet[] newArray(int size) {
        return createResultSetArray(size);
      }
      
      public PublicAPISearchResultSet parseFromParcel(Parcel in) {
        PublicAPISearchResultSet result = new PublicAPISearchResultSet();
        // Expects the parcel to hold the whole feed as one string, entries included, which parse
        // turns back into objects.
        result.parse(in.readString());
        return result;
      }
      
      public PublicAPISearchResultSet[] createResultSetArray(int size) {
        return new PublicAPISearchResultSet[size];
      }
    };
}
