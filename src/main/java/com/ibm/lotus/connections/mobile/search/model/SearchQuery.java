/*
 * Holds one search query string that is bound from the XML attribute query, stored in and loaded
 * from a database row under the QUERY column, and rebuilt from a Parcel by parsing a serialized
 * string. The static createTable helpers build the table from the same FIELDS and NOTNULL arrays
 * that read and write follow.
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

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "") })
public class SearchQuery extends StorableModelObject {

	public static final String QUERY = "QUERY";

	// Column layout after the base columns: a single QUERY column with no converter, and read and
	// write must handle columns in this order.
	public static final Object[][] FIELDS = { { QUERY, null } };

	public static String[] NOTNULL = {};

	private String query;

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	/**
	 * Creates this model database table.
	 *
	 * @param db
	 * @param name
	 *            the table name
	 */
	public static void createTable(SQLiteDatabase db, String name) {
		createTable(db, name, FIELDS, NOTNULL);
	}

	/**
	 * Creates this model database table.
	 *
	 * @param db
	 * @param name
	 *            the table name
	 * @param uniqueKey
	 *            the table unique key
	 */
	public static void createTable(SQLiteDatabase db, String name,
			String uniqueKey) {
		createTable(db, name, FIELDS, uniqueKey, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] order, int index) {
		// super.read consumes the inherited columns and returns the next position; the query is
		// read there, and the advanced index is returned so an enclosing reader can continue.
		index = super.read(cursor, order, index);
		query = readString(cursor, order, index++);
		return index;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// A null query is written as a null column rather than skipped, so the key is always
		// present in the values.
		values.put(prefix + QUERY, query == null ? null : query.toString());
	}

	@XmlBind(paths = "@query")
	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
	
	/**
	 * Implementation of Parcelable for the SearchQuery class
	 */
	public static final Parcelable.Creator<SearchQuery> CREATOR = new Parcelable.Creator<SearchQuery>() {
		@Override
		public SearchQuery createFromParcel(Parcel source) {
			return readQueryFromParcel(source);
		}

		@Override
		public SearchQuery[] newArray(int size) {
			return newQueryArray(size);
		}

		public SearchQuery readQueryFromParcel(Parcel in) {
			SearchQuery query = new SearchQuery();

			// The parcel is expected to hold a single string, which parse turns back into the
			// field values.
			String srcString = in.readString();
			query.parse(srcString);

			return query;
		}

		public SearchQuery[] newQueryArray(int size) {
			return new SearchQuery[size];
		}
	};	

}
