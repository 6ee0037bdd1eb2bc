package com.ibm.lotus.connections.mobile.contacts;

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
 * Storable element with the two columns TYPE and VALUE. Contact uses it for its photos list.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "")
})
public class Value extends StorableModelObject {

	/**
	 * Field names
	 */
	public static final String TYPE = "TYPE", VALUE = "VALUE";

	/**
	 * Field names and descriptors
	 */
	public static final Object[][] FIELDS = { { TYPE, null }, { VALUE, null } };

	/**
	 * Field names that must not be null
	 */
	public static String[] NOTNULL = {};

	/**
	 * @see StorableModelObject#getFields()
	 */
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	/**
	 * Creates a table named after the given entity, with this class's fields.
	 * 
	 * @param database
	 * @param entity
	 */
	public static void createTable(SQLiteDatabase database, String entity) {
		// NOTNULL is empty, so no column is named as required here.
		StorableModelObject.createTable(database, entity, FIELDS, NOTNULL);
	}

	/**
	 * Creates a table named after the given entity, with this class's fields.
	 * 
	 * @param database
	 * @param entity
	 * @param notnull
	 */
	public static void createTable(SQLiteDatabase database, String entity, String notnull) {
		StorableModelObject.createTable(database, entity, FIELDS, notnull, NOTNULL);
	}

	/**
	 * Field attributes
	 */

	// com.ibm.lotus.connections.mobile.contacts.Value.type
	private String type;
	// com.ibm.lotus.connections.mobile.contacts.Value.value
	private String value;

	/**
	 * @see StorableModelObject#read(Cursor, int[], int)
	 */
	@Override
	public int read(Cursor cursor, int[] cols, int startFrom) {
		// Parent columns come first, and TYPE and VALUE follow at the returned index. If startFrom
		// becomes 4, type is column 4, value is column 5, and 6 is returned.
		startFrom = super.read(cursor, cols, startFrom);

		int col = startFrom;
		type = readString(cursor, cols, col++);
		value = readString(cursor, cols, col++);

		return col;
	}

	/**
	 * @see StorableModelObject#write(String, ContentValues)
	 */
	@Override
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);

		// Both columns are always put, so a null field writes NULL over any stored value. prefix
		// is prepended to each name.
		values.put(prefix + TYPE, type == null ? null : type.toString());
		values.put(prefix + VALUE, value == null ? null : value.toString());
	}

	/**
	 * Setter for the type of the value
	 * 
	 * @param type
	 */
	@XmlBind(paths = { "type" })
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Getter for the type of the value
	 * 
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setter for the value
	 * 
	 * @param value
	 */
	@XmlBind(paths = { "value" })
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Getter for the value
	 * 
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Value creator
	 */
	public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {

		public Value createFromParcel(Parcel src) {
			return readValue(src);
		}

		public Value[] newArray(int size) {
			return newValueArray(size);
		}

		public Value readValue(Parcel src) {
			final Value c = new Value();
			// Restored from one string via parse. The writing side must put exactly one string, in
			// the form parse accepts.
			c.parse(src.readString());
			return c;
		}

		public Value[] newValueArray(int size) {
			return new Value[size];
		}
	};

}
