/*
 * Maps an Atom entry describing one member of an activity, with its contributor, role, type and
 * edit link, onto a SQLite row and back. XmlBind annotations on the setters say which element or
 * attribute fills each field. FIELDS lists the columns in the order that read walks the cursor and
 * write fills ContentValues, after the columns handled by Entry. The contributor is a nested
 * Person stored in prefixed columns behind a presence flag, and a parcel carries the whole object
 * as one string that parse turns back into fields.
 */
package com.ibm.lotus.connections.mobile.activities.model;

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
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class ActivityMember extends Entry {
    public static final String ACCESSED = "ACCESSED";
    public static final String ACTIVITYID = "ACTIVITYID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String CONTENT = "CONTENT_";
    public static final String CONTRIBUTOR = "CONTRIBUTOR_";
    public static final String EDITLINK = "EDITLINK";
    public static final String ID = "ID";
    public static final String MARKED = "MARKED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String ROLE = "ROLE";
    public static final String TITLE = "TITLE_";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String TYPE = "TYPE";
    public static final String UPDATED = "UPDATED";
    // Each entry pairs a column name with either a converter or, for AUTHOR, CONTENT, TITLE and
    // CONTRIBUTOR, the nested field list of the embedded type. The order must match read and
    // write, and read looks up CONTRIBUTOR by its position, index 9, so inserting or moving an
    // entry ahead of it breaks the skip count.
    public static final Object[][] FIELDS = {new Object[]{MARKED, null}, new Object[]{TRANSACTIONSTATE, null}, new Object[]{ID, OaUrnConverter.INSTANCE}, new Object[]{AUTHOR, Person.FIELDS}, new Object[]{ACCESSED, DateConverter.INSTANCE}, new Object[]{UPDATED, DateConverter.INSTANCE}, new Object[]{PUBLISHED, DateConverter.INSTANCE}, new Object[]{CONTENT, EncryptedText.FIELDS}, new Object[]{TITLE, Text.FIELDS}, new Object[]{CONTRIBUTOR, Person.FIELDS}, new Object[]{ACTIVITYID, null}, new Object[]{ROLE, null}, new Object[]{TYPE, null}, new Object[]{EDITLINK, null}};
    public static String[] NOTNULL = new String[0];
    public static final Parcelable.Creator<ActivityMember> CREATOR = new Parcelable.Creator<ActivityMember>() {
        @Override
        public ActivityMember createFromParcel(Parcel in) {
            return readMember(in);
        }

        @Override
        public ActivityMember[] newArray(int size) {
            return newMemberArray(size);
        }

        // Creates an empty member and fills it by handing the single string read from the parcel
        // to parse.
        public ActivityMember readMember(Parcel in) {
            ActivityMember p = new ActivityMember();
            p.parse(in.readString());
            return p;
        }

        public ActivityMember[] newMemberArray(int size) {
            return new ActivityMember[size];
        }
    };
    private String activityId;

    private Person contributor;
    private String editLink;
    private String role;

    private String type;


    public ActivityMember() {
    }

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String prefix) {
        StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String prefix, String postfix) {
        StorableModelObject.createTable(db, prefix, FIELDS, postfix, NOTNULL);
    }

    @Override
    public int read(Cursor cursor, int[] pkFields, int startIndex) {
        // super.read consumes the inherited columns and returns the index of the first column this
        // class owns, which holds the contributor flag.
        int n = super.read(cursor, pkFields, startIndex);
        // A flag column tells whether the contributor columns hold data; otherwise they are skipped.
        if (readInt(cursor, pkFields, n) == 1) {
            this.contributor = (Person) createContributor();
            n = this.contributor.read(cursor, pkFields, n + 1);
        } else {
            // With no contributor the cursor still holds the flag and every Person column, so the
            // index must move past them all: if getFieldCount reports 5 for Person.FIELDS, n grows
            // by 6.
            n += getFieldCount(((Object[][]) getFields()[9][1])) + 1;
        }
        // The remaining columns follow in FIELDS order, ACTIVITYID, ROLE, TYPE, EDITLINK, so from
        // a start of n the last one is at n+3, and n+4 is returned for the next reader.
        int nIndex = n + 1;
        this.activityId = readString(cursor, pkFields, n);
        int nIndex2 = nIndex + 1;
        this.role = readString(cursor, pkFields, nIndex);
        int nIndex3 = nIndex2 + 1;
        this.type = readString(cursor, pkFields, nIndex2);
        int nIndex4 = nIndex3 + 1;
        this.editLink = readString(cursor, pkFields, nIndex3);
        return nIndex4;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // Stores 1 or 0 so read can tell whether the contributor columns that follow hold a
        // Person; when the contributor is null, those columns are not put at all.
        values.put(prefix + CONTRIBUTOR, Integer.valueOf(this.contributor == null ? 0 : 1));
        if (this.contributor != null) {
            this.contributor.write(prefix + CONTRIBUTOR, values);
        }
        values.put(prefix + ACTIVITYID, this.activityId == null ? null : this.activityId.toString());
        values.put(prefix + ROLE, this.role == null ? null : this.role.toString());
        values.put(prefix + TYPE, this.type == null ? null : this.type.toString());
        values.put(prefix + EDITLINK, this.editLink == null ? null : this.editLink.toString());
    }

    @Override
    @com.pelrara.android.common.model.XmlBind(paths = "contributor/snx:userid")
    public void setId(String id) {
        super.setId(id);
    }

    // Factory used by read to build the contributor before filling it from the cursor.
    public ModelObject createContributor() {
        return new Person();
    }

    @XmlBind(paths = "contributor")
    public void setContributor(Person contributor) {
        this.contributor = contributor;
    }

    public Person getContributor() {
        return this.contributor;
    }

    @XmlBind(paths = "@activityId")
    public void setActivityId(String id) {
        this.activityId = id;
    }

    public String getActivityId() {
        return this.activityId;
    }

    @XmlBind(paths = "snx:role")
    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return this.role;
    }

    // Only the term of a category whose scheme is the type scheme URI is taken, so other
    // categories on the entry are ignored.
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term")
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    @XmlBind(paths = "link[@rel='edit']/@href")
    public void setEditLink(String link) {
        this.editLink = link;
    }

    public String getEditLink() {
        return this.editLink;
    }
}
