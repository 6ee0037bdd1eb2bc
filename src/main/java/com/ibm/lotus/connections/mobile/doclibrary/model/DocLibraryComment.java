/*
 * Adapts the Comment model it extends to document-library comments, giving it its own column
 * table, Parcel creator and one changed XML binding. FIELDS lists ten columns. The three whose
 * names end in an underscore are paired with another class's FIELDS table (Person, EncryptedText,
 * Text) instead of a converter. read and write add nothing to the superclass, while createTable
 * builds tables from this class's FIELDS. setSourceId is overridden only so that the source id
 * binds from td:documentUuid.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "td", uri = "urn:ibm.com/td") })
public class DocLibraryComment extends Comment {

	public static final String ACCESSED = "ACCESSED";
	public static final String AUTHOR = "AUTHOR_";
	public static final String CONTENT = "CONTENT_";
	public static final String ID = "ID";
	public static final String MARKED = "MARKED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String SOURCEID = "SOURCEID";
	public static final String TITLE = "TITLE_";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String UPDATED = "UPDATED";

	// The second slot holds null, a converter instance, or a nested FIELDS array. The nested
	// arrays describe the author, content and title column groups.
	public static final Object[][] FIELDS = {
	/** editable. */
	{ MARKED, null },
	/** Editable editable. */
	{ TRANSACTIONSTATE, null },
	/** editable. */
	{ ID, BraceStrippingConverter.INSTANCE },
	/** editable. */
	{ AUTHOR, Person.FIELDS },
	/** editable. */
	{ ACCESSED, DateConverter.INSTANCE },
	/** editable. */
	{ UPDATED, DateConverter.INSTANCE },
	/** editable. */
	{ PUBLISHED, DateConverter.INSTANCE },
	/** editable. */
	{ CONTENT, EncryptedText.FIELDS },
	/** editable. */
	{ TITLE, Text.FIELDS },
	/** Editable editable. */
	{ SOURCEID, BraceStrippingConverter.INSTANCE } };

	public static final Parcelable.Creator<DocLibraryComment> CREATOR = new Parcelable.Creator<DocLibraryComment>() {
		@Override
		public DocLibraryComment createFromParcel(Parcel parcel) {
			return readDocLibraryCommentFromParcel(parcel);
		}

		@Override
		public DocLibraryComment[] newArray(int size) {
			return newDocLibraryCommentArray(size);
		}

		public DocLibraryComment readDocLibraryCommentFromParcel(Parcel parcel) {
			// Filled only by parse from the single string in the parcel.
			DocLibraryComment s = new DocLibraryComment();
			s.parse(parcel.readString());
			return s;
		}

		public DocLibraryComment[] newDocLibraryCommentArray(int size) {
			return new DocLibraryComment[size];
		}
	};

	/** NOT NULL columns. */
	public static String[] NOTNULL = new String[] {};

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	public static void createTable(SQLiteDatabase db, String tableName) {
		// Calls StorableModelObject explicitly so the base helper receives this class's FIELDS and
		// the empty NOTNULL list.
		StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String tableName,
			String suffix) {
		StorableModelObject.createTable(db, tableName, FIELDS, suffix, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] columnMap, int onColumn) {
		// Returns the position where super.read stops, so no further column is consumed here.
		onColumn = super.read(cursor, columnMap, onColumn);
		return onColumn;
	}

	@Override
	public void write(String tablePrefix, ContentValues values) {
		super.write(tablePrefix, values);
	}

	/** Editable. */
	@Override
	@XmlBind(paths = { "td:documentUuid" })
	public void setSourceId(String sourceId) {
		// Stores through the superclass setter unchanged. Only the annotation, which maps
		// td:documentUuid to the source id, differs.
		super.setSourceId(sourceId);
	}
}
