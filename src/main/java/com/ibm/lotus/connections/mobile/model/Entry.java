/*
 * Models an Atom entry with an id, three dates, an author, content and a title, on top of the
 * marked and transaction-state columns kept by Base. Nested objects are flattened into the same
 * row: each gets a presence column holding 0 or 1, followed by its own columns under a prefix such
 * as AUTHOR_, so read and write must visit the FIELDS rows in the same order. Fields with a
 * converter pass through the StorableColumn in their FIELDS row, picked by row index, whenever
 * they move to or from XML, the cursor or ContentValues; the AsDate and AsString accessors bypass
 * it.
 */
package com.ibm.lotus.connections.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom") })
public class Entry extends Base {

    // Repeated from Base so that FIELDS rows 0 and 1 carry the same names as the columns
    // super.read and super.write handle before this class's own columns.
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    

    // Rows are referenced below by number (2 id, 3 author, 4 to 6 the dates, 7 content, 8 title);
    // nested rows hold the child's FIELDS array instead of a converter, which getFieldCount uses
    // to size a skipped block.
    public static final Object[][] FIELDS = {
        {MARKED, null},
        {TRANSACTIONSTATE, null},
        {ID, OaUrnConverter.INSTANCE},
        {AUTHOR, Person.FIELDS},
        {ACCESSED, DateConverter.INSTANCE},
        {UPDATED, DateConverter.INSTANCE},
        {PUBLISHED, DateConverter.INSTANCE},
        {CONTENT, EncryptedText.FIELDS},
        {TITLE, Text.FIELDS}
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

    private String id;
    private Person author;
    private Date accessed;
    private Date updated;
    private Date published;
    private EncryptedText content;
    private Text title;

    @Override
    protected String getTag() { return "entry"; }

    /**
     * Reads a model from a cursor.
     * @param cursor cursor to read from
     * @param keys column lookup passed on to the field readers
     * @param startIndex index of the first field to read
     * @return index after the last field read
     */
    @Override
    public int read(Cursor cursor, int[] keys, int startIndex) {
        int i = super.read(cursor, keys, startIndex);
        
        id = (String) readAdapter(cursor, keys, i++, 2);
        // A flag of 1 means an author was stored; any other value leaves author untouched and
        // skips the author columns so i stays aligned for accessed. For example, with the flag at
        // column 6 and getFieldCount reporting n author columns, accessed is read at 7 + n in the
        // skip case.
        if (readInt(cursor, keys, i++) == 1) {
            author = (Person) createAuthor();
            i = author.read(cursor, keys, i);
        } else {
            i += getFieldCount((Object[][])getFields()[3][1]);
        }
        accessed = (Date) readAdapter(cursor, keys, i++, 4);
        updated = (Date) readAdapter(cursor, keys, i++, 5);
        published = (Date) readAdapter(cursor, keys, i++, 6);
        // Same presence-flag scheme as the author, with the skipped block sized from
        // EncryptedText.FIELDS.
        if (readInt(cursor, keys, i++) == 1) {
            content = (EncryptedText) createContent();
            i = content.read(cursor, keys, i);
        } else {
            i += getFieldCount((Object[][])getFields()[7][1]);
        }
        if (readInt(cursor, keys, i++) == 1) {
            title = (Text) createTitle();
            i = title.read(cursor, keys, i);
        } else {
            i += getFieldCount((Object[][])getFields()[8][1]);
        }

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
        
        writeAdapter(id, aPrefix + ID, values, 2);
        // The flag goes under the prefixed name AUTHOR_, and the same string becomes the prefix
        // for the author's own columns, matching the layout read expects.
        values.put(aPrefix + AUTHOR, author == null ? 0 : 1);
        if (null != author) author.write(aPrefix + AUTHOR, values);
        writeAdapter(accessed, aPrefix + ACCESSED, values, 4);
        writeAdapter(updated, aPrefix + UPDATED, values, 5);
        writeAdapter(published, aPrefix + PUBLISHED, values, 6);
        values.put(aPrefix + CONTENT, content == null ? 0 : 1);
        if (null != content) content.write(aPrefix + CONTENT, values);
        values.put(aPrefix + TITLE, title == null ? 0 : 1);
        if (null != title) title.write(aPrefix + TITLE, values);
    }

    @XmlBind(paths="id")
    public void setId(String arg) {
        id = (String) ((StorableColumn) getFields()[2][1]).fromKey(arg);
    }

    public void setIdAsString(String arg) {
        id = arg;
    }

    public String getId() {
        return ((StorableColumn) getFields()[2][1]).toKey(id);
    }

    public String getIdAsString() {
        return id;
    }

    // Called by read to build the author before filling it; read casts the result to Person, so an
    // override must still return a Person.
    public ModelObject createAuthor() {
        return new Person();
    }

    @XmlBind(paths="author")
    public void setAuthor(Person arg) {
        author = arg;
    }

    public Person getAuthor() {
        return author;
    }

    @XmlBind(paths="accessed")
    public void setAccessed(String arg) {
        // Converts the XML text through the row-4 converter; the result is cast, so that converter
        // must produce a Date or null.
        accessed = (Date) ((StorableColumn) getFields()[4][1]).fromKey(arg);
    }

    public void setAccessedAsDate(Date arg) {
        accessed = arg;
    }

    public String getAccessed() {
        // Uses the same row-4 converter as setAccessed to turn the date back into text.
        return ((StorableColumn) getFields()[4][1]).toKey(accessed);
    }

    public Date getAccessedAsDate() {
        return accessed;
    }

    @XmlBind(paths="updated")
    public void setUpdated(String arg) {
        updated = (Date) ((StorableColumn) getFields()[5][1]).fromKey(arg);
    }

    public void setUpdatedAsDate(Date arg) {
        updated = arg;
    }

    public String getUpdated() {
        return ((StorableColumn) getFields()[5][1]).toKey(updated);
    }

    public Date getUpdatedAsDate() {
        return updated;
    }

    @XmlBind(paths="published")
    public void setPublished(String arg) {
        published = (Date) ((StorableColumn) getFields()[6][1]).fromKey(arg);
    }

    public void setPublishedAsDate(Date arg) {
        published = arg;
    }

    public String getPublished() {
        return ((StorableColumn) getFields()[6][1]).toKey(published);
    }

    public Date getPublishedAsDate() {
        return published;
    }

    // Called by read for the content block; the result is cast to EncryptedText, so an override
    // must return one.
    public ModelObject createContent() {
        return new EncryptedText();
    }

    @XmlBind(paths="content")
    public void setContent(EncryptedText arg) {
        content = arg;
    }

    public EncryptedText getContent() {
        return content;
    }

    public ModelObject createTitle() {
        return new Text();
    }

    @XmlBind(paths="title")
    public void setTitle(Text arg) {
        title = arg;
    }

    public Text getTitle() {
        return title;
    }

    public static final Parcelable.Creator<Entry> CREATOR =
            new Parcelable.Creator<Entry>() {

        @Override
        public Entry createFromParcel(Parcel source) {
            Entry v = new Entry();
            // The parcel holds one string, which parse turns back into the entry's fields.
            v.parse(source.readString());
            return v;
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }

    };

}
