/*
 * Describes a bookmark attached to an activity item: the snx fid, position and type attributes
 * plus the href and title of its link element. XmlBind annotations pick those values from the XML,
 * FIELDS fixes five string columns stored after the StorableModelObject columns, and read and
 * write go through them in that order. A parcel holds the object as one string that parse turns
 * back into fields; with no constructor declared, the creator relies on the implicit no-argument
 * one.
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
public class BookmarkAttachment extends StorableModelObject {
    public static final String FID = "FID";
    public static final String LINK = "LINK";
    public static final String POSITION = "POSITION";
    public static final String TITLE = "TITLE";
    public static final String TYPE = "TYPE";
    // Same layout as Attachment except that the last column is TITLE instead of LINKTYPE; read and
    // write must follow this order.
    public static final Object[][] FIELDS = {new Object[]{FID, null}, new Object[]{POSITION, null}, new Object[]{TYPE, null}, new Object[]{LINK, null}, new Object[]{TITLE, null}};
    public static String[] NOTNULL = new String[0];
    public static final Parcelable.Creator<BookmarkAttachment> CREATOR = new Parcelable.Creator<BookmarkAttachment>() {
        @Override
        public BookmarkAttachment createFromParcel(Parcel in) {
            return readBookmarkAttachment(in);
        }

        @Override
        public BookmarkAttachment[] newArray(int size) {
            return newBookmarkAttachmentArray(size);
        }

        // Builds an empty bookmark and passes the one string read from the parcel to parse.
        public BookmarkAttachment readBookmarkAttachment(Parcel in) {
            BookmarkAttachment p = new BookmarkAttachment();
            p.parse(in.readString());
            return p;
        }

        public BookmarkAttachment[] newBookmarkAttachmentArray(int size) {
            return new BookmarkAttachment[size];
        }
    };

    private String fid;
    private String link;
    private String position;
    private String title;

    private String type;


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
        // Columns follow the inherited ones in FIELDS order: if super.read returns 2, fid is at 2
        // and title at 6, and 7 is returned for the next reader.
        int n = super.read(cursor, pkFields, startIndex);
        int nIndex = n + 1;
        this.fid = readString(cursor, pkFields, n);
        int nIndex2 = nIndex + 1;
        this.position = readString(cursor, pkFields, nIndex);
        int nIndex3 = nIndex2 + 1;
        this.type = readString(cursor, pkFields, nIndex2);
        int nIndex4 = nIndex3 + 1;
        this.link = readString(cursor, pkFields, nIndex3);
        int nIndex5 = nIndex4 + 1;
        this.title = readString(cursor, pkFields, nIndex4);
        return nIndex5;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // Null fields are put as SQL null, so each of the five columns is present in the values.
        values.put(prefix + FID, this.fid == null ? null : this.fid.toString());
        values.put(prefix + POSITION, this.position == null ? null : this.position.toString());
        values.put(prefix + TYPE, this.type == null ? null : this.type.toString());
        values.put(prefix + LINK, this.link == null ? null : this.link.toString());
        values.put(prefix + TITLE, this.title == null ? null : this.title.toString());
    }

    @XmlBind(paths = "@snx:fid")
    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return this.fid;
    }

    @XmlBind(paths = "@snx:position")
    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return this.position;
    }

    @XmlBind(paths = "@snx:type")
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    // Unlike Attachment, no rel filter is applied, so the href and the title of the setter below
    // come from a plain link child.
    @XmlBind(paths = "link/@href")
    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    @XmlBind(paths = "link/@title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
