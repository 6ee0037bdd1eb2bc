/*
 * Models an attachment entry of a wiki page. It extends Entry with a wiki id, a page id, the
 * enclosure's type, href and length, and the edit link. Values arrive from Atom XML through the
 * @XmlBind setters. They go to SQLite through write into ContentValues and come back through read
 * from a Cursor, and both walk the columns in the order FIELDS lists them. A Parcel carries the
 * object as a single string that is handed to parse.
 */
package com.ibm.lotus.connections.mobile.wikis.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), 
     @XmlNamespace(prefix = "td", uri ="urn:ibm.com/td") })
public class Attachment extends Entry {
    // Column names for the table. AUTHOR, CONTENT and TITLE end in an underscore and pair with
    // another type's field set in FIELDS rather than with a single converter.
    public static final String  MARKED             = "MARKED";
    public static final String  TRANSACTIONSTATE   = "TRANSACTIONSTATE";
    public static final String  ID                 = "ID";
    public static final String  AUTHOR             = "AUTHOR_";
    public static final String  ACCESSED           = "ACCESSED";
    public static final String  UPDATED            = "UPDATED";
    public static final String  PUBLISHED          = "PUBLISHED";
    public static final String  CONTENT            = "CONTENT_";
    public static final String  TITLE              = "TITLE_";
    public static final String  WIKIID             = "WIKIID";
    public static final String  PAGEID             = "PAGEID";
    public static final String  TYPE               = "TYPE";
    public static final String  LINK               = "LINK";
    public static final String  EDIT               = "EDIT";
    public static final String  LENGTH             = "LENGTH";

    // Empty, so createTable is given no column names in this list.
    public static String[] NOTNULL = new String[] {};

