/*
 * Stores a single id string both as a database column and as an XML-bound value. read takes one
 * column after the ones super.read consumes, and write puts the value under prefix plus ID.
 * FIELDS, NOTNULL and createTable describe the same three columns for table creation.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class FileId extends Base {

    // Recreated from a parcel by parsing one string read from it.
    public static final Parcelable.Creator<FileId> CREATOR = new Parcelable.Creator<FileId>() {

        @Override
        public FileId[] newArray(int size) {
            return new FileId[size];
        }

        @Override
        public FileId createFromParcel(Parcel in) {
            FileId item = new FileId();
            item.parse(in.readString());
            return item;
        }

    };

    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";

    public static final Object[][] FIELDS = new Object[][] {{
            MARKED, null}, {
            TRANSACTIONSTATE, null}, {
            ID, null}};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    public static String[] NOTNULL = new String[] {};

    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table,
            String postfix) {
        StorableModelObject.createTable(db, table, FIELDS, postfix, NOTNULL);
    }

    private String id;

    // Returns the index after the ID column so a caller reading a joined row can keep going. If
    // super.read returns 2, id is read at position 2 and 3 is returned.
    @Override
    public int read(Cursor c, int[] ci, int i) {
        i = super.read(c, ci, i);
        id = readString(c, ci, i++);
        return i;
    }

    // A null id is written as a null value rather than left out.
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + ID, id == null ? null : id.toString());
    }

    @XmlBind(paths = "")
    public void setId(String value) {
        this.id = value;
    }

    public String getId() {
        return this.id;
    }

}
