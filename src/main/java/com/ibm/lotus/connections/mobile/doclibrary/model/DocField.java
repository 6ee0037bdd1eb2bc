/*
 * Holds one field entry as five string properties (name, fid, pstId, type, text) and moves them
 * between XML attributes, SQLite rows and Android Parcels. The setters carry XmlBind paths, so
 * parsing XML fills the object through them. FIELDS fixes the column names and their order.
 * createTable builds a table from FIELDS, write copies each property into ContentValues under a
 * prefixed column name, and read takes the values back from a Cursor in the same order, after the
 * superclass has read its own columns. CREATOR rebuilds an instance by parsing one string read
 * from a Parcel.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Declares the default namespace and the snx prefix that the setter bindings below depend on.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class DocField extends StorableModelObject {

	public static final String NAME = "NAME";
	public static final String FID = "FID";
	public static final String PSTID = "PSTID";
	public static final String TYPE = "TYPE";
	public static final String TEXT = "TEXT";

	// Each row pairs a column name with an optional converter, and null means the column holds a
	// plain string. Row order is the order read consumes columns, so adding or moving a row needs
	// the same change in read.
	public static final Object[][] FIELDS = {
	/** editable. */
	{ NAME, null },
	/** editable. */
	{ FID, null },
	/** editable. */
	{ PSTID, null },
	/** editable. */
	{ TYPE, null },
	/** editable. */
	{ TEXT, null } };

	public static final Parcelable.Creator<DocField> CREATOR = new Parcelable.Creator<DocField>() {
		@Override
		public DocField createFromParcel(Parcel parcel) {
			return readDocFieldFromParcel(parcel);
		}

		@Override
		public DocField[] newArray(int size) {
			return newDocFieldArray(size);
		}

		public DocField readDocFieldFromParcel(Parcel parcel) {
			// Starts empty and is filled only by parse, so the parcel has to carry the whole
			// object as one string.
			DocField s = new DocField();
			s.parse(parcel.readString());
			return s;
		}

		public DocField[] newDocFieldArray(int size) {
			return new DocField[size];
		}
	};

	/** NOT NULL columns. */
	public static String[] NOTNULL = new String[] {};

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	// NOTNULL is empty, so no column is declared NOT NULL, which fits write storing nulls.
	public static void createTable(SQLiteDatabase db, String tableName) {
		createTable(db, tableName, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String tableName,
			String suffix) {
		createTable(db, tableName, FIELDS, suffix, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] columnMap, int onColumn) {
		// Superclass columns come first. For example, if super.read returns 3, the five fields
		// come from positions 3 to 7 and 8 is returned, so a caller can keep reading the same row.
		onColumn = super.read(cursor, columnMap, onColumn);
		name = readString(cursor, columnMap, onColumn++);
		fid = readString(cursor, columnMap, onColumn++);
		pstId = readString(cursor, columnMap, onColumn++);
		type = readString(cursor, columnMap, onColumn++);
		text = readString(cursor, columnMap, onColumn++);
		return onColumn;
	}

	@Override
	public void write(String tablePrefix, ContentValues values) {
		super.write(tablePrefix, values);
		// A null property is put as a null value rather than skipped, so an update through these
		// values clears the column.
		values.put(tablePrefix + NAME, name == null ? null : name.toString());
		values.put(tablePrefix + FID, fid == null ? null : fid.toString());
		values.put(tablePrefix + PSTID, pstId == null ? null : pstId.toString());
		values.put(tablePrefix + TYPE, type == null ? null : type.toString());
		values.put(tablePrefix + TEXT, text == null ? null : text.toString());
	}

	/** editable. */
	@XmlBind(paths = "@snx:name")
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** editable. */
	private String name;

	/** editable. */
	@XmlBind(paths = "@snx:fid")
	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}

	/** editable. */
	private String fid;

	/** editable. */
	@XmlBind(paths = "@snx:pstId")
	public void setPstId(String pstId) {
		this.pstId = pstId;
	}

	public String getPstId() {
		return pstId;
	}

	/** editable. */
	private String pstId;

	/** editable. */
	@XmlBind(paths = "@snx:type")
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** editable. */
	private String type;

	/** editable. */
	@XmlBind(paths = "@")
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** editable. */
	private String text;

}
