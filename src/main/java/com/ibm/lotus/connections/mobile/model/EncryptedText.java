package com.ibm.lotus.connections.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom") })
public class EncryptedText extends StorableModelObject {

    public static final String TEXT = "TEXT";
    public static final String TYPE = "TYPE";
    

    // Row 0 (TEXT) is addressed by number in read, write, setText and getText, so it must stay
    // first.
    public static final Object[][] FIELDS = {
        {TEXT, EncryptedStringConverter.INSTANCE},
        {TYPE, null}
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

    private String text;
    private String type;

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
        
        // TEXT goes through the converter in FIELDS row 0 instead of being read as a plain string.
        text = (String) readAdapter(cursor, keys, i++, 0);
        type = readString(cursor, keys, i++);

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
        
        // Written through the row 0 converter, the counterpart of readAdapter in read().
        writeAdapter(text, aPrefix + TEXT, values, 0);
        values.put(aPrefix + TYPE, type == null ? null : type.toString());
    }

    @XmlBind(paths="")
    public void setText(String arg) {
        // Values bound from XML pass through the converter's fromKey; setTextAsString stores its
        // argument unchanged.
        text = (String) ((StorableColumn) getFields()[0][1]).fromKey(arg);
    }

    public void setTextAsString(String arg) {
        text = arg;
    }

    public String getText() {
        // Returns the converter's key form; getTextAsString returns the field as stored.
        return ((StorableColumn) getFields()[0][1]).toKey(text);
    }

    public String getTextAsString() {
        return text;
    }

    @XmlBind(paths="@type")
    public void setType(String arg) {
        type = arg;
    }

    public String getType() {
        return type;
    }

    public static final Parcelable.Creator<EncryptedText> CREATOR =
            new Parcelable.Creator<EncryptedText>() {

        @Override
        public EncryptedText createFromParcel(Parcel source) {
            EncryptedText v = new EncryptedText();
            v.parse(source.readString());
            return v;
        }

        @Override
        public EncryptedText[] newArray(int size) {
            return new EncryptedText[size];
        }

    };

}
