/*
 * Holds a community id and an optional showMemberActions flag. The flag passes through the
 * BooleanConverter at FIELDS row 1 when parsed from XML and when read from or written to the
 * database. Instances cross parcels as one string handed to parse. read and write continue after
 * whatever columns StorableModelObject itself handles.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces =
{
    @XmlNamespace(uri="")
})
public class CommunityView extends StorableModelObject
{
	public static final String COMMUNITYID = "COMMUNITYID";
	private String communityId;

    public static final String SHOWMEMBERACTIONS = "SHOWMEMBERACTIONS";
    // Boxed, so null can stand for a flag that was never supplied.
    private Boolean showMemberActions;

    public static final Object[][] FIELDS;
    public static String[] NOTNULL;

    @Override
    public Object[][] getFields() { return FIELDS; }

    public static void createTable(SQLiteDatabase database, String tableName) { StorableModelObject.createTable(database, tableName, FIELDS, NOTNULL); }

    public static void createTable(SQLiteDatabase database, String tableName, String constraints) { StorableModelObject.createTable(database, tableName, FIELDS, constraints, NOTNULL); }

    @Override
    public int read(Cursor cursor, int[] projection, int index)
    {
        // The superclass returns the index where this object's columns begin.
        int i = super.read(cursor, projection, index);

        this.communityId = readString(cursor, projection, i++);

        // 1 is the row of SHOWMEMBERACTIONS in FIELDS, selecting the BooleanConverter that turns
        // the stored value into a Boolean.
        this.showMemberActions = (Boolean) readAdapter(cursor, projection, i++, 1);

        return i;
    }

    @Override
    public void write(String modelName, ContentValues values)
    {
        super.write(modelName, values);

        values.put(modelName + COMMUNITYID, this.communityId == null ? null : this.communityId.toString());

        // Writes through the same row 1 converter, so stored and read-back values share one
        // representation.
        writeAdapter(this.showMemberActions, modelName + SHOWMEMBERACTIONS, values, 1);
    }
    
    @XmlBind(paths = "uuid")
    public void setCommunityId(String communityId) { this.communityId = communityId; }
    public String getCommunityId() { return this.communityId; }
    
    @XmlBind(paths = "showMemberActions")
    public void setShowMemberActions(String showMemberActions) { this.showMemberActions = (Boolean) ((StorableColumn) getFields()[1][1]).fromKey(showMemberActions); }
    public void setShowMemberActionsAsBoolean(Boolean showMemberActions) {this.showMemberActions = showMemberActions; }
    public String getShowMemberActions() { return ((StorableColumn)getFields()[1][1]).toKey(this.showMemberActions); }
    public Boolean getShowMemberActionsAsBoolean() { return this.showMemberActions; }

    static
    {
    	// Moving SHOWMEMBERACTIONS out of row 1 would break the fixed index used in read, write
    	// and the accessors.
    	FIELDS = new Object[][]
        { 
    		{ COMMUNITYID, null },
            { SHOWMEMBERACTIONS, BooleanConverter.INSTANCE }
        };

        NOTNULL = new String[]{  };
    }
    
    public static final Parcelable.Creator<CommunityView> CREATOR = new Parcelable.Creator<CommunityView>()
    {
        public CommunityView createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }

        public CommunityView[] newArray(int size)
        {
            return createArray(size);
        }

        // The parcel carries the object as one string that parse decodes into a new instance.
        public CommunityView readFromParcel(Parcel source)
        {
            CommunityView in = new CommunityView();
            in.parse(source.readString());
            return in;
        }

        public CommunityView[] createArray(int size)
        {
            return new CommunityView[size];
        }
    };
}
