/*
 * Describes a lock on a file: its type, an optional owner of type Person and the lock time. The
 * owner is stored inline in the same row, as a flag column keyed by prefix plus OWNER followed by
 * the Person columns under that same prefix. Because of this layout, read and write must agree on
 * the flag and on skipping the owner columns when no owner is present. The lock time is converted
 * between Date and text by the DateConverter in FIELDS row 2.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td")})
public class FileLock extends StorableModelObject {

    public static final Parcelable.Creator<FileLock> CREATOR = new Parcelable.Creator<FileLock>() {

        @Override
        public FileLock[] newArray(int size) {
            return new FileLock[size];
        }

        @Override
        public FileLock createFromParcel(Parcel in) {
            FileLock item = new FileLock();
            item.parse(in.readString());
            return item;
        }

    };

    public static final String TYPE = "TYPE";
    public static final String OWNER = "OWNER_";
    public static final String LOCKTIME = "LOCKTIME";

    // The OWNER row nests Person.FIELDS instead of a converter, so the owner's columns are part of
    // this table's layout. Row 2 must remain LOCKTIME for the index-2 converter lookups.
    public static final Object[][] FIELDS = new Object[][] {{
            TYPE, null}, {
            OWNER, Person.FIELDS}, {
            LOCKTIME, DateConverter.INSTANCE}};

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

    private String type;
    private Person owner;
    private Date lockTime;

    @Override
    public int read(Cursor c, int[] ci, int i) {
        i = super.read(c, ci, i);
        type = readString(c, ci, i++);
        // a flag column tells whether the owner's columns are filled
        if (readInt(c, ci, i++) == 1) {
            // Goes through createOwner so a subclass can supply the instance. The result is cast
            // to Person, so it must be one.
            owner = (Person) createOwner();
            i = owner.read(c, ci, i);
        } else {
            // Steps past the owner's columns when there is no owner. Without this skip, lockTime
            // would be read from one of the Person columns instead of its own.
            i += getFieldCount((Object[][]) getFields()[1][1]);
        }
        lockTime = (Date) readAdapter(c, ci, i++, 2);
        return i;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + TYPE, type == null ? null : type.toString());
        // A null owner writes 0 and no owner columns. Otherwise it writes 1, and the owner's own
        // columns follow using this same key as their prefix.
        values.put(prefix + OWNER, owner == null ? 0 : 1);
        if (owner != null) {
            owner.write(prefix + OWNER, values);
        }
        writeAdapter(lockTime, prefix + LOCKTIME, values, 2);
    }

    @XmlBind(paths = "@td:type")
    public void setType(String value) {
        this.type = value;
    }

    public String getType() {
        return this.type;
    }

    // Supplies the owner object that read fills from a cursor. read casts the result to Person.
    public ModelObject createOwner() {
        return new Person();
    }

    @XmlBind(paths = "td:owner")
    public void setOwner(Person value) {
        this.owner = value;
    }

    public Person getOwner() {
        return this.owner;
    }

    @XmlBind(paths = "td:lockTime")
    public void setLockTime(String value) {
        this.lockTime = (Date) ((StorableColumn) getFields()[2][1])
                .fromKey(value);
    }

    public void setLockTimeAsDate(Date value) {
        this.lockTime = value;
    }

    public String getLockTime() {
        return ((StorableColumn) getFields()[2][1])
                .toKey(lockTime);
    }

    public Date getLockTimeAsDate() {
        return this.lockTime;
    }

}
