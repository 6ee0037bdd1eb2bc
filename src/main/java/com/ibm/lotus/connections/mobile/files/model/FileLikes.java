/*
 * Represents one like entry with a source id, name, email and id. It is bound from XML through the
 * annotated setters and stored in a table described by FIELDS. read and write walk the same
 * columns in the same order, after the columns handled by the superclass calls. Adding a column
 * therefore means adding it to FIELDS, read and write at matching positions.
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
public class FileLikes extends Base {

    // Restores an instance by parsing the single string read from the parcel.
    public static final Parcelable.Creator<FileLikes> CREATOR = new Parcelable.Creator<FileLikes>() {

        @Override
        public FileLikes[] newArray(int size) {
            return new FileLikes[size];
        }

        @Override
        public FileLikes createFromParcel(Parcel in) {
            FileLikes item = new FileLikes();
            item.parse(in.readString());
            return item;
        }

    };

    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String SOURCEID = "SOURCEID";
    public static final String NAME = "NAME";
    public static final String EMAIL = "EMAIL";
    public static final String ID = "ID";

    // No row carries a converter, so every column here is read with readString and written with a
    // plain put.
    public static final Object[][] FIELDS = new Object[][] {{
            MARKED, null}, {
            TRANSACTIONSTATE, null}, {
            SOURCEID, null}, {
            NAME, null}, {
            EMAIL, null}, {
            ID, null}};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // No column is passed to createTable as not null.
    public static String[] NOTNULL = new String[] {};

    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table,
            String postfix) {
        StorableModelObject.createTable(db, table, FIELDS, postfix, NOTNULL);
    }

    private String sourceId;
    private String name;
    private String email;
    private String id;

    // Consumes four columns after super.read. If super.read returns 2, sourceId is read at 2, name
    // at 3, email at 4 and id at 5, and 6 is returned for the next reader.
    @Override
    public int read(Cursor c, int[] ci, int i) {
        i = super.read(c, ci, i);
        sourceId = readString(c, ci, i++);
        name = readString(c, ci, i++);
        email = readString(c, ci, i++);
        id = readString(c, ci, i++);
        return i;
    }

    // Keys are prefix plus the column name, so several objects can share one ContentValues under
    // different prefixes. Null fields become explicit null entries.
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + SOURCEID, sourceId == null ? null : sourceId
                .toString());
        values.put(prefix + NAME, name == null ? null : name.toString());
        values.put(prefix + EMAIL, email == null ? null : email.toString());
        values.put(prefix + ID, id == null ? null : id.toString());
    }

    @XmlBind(paths = "@sourceId")
    public void setSourceId(String value) {
        this.sourceId = value;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    @XmlBind(paths = "name")
    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    @XmlBind(paths = "email")
    public void setEmail(String value) {
        this.email = value;
    }

    public String getEmail() {
        return this.email;
    }

    @XmlBind(paths = "id")
    public void setId(String value) {
        this.id = value;
    }

    public String getId() {
        return this.id;
    }

}
