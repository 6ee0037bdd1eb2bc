/*
 * Models one download record. It is filled either from XML through the XmlBind setters or from a
 * database cursor through read, and it is saved back through write into ContentValues. The FIELDS
 * table drives table creation, and the order of its rows after the first two must match the order
 * in which read pulls columns. The TIME row's position must also match the index passed to
 * readAdapter and writeAdapter. The time is kept as a Date and converted to and from text by the
 * DateConverter stored in the TIME row.
 */
package com.ibm.lotus.connections.mobile.files.model;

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

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class FileDownload extends Base {

    // Parcel restore reruns parse on a single string read from the parcel.
    public static final Parcelable.Creator<FileDownload> CREATOR = new Parcelable.Creator<FileDownload>() {

        @Override
        public FileDownload[] newArray(int size) {
            return new FileDownload[size];
        }

        @Override
        public FileDownload createFromParcel(Parcel in) {
            FileDownload item = new FileDownload();
            item.parse(in.readString());
            return item;
        }

    };

    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String SOURCEID = "SOURCEID";
    public static final String VERSIONNUMBER = "VERSIONNUMBER";
    public static final String VERSIONID = "VERSIONID";
    public static final String NAME = "NAME";
    public static final String EMAIL = "EMAIL";
    public static final String ID = "ID";
    public static final String TIME = "TIME";

    // Pairs each column name with a converter. A null second entry marks a plain column, while the
    // TIME row carries DateConverter.INSTANCE, which setTime, getTime, read and write all reach by
    // its position 8.
    public static final Object[][] FIELDS = new Object[][] {{
            MARKED, null}, {
            TRANSACTIONSTATE, null}, {
            SOURCEID, null}, {
            VERSIONNUMBER, null}, {
            VERSIONID, null}, {
            NAME, null}, {
            EMAIL, null}, {
            ID, null}, {
            TIME, DateConverter.INSTANCE}};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // Empty, so createTable is told to mark no column as not null.
    public static String[] NOTNULL = new String[] {};

    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table,
            String postfix) {
        StorableModelObject.createTable(db, table, FIELDS, postfix, NOTNULL);
    }

    private String sourceId;
    private String versionNumber;
    private String versionId;
    private String name;
    private String email;
    private String id;
    private Date time;

    // Reads this object's columns starting at the index super.read returns, one per FIELDS row in
    // order, and returns the next unused index so an enclosing reader can continue. For example,
    // if super.read returns 5, sourceId comes from 5 and id from 10, time comes from 11, and 12 is
    // returned.
    @Override
    public int read(Cursor c, int[] ci, int i) {
        i = super.read(c, ci, i);
        sourceId = readString(c, ci, i++);
        versionNumber = readString(c, ci, i++);
        versionId = readString(c, ci, i++);
        name = readString(c, ci, i++);
        email = readString(c, ci, i++);
        id = readString(c, ci, i++);
        time = (Date) readAdapter(c, ci, i++, 8);
        return i;
    }

    // Each key is prefix plus the column name, so several objects can share one ContentValues
    // under different prefixes. Null fields are put as explicit null values.
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + SOURCEID, sourceId == null ? null : sourceId
                .toString());
        values.put(prefix + VERSIONNUMBER,
                versionNumber == null ? null : versionNumber.toString());
        values.put(prefix + VERSIONID, versionId == null ? null : versionId
                .toString());
        values.put(prefix + NAME, name == null ? null : name.toString());
        values.put(prefix + EMAIL, email == null ? null : email.toString());
        values.put(prefix + ID, id == null ? null : id.toString());
        // The 8 selects the TIME row's converter, the same index read uses.
        writeAdapter(time, prefix + TIME, values, 8);
    }

    @XmlBind(paths = "@sourceId")
    public void setSourceId(String value) {
        this.sourceId = value;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    @XmlBind(paths = "versionNumber")
    public void setVersionNumber(String value) {
        this.versionNumber = value;
    }

    public String getVersionNumber() {
        return this.versionNumber;
    }

    @XmlBind(paths = "versionId")
    public void setVersionId(String value) {
        this.versionId = value;
    }

    public String getVersionId() {
        return this.versionId;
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

    @XmlBind(paths = "time")
    public void setTime(String value) {
        // Parses the text with the converter in FIELDS row 8. Reordering FIELDS would hand a
        // different entry to this cast.
        this.time = (Date) ((StorableColumn) getFields()[8][1])
                .fromKey(value);
    }

    public void setTimeAsDate(Date value) {
        this.time = value;
    }

    // Formats the stored Date with the same row-8 converter that setTime parses with, so the two
    // stay symmetric.
    public String getTime() {
        return ((StorableColumn) getFields()[8][1])
                .toKey(time);
    }

    public Date getTimeAsDate() {
        return this.time;
    }

}
