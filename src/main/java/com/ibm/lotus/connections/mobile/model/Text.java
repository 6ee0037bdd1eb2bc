/*
 * Models an Atom text construct: the element's own text content is bound to text, and its type
 * attribute is bound to type. Both values are stored in database columns named TEXT and TYPE, each
 * prefixed by the caller, following the superclass's columns. A parcel holds one string that parse
 * turns back into an instance.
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

@XmlNamespaces(namespaces = {
		@XmlNamespace(uri="http://www.w3.org/2005/Atom")
		})
public class Text extends StorableModelObject {
	public static final String TEXT = "TEXT";
	public static final String TYPE = "TYPE";
	// Column order here has to match the order in which read and write handle the two values.
	public static final Object[][] FIELDS = {
			{ TEXT, null },
			{ TYPE, null },
	};
	// Passed to createTable alongside FIELDS; it is empty for this class.
	public static String[] NOTNULL = {};
	
	public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {
		public Text createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public Text[] newArray(int size) {
			return new Text[size];
		}

		public Text readFromParcel(Parcel parcel) {
			Text instance = new Text();
			// The whole object is restored from a single string through the inherited parse
			// method.
			instance.parse(parcel.readString());
			return instance;
		}
    };

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	public static void createTable(SQLiteDatabase database, String prefix) {
		createTable(database, prefix, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase database, String prefix, String postscript) {
		createTable(database, prefix, FIELDS, postscript, NOTNULL);
	}

	// Reads the superclass's columns first, then TEXT and TYPE in FIELDS order, and returns the
	// next unread index. For example, if super.read returns 3, text comes from position 3, type
	// from position 4, and the method returns 5.
	public int read(Cursor cursor, int[] columns, int index) {
		index = super.read(cursor, columns, index);
		text = readString(cursor, columns, index++);
		type = readString(cursor, columns, index++);
		return index;
	}

	// Both keys use the caller's prefix, so a Text can be stored inside another table's row. Null
	// values are written as null.
	public void write(String prefix, ContentValues out) {
		super.write(prefix, out);
		out.put(prefix + TEXT, text == null ? null : text.toString());
		out.put(prefix + TYPE, type == null ? null : type.toString());
	}
	
	
	private String text;

	@XmlBind(paths = "")
	public void setText(String value) {
		text = value;
	}
	
	public String getText() {
		return text;
	}
	
	private String type;

	@XmlBind(paths = "@type")
	public void setType(String value) {
		type = value;
	}
	
	public String getType() {
		return type;
	}

}
