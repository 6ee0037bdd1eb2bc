/*
 * Maps a comment entry between Atom XML, an SQLite table and an Android Parcel. FIELDS gives the
 * columns in order, and each row's position is the index that read, write and the sourceId
 * accessors use to find its converter. read and write let the superclass handle the columns before
 * SOURCEID, then handle sourceId. Parcel restore reads a single string and hands it to parse.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "td", uri = "urn:ibm.com/td")})
public class Comment extends Entry {
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	public static final String SOURCEID = "SOURCEID";
	// Row order matters: SOURCEID sits at index 9, the index used by readAdapter, writeAdapter and
	// getFields()[9][1], so inserting a row before it shifts those lookups. A null second element
	// means no converter.
	public static final Object[][] FIELDS = {
		{MARKED, null},
		{TRANSACTIONSTATE, null},
		{ID, BraceStrippingConverter.INSTANCE},
		{AUTHOR, Person.FIELDS},
		{ACCESSED, DateConverter.INSTANCE},
		{UPDATED, DateConverter.INSTANCE},
		{PUBLISHED, DateConverter.INSTANCE},
		{CONTENT, EncryptedText.FIELDS},
		{TITLE, Text.FIELDS},
		{SOURCEID, BraceStrippingConverter.INSTANCE},
		};

	public Object[][] getFields() {return FIELDS;}

	// Empty, so createTable marks no column NOT NULL for this table.
	public static String[] NOTNULL = new String[] {};

	public static void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String table, String constraint) {
		StorableModelObject.createTable(db, table, FIELDS, constraint, NOTNULL);
	}

	/** column for sourceId (a String) */
	private String sourceId;

	/** read the columns into the member variables */
	public int read(Cursor cursor, int[] icols, int i) {
		i = super.read(cursor, icols, i);
		// On entry, i is the cursor position after the superclass columns. The 9 selects the
		// SOURCEID converter, and i++ hands back the next position to the caller.
		sourceId = (String) readAdapter(cursor, icols, i++, 9);
		return i;
	}

	/** write the member variables into the columns */
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// The column name is prefixed, so with prefix "X_" the value goes to "X_SOURCEID".
		writeAdapter(sourceId, prefix + SOURCEID, values, 9);
	}

	// The override only attaches the td:uuid XML path to the inherited setter.
	@XmlBind(paths = {"td:uuid"})
	public void setId(String v) {
		super.setId(v);
	}
	/**
	 * set the sourceId from its XML value
	 * @param v the XML value
	 */
	@XmlBind(paths = {"@sourceId"})
	public void setSourceId(String v) {
		// XML input passes through the converter's fromKey, while setSourceIdAsString stores the
		// value unchanged.
		sourceId = (String) ((StorableColumn) getFields()[9][1]).fromKey(v);
	}
	public void setSourceIdAsString(String v) {
		sourceId = v;
	}
	public String getSourceId() {
		// Converts the stored value back with toKey; getSourceIdAsString returns it raw.
		return ((StorableColumn) getFields()[9][1]).toKey(sourceId);
	}
	public String getSourceIdAsString() {
		return sourceId;
	}

	public Comment() {
		super();
	}

	public static final Parcelable.Creator<Comment> CREATOR =
			new Parcelable.Creator<Comment>() {

		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	/**
	 * Constructor used by the CREATOR member.
	 * It reads the fields from the given parcel and
	 * initialize this object with them.
	 * @param in the parcel to read from.
	 */
	private Comment(Parcel in) {
		// The whole object arrives as one string, which parse turns back into fields.
		String s = in.readString();
		parse(s);
	}
}
