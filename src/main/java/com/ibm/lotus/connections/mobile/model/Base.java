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
public class Base extends StorableModelObject {

    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    

    // Column order here must match the order read() consumes them: row 0 is MARKED and row 1 is
    // TRANSACTIONSTATE, and those row numbers are passed to the readers.
    public static final Object[][] FIELDS = {
        {MARKED, null},
        {TRANSACTIONSTATE, null}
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

    private boolean marked;
    private long transactionState;

    /**
     * Reads a model from a cursor.
     * @param cursor cursor to read from
     * @param keys column lookup passed on to the field readers
     * @param startIndex index of the first field to read
     * @return index after the last field read
     */
    @Override
    public int read(Cursor cursor, int[] keys, int startIndex) {
        // The parent's columns come first, so this returns the index of this class's first column.
        int i = super.read(cursor, keys, startIndex);
        
        marked = readBoolean(cursor, keys, i++, 0);
        transactionState = readLong(cursor, keys, i++, 1);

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
        
        values.put(aPrefix + MARKED, marked);
        values.put(aPrefix + TRANSACTIONSTATE, transactionState);
    }

    @XmlBind(paths="@marked")
    public void setMarked(String arg) {
        // Only "true" in any letter case gives true; null or any other text gives false.
        marked = Boolean.parseBoolean(arg);
    }

    public void setMarked(boolean arg) {
        marked = arg;
    }

    public String getMarked() {
        return Boolean.toString(marked);
    }

    public boolean getMarkedAsBoolean() {
        return marked;
    }

    @XmlBind(paths="@transactionState")
    public void setTransactionState(String arg) {
        // A missing or empty attribute gives 0; any other non-numeric text throws
        // NumberFormatException.
        if (arg == null || arg.length() == 0) {
            transactionState = 0;
        } else {
            transactionState = Long.parseLong(arg);
        }
    }

    public void setTransactionState(long arg) {
        transactionState = arg;
    }

    public String getTransactionState() {
        return Long.toString(transactionState);
    }

    public long getTransactionStateAsLong() {
        return transactionState;
    }

    public static final Parcelable.Creator<Base> CREATOR =
            new Parcelable.Creator<Base>() {

        @Override
        public Base createFromParcel(Parcel source) {
            // The parcel carries one string, which parse() turns back into the fields.
            Base v = new Base();
            v.parse(source.readString());
            return v;
        }

        @Override
        public Base[] newArray(int size) {
            return new Base[size];
        }

    };

}
