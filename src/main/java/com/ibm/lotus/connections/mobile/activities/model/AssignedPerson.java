/*
 * Holds one person assigned to an activity item, filled from three snx attributes on an XML
 * element and stored as three string columns after the columns of StorableModelObject. FIELDS
 * gives the column order that read follows and write fills, and a parcel carries the object as a
 * single string passed to parse.
 */
package com.ibm.lotus.connections.mobile.activities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class AssignedPerson extends StorableModelObject {
    public static final String ISCOMPLETED = "ISCOMPLETED";
    public static final String NAME = "NAME";
    public static final String USERID = "USERID";
    // Column names in cursor order, none with a converter; read depends on this order, so a new
    // column must be added to both FIELDS and read at the same position.
    public static final Object[][] FIELDS = {new Object[]{ISCOMPLETED, null}, new Object[]{NAME, null}, new Object[]{USERID, null}};
    public static String[] NOTNULL = new String[0];
    public static final Parcelable.Creator<AssignedPerson> CREATOR = new Parcelable.Creator<AssignedPerson>() {
        @Override
        public AssignedPerson createFromParcel(Parcel in) {
            return readPerson(in);
        }

        @Override
        public AssignedPerson[] newArray(int size) {
            return newPersonArray(size);
        }

        // Rebuilds the person by passing the one string read from the parcel to parse.
        public AssignedPerson readPerson(Parcel in) {
            AssignedPerson p2 = new AssignedPerson();
            p2.parse(in.readString());
            return p2;
        }

        public AssignedPerson[] newPersonArray(int size) {
            return new AssignedPerson[size];
        }
    };

    private String isCompleted;
    private String name;
    private String userId;


    public AssignedPerson() {
    }

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String prefix) {
        createTable(db, prefix, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String prefix, String postfix) {
        createTable(db, prefix, FIELDS, postfix, NOTNULL);
    }

    @Override
    public int read(Cursor cursor, int[] pkFields, int startIndex) {
        // Starting from the index super.read returns, say 4, the three columns sit at 4, 5 and 6,
        // and 7 is returned for whatever reads next.
        int n = super.read(cursor, pkFields, startIndex);
        int nIndex = n + 1;
        this.isCompleted = readString(cursor, pkFields, n);
        int nIndex2 = nIndex + 1;
        this.name = readString(cursor, pkFields, nIndex);
        int nIndex3 = nIndex2 + 1;
        this.userId = readString(cursor, pkFields, nIndex2);
        return nIndex3;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // Null fields are put as SQL null rather than skipped, so each of the three columns is
        // present in the values.
        values.put(prefix + ISCOMPLETED, this.isCompleted == null ? null : this.isCompleted.toString());
        values.put(prefix + NAME, this.name == null ? null : this.name.toString());
        values.put(prefix + USERID, this.userId == null ? null : this.userId.toString());
    }

    // The completion state is kept as the raw attribute text; no parsing to a boolean happens
    // here.
    @XmlBind(paths = "@snx:iscompleted")
    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getIsCompleted() {
        return this.isCompleted;
    }

    @XmlBind(paths = "@snx:name")
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @XmlBind(paths = "@snx:userid")
    public void setUserId(String userid) {
        this.userId = userid;
    }

    public String getUserId() {
        return this.userId;
    }
}
