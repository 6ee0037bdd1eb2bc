/*
 * Describes a link table whose FIELDS define only source and target id columns. Its read and write
 * just delegate to DatabaseLink, so no column is read or written by this class itself. CREATOR
 * rebuilds an instance by passing one parcel string to parse.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.DatabaseLink;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Only an empty default namespace is declared, and no XmlBind setters appear in this class.
 */
@XmlNamespaces(namespaces = {
    @XmlNamespace(uri = "")
})
public class FollowerLink extends DatabaseLink {
    
    public static final String SOURCEID = "SOURCEID";
    public static final String TARGETID = "TARGETID";
    // These two rows are all createTable sees for this class's table.
    public static final Object[][] FIELDS = new Object[][] {
        { SOURCEID, null },
        { TARGETID, null }
    };
    public static String[] NOTNULL = {};
    
    @Override
    public Object[][] getFields() {
        return FollowerLink.FIELDS;
    }
    
    // Creates SQL database table
    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, FollowerLink.FIELDS, FollowerLink.NOTNULL);
    }

    // Create SQL database table with index
    public static void createTable(SQLiteDatabase db, String name, String index) {
        StorableModelObject.createTable(db, name, FollowerLink.FIELDS, index, FollowerLink.NOTNULL);
    }
    
    @Override
    public int read(Cursor c, int[] cols, int idx) {
        // Returns the superclass index unchanged, so any reader after this one starts right after
        // the superclass columns.
        idx = super.read(c, cols, idx);
        return idx;
    }
    
    public void write(String prefix, ContentValues cv) {
        super.write(prefix, cv);
    }

    // Defines Creator
    public static final Parcelable.Creator<FollowerLink> CREATOR = new Parcelable.Creator<FollowerLink>() {
        // Expects the link as one string in the parcel, handed to parse.
        @Override
        public FollowerLink createFromParcel(Parcel source) {
            final FollowerLink followerLink = new FollowerLink();
            followerLink.parse(source.readString());
            return followerLink;
        }

        @Override
        public FollowerLink[] newArray(int size) {
            return new FollowerLink[size];
        }
    };

}
