/*
 * Holds one search facet read from attributes of a facet element (query id, id, type, label,
 * weight) and stores it as a row in FIELDS order. Numeric values are kept as a long and a double,
 * with String setters and getters for XML binding and typed ones for code. read and write move the
 * five fields between a Cursor and ContentValues at matching positions.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={
                          @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
                          @XmlNamespace(prefix = "ibmsc", uri = "http://www.ibm.com/search/content/2010")
    })

public class SearchFacet extends StorableModelObject {
  public static final String QUERYID = "QUERYID";

  public static final String ID = "ID";

  public static final String TYPE = "TYPE";

  public static final String LABEL = "LABEL";

  public static final String WEIGHT = "WEIGHT";

  // read and write follow this row order; the trailing numbers passed to readLong and readDouble
  // are the rows of QUERYID (0) and WEIGHT (4).
  public static final Object[][] FIELDS = new Object[][] {
    { QUERYID, null },
    { ID, null },
    { TYPE, null },
    { LABEL, null },
    { WEIGHT, null }
  };
  public static String[] NOTNULL = new String[] {};

  public static void createTable(SQLiteDatabase db, String prefix) {
    createTable(db, prefix, FIELDS, NOTNULL);
  }

  public static void createTable(SQLiteDatabase db, String prefix, String additionalFieldsFragment) {
    createTable(db, prefix, FIELDS, additionalFieldsFragment, NOTNULL);
  }

  @Override
  public Object[][] getFields() {
    return FIELDS;
  }

  private long queryId;
  private String id;
  private String type;
  private String label;
  private double weight;

  @Override
  public int read(Cursor c, int[] columns, int start) {
    int columnIndex = super.read(c, columns, start);
    queryId = readLong(c, columns, columnIndex++, 0);
    id = readString(c, columns, columnIndex++);
    type = readString(c, columns, columnIndex++);
    label = readString(c, columns, columnIndex++);
    weight = readDouble(c, columns, columnIndex++, 4);
    return columnIndex;
  }
  @Override
  public void write(String prefix, ContentValues out) {
    super.write(prefix, out);
    // Primitive fields are always put as values, so a facet whose query id or weight was never set
    // is stored as 0 rather than null.
    out.put(prefix + QUERYID, Long.valueOf(queryId));
    out.put(prefix + ID, id == null ? null : id.toString());
    out.put(prefix + TYPE, type == null ? null : type.toString());
    out.put(prefix + LABEL, label == null ? null : label.toString());
    out.put(prefix + WEIGHT, Double.valueOf(weight));
  }

  public String getQueryId() {
    return Long.toString(queryId);
  }
  @XmlBind(paths = "@queryId")
  public void setQueryId(String queryId) {
    // Null or empty text yields 0, "42" gives 42, and non-numeric text throws
    // NumberFormatException from Long.parseLong.
    this.queryId = (queryId == null || queryId.length() == 0) ? 0 : Long.parseLong(queryId);
  }
  public long getQueryIdAsLong() {
    return queryId;
  }
  public void setQueryId(long queryId) {
    this.queryId = queryId;
  }
  public String getId() {
    return id;
  }
  @XmlBind(paths = "@ibmsc:id")
  public void setId(String id) {
    this.id = id;
  }
  public String getType() {
    return type;
  }
  @XmlBind(paths = "@ibmsc:type")
  public void setType(String type) {
    this.type = type;
  }
  public String getLabel() {
    return label;
  }
  @XmlBind(paths = "@ibmsc:label")
  public void setLabel(String label) {
    this.label = label;
  }
  public String getWeight() {
    // Double.toString renders an unset weight as "0.0" and 0.75 as "0.75".
    return Double.toString(weight);
  }
  @XmlBind(paths = "@ibmsc:weight")
  public void setWeight(String weight) {
    // Same rule as the query id: null or empty means 0, "0.75" becomes 0.75, and malformed text
    // throws NumberFormatException.
    this.weight = (weight == null || weight.length() == 0) ? 0 : Double.parseDouble(weight);
  }
  public double getWeightAsDouble() {
    return weight;
  }
  public void setWeight(double weight) {
    this.weight = weight;
  }
    // Parcelable creator
    public static final Parcelable.Creator<SearchFacet> CREATOR = new Parcelable.Creator<SearchFacet>() {
      public SearchFacet createFromParcel(Parcel in) {
        return parseFromParcel(in);
      }
      public SearchFacet[] newArray(int size) {
        return createFacetArray(size);
      }
      public SearchFacet parseFromParcel(Parcel in) {
        SearchFacet result = new SearchFacet();
        // Rebuilds the facet from a single string read from the parcel by handing it to parse.
        result.parse(in.readString());
        return result;
      }
      public SearchFacet[] createFacetArray(int size) {
        return new SearchFacet[size];
      }
    };
}
