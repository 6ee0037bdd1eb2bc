/*
 * Models one phone number with a type and a value taken from XHTML markup: the type from an abbr
 * title and the value from a span. The value passes through the EncryptedStringConverter stored at
 * FIELDS row 1. setValue applies fromKey, getValue applies toKey, and the AsString variants skip
 * the converter. read and write use the same row 1 through readAdapter and writeAdapter, so that
 * row index links parsing, access and storage.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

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

@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.w3.org/1999/xhtml"))
public class PhoneNumber extends StorableModelObject {

    public static final String TYPE = "TYPE";
    public static final String VALUE = "VALUE";

    /**
     * Row 1 holds the converter. getFields()[1][1] and the adapter index 1 in read and write both
     * point at it, so reordering these rows breaks all of them.
     */
    public static final Object[][] FIELDS = new Object[][]{
            { TYPE, null },
            { VALUE, EncryptedStringConverter.INSTANCE } 
        };
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return PhoneNumber.FIELDS;
    }

    // Creates SQL database table
    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, PhoneNumber.FIELDS,
                PhoneNumber.NOTNULL);
    }

    // Create SQL database table with index
    public static void createTable(SQLiteDatabase db, String name, String index) {
        StorableModelObject.createTable(db, name, PhoneNumber.FIELDS, index,
                PhoneNumber.NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] cols, int idx) {
        // The type is read as a plain string at the index from super.read, then the value at the
        // next index through the row 1 adapter.
        idx = super.read(c, cols, idx);
        type = readString(c, cols, idx++);
        value = (String) readAdapter(c, cols, idx++, 1);
        return idx;
    }

    public void write(String prefix, ContentValues cv) {
        super.write(prefix, cv);
        cv.put(prefix + TYPE, type == null ? null : type.toString());
        // The value goes through the row 1 adapter rather than a direct put, unlike type.
        writeAdapter(value, prefix + VALUE, cv, 1);
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param type
     */
    @XmlBind(paths = "abbr[@class='type']/@title")
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return type of phone number
     */
    public String getType() {
        return this.type;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param text
     */
    @XmlBind(paths = "span[@class='value']")
    public void setValue(String text) {
        // fromKey turns the incoming XML text into the form kept in value, which getValueAsString
        // returns unchanged.
        this.value = (String) ((StorableColumn) getFields()[1][1])
                .fromKey(text);
    }

    /**
     * Sets the stored value directly, without conversion
     * 
     * @param str
     */
    public void setValueAsString(String str) {
        // This skips fromKey, so the argument must already be in the form fromKey would produce.
        this.value = str;
    }

    /**
     * @return value of phone number
     */
    public String getValue() {
        // toKey converts the held form back; it is the counterpart of the conversion in setValue.
        return ((StorableColumn) getFields()[1][1]).toKey(value);
    }

    /**
     * @return value of phone number as string
     */
    public String getValueAsString() {
        return this.value;
    }

    // Defines Creator
    public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel source) {
            // The whole phone number must arrive as one parcel string, which is passed to parse.
            final PhoneNumber phoneNumber = new PhoneNumber();
            phoneNumber.parse(source.readString());
            return phoneNumber;
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };

    private String type;
    private String value;
}
