/*
 * Holds one comment of an activity stream entry and moves it between three forms: parsed text,
 * where @XmlBind paths map values to the setters; a database row, written and read in FIELDS
 * order; and a parcel, rebuilt by parsing one string. It extends Base, whose read and write run
 * before this class's own columns. Three columns pass through converters kept in FIELDS: parent
 * id, summary and published date. For each of these, the plain setter and getter convert with the
 * converter's fromKey and toKey, while the AsString or AsDate pair works on the stored value
 * directly.
 */
package com.ibm.lotus.connections.mobile.activitystreams.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class ActivityStreamComment extends Base {
    // Field names as stored in the persisted db
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String PARENTID = "PARENTID";
    public static final String SUMMARY = "SUMMARY";
    public static final String AUTHORID = "AUTHORID";
    public static final String AUTHORNAME = "AUTHORNAME";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String LIKES = "LIKES";
    public static final String LIKESID = "LIKESID";
        
    // Rows 3, 4 and 7 carry the converters that read, write and the converting accessors find by
    // index. Inserting or moving rows changes which converter those calls use.
    public static final Object[][] FIELDS = new Object[][] {
        { MARKED, null },
        { TRANSACTIONSTATE, null },
        { ID, null },
        { PARENTID, NullableTextConverter.INSTANCE },
        { SUMMARY, EncryptedStringConverter.INSTANCE },
        { AUTHORID, null },
        { AUTHORNAME, null },
        { PUBLISHED, DateConverter.INSTANCE },
        { LIKES, null },
        { LIKESID, null }
        };
    
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
    
    // Empty, so no column is declared non-null.
    public static String[] NOTNULL = new String[] {
        };
    
    // Expects the parcel to carry the whole comment as one string, which parse turns back into
    // fields.
    public static final Parcelable.Creator<ActivityStreamComment> CREATOR =
        new Parcelable.Creator<ActivityStreamComment>() {
            @Override
            public ActivityStreamComment createFromParcel(Parcel parcel) {
                ActivityStreamComment comment = new ActivityStreamComment();
                comment.parse(parcel.readString());
                return comment;
            }

            @Override
            public ActivityStreamComment[] newArray(int size) {
                return new ActivityStreamComment[size];
            }
        };
    
    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }
    
    public static void createTable(SQLiteDatabase db, String table, String reference) {
    	// Same table as the overload above, with reference passed through to the shared
    	// createTable.
    	StorableModelObject.createTable(db, table, FIELDS, reference, NOTNULL);
    }
    
    @Override
    public int read(Cursor cursor, int[] map, int i) {
        i = super.read(cursor, map, i);
        id = readString(cursor, map, i++);
        // Index 3 decodes through the PARENTID row's NullableTextConverter, and index 4 does the
        // same through the SUMMARY row's converter.
        parentId = (String)readAdapter(cursor, map, i++, 3);
        summary = (String)readAdapter(cursor, map, i++, 4);
        authorId = readString(cursor, map, i++);
        authorName = readString(cursor, map, i++);
        published = (Date)readAdapter(cursor, map, i++, 7);
        likes = readString(cursor, map, i++);
        likesId = readString(cursor, map, i++);
        return i;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + ID, id == null ? null : id.toString());
        // Uses the same row indices as read, so each converted column is encoded and decoded by
        // the same converter.
        writeAdapter(parentId, prefix + PARENTID, values, 3);
        writeAdapter(summary, prefix + SUMMARY, values, 4);
        values.put(prefix + AUTHORID, authorId == null ? null : authorId.toString());
        values.put(prefix + AUTHORNAME, authorName == null ? null : authorName.toString());
        writeAdapter(published, prefix + PUBLISHED, values, 7);
        values.put(prefix + LIKES, likes == null ? null : likes.toString());
        values.put(prefix + LIKESID, likesId == null ? null : likesId.toString());
    }
    
    private String id;
    private String parentId;
    private String summary;
    private String authorId;
    private String authorName;
    private Date published;
    private String likes;
    private String likesId;
    
    @XmlBind(paths={"id"})
    public void setId(String id) {
        this.id = id;
    }
    
    public String getId() {
        return id;
    }
    
    // Bound to the parent attribute of the parsed element. The text passes through the row 3
    // converter before it is kept, whereas setParentIdAsString stores it as given.
    @XmlBind(paths={"@parent"})
    public void setParentId(String parentId) {
        this.parentId = (String)((StorableColumn)getFields()[3][1]).fromKey(parentId);
    }
    
    public void setParentIdAsString(String parentId) {
        this.parentId = parentId;
    }
    
    public String getParentId() {
        return ((StorableColumn)getFields()[3][1]).toKey(this.parentId);
    }
    
    public String getParentIdAsString() {
        return parentId;
    }
    
    @XmlBind(paths={"summary"})
    public void setSummary(String summary) {
        // The parsed summary goes through the SUMMARY converter's fromKey. getSummary returns
        // toKey of the stored value, and the AsString methods bypass the converter.
        this.summary = (String)((StorableColumn)getFields()[4][1]).fromKey(summary);
    }
    
    public void setSummaryAsString(String summary) {
        this.summary = summary;
    }
    
    public String getSummary() {
        return ((StorableColumn)getFields()[4][1]).toKey(this.summary);
    }
    
    public String getSummaryAsString() {
        return summary;
    }
    
    @XmlBind(paths={"author/id"})
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
    
    public String getAuthorId() {
        return authorId;
    }
    
    @XmlBind(paths={"author/displayName"})
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
    
    public String getAuthorName() {
        return authorName;
    }
    
    @XmlBind(paths={"published"})
    public void setPublished(String published) {
        // Parsed text becomes a Date through the row 7 DateConverter; getPublished reverses this
        // with toKey.
        this.published = (Date)((StorableColumn)getFields()[7][1]).fromKey(published);
    }
    
    public void setPublishedAsDate(Date published) {
        this.published = published;
    }
    
    public String getPublished() {
        return ((StorableColumn)getFields()[7][1]).toKey(this.published);
    }
    
    public Date getPublishedAsDate() {
        return published;
    }
    
    @XmlBind(paths={"likes/totalItems"})
    public void setLikes(String likes) {
        this.likes = likes;
    }
    
    public String getLikes() {
        return likes;
    }
    
    @XmlBind(paths={"likes/items/id"})
    public void setLikesId(String likesId) {
        this.likesId = likesId;
    }
    
    public String getLikesId() {
        return likesId;
    }
}