    // Each row pairs a column name with its converter, with a nested field set, or with null for a
    // plain value. A row's position is the index that read, write and the converting accessors
    // pass or look up (9 WIKIID, 10 PAGEID, 14 LENGTH), so inserting or reordering rows means
    // updating those numbers too.
    public static final Object[][] FIELDS = {{ MARKED, null },
         { TRANSACTIONSTATE, null },
         { ID, UuidSuffixConverter.INSTANCE }, 
         { AUTHOR, Person.FIELDS },
         { ACCESSED, DateConverter.INSTANCE },
         { UPDATED, DateConverter.INSTANCE },
         { PUBLISHED, DateConverter.INSTANCE },
         { CONTENT, EncryptedText.FIELDS },
         { TITLE, Text.FIELDS },
         { WIKIID, NullableTextConverter.INSTANCE },
         { PAGEID, NullableTextConverter.INSTANCE },
         { TYPE, null },
         { LINK, null },
         { EDIT, null },
         { LENGTH, null } };

    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    // Builds the table from FIELDS and NOTNULL; the overload below also passes an extra string
    // through to StorableModelObject.createTable.
    public static void createTable(SQLiteDatabase db, String tableName)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String extra)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, extra, NOTNULL);
    }

    @Override
    public int read(Cursor cursor, int[] columns, int i)
    {
        // super.read consumes the inherited columns and returns the next cursor position. j is
        // therefore a position in columns, not a FIELDS row, which is why the row numbers 9 and 10
        // are passed separately.
        int j = super.read(cursor, columns, i);
        wikiId = (String)readAdapter(cursor, columns, j++, 9);
        pageId = (String)readAdapter(cursor, columns, j++, 10);
        // Type, link and edit have no converter and are read as plain strings, in the same order
        // as their FIELDS rows.
        type = readString(cursor, columns, j++);
        link = readString(cursor, columns, j++);
        edit = readString(cursor, columns, j++);
        // The LENGTH row has no converter, yet its row index 14 is still passed to readLong.
        length = readLong(cursor, columns, j++, 14);
        return j;
    }

    @Override
    public void write(String prefix, ContentValues contentValues)
    {
        // The inherited columns are written first. Each key is prefix plus the column name; with
        // prefix "A_" the wiki id goes under "A_WIKIID".
        super.write(prefix, contentValues);
        // These literal keys must stay equal to the column constants above, or the values land
        // under columns the table never created.
        writeAdapter(wikiId, new StringBuilder().append(prefix).append("WIKIID").toString(), contentValues, 9);
        writeAdapter(pageId, new StringBuilder().append(prefix).append("PAGEID").toString(), contentValues, 10);
        contentValues.put(new StringBuilder().append(prefix).append("TYPE").toString(), type);
        contentValues.put(new StringBuilder().append(prefix).append("LINK").toString(), link);
        contentValues.put(new StringBuilder().append(prefix).append("EDIT").toString(), edit);
        // The primitive length is boxed so ContentValues stores it as a Long.
        contentValues.put(new StringBuilder().append(prefix).append("LENGTH").toString(), Long.valueOf(length));
    }

    // Overridden only to bind the inherited updated value to td:modified instead of the Atom
    // element; the stored value is still set by the superclass.
    @Override
    @XmlBind(paths = "td:modified")
    public void setUpdated(String updatedBy)
    {
        super.setUpdated(updatedBy);
    }

    // Rebinds the published date to td:created in the same way.
    @Override
    @XmlBind(paths = "td:created")
    public void setPublished(String publishedDate)
    {
        super.setPublished(publishedDate);
    }

    // XML values pass through the converter in FIELDS row 9 via fromKey; setWikiIdAsString stores
    // a value unchanged.
    @XmlBind(paths = "@wikiId")
    public void setWikiId(String wikiId) {
        this.wikiId = ((String)((StorableColumn)getFields()[9][1]).fromKey(wikiId));
    }

    public void setWikiIdAsString(String wikiId) {
        this.wikiId = wikiId;
    }

    // Returns the stored value converted back with toKey; getWikiIdAsString returns it raw.
    public String getWikiId() {
        return ((StorableColumn)getFields()[9][1]).toKey(wikiId);
    }

    public String getWikiIdAsString() {
        return this.wikiId;
    }

    // Same converter round trip as the wiki id, through FIELDS row 10.
    @XmlBind(paths = "@pageId")
    public void setPageId(String pageId) {
        this.pageId = ((String)((StorableColumn)getFields()[10][1]).fromKey(pageId));
    }

    public void setPageIdAsString(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return ((StorableColumn)getFields()[10][1]).toKey(pageId);
    }

    public String getPageIdAsString() {
        return this.pageId;
    }

    @XmlBind(paths = "link[@rel='enclosure']/@type")
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    @XmlBind(paths = "link[@rel='enclosure']/@href")
    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    @XmlBind(paths = "link[@rel='edit']/@href")
    public void setEdit(String edit) {
        this.edit = edit;
    }

    public String getEdit() {
        return this.edit;
    }

    // A null or empty attribute gives 0, and "2048" gives 2048. Any text Long.parseLong rejects
    // throws NumberFormatException out of the setter.
    @XmlBind(paths = "link[@rel='enclosure']/@length")
    public void setLength(String length) {
        this.length = ((length != null) && (length.length() != 0) ? Long.parseLong(length) : 0L);
    }

    public void setLength(long length) {
        this.length = length;
    }

    // Decimal text of the stored long, so an unset length reads as "0".
    public String getLength() {
        return Long.toString(this.length);
    }

    public long getLengthAsLong() {
        return this.length;
    }

    // Backing fields for the columns added after the inherited ones.
    private String wikiId;
    private String pageId;
    private String type;
    private String link;
    private String edit;
    private long length;
    // Rebuilds an Attachment from a Parcel. The untyped Creator methods delegate to the typed
    // ones.
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator()
    {
        public Attachment fromParcel(Parcel in) {
            Attachment object = new Attachment();
            // Reads exactly one string from the Parcel and hands it to parse to fill the new
            // object.
            object.parse(in.readString());
            return object;
        }

        public Attachment[] newTypedArray(int size)
        {
            return new Attachment[size];
        }
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };
}
