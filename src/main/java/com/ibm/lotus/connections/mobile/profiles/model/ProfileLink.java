/*
 * Defines a link row with a source id and a target id on top of DatabaseLink, plus table creation
 * from that two-column layout. A Parcelable creator rebuilds a link by parsing one string from the
 * parcel. read and write add nothing to DatabaseLink.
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
 * Declares only a default namespace with an empty URI.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })

public class ProfileLink extends DatabaseLink {
    public static final String SOURCEID = "SOURCEID";
    public static final String TARGETID = "TARGETID";

    // Two plain columns, neither with a converter or nested field array.
    public static final Object[][] FIELDS = {
        { SOURCEID, null },
        { TARGETID, null } };

    // Empty, so neither column is created NOT NULL.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String columnToSkip) {
        StorableModelObject.createTable(db, tableName, FIELDS, columnToSkip, NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] indexCache, int index) {
        // Delegates entirely; the returned column position comes from DatabaseLink.
        return super.read(c, indexCache, index);
    }

    @Override
    public void write(String prefix, ContentValues value) {
        super.write(prefix, value);
    }

    // Parcelable

    public static final Parcelable.Creator<ProfileLink> CREATOR = new Parcelable.Creator<ProfileLink>() {

        @Override
        public ProfileLink createFromParcel(Parcel in) {
            return createLinkFromParcel(in);
        }

        @Override
        public ProfileLink[] newArray(int size) {
            return allocateLinkArray(size);
        }

        public ProfileLink createLinkFromParcel(Parcel in) {
            // Starts from an empty link and fills it only from the single string read out of the
            // parcel, which must have been written first.
            ProfileLink link = new ProfileLink();
            link.parse(in.readString());
            return link;
        }

        public ProfileLink[] allocateLinkArray(int size) {
            return new ProfileLink[size];
        }
    };
}
