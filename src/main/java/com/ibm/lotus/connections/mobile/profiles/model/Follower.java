/*
 * Models a follower entry whose person details (uid, user id, email, image URL, job title, org,
 * phone and location) come from snx-prefixed attributes through XmlBind setters. read and write
 * persist those eight strings after the superclass columns, in the same order as the last eight
 * FIELDS rows. CREATOR rebuilds an instance by parsing one string from a Parcel. The shared
 * ordering of FIELDS, read and write is what keeps cursor indexes and ContentValues keys aligned.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The default namespace is empty, and snx maps to the sn namespace; every XmlBind path in this
 * class is an snx attribute.
 */
@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = ""),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class Follower extends Entry {

    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    public static final String UID = "UID";
    public static final String USERID = "USERID";
    public static final String EMAIL = "EMAIL";
    public static final String IMAGEURL = "IMAGEURL";
    public static final String JOBTITLE = "JOBTITLE";
    public static final String ORG = "ORG";
    public static final String TEL = "TEL";
    public static final String LOCATION = "LOCATION";

    // The rows match Connection's except that ID uses OaUrnConverter. The eight trailing null rows
    // are the plain string columns handled below.
    public static final Object[][] FIELDS = new Object[][]{
            { MARKED, null },
            { TRANSACTIONSTATE, null },
            { ID, OaUrnConverter.INSTANCE },
            { AUTHOR, Person.FIELDS },
            { ACCESSED, DateConverter.INSTANCE },
            { UPDATED, DateConverter.INSTANCE },
            { PUBLISHED, DateConverter.INSTANCE },
            { CONTENT, EncryptedText.FIELDS },
            { TITLE, Text.FIELDS },
            { UID, null },
            { USERID, null },
            { EMAIL, null },
            { IMAGEURL, null },
            { JOBTITLE, null },
            { ORG, null },
            { TEL, null },
            { LOCATION, null } 
        };
    // Passed to both createTable overloads; it lists no columns here.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return Follower.FIELDS;
    }

    // Creates SQL database table
    public static void createTable(SQLiteDatabase db, String name) {
        // Table columns come from FIELDS alone, so a new follower attribute needs a FIELDS row and
        // matching read and write steps.
        StorableModelObject.createTable(db, name, Follower.FIELDS,
                Follower.NOTNULL);
    }

    // Create SQL database table with index
    public static void createTable(SQLiteDatabase db, String name, String index) {
        StorableModelObject.createTable(db, name, Follower.FIELDS, index,
                Follower.NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] cols, int idx) {
        // The follower columns start at the index super.read returns. If that is 9, uid reads 9
        // and each later field takes the next index through location at 16, and 17 is returned for
        // any following reader.
        idx = super.read(c, cols, idx);

        // Each idx2 holds the current column before idx moves on, so the eight reads use
        // consecutive columns.
        int idx2 = idx++;
        uid = readString(c, cols, idx2);

        idx2 = idx++;
        userid = readString(c, cols, idx2);

        idx2 = idx++;
        email = readString(c, cols, idx2);

        idx2 = idx++;
        imageUrl = readString(c, cols, idx2);

        idx2 = idx++;
        jobTitle = readString(c, cols, idx2);

        idx2 = idx++;
        org = readString(c, cols, idx2);

        idx2 = idx++;
        tel = readString(c, cols, idx2);

        idx2 = idx++;
        location = readString(c, cols, idx2);

        return idx;
    }

    // The eight follower columns are written after the superclass values under prefix plus
    // constant. Null fields are put as explicit nulls.
    public void write(String prefix, ContentValues cv) {
        super.write(prefix, cv);
        cv.put(prefix + UID, uid == null ? null : uid.toString());
        cv.put(prefix + USERID, userid == null ? null : userid.toString());
        cv.put(prefix + EMAIL, email == null ? null : email.toString());
        cv.put(prefix + IMAGEURL, imageUrl == null ? null : imageUrl.toString());
        cv.put(prefix + JOBTITLE, jobTitle == null ? null : jobTitle.toString());
        cv.put(prefix + ORG, org == null ? null : org.toString());
        cv.put(prefix + TEL, tel == null ? null : tel.toString());
        cv.put(prefix + LOCATION, location == null ? null : location.toString());
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:uid")
    public void setUid(String value) {
        this.uid = value;
    }

    /**
     * @return follower uid
     */
    public String getUid() {
        return this.uid;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:userid")
    public void setUserid(String value) {
        this.userid = value;
    }

    /**
     * @return follower userid
     */
    public String getUserid() {
        return this.userid;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:email")
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * @return follower email
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:imageUrl")
    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    /**
     * @return follower imageUrl
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:title")
    public void setJobTitle(String value) {
        this.jobTitle = value;
    }

    /**
     * @return follower jobTitle;
     */
    public String getJobTitle() {
        return this.jobTitle;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:org")
    public void setOrg(String value) {
        this.org = value;
    }

    /**
     * @return follower org
     */
    public String getOrg() {
        return this.org;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:tel")
    public void setTel(String value) {
        this.tel = value;
    }

    /**
     * @return follower tel
     */
    public String getTel() {
        return this.tel;
    }

    /**
     * Defines field to bind to XML element
     * 
     * @param value
     */
    @XmlBind(paths = "@snx:location")
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * @return follower location
     */
    public String getLocation() {
        return this.location;
    }

    // Defines Creator
    public static final Parcelable.Creator<Follower> CREATOR = new Parcelable.Creator<Follower>() {
        @Override
        public Follower createFromParcel(Parcel source) {
            // Expects the parcel to carry the whole follower as one string at the read position.
            final Follower follower = new Follower();
            follower.parse(source.readString());
            return follower;
        }

        @Override
        public Follower[] newArray(int size) {
            return new Follower[size];
        }
    };

    // These fields stay null until a setter, read or parse sets them.
    private String uid;
    private String userid;
    private String email;
    private String imageUrl;
    private String jobTitle;
    private String org;
    private String tel;
    private String location;
}
