package com.ibm.lotus.connections.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class DatabaseLink extends StorableModelObject {

    public static final String SOURCEID = "SOURCEID";
    public static final String TARGETID = "TARGETID";
    

    // Column order must match read(): sourceId is read before targetId.
    public static final Object[][] FIELDS = {
        {SOURCEID, null},
        {TARGETID, null}
    };

    static public String[] NOTNULL = { };

    @Override
    public Object[][] getFields() { return FIELDS; }

    public static void createTable(SQLiteDatabase db, String tableName) {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String constraint) {
        StorableModelObject.createTable(db, tableName, FIELDS, constraint, NOTNULL);
    }

    private String sourceId;
    private String targetId;

    /**
     * Reads a model from a cursor.
     * @param cursor cursor to read from
     * @param keys column lookup passed on to the field readers
     * @param startIndex index of the first field to read
     * @return index after the last field read
     */
    @Override
    public int read(Cursor cursor, int[] keys, int startIndex) {
        // The parent's columns are consumed first; i starts at this class's first column.
        int i = super.read(cursor, keys, startIndex);
        
        sourceId = readString(cursor, keys, i++);
        targetId = readString(cursor, keys, i++);

        return i;
    }

    /**
     * Writes the object's fields to a ContentValues.
     * @param aPrefix prefix to prepend to the field names
     * @param values map to write the field names and values to
     */
    @Override
    public void write(String aPrefix, ContentValues values) {
        super.write(aPrefix, values);
        
        // Null ids are stored as SQL nulls, not as the text "null".
        values.put(aPrefix + SOURCEID, sourceId == null ? null : sourceId.toString());
        values.put(aPrefix + TARGETID, targetId == null ? null : targetId.toString());
    }

    @XmlBind(paths="@sourceId")
    public void setSourceId(String arg) {
        sourceId = arg;
    }

    public String getSourceId() {
        return sourceId;
    }

    @XmlBind(paths="@targetId")
    public void setTargetId(String arg) {
        targetId = arg;
    }

    public String getTargetId() {
        return targetId;
    }

    public static final Parcelable.Creator<DatabaseLink> CREATOR =
            new Parcelable.Creator<DatabaseLink>() {

        @Override
        public DatabaseLink createFromParcel(Parcel source) {
            DatabaseLink v = new DatabaseLink();
            // The parcel carries one string, which parse() turns back into the fields.
            v.parse(source.readString());
            return v;
        }

        @Override
        public DatabaseLink[] newArray(int size) {
            return new DatabaseLink[size];
        }

    };

}
