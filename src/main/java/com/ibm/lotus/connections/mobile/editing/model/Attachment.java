/*
 * Model of one attachment with five stored columns: URI, title, delete flag, complete flag and
 * server URI. The FIELDS table drives table creation, and its order is the column order that read
 * walks and write fills. Setters tagged with XmlBind take string attributes, and the boolean flags
 * are parsed from text. Parcels carry the object as one string that is fed to parse.
 */
package com.ibm.lotus.connections.mobile.editing.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class Attachment extends StorableModelObject {
	
	public static final String URI = "URI";
	public static final String TITLE = "TITLE";
	public static final String DELETE = "DELETE";
	public static final String COMPLETE = "COMPLETE";
	public static final String SERVERURI = "SERVERURI";
	
	// Order is significant: read consumes columns in this order, and readBoolean gets each flag's
	// position here (DELETE 2, COMPLETE 3). The second slot gives no converter.
	public static final Object[][] FIELDS = new Object[][] {
		{ URI, null },
		{ TITLE, null },
		{ DELETE, null },
		{ COMPLETE, null },
		{ SERVERURI, null },
	};
	
	// Empty, so no column is declared NOT NULL.
	public static String[] NOTNULL = new String[] {
	};

	@Override public Object[][] getFields() {
		return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String prefix) {
		StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	}

	
	public static void createTable(SQLiteDatabase db, String prefix, String indexName) {
		StorableModelObject.createTable(db, prefix, FIELDS, indexName, NOTNULL);
	}
	
	private String uri;
	private String title;
	private boolean delete;
	private boolean complete;
	private String serverUri;
	
	// Starts at the index the superclass returns, reads five columns, and returns the index just
	// past them; for example, 4 in gives 9 out.
	@Override public int read(Cursor cursor, int[] columns, int index) {
		index = super.read(cursor, columns, index);
		uri = readString(cursor, columns, index++);
		title = readString(cursor, columns, index++);
		delete = readBoolean(cursor, columns, index++, 2);
		complete = readBoolean(cursor, columns, index++, 3);
		serverUri = readString(cursor, columns, index++);

		return index;
	}
	
	@Override public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// toString on a String gives the same value; null stays null.
		values.put(prefix + URI, uri == null ? null : uri.toString());
		values.put(prefix + TITLE, title == null ? null : title.toString());
		// Flags are written as Booleans, unlike the string form the getters return.
		values.put(prefix + DELETE, delete);
		values.put(prefix + COMPLETE, complete);
		values.put(prefix + SERVERURI, serverUri == null ? null : serverUri.toString());
	}
	

	@XmlBind(paths = "@uri")
	public void setUri(String value) {
		uri = value;
	}		
	public String getUri() {
		return uri;
	}

	@XmlBind(paths = "@title")
	public void setTitle(String value) {
		title = value;
	}		
	public String getTitle() {
		return title;
	}

	
	@XmlBind(paths = "@delete")
	public void setDelete(String value) {
		// parseBoolean gives true only for "true" in any letter case; null or any other text gives
		// false.
		delete = Boolean.parseBoolean(value);
	}

	public void setDelete(boolean value) {
		delete = value;
	}
	
	public String getDelete() {
		return Boolean.toString(delete);
	}
	
	public boolean getDeleteAsBoolean() {
		return delete;
	}
	
	
	@XmlBind(paths = "@complete")
	public void setComplete(String value) {
		complete = Boolean.parseBoolean(value);
	}	
	
	public void setComplete(boolean value) {
		complete = value;
	}
	
	public String getComplete() {
		return Boolean.toString(complete);
	}
	
	public boolean getCompleteAsBoolean() {
		return complete;
	}
	
	
	@XmlBind(paths = "@serverUri")
	public void setServerUri(String value) {
		serverUri = value;
	}		
	public String getServerUri() {
		return serverUri;
	}
	
	
	// Rebuilds the object from the parcel's next string via parse; nothing else is read from the
	// parcel.
	public static final Parcelable.Creator<Attachment> CREATOR =  new Parcelable.Creator<Attachment>() {			
			public Attachment readFromParcel(Parcel parcel) {
				Attachment persistedData = new Attachment();
				persistedData.parse(parcel.readString());
	
				return persistedData;
			}
	
			public Attachment[] newArrayOf(int size) {
				return new Attachment[size];
			}
	
			@Override
			public Attachment createFromParcel(Parcel source) {
				return readFromParcel(source);
			}
	
			@Override
			public Attachment[] newArray(int size) {
				return newArrayOf(size);
			}
	
	};
}
