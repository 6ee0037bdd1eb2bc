/*
 * Describes a file attached to an activity item: its snx fid, position and type attributes plus
 * the URL and media type of its edit-media link. XmlBind annotations pick those values out of the
 * XML, FIELDS fixes the five string columns stored after the StorableModelObject columns, and read
 * and write walk them in that same order. A parcel holds the object as a single string that parse
 * turns back into fields.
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
public class Attachment extends StorableModelObject {
    public static final String FID = "FID";
    public static final String LINK = "LINK";
    public static final String LINKTYPE = "LINKTYPE";
    public static final String POSITION = "POSITION";
    public static final String TYPE = "TYPE";
    // Plain string columns with no converters; the order here is the order in which read consumes
    // the cursor and write fills the values, so the three must change together.
    public static final Object[][] FIELDS = {new Object[]{FID, null}, new Object[]{POSITION, null}, new Object[]{TYPE, null}, new Object[]{LINK, null}, new Object[]{LINKTYPE, null}};
    public static String[] NOTNULL = new String[0];
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return readAttachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return newAttachmentArray(size);
        }

        // Creates an empty attachment and fills it by giving parse the single string stored in the
        // parcel.
        public Attachment readAttachment(Parcel in) {
            Attachment p = new Attachment();
            p.parse(in.readString());
            return p;
        }

        public Attachment[] newAttachmentArray(int size) {
            return new Attachment[size];
        }
    };

    private String fid;
    private String link;
    private String linkType;
    private String position;

    private String type;


    public Attachment() {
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
        // From the index super.read returns, FID, POSITION, TYPE, LINK and LINKTYPE take the next
        // five columns: starting at 3 they are 3 to 7, and 8 is returned.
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
        this.linkType = readString(cursor, pkFields, nIndex4);
        return nIndex5;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // A null field becomes SQL null in its column instead of being omitted.
        values.put(prefix + FID, this.fid == null ? null : this.fid.toString());
        values.put(prefix + POSITION, this.position == null ? null : this.position.toString());
        values.put(prefix + TYPE, this.type == null ? null : this.type.toString());
        values.put(prefix + LINK, this.link == null ? null : this.link.toString());
        values.put(prefix + LINKTYPE, this.linkType == null ? null : this.linkType.toString());
    }

    @XmlBind(paths = "@snx:fid")
    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return this.fid;
    }

    // Position stays as the attribute text; nothing here converts or validates it as a number.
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

    // Only a link whose rel is edit-media supplies the URL; its type attribute fills linkType
    // through the setter below.
    @XmlBind(paths = "link[@rel='edit-media']/@href")
    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    @XmlBind(paths = "link[@rel='edit-media']/@type")
    public void setLinkType(String type) {
        this.linkType = type;
    }

    public String getLinkType() {
        return this.linkType;
    }
}
