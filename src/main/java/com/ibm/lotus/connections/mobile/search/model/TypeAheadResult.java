/*
 * Holds one type-ahead suggestion as flat strings plus a date. Each setter accepts several XML
 * element names, so the same model fits differently shaped suggestion payloads (for example
 * contentId or id, title or name, source or userType). read and write map the fields to database
 * columns in FIELDS order, with the date passing through the DateConverter at FIELDS position 8. A
 * Parcel is turned back into an instance by parsing one string.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "") })
public class TypeAheadResult extends Base {

	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String TITLE = "TITLE";
	public static final String URL = "URL";
	public static final String TYPE = "TYPE";
	public static final String ITEMTYPE = "ITEMTYPE";
	public static final String SOURCE = "SOURCE";
	public static final String DATE = "DATE";

	// Positions matter: DATE sits at index 8, and that number is hard-coded in read, write,
	// setDate and getDate, so reordering entries or inserting one before it breaks the date
	// conversion.
	public static final Object[][] FIELDS = { { MARKED, null },
			{ TRANSACTIONSTATE, null }, { ID, null }, { TITLE, null },
			{ URL, null }, { TYPE, null }, { ITEMTYPE, null },
			{ SOURCE, null }, { DATE, DateConverter.INSTANCE } };

	public static String[] NOTNULL = {};

	// Raw data
	private String id;
	private String title;
	private String url;
	private String type;
	private String itemType;
	private String source;
	private Date date;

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
		StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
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
		StorableModelObject.createTable(db, name, FIELDS, uniqueKey, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] order, int index) {
		// Base.read consumes the inherited columns and returns the next position; the six string
		// columns then follow in FIELDS order from ID to SOURCE, and the advanced index is
		// returned.
		index = super.read(cursor, order, index);
		id = readString(cursor, order, index++);
		title = readString(cursor, order, index++);
		url = readString(cursor, order, index++);
		type = readString(cursor, order, index++);
		itemType = readString(cursor, order, index++);
		source = readString(cursor, order, index++);
		// Position 8 makes readAdapter use DateConverter to produce the Date.
		date = (Date) readAdapter(cursor, order, index++, 8);
		return index;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// Null fields are written as null columns; toString on a String returns the same text.
		values.put(prefix + ID, id == null ? null : id.toString());
		values.put(prefix + TITLE, title == null ? null : title.toString());
		values.put(prefix + URL, url == null ? null : url.toString());
		values.put(prefix + TYPE, type == null ? null : type.toString());
		values.put(prefix + ITEMTYPE, itemType == null ? null : itemType.toString());
		values.put(prefix + SOURCE, source == null ? null : source.toString());
		// Uses the same position-8 converter as read.
		writeAdapter(date, prefix + DATE, values, 8);
	}

	// Whichever of contentId or id appears supplies the id.
	@XmlBind(paths = { "contentId", "id" })
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	// Either a title or a name element fills the title.
	@XmlBind(paths = { "title", "name" })
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@XmlBind(paths = { "url" })
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	// The type slot also accepts jobResponsibility.
	@XmlBind(paths = { "type", "jobResponsibility" })
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@XmlBind(paths = "itemType")
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemType() {
		return itemType;
	}

	// userType is accepted as an alternative source.
	@XmlBind(paths = { "source", "userType" })
	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	@XmlBind(paths = "date")
	public void setDate(String date) {
		// The text is converted by fromKey of DateConverter at FIELDS[8], while setDateAsDate
		// skips conversion. getDate formats the value back with toKey, whereas getDateAsDate
		// returns the stored Date.
		this.date = (Date) ((StorableColumn) getFields()[8][1]).fromKey(date);
	}

	public void setDateAsDate(Date date) {
		this.date = date;
	}

	public String getDate() {
		return ((StorableColumn) getFields()[8][1]).toKey(date);
	}

	public Date getDateAsDate() {
		return date;
	}

	/**
	 * Implementation of Parcelable for the TypeAheadResult class
	 */

	public static final Parcelable.Creator<TypeAheadResult> CREATOR = new Parcelable.Creator<TypeAheadResult>() {
		@Override
		public TypeAheadResult createFromParcel(Parcel source) {
			return readTypeAheadResultFromParcel(source);
		}

		@Override
		public TypeAheadResult[] newArray(int size) {
			return newTypeAheadResultArray(size);
		}

		// Reads one string and hands it to parse on a fresh instance.
		public TypeAheadResult readTypeAheadResultFromParcel(Parcel in) {
			TypeAheadResult result = new TypeAheadResult();

			String srcString = in.readString();
			result.parse(srcString);

			return result;
		}

		public TypeAheadResult[] newTypeAheadResultArray(int size) {
			return new TypeAheadResult[size];
		}
	};

}
