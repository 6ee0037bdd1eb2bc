/*
 * Models a category element from the Atom namespace with scheme, term and label attributes, stored
 * as three columns in the table layout declared by FIELDS. read and write walk the columns in
 * FIELDS order, so the index that read returns lands just past the label column. The term passes
 * through the StorableColumn in FIELDS row 1 whenever it crosses the XML, cursor or ContentValues
 * boundary, while the AsString accessors read and set the held value directly.
 */
package com.ibm.lotus.connections.mobile.model;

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

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom") })
public class Category extends StorableModelObject {

    public static final String SCHEME = "SCHEME";
    public static final String TERM = "TERM";
    public static final String LABEL = "LABEL";
    

    // Row order fixes column order: read, write and the literal index 1 used for the term
    // converter all depend on TERM being the second row, so inserting a row shifts every one of
    // them.
    public static final Object[][] FIELDS = {
        {SCHEME, null},
        {TERM, EncryptedStringConverter.INSTANCE},
        {LABEL, null}
    };

    static public String[] NOTNULL = { };

    @Override
    public Object[][] getFields() { return FIELDS; }

    public static void createTable(SQLiteDatabase db, String tableName) {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String constraint) {
        StorableModelObject.createTable(db, tableName, FIELDS, constraint, NOTNULL);
    }

    private String scheme;
    private String term;
    private String label;

    /**
     * Reads a model from a cursor.
     * @param cursor cursor to read from
     * @param keys column lookup passed on to the field readers
     * @param startIndex index of the first field to read
     * @return index after the last field read
     */
    @Override
    public int read(Cursor cursor, int[] keys, int startIndex) {
        // The parent's columns come first and this class continues from wherever super.read stops;
        // for example, if it returns 3, scheme is read at 3, term at 4, label at 5, and 6 is
        // returned.
        int i = super.read(cursor, keys, startIndex);
        
        scheme = readString(cursor, keys, i++);
        term = (String) readAdapter(cursor, keys, i++, 1);
        label = readString(cursor, keys, i++);

        return i;
    }

    /**
     * Writes the object's fields to a ContentValues.
     * @param aPrefix prefix to prepend to the field names
     * @param values map to write the field names and values to
     */
    @Override
    public void write(String aPrefix, ContentValues values) {
        super.write(aPrefix, values);
        
        values.put(aPrefix + SCHEME, scheme == null ? null : scheme.toString());
        // Index 1 selects the converter in FIELDS row 1, so the term is written in its column form
        // rather than as the raw held string.
        writeAdapter(term, aPrefix + TERM, values, 1);
        values.put(aPrefix + LABEL, label == null ? null : label.toString());
    }

    @XmlBind(paths="@scheme")
    public void setScheme(String arg) {
        scheme = arg;
    }

    public String getScheme() {
        return scheme;
    }

    @XmlBind(paths="@term")
    public void setTerm(String arg) {
        // Runs the XML attribute text through the row-1 converter's fromKey; setTermAsString
        // stores a value unchanged instead.
        term = (String) ((StorableColumn) getFields()[1][1]).fromKey(arg);
    }

    public void setTermAsString(String arg) {
        term = arg;
    }

    public String getTerm() {
        // Inverse of setTerm: converts the held term back with the same converter's toKey for
        // output.
        return ((StorableColumn) getFields()[1][1]).toKey(term);
    }

    public String getTermAsString() {
        return term;
    }

    @XmlBind(paths="@label")
    public void setLabel(String arg) {
        label = arg;
    }

    public String getLabel() {
        return label;
    }

    public static final Parcelable.Creator<Category> CREATOR =
            new Parcelable.Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            Category v = new Category();
            // The parcel carries a single string, which parse turns back into the new Category's
            // fields.
            v.parse(source.readString());
            return v;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }

    };

}
