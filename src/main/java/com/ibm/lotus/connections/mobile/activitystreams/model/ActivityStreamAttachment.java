/*
 * Holds one attachment of an activity stream entry and moves it between three forms. In parsed
 * text, @XmlBind paths such as author/id feed the setters. In a database row, read and write work
 * over the columns listed in FIELDS. In a parcel, the object is rebuilt by parsing a single
 * string. FIELDS is the shared schema: read walks its rows in order, write names columns from its
 * keys, and the display-name skip and the published accessors look up entries in it by row index.
 * The display name is a nested LinkedText stored in its own prefixed columns behind a 0/1 flag
 * column.
 */
package com.ibm.lotus.connections.mobile.activitystreams.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class ActivityStreamAttachment extends StorableModelObject {
    // The trailing underscore makes the nested LinkedText columns come out as DISPLAYNAME_
    // followed by their own names, while the flag column is named DISPLAYNAME_ itself.
    public static final String DISPLAYNAME = "DISPLAYNAME_";
    public static final String IMAGE = "IMAGE";
    public static final String URL = "URL";
    public static final String AUTHORID = "AUTHORID";
    public static final String AUTHORNAME = "AUTHORNAME";
    public static final String AUTHORSTATE = "AUTHORSTATE";
    public static final String AUTHORURL = "AUTHORURL";
    public static final String PUBLISHED = "PUBLISHED";
    
    // Each row pairs a column name with null for a plain value, with a nested field array, or with
    // a converter. Row order is the column order read expects, and rows 1 and 7 are fetched by
    // index elsewhere, so reordering rows breaks read and the published accessors.
    public static final Object[][] FIELDS = new Object[][] {
        { IMAGE, null },
        { DISPLAYNAME, LinkedText.FIELDS },
        { URL, null },
        { AUTHORID, null },
        { AUTHORNAME, null },
        { AUTHORSTATE, null },
        { AUTHORURL, null },
        { PUBLISHED, DateConverter.INSTANCE }
        };
    
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
    
    // Empty, so no column is declared non-null.
    public static String[] NOTNULL = new String[] {
        };
    
    // Expects the parcel to carry the whole attachment as one string, which parse turns back into
    // fields.
    public static final Parcelable.Creator<ActivityStreamAttachment> CREATOR =
        new Parcelable.Creator<ActivityStreamAttachment>() {
            @Override
            public ActivityStreamAttachment createFromParcel(Parcel parcel) {
                ActivityStreamAttachment attachment = new ActivityStreamAttachment();
                attachment.parse(parcel.readString());
                return attachment;
            }

            @Override
            public ActivityStreamAttachment[] newArray(int size) {
                return new ActivityStreamAttachment[size];
            }
        };
    
    public static void createTable(SQLiteDatabase db, String table) {
        createTable(db, table, FIELDS, NOTNULL);
    }
    
    // Builds the same table but passes reference through to the shared createTable.
    public static void createTable(SQLiteDatabase db, String table, String reference) {
    	createTable(db, table, FIELDS, reference, NOTNULL);
    }
    
    @Override
    public int read(Cursor cursor, int[] map, int i) {
        i = super.read(cursor, map, i);
        image = readString(cursor, map, i++);
        // The flag that write stores decides whether the nested LinkedText columns are read. When
        // it is not 1, i skips one position per row of LinkedText.FIELDS so the columns after it
        // stay aligned.
        if (readInt(cursor, map, i++) == 1) {
            displayName = (LinkedText)createDisplayName();
            i = displayName.read(cursor, map, i);
        } else {
            i += getFieldCount((Object[][])getFields()[1][1]);
        }
        url = readString(cursor, map, i++);
        authorId = readString(cursor, map, i++);
        authorName = readString(cursor, map, i++);
        authorState = readString(cursor, map, i++);
        authorUrl = readString(cursor, map, i++);
        // Index 7 is the PUBLISHED row, so its DateConverter turns the stored value back into a
        // Date.
        published = (Date)readAdapter(cursor, map, i++, 7);
        return i;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + IMAGE, image == null ? null : image.toString());
        // Stores 1 or 0 so read knows whether the nested columns hold a display name; when
        // displayName is null, no nested columns are put.
        values.put(prefix + DISPLAYNAME, displayName == null ? 0 : 1);
        if (displayName != null)
        	displayName.write(prefix + DISPLAYNAME, values);
        values.put(prefix + URL, url == null ? null : url.toString());
        values.put(prefix + AUTHORID, authorId == null ? null : authorId.toString());
        values.put(prefix + AUTHORNAME, authorName == null ? null : authorName.toString());
        values.put(prefix + AUTHORSTATE, authorState == null ? null : authorState.toString());
        values.put(prefix + AUTHORURL, authorUrl == null ? null : authorUrl.toString());
        writeAdapter(published, prefix + PUBLISHED, values, 7);
    }
    
    private String image;
    private LinkedText displayName;
    private String url;
    private String authorId;
    private String authorName;
    private String authorState;
    private String authorUrl;
    private Date published;
    
    @XmlBind(paths={"image/url"})
    public void setImage(String image) {
        this.image = image;
    }
    
    public String getImage() {
        return image;
    }
    
    // Used by read to make the nested object before it is filled from the cursor.
    public ModelObject createDisplayName() {
        return new LinkedText();
    }
    
    @XmlBind(paths={"displayName"})
    public void setDisplayName(LinkedText displayName) {
        this.displayName = displayName;
    }
    
    public LinkedText getDisplayName() {
        return displayName;
    }
    
    @XmlBind(paths={"url"})
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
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
    
    @XmlBind(paths={"author/connections/state"})
    public void setAuthorState(String authorState) {
        this.authorState = authorState;
    }
    
    public String getAuthorState() {
        return authorState;
    }
    
    @XmlBind(paths={"author/url"})
    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }
    
    public String getAuthorUrl() {
        return authorUrl;
    }
    
    @XmlBind(paths={"published"})
    public void setPublished(String published) {
        // Turns the parsed text into a Date through the converter at row 7. getPublished converts
        // back with toKey, while the AsDate pair skips conversion.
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
}
