/*
 * Adds two boolean flags, isCommon and isContent, to a database link. The flags are bound from XML
 * attributes, stored as two columns after those the superclass handles, and restored from a
 * parcel's single string through parse. FIELDS lists SOURCEID and TARGETID before the two flag
 * columns.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.DatabaseLink;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces =
{
    @XmlNamespace(uri="")
})
public class CommunityLink extends DatabaseLink
{
    public static final String SOURCEID = "SOURCEID";
    public static final String TARGETID = "TARGETID";

    public static final String ISCOMMON = "ISCOMMON";
    // Primitive, so a missing attribute leaves false rather than null.
    private boolean isCommon;

    public static final String ISCONTENT = "ISCONTENT";
    private boolean isContent;

    public static final Object[][] FIELDS;
    public static String[] NOTNULL;

    @Override
    public Object[][] getFields() { return FIELDS; }

    public static void createTable(SQLiteDatabase database, String tableName) { StorableModelObject.createTable(database, tableName, FIELDS, NOTNULL); }

    public static void createTable(SQLiteDatabase database, String tableName, String constraints) { StorableModelObject.createTable(database, tableName, FIELDS, constraints, NOTNULL); }

    @Override
    public int read(Cursor cursor, int[] projection, int index)
    {
        // The superclass reads its columns and returns the index of the first flag column.
        int i = super.read(cursor, projection, index);

        // 2 and 3 are the rows of ISCOMMON and ISCONTENT in FIELDS, where SOURCEID and TARGETID
        // take rows 0 and 1.
        this.isCommon = readBoolean(cursor, projection, i++, 2);

        this.isContent = readBoolean(cursor, projection, i++, 3);

        return i;
    }

    @Override
    public void write(String modelName, ContentValues values)
    {
        super.write(modelName, values);

        // The booleans are put directly; the fields are primitive, so there is no null case.
        values.put(modelName + ISCOMMON, this.isCommon);
        values.put(modelName + ISCONTENT, this.isContent);
    }

    @XmlBind(paths = "@isCommon")
    public void setIsCommon(String isCommon) { this.isCommon = Boolean.parseBoolean(isCommon); }
    public void setIsCommon(boolean isCommon) { this.isCommon = isCommon; }
    // The text form is always "true" or "false".
    public String getIsCommon() { return Boolean.toString(this.isCommon); }
    public boolean getIsCommonAsBoolean() { return this.isCommon; }

    @XmlBind(paths = "@isContent")
    public void setIsContent(String isContent) { this.isContent = Boolean.parseBoolean(isContent); }
    public void setIsContent(boolean isContent) { this.isContent = isContent; }
    public String getIsContent() { return Boolean.toString(this.isContent); }
    public boolean getIsContentAsBoolean() { return this.isContent; }

    static
    {
    	// No converters are listed, because read handles the two flag columns with readBoolean.
    	FIELDS = new Object[][]
        { 
            { SOURCEID, null },
            { TARGETID, null },
            { ISCOMMON, null },
            { ISCONTENT, null }
        };

        NOTNULL = new String[]{  };
    }

    public static final Parcelable.Creator<CommunityLink> CREATOR = new Parcelable.Creator<CommunityLink>()
    {
        public CommunityLink createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }

        public CommunityLink[] newArray(int size)
        {
            return createArray(size);
        }

        // The parcel carries the object as one string that parse decodes into a new link.
        public CommunityLink readFromParcel(Parcel source)
        {
            CommunityLink in = new CommunityLink();
            in.parse(source.readString());
            return in;
        }

        public CommunityLink[] createArray(int size)
        {
            return new CommunityLink[size];
        }
    };
}
