/*
 * Holds one key and value pair stored as a database row with three columns. The VALUE column
 * passes through the adapter in its FIELDS row when it is read from a row, written to one, set
 * through setValue or returned by getValue. setValueAsString and getValueAsString reach the held
 * string directly without the adapter. The row index 2 ties read, write, setValue and getValue to
 * VALUE staying third in FIELDS.
 */
package com.ibm.lotus.connections.mobile.accounts.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * 
 * Represents one system value stored in the mobile database.
 *
 */
@XmlNamespaces (
    namespaces = {
        @XmlNamespace(uri="")
    }
)
public class SystemValue extends StorableModelObject {

    // Fields
    private long id;
    private String key;
    private String value;
  
    // Fields Metadata
    public static final String ID = "ID";
    public static final String KEY = "KEY";
    public static final String VALUE = "VALUE";


    @Override
    protected String getTag() {
        return "SystemValue";
    }
    
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
            
    // Only VALUE has an adapter; ID and KEY are stored as they are.
    public static final Object[][] FIELDS = {
        // FieldName,       Field Adaptor Class
        {ID, null},
        {KEY, null}, 
        {VALUE, EncryptedStringConverter.INSTANCE}
    };


    // Empty, so no column is declared not-null.
    public static String NOTNULL[] = new String[]{
    };
    
    public static void createTable(SQLiteDatabase db, String tablePrefix) {
        StorableModelObject.createTable(db, tablePrefix, SystemValue.FIELDS, SystemValue.NOTNULL);
    }
    
    public static void createTable(SQLiteDatabase db, String tablePrefix, String constraints) {
        StorableModelObject.createTable(db, tablePrefix, SystemValue.FIELDS, constraints, SystemValue.NOTNULL);
    }
    
    @Override
    public int read(Cursor cursor, int[] columns, int start) {
        int i = start;
        i = super.read(cursor, columns, i);

        // The 0 and 2 passed to the typed reads are the rows of ID and VALUE in FIELDS.
        id = readLong(cursor, columns, i++, 0);
        key = readString(cursor, columns, i++);
        // readAdapter returns an Object, which is cast to String because the VALUE adapter is
        // expected to yield one.
        value = (String) readAdapter(cursor, columns, i++, 2);
        
        return i;
    }
    
    @Override
    public void write(String tablePrefix, ContentValues values) {
        super.write(tablePrefix, values);
        
        values.put(tablePrefix + ID, id);
        values.put(tablePrefix + KEY, key == null ? null : key.toString());
        // Unlike KEY, VALUE is handed to writeAdapter with its FIELDS row, so it passes through
        // the adapter on the way into values.
        writeAdapter(value, tablePrefix + VALUE, values, 2);
    }

    @XmlBind(paths = { "id" })
    public void setId(String value) {
        // A null or empty id gives 0; non-numeric text throws NumberFormatException.
        this.id = value == null || value.length() == 0 ? 0 : Long.parseLong(value);
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getId() {
        return Long.toString(id);
    }

    public long getIdAsLong() {
        return id;
    }
    
    @XmlBind(paths = { "key" })
    public void setKey(String value) {
        key = value;
    }

    public String getKey() {
        return key;
    }

    @XmlBind(paths = { "value" })
    public void setValue(String value) {
        // The incoming string is passed through fromKey of the VALUE row's adapter before being
        // stored; use setValueAsString to store a string unchanged.
        this.value = (String) ((StorableColumn) getFields()[2][1]).fromKey(value);
    }

    public void setValueAsString(String value) {
        this.value = value;
    }

    public String getValue() {
        // Returns the held value passed through toKey of the same adapter, while getValueAsString
        // returns it unchanged.
        return ((StorableColumn) getFields()[2][1]).toKey(this.value);
    }

    public String getValueAsString() {
        return this.value;
    }

    public static final Parcelable.Creator<SystemValue> CREATOR = new Parcelable.Creator<SystemValue>() {

        @Override
        public SystemValue[] newArray(int size) {
            return new SystemValue[size];
        }

        @Override
        public SystemValue createFromParcel(Parcel in) {
            SystemValue object = new SystemValue();
            // The instance is rebuilt by parse from a single string read from the parcel.
            object.parse(in.readString());
            return object;
        }
    };

}
