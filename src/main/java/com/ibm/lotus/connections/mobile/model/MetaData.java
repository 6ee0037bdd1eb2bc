/*
 * Stores paging and freshness data for a fetched resource: its uri, update and access times, sort
 * order, five opaque paging strings and more or error flags. Values come in through bound
 * attribute setters, which parse the strings, or typed setters, and move to and from a database
 * row through read and write in the column order of FIELDS. createTable builds the table from the
 * same FIELDS list, and the parcel creator restores an object by parsing one string.
 */
package com.ibm.lotus.connections.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={@XmlNamespace(uri="")})
public class MetaData extends StorableModelObject
{

	    // column names
	    public static final String URI = "URI";
	    public static final String UPDATED = "UPDATED";
	    public static final String ACCESSED = "ACCESSED";
	    public static final String SORTORDER = "SORTORDER";
	    public static final String PAGINGDATA1 = "PAGINGDATA1";
	    public static final String PAGINGDATA2 = "PAGINGDATA2";
	    public static final String PAGINGDATA3 = "PAGINGDATA3";
	    public static final String PAGINGDATA4 = "PAGINGDATA4";
	    public static final String PAGINGDATA5 = "PAGINGDATA5";
	    public static final String HASMORE = "HASMORE";
	    public static final String HASERROR = "HASERROR";

	    // The order here is the column order read and write rely on; the numbers passed to
	    // readLong, readInt and readBoolean are row positions in this array, e.g. UPDATED is 1 and
	    // HASERROR is 10.
	    public static final Object[][] FIELDS = {{URI, null}
			,{UPDATED, null}
			,{ACCESSED, null}
			,{SORTORDER, null}
			,{PAGINGDATA1, null}
			,{PAGINGDATA2, null}
			,{PAGINGDATA3, null}
			,{PAGINGDATA4, null}
			,{PAGINGDATA5, null}
			,{HASMORE, null}
			,{HASERROR, null}
			};

	    // Handed to createTable as the not-null column list; empty here.
	    public static String[] NOTNULL = {};
	
	    @Override
	    public Object[][] getFields()
	    {
	        return FIELDS;
	    }

	    public static void createTable (SQLiteDatabase db, String prefix)
	    {
		StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	    }
    
	    // Same as above but also passes an index argument to the shared createTable.
	    public static void createTable (SQLiteDatabase db, String prefix, String index)
	    {
		StorableModelObject.createTable(db, prefix, FIELDS, index, NOTNULL);
	    }

	    @Override
	    public int read(Cursor c, int[] columns, int index)
	    {
	        // super.read returns where this class's columns begin; each read moves the position
	        // forward by one.
	        int loc = super.read(c, columns, index);
	        uri = readString(c, columns, loc++);
	        updated = readLong(c, columns, loc++, 1);
	        accessed = readLong(c, columns, loc++, 2);
	        sortOrder = readInt(c, columns, loc++, 3);
	        pagingData1 = readString(c, columns, loc++);
	        pagingData2 = readString(c, columns, loc++);
	        pagingData3 = readString(c, columns, loc++);
	        pagingData4 = readString(c, columns, loc++);
	        pagingData5 = readString(c, columns, loc++);
	        hasMore = readBoolean(c, columns, loc++, 9);
	        hasError = readBoolean(c, columns, loc++, 10);
	        return loc;
	    }

