/*
 * Models a followed resource read from an Atom entry and stored in a SQLite table whose columns
 * come from FIELDS. XML parsing fills the record through the XmlBind setters: the id comes from a
 * category term and the edit link from a link element. read and write let the superclass handle
 * the inherited columns, then add one trailing EDITLINK column. createFromParcel rebuilds a record
 * by passing a single string read from the parcel to parse.
 */
package com.ibm.lotus.connections.mobile.following.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces( namespaces={
		@XmlNamespace(uri="http://www.w3.org/2005/Atom") } )
public class FollowingRecord extends Entry {

	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

	public static final String ID = "ID";

	public static final String AUTHOR = "AUTHOR_";

	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	public static final String EDITLINK = "EDITLINK";
	
	// Each row pairs a column name with a converter, a nested field table, or null. Row order sets
	// the column order used by createTable and walked by read and write, so EDITLINK, which read
	// takes after the superclass columns, must stay the last row.
	public static final Object[][] FIELDS = new Object[][]{
		new Object[]{ MARKED, null },
		new Object[]{ TRANSACTIONSTATE, null },
		new Object[]{ ID, OaUrnConverter.INSTANCE },
		new Object[]{ AUTHOR, Person.FIELDS },
		new Object[]{ ACCESSED, DateConverter.INSTANCE },
		new Object[]{ UPDATED, DateConverter.INSTANCE },
		new Object[]{ PUBLISHED, DateConverter.INSTANCE },
		new Object[]{ CONTENT, EncryptedText.FIELDS },
		new Object[]{ TITLE, Text.FIELDS },
		new Object[]{ EDITLINK, null}
	};

	// Empty, so createTable declares no column as required.
	public static String[] NOTNULL = new String[]{
	};
	
	public static final Parcelable.Creator<FollowingRecord> CREATOR
    	= new Parcelable.Creator<FollowingRecord>() {
		public FollowingRecord createFromParcel(Parcel in) {
			FollowingRecord record = new FollowingRecord();
			record.parse(in.readString());
			return record;
		}

		public FollowingRecord[] newArray(int size) {
			return new FollowingRecord[size];
		}
	};
	
	public FollowingRecord() {
		super();
	}


	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	/**
	 * Creates a table for {@link FollowingRecord} objects.
	 * @param db
	 * @param tableName
	 */
	public static void createTable(SQLiteDatabase db, String tableName) {
		StorableModelObject.createTable(db, tableName, FollowingRecord.FIELDS, NOTNULL);
	}
	
	// columnPrefix is the same prefix that write prepends to each column name, so a table created
	// this way matches the ContentValues keys write produces.
	public static void createTable(SQLiteDatabase db, String tableName, String columnPrefix) {
		StorableModelObject.createTable(db, tableName, FollowingRecord.FIELDS, columnPrefix, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] columns, int columnIndex) {
		// super.read consumes the inherited columns and returns the next index. EDITLINK sits at
		// that index and is skipped past, so the returned index points just after this record's
		// columns.
		columnIndex = super.read(cursor, columns, columnIndex);
		editLink = readString(cursor, columns, columnIndex);
		columnIndex++;
		return columnIndex;
	}

	@Override
	public void write(String columnPrefix, ContentValues values) {
		super.write(columnPrefix, values);
		// A null edit link is stored as SQL null rather than as text.
		values.put(columnPrefix + EDITLINK, (editLink == null) ? null : editLink.toString());
	}
	
	@Override
	@XmlBind(paths={ "category[@scheme='http://www.ibm.com/xmlns/prod/sn/resource-id']/@term" })
	public void setId(String id) {
		super.setId(id);
	}
	 
	private String editLink;
	
	/**
	 * Parses link[@rel='edit']@href
	 * @param editLink
	 */
	@XmlBind(paths="link[@rel='edit']/@href")
	public void setEditLink(String editLink) {
		this.editLink = editLink;
	}

	/**
	 * Get editLink
	 * @return editLink
	 */
	public String getEditLink() {
		return editLink;
	}
}
