/*
 * Maps a single like between bound XML, a SQLite row and a Parcel, using the same FIELDS-ordered
 * scheme as the entry model. read and write handle OBJECTID, ID, NAME and PUBLISHED after the base
 * class's columns. NAME and PUBLISHED pass through the converters in FIELDS rows 4 and 5.
 */
package com.ibm.lotus.connections.mobile.activitystreams.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class ActivityStreamLike extends Base {
	// Columns for table ActivityStreamLike
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String OBJECTID = "OBJECTID";
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	public static final String PUBLISHED = "PUBLISHED";
	
	// Row order fixes the Cursor order and the converter indices 4 and 5 used by read, write and
	// the accessors.
	public static final Object[][] FIELDS = {
			{MARKED, null},
			{TRANSACTIONSTATE, null},
			{OBJECTID, null},
			{ID, null},
			{NAME, EncryptedStringConverter.INSTANCE},
			{PUBLISHED, DateConverter.INSTANCE},
	};
	public static String[] NOTNULL = {
	};	
	
	/** Parcelable Creator */
	public static final Parcelable.Creator<ActivityStreamLike> CREATOR = new Parcelable.Creator<ActivityStreamLike>() {
		@Override
		public ActivityStreamLike createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		@Override
		public ActivityStreamLike[] newArray(int size) {
			return newLikeArray(size);
		}
		
		// Consumes one string from the parcel and rebuilds the like with parse.
		public ActivityStreamLike readFromParcel(Parcel in) {
			ActivityStreamLike like = new ActivityStreamLike();
			String parcelData = in.readString();
			
			// parse/re-initialize data 
			like.parse(parcelData);			
			return like;
		}
		
		public ActivityStreamLike[] newLikeArray(int size) {
			return new ActivityStreamLike[size];
		}
	};
	
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String prefix) {
		StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String prefix, String suffix) {
		StorableModelObject.createTable(db, prefix, FIELDS, suffix, NOTNULL);
	}
	
	// Reads four columns after super.read and returns the next position. Example: if super.read
	// returns 2, PUBLISHED is read at 5 and 6 is returned.
	@Override
	public int read(Cursor cursor, int[] index, int pos) {
		pos = super.read(cursor, index, pos);
		objectId = readString(cursor, index, pos++);
		id = readString(cursor, index, pos++);
		name = (String)readAdapter(cursor, index, pos++, 4);
		published = (Date)readAdapter(cursor, index, pos++, 5);
		
		return pos;
	}
	
	@Override
	public void write(String path, ContentValues values) {
		super.write(path, values);
		// Null ids are put as null rather than as text.
		values.put(path + OBJECTID, objectId == null ? null : objectId.toString());
		values.put(path + ID, id == null ? null : id.toString());
		writeAdapter(name, path + NAME, values, 4);
		writeAdapter(published, path + PUBLISHED, values, 5);
	}
	
	// Field : objectId
	private String objectId;
	
	@XmlBind(paths = { "objectId" })
	public void setObjectId(String value) {
		this.objectId = value;
	}
	
	public String getObjectId() {
		return objectId;
	}
	
	// Field : id
	private String id;
	
	// The id bound here comes from author/id, so it identifies the author.
	@XmlBind(paths = { "author/id" })
	public void setId(String value) {
		this.id = value;
	}
	
	public String getId() {
		return id;
	}
	
	// Field : name
	private String name;
	
	// Bound text passes through the row 4 EncryptedStringConverter's fromKey, and getName returns
	// toKey of the stored value. setNameAsString and getNameAsString skip the converter, so mixing
	// the two pairs yields the other form.
	@XmlBind(paths = { "author/displayName" })
	public void setName(String value) {
		this.name = (String) ((StorableColumn) getFields()[4][1]).fromKey(value);
	}
	
	public void setNameAsString(String value) {
		this.name = value;
	}
	
	public String getName() {
		return ((StorableColumn) getFields()[4][1]).toKey(this.name);
	}
	
	public String getNameAsString() {
		return this.name;
	}
	
	// Field : published
	private Date published;
	
	// Parsed by row 5's DateConverter; setPublishedAsDate stores a Date without parsing.
	@XmlBind(paths = { "published" })
	public void setPublished(String value) {
		this.published = (Date) ((StorableColumn) getFields()[5][1]).fromKey(value);
	}
	
	public void setPublishedAsDate(Date value) {
		this.published = value;
	}
	
	public String getPublished() {
		return ((StorableColumn) getFields()[5][1]).toKey(this.published);
	}
	
	public Date getPublishedAsDate() {
		return this.published;
	}	
}