	    @Override
	    public void write(String prefix, ContentValues cv)
	    {
	        super.write(prefix, cv);
	        cv.put(prefix + URI, uri == null ? null : uri.toString());
	        // Numbers and flags are boxed and always written; primitive fields cannot be null.
	        cv.put(prefix + UPDATED, Long.valueOf(updated));
	        cv.put(prefix + ACCESSED, Long.valueOf(accessed));
	        cv.put(prefix + SORTORDER, Integer.valueOf(sortOrder));
	        cv.put(prefix + PAGINGDATA1, pagingData1 == null ? null : pagingData1.toString());
	        cv.put(prefix + PAGINGDATA2, pagingData2 == null ? null : pagingData2.toString());
	        cv.put(prefix + PAGINGDATA3, pagingData3 == null ? null : pagingData3.toString());
	        cv.put(prefix + PAGINGDATA4, pagingData4 == null ? null : pagingData4.toString());
	        cv.put(prefix + PAGINGDATA5, pagingData5 == null ? null : pagingData5.toString());
	        cv.put(prefix + HASMORE, Boolean.valueOf(hasMore));
	        cv.put(prefix + HASERROR, Boolean.valueOf(hasError));
	    }
	    
	
	private String uri;
	private long updated;
	private long accessed;
	private int sortOrder;
	private String pagingData1;
	private String pagingData2;
	private String pagingData3;
	private String pagingData4;
	private String pagingData5;
	private boolean hasMore;
	private boolean hasError;
	
	@XmlBind(paths={"@uri"})
	public void setUri(String s) { uri = s; }
	public String getUri() {return uri; }

	@XmlBind(paths={"@updated"})
	public void setUpdated(String s) { updated = (s == null || s.length() == 0) ? 0 : Long.parseLong(s); }
	public void setUpdated(long l) { updated = l; }
	// Returns the value as text for the bound string form; use getUpdatedAsLong for arithmetic.
	public String getUpdated() { return Long.toString(updated); }
	public long getUpdatedAsLong() { return updated; }
	
	@XmlBind(paths={"@accessed"})
	public void setAccessed(String s) { accessed = (s == null || s.length() == 0) ? 0 : Long.parseLong(s); }
	public void setAccessed(long l) { accessed = l; }
	public String getAccessed() { return Long.toString(accessed); }
	public long getAccessedAsLong() { return accessed; }
	
	@XmlBind(paths={"@sortOrder"})
	public void setSortOrder(String s) { sortOrder = (s == null || s.length() == 0) ? 0 : Integer.parseInt(s); }
	public void setSortOrder(int i) { sortOrder = i; }
	public String getSortOrder() { return Integer.toString(sortOrder); }
	public int getSortOrderAsInt() { return sortOrder; }

	@XmlBind(paths={"@pagingData1"})
	public void setPagingData1(String s) { pagingData1 = s; }
	public String getPagingData1() { return pagingData1; }

	@XmlBind(paths={"@pagingData2"})
	public void setPagingData2(String s) { pagingData2 = s; }
	public String getPagingData2() { return pagingData2; }

	@XmlBind(paths={"@pagingData3"})
	public void setPagingData3(String s) { pagingData3 = s; }
	public String getPagingData3() { return pagingData3; }

	@XmlBind(paths={"@pagingData4"})
	public void setPagingData4(String s) { pagingData4 = s; }
	public String getPagingData4() { return pagingData4; }

	@XmlBind(paths={"@pagingData5"})
	public void setPagingData5(String s) { pagingData5 = s; }
	public String getPagingData5() { return pagingData5; }

	@XmlBind(paths={"@hasMore"})
	public void setHasMore(String s) { hasMore = Boolean.parseBoolean(s); }
	public void setHasMore(boolean b) { hasMore = b; }
	public String getHasMore() { return Boolean.toString(hasMore); }
	public boolean getHasMoreAsBoolean() { return hasMore; }

	@XmlBind(paths={"@hasError"})
	public void setHasError(String s) { hasError = Boolean.parseBoolean(s); }
	public void setHasError(boolean b) { hasError = b; }
	public String getHasError() { return Boolean.toString(hasError); }
	public boolean getHasErrorAsBoolean() { return hasError; }

    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>()
    {
        @Override
        public MetaData createFromParcel(Parcel in)
        {
            return readMetaData(in);
        }

        @Override
        public MetaData[] newArray(int size)
        {
            return newMetaDataArray(size);
        }

        public MetaData readMetaData(Parcel in)
        {
        	MetaData mt = new MetaData();
            // The whole object travels as one string; parse is left to fill the fields.
            mt.parse(in.readString());
            return mt;
        }

        public MetaData[] newMetaDataArray(int size)
        {
            return new MetaData[size];
        }
    };
}
