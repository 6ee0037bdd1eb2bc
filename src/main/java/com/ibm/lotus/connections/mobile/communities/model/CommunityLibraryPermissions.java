/*
 * Holds a community id, a library uuid and a permissions string as three plain text columns. The
 * values are bound from XML, stored to and loaded from SQLite, and carried through parcels as one
 * string. read and write continue after the superclass columns in FIELDS order. FIELDS and the
 * empty NOTNULL list drive createTable, so no column is required.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The td prefix serves the uuid and permissions paths bound below.
 */
@XmlNamespaces(namespaces =
{
    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix="td", uri="urn:ibm.com/td")
})
public class CommunityLibraryPermissions extends Base
{
	// Names of the two leading FIELDS rows, which come before this class's own columns.
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

	public static final String COMMUNITYID = "COMMUNITYID";
	private String communityId;

	public static final String LIBRARYID = "LIBRARYID";
	private String libraryId;

	public static final String USERPERMISSIONS = "USERPERMISSIONS";
	private String userPermissions;

    // No row has a converter, so every column is read and written as a plain string.
    public static final Object[][] FIELDS;
    // Empty, so createTable marks no column as required.
    public static String[] NOTNULL;

    @Override
    public Object[][] getFields() { return FIELDS; }

    public static void createTable(SQLiteDatabase database, String tableName) { StorableModelObject.createTable(database, tableName, FIELDS, NOTNULL); }

    public static void createTable(SQLiteDatabase database, String tableName, String constraints) { StorableModelObject.createTable(database, tableName, FIELDS, constraints, NOTNULL); }

    @Override
    public int read(Cursor cursor, int[] projection, int index)
    {
        // The superclass returns the index of its first unread column, and the three strings are
        // read from there in FIELDS order.
        int i = super.read(cursor, projection, index);

        this.communityId = readString(cursor, projection, i++);
    
        this.libraryId = readString(cursor, projection, i++);
    
        this.userPermissions = readString(cursor, projection, i++);

        // Index of the first column after this object, for any enclosing reader.
        return i;
    }

    @Override
    public void write(String modelName, ContentValues values)
    {
        super.write(modelName, values);

        // Null fields are put as null values, so the columns are cleared rather than left out of
        // the update.
        values.put(modelName + COMMUNITYID, this.communityId == null ? null : this.communityId.toString());
        values.put(modelName + LIBRARYID, this.libraryId == null ? null : this.libraryId.toString());
        values.put(modelName + USERPERMISSIONS, this.userPermissions == null ? null : this.userPermissions.toString());
    }

    // The community id comes from an attribute, the library id from the td:uuid element.
    @XmlBind(paths = "@communityId")
    public void setCommunityId(String communityId) { this.communityId = communityId; }
    public String getCommunityId() { return this.communityId; }

    @XmlBind(paths = "td:uuid")
    public void setLibraryId(String libraryId) { this.libraryId = libraryId; }
    public String getLibraryId() { return this.libraryId; }

    // The permissions arrive as one string and are stored without parsing.
    @XmlBind(paths = "td:permissions")
    public void setUserPermissions(String userPermissions) { this.userPermissions = userPermissions; }

    public String getUserPermissions() { return this.userPermissions; }

    static
    {
    	FIELDS = new Object[][]
        { 
    		{ MARKED, null },
    		{ TRANSACTIONSTATE, null },
    		{ COMMUNITYID, null },
            { LIBRARYID, null },
            { USERPERMISSIONS, null },
        };

        NOTNULL = new String[]{  };
    }
    
    public static final Parcelable.Creator<CommunityLibraryPermissions> CREATOR = new Parcelable.Creator<CommunityLibraryPermissions>()
    {
        public CommunityLibraryPermissions createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }

        public CommunityLibraryPermissions[] newArray(int size)
        {
            return createArray(size);
        }

        // Rebuilds the object by parsing the single string read from the parcel.
        public CommunityLibraryPermissions readFromParcel(Parcel source)
        {
            CommunityLibraryPermissions in = new CommunityLibraryPermissions();
            in.parse(source.readString());
            return in;
        }

        public CommunityLibraryPermissions[] createArray(int size)
        {
            return new CommunityLibraryPermissions[size];
        }
    };
}
