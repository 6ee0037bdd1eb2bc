/*
 * Models a comment entry on a wiki page. It adds only a wiki id and a page id to the inherited
 * Entry columns. Both values come from attributes of the Atom entry and go through the
 * NullableTextConverter rows of FIELDS when set or read as keys. The same FIELDS order drives
 * table creation, Cursor reads and ContentValues writes, and a Parcel carries the object as one
 * string passed to parse.
 */
package com.ibm.lotus.connections.mobile.wikis.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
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

/**
 * Only the Atom namespace is declared here, so no prefixed paths can be resolved for this type.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom") })
public class Comment extends com.ibm.lotus.connections.mobile.model.Entry {
    public static final String  MARKED          = "MARKED";
    public static final String  TRANSACTIONSTATE= "TRANSACTIONSTATE";
    public static final String  ID              = "ID";
    public static final String  AUTHOR          = "AUTHOR_";
    public static final String  ACCESSED        = "ACCESSED";
    public static final String  UPDATED         = "UPDATED";
    public static final String  PUBLISHED       = "PUBLISHED";
    public static final String  CONTENT         = "CONTENT_";
    public static final String  TITLE           = "TITLE_";
    public static final String  WIKIID          = "WIKIID";
    public static final String  PAGEID          = "PAGEID";

    // Empty, so createTable is given no column names in this list.
    public static String[] NOTNULL = new String[] {};

    // The rows up to TITLE match the inherited columns. WIKIID and PAGEID sit at rows 9 and 10,
    // the indices that read, write and the converting accessors use, so adding a row before them
    // shifts those numbers.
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
         { PAGEID, NullableTextConverter.INSTANCE } };

    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    // Builds the table from FIELDS and NOTNULL; the overload below also passes an extra string
    // through.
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
        // i is reassigned to the cursor position after the inherited columns, so the next reads
        // start where super.read stopped. The row numbers 9 and 10 are passed apart from it.
        i = super.read(cursor, columns, i);
        wikiId = (String)readAdapter(cursor, columns, i++, 9);
        pageId = (String)readAdapter(cursor, columns, i++, 10);
        return i;
    }

    @Override
    public void write(String prefix, ContentValues contentValues)
    {
        // The inherited values are written first, and each key is prefix plus the column name. The
        // literals must match WIKIID and PAGEID.
        super.write(prefix, contentValues);
        writeAdapter(wikiId, new StringBuilder().append(prefix).append("WIKIID").toString(), contentValues, 9);
        writeAdapter(pageId, new StringBuilder().append(prefix).append("PAGEID").toString(), contentValues, 10);
    }

    // Parses the attribute through the converter in FIELDS row 9; setWikiIdAsString skips the
    // conversion.
    @XmlBind(paths = "@wikiId")
    public void setWikiId(String wikiId) {
        this.wikiId = ((String)((StorableColumn)getFields()[9][1]).fromKey(wikiId));
    }

    public void setWikiIdAsString(String wikiId) {
        this.wikiId = wikiId;
    }

    // Converts the stored value back with toKey; getWikiIdAsString returns it unchanged.
    public String getWikiId() {
        return ((StorableColumn)getFields()[9][1]).toKey(wikiId);
    }

    public String getWikiIdAsString() {
        return this.wikiId;
    }

    // Same conversion as the wiki id, using FIELDS row 10.
    @XmlBind(paths = "@pageId")
    public void setPageId(String pageId)
    {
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

    private String wikiId;
    private String pageId;
    // Rebuilds a Comment by passing the Parcel's single string to parse. The untyped Creator
    // methods delegate to the typed ones.
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator()
    {
        public Comment fromParcel(Parcel in) {
            Comment object = new Comment();
            object.parse(in.readString());
            return object;
        }

        public Comment[] newTypedArray(int size)
        {
            return new Comment[size];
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
