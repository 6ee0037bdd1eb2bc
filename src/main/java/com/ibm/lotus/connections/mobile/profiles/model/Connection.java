/*
 * Models a profile connection entry: setters annotated with XmlBind take the status, connection
 * type and source and target user ids from an Atom entry, read and write move the object between a
 * SQLite cursor row and ContentValues, and CREATOR rebuilds an instance by parsing a single string
 * from a Parcel. The four own fields come after the superclass columns in both read and write, and
 * in the same order as the last four rows of FIELDS. That order is what keeps column indexes
 * aligned, so it must be kept when adding or moving a field.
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
import com.ibm.lotus.connections.mobile.model.adapter.ProfileEntryTagConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The default namespace is Atom, and the "sn" prefix is what the source and target XmlBind paths
 * below use to reach the connection and contributor elements.
 */
@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "sn", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class Connection extends Entry {

    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    public static final String STATUS = "STATUS";
    public static final String CONNECTIONTYPE = "CONNECTIONTYPE";
    public static final String SOURCEID = "SOURCEID";
    public static final String TARGETID = "TARGETID";
    // Each row pairs a column name with a converter, a nested field table (Person, EncryptedText,
    // Text) or null. The rows paired with nested tables are the names ending in an underscore. The
    // final four null rows are the columns this class reads and writes itself.
    public static final Object[][] FIELDS = new Object[][]{
            { MARKED, null },
            { TRANSACTIONSTATE, null },
            { ID, ProfileEntryTagConverter.INSTANCE },
            { AUTHOR, Person.FIELDS },
            { ACCESSED, DateConverter.INSTANCE },
            { UPDATED, DateConverter.INSTANCE },
            { PUBLISHED, DateConverter.INSTANCE },
            { CONTENT, EncryptedText.FIELDS },
            { TITLE, Text.FIELDS },
            { STATUS, null },
            { CONNECTIONTYPE, null },
            { SOURCEID, null },
            { TARGETID, null } 
        };
    // Passed to both createTable overloads; it lists no columns here.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return Connection.FIELDS;
    }

    // Creates SQL database table
    public static void createTable(SQLiteDatabase db, String name) {
        // The schema comes entirely from FIELDS, so a new column needs a FIELDS row plus matching
        // steps in read and write.
        StorableModelObject.createTable(db, name, Connection.FIELDS,
                Connection.NOTNULL);
    }

    // Create SQL database table with index
    public static void createTable(SQLiteDatabase db, String name, String index) {
        StorableModelObject.createTable(db, name, Connection.FIELDS, index,
                Connection.NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] cols, int idx) {
        // super.read returns the next unread column index, and the four strings follow it in
        // order. For example, a return of 9 puts status at 9, connectionType at 10, sourceId at 11
        // and targetId at 12, and 13 is returned.
        idx = super.read(c, cols, idx);

        // idx2 captures the position before idx advances, so each field reads its own column while
        // idx ends one past the last.
        int idx2 = idx++;
        status = readString(c, cols, idx2);
        idx2 = idx++;
        connectionType = readString(c, cols, idx2);
        idx2 = idx++;
        sourceId = readString(c, cols, idx2);

        idx2 = idx++;
        targetId = readString(c, cols, idx2);

        return idx;
    }

    public void write(String prefix, ContentValues cv) {
        // Keys are prefix plus the constant, so prefix "C_" stores status under "C_STATUS". A null
        // field is put as an explicit null rather than left out.
        super.write(prefix, cv);

        cv.put(prefix + STATUS, status == null ? null : status.toString());
        cv.put(prefix + CONNECTIONTYPE, connectionType == null ? null
                : connectionType.toString());
        cv.put(prefix + SOURCEID, sourceId == null ? null : sourceId.toString());

        cv.put(prefix + TARGETID, targetId == null ? null : targetId.toString());
    }

    // Defines field to bind to XML element
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/status']/@term")
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return profile status
     */
    public String getStatus() {
        return this.status;
    }

    // Only the term of the category whose scheme is the connection-type scheme is bound here.
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/connection/type']/@term")
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * @return connection type
     */
    public String getConnectionType() {
        return this.connectionType;
    }

    // The source id is the userid of the contributor under sn:connection whose sn:rel is the
    // source relation. The target setter below differs only in the relation it matches.
    @XmlBind(paths = "sn:connection/contributor[@sn:rel='http://www.ibm.com/xmlns/prod/sn/connection/source']/sn:userid")
    public void setSourceId(String userId) {
        this.sourceId = userId;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    @XmlBind(paths = "sn:connection/contributor[@sn:rel='http://www.ibm.com/xmlns/prod/sn/connection/target']/sn:userid")
    public void setTargetId(String userId) {
        this.targetId = userId;
    }

    public String getTargetId() {
        return this.targetId;
    }

    // Defines Creator
    public static final Parcelable.Creator<Connection> CREATOR = new Parcelable.Creator<Connection>() {
        // The parcel must hold the whole object as one string at the current read position,
        // because that string is all parse receives.
        @Override
        public Connection createFromParcel(Parcel source) {
            final Connection connection = new Connection();
            connection.parse(source.readString());
            return connection;
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };

    // These fields stay null until a setter, read or parse fills them.
    private String status;
    private String connectionType;
    private String sourceId;
    private String targetId;
}
