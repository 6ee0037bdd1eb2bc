/*
 * Maps one activity-stream object between three forms: XML, through the @XmlBind paths on its
 * setters; database rows, through read and write against the column layout in FIELDS; and parcels,
 * through CREATOR. Because it extends ActivityStreamAttachment, read and write handle the
 * inherited columns first, and this class's columns follow in FIELDS order. The optional summary
 * and attachment are stored as a 0/1 flag column followed by their own nested columns. When the
 * flag is 0, read still steps over those nested columns so that later indices stay aligned. Counts
 * and flags are held as primitives, each with a String accessor for XML and a typed one for code.
 */
package com.ibm.lotus.connections.mobile.activitystreams.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = @XmlNamespace(uri = ""))
public class ActivityStreamObject extends ActivityStreamAttachment
{

    /*
     * Constants used by the ModelObject framework.
     */
    public static final String IMAGE = "IMAGE";
    public static final String DISPLAYNAME = "DISPLAYNAME_";
    public static final String URL = "URL";
    public static final String AUTHORID = "AUTHORID";
    public static final String AUTHORNAME = "AUTHORNAME";
    public static final String AUTHORSTATE = "AUTHORSTATE";
    public static final String AUTHORURL = "AUTHORURL";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String ID = "ID";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String SUMMARY = "SUMMARY_";
    public static final String OBJECTTYPE = "OBJECTTYPE";
    public static final String REPLIES = "REPLIES";
    public static final String LIKES = "LIKES";
    public static final String FILE = "FILE";
    public static final String UPDATED = "UPDATED";
    public static final String ATTACHMENT = "ATTACHMENT_";
    public static final String ISEXTERNAL = "ISEXTERNAL";
    public static final String ISLIKED = "ISLIKED";

    /**
     * Each row pairs a column name with one of three things: null for a plain column, a nested
     * FIELDS array for an embedded object, or an adapter such as DateConverter for a converted
     * value. Row order is the column order that read and write walk. Read and the updated
     * accessors address rows by position (10 is summary, 15 is updated, 16 is attachment), so
     * inserting or reordering rows breaks them. SUMMARY_ and ATTACHMENT_ also serve as prefixes
     * for their nested columns in write.
     */
    public static final Object[][] FIELDS = new Object[][] {
                    { IMAGE, null }, { DISPLAYNAME, LinkedText.FIELDS }, { URL, null }, { AUTHORID, null },
                    { AUTHORNAME, null }, { AUTHORSTATE, null }, { AUTHORURL, null }, { PUBLISHED, DateConverter.INSTANCE },
                    { ID, null }, { TRANSACTIONSTATE, null }, { SUMMARY, LinkedText.FIELDS }, { OBJECTTYPE, null },
                    { REPLIES, null }, { LIKES, null }, { FILE, null }, { UPDATED, DateConverter.INSTANCE },
                    { ATTACHMENT, ActivityStreamAttachment.FIELDS }, { ISEXTERNAL, null }, { ISLIKED, null } };

    /**
     * Read and the updated accessors go through getFields() rather than FIELDS, so a subclass
     * override changes the rows they index.
     */
    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    /**
     * Passed to createTable; it lists no columns.
     */
    public static String[] NOTNULL = new String[] {};

    public static void createTable(SQLiteDatabase db, String table)
    {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    /**
     * Same as the form above, but it also hands an id column name to
     * StorableModelObject.createTable.
     */
    public static void createTable(SQLiteDatabase db, String table, String idColumn)
    {
        StorableModelObject.createTable(db, table, FIELDS, idColumn, NOTNULL);
    }

    /*
     * Constructor and fields.
     */

    private String id;
    private long transactionState;
    private LinkedText summary;
    private String objectType;
    private int replies;
    private int likes;
    private String file;
    private Date updated;
    private ActivityStreamAttachment attachment;
    private boolean isExternal;
    private boolean isLiked;

    /**
     * Required default constructor.
     *
     */
    public ActivityStreamObject()
    {
    }

    /*
     * Override 'ModelObject.read(...)' method to provide custom handling of 'summary' field since not every object will
     * have a summary.
     *
     * (non-Javadoc)
     * @see com.pelrara.android.common.model.ModelObject#read(android.database.Cursor, int[], int)
     */
    @Override
    public int read(Cursor cursor, int[] columns, int count)
    {
        // The index returned by super.read is where this class's columns begin. Each step below
        // advances i by one column, or by a nested object's whole column span.
        int i = super.read(cursor, columns, count);
        id = readString(cursor, columns, i++);
        // The trailing argument of the typed readers is this field's row in FIELDS: 9 is
        // TRANSACTIONSTATE, 12 is REPLIES, 15 is UPDATED, and so on.
        transactionState = readLong(cursor, columns, i++, 9);

        // A 1 in the flag column, as write stores it, means summary columns follow. createSummary
        // lets a subclass supply the instance, which must be a LinkedText or this cast fails.
        if (readInt(cursor, columns, i++) == 1)
        {
            summary = (LinkedText) createSummary();
            i = summary.read(cursor, columns, i);
        }
        else
        {
            // With no summary, i still skips as many columns as getFieldCount reports for row 10's
            // nested FIELDS, the span summary.read would have consumed, so objectType is read from
            // its own column.
            i += getFieldCount((Object[][]) getFields()[10][1]);
        }

        objectType = readString(cursor, columns, i++);
        replies = readInt(cursor, columns, i++, 12);
        likes = readInt(cursor, columns, i++, 13);
        file = readString(cursor, columns, i++);
        updated = (Date) readAdapter(cursor, columns, i++, 15);

        // Same flag-then-nested pattern as summary, using row 16 and createAttachment.
        if (readInt(cursor, columns, i++) == 1)
        {
            attachment = (ActivityStreamAttachment) createAttachment();
            i = attachment.read(cursor, columns, i);
        }
        else
        {
            i += getFieldCount((Object[][]) getFields()[16][1]);
        }

        isExternal = readBoolean(cursor, columns, i++, 17);
        isLiked = readBoolean(cursor, columns, i++, 18);

        // The returned index lets an enclosing object continue reading after this object's
        // columns.
        return i;
    }

    /*
     * Override 'ModelObject.write(...)' method to provide custom handling of 'summary' field since not every object will
     * have a summary.
     *
     * (non-Javadoc)
     * @see com.pelrara.android.common.model.ModelObject#write(java.lang.String, android.content.ContentValues)
     */
    @Override
    public void write(String table, ContentValues values)
    {
        // Keys are the table name plus the column name, so table "OBJ" gives "OBJID". The put
        // order mirrors the read order above.
        super.write(table, values);
        values.put(table + ID, (id != null) ? id.toString() : null);
        values.put(table + TRANSACTIONSTATE, transactionState);

        // The flag is written even when summary is null, so read can tell whether the nested
        // columns hold data. The nested columns get table + SUMMARY as their prefix, for example
        // "OBJSUMMARY_".
        values.put(table + SUMMARY, (summary == null) ? 0 : 1);
        if (summary != null)
        {
            summary.write(table + SUMMARY, values);
        }

        values.put(table + OBJECTTYPE, (objectType != null) ? objectType.toString() : null);
        values.put(table + REPLIES, replies);
        values.put(table + LIKES, likes);
        values.put(table + FILE, (file != null) ? file.toString() : null);
        // Converts through the row 15 adapter, the same one readAdapter uses in read.
        writeAdapter(updated, table + UPDATED, values, 15);
        values.put(table + ATTACHMENT, (attachment != null) ? 1 : 0);

        if (attachment != null)
        {
            attachment.write(table + ATTACHMENT, values);
        }

        values.put(table + ISEXTERNAL, isExternal);
        values.put(table + ISLIKED, isLiked);
    }

    /*
     * Getters/setters.
     */

    @XmlBind(paths = "id")
    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    @XmlBind(paths = "@transactionState")
    public void setTransactionState(String transactionState)
    {
        // Null or empty text gives 0, and "42" gives 42. Any other non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        this.transactionState = (transactionState != null && transactionState.length() != 0) ?
                        Long.parseLong(transactionState) : 0;
    }

    public void setTransactionState(long transactionState)
    {
        this.transactionState = transactionState;
    }

    public String getTransactionState()
    {
        // Never null: an unset value comes back as "0".
        return Long.toString(transactionState);
    }

    public long getTransactionStateAsLong()
    {
        return transactionState;
    }

    /**
     * Subclasses may override this method to return an instance of the proper summary class.
     */
    public ModelObject createSummary()
    {
        // Read casts this result to LinkedText, so an override must return a LinkedText or a
        // subclass of it.
        return new LinkedText();
    }

    @XmlBind(paths = "summary")
    public void setSummary(LinkedText summary)
    {
        this.summary = summary;
    }

    public LinkedText getSummary()
    {
        return summary;
    }

    @XmlBind(paths = "objectType")
    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public String getObjectType()
    {
        return objectType;
    }

    @XmlBind(paths = "replies/totalItems")
    public void setReplies(String replies)
    {
        // Null or "" gives 0, and "3" gives 3. Non-numeric text throws NumberFormatException.
        this.replies = (replies != null && replies.length() != 0) ? Integer.parseInt(replies) : 0;
    }

    public void setReplies(int replies)
    {
        this.replies = replies;
    }

    public String getReplies()
    {
        return Integer.toString(replies);
    }

    public int getRepliesAsInt()
    {
        return replies;
    }

    @XmlBind(paths = "likes/totalItems")
    public void setLikes(String likes)
    {
        // Same parsing rule as setReplies.
        this.likes = (likes != null && likes.length() != 0) ? Integer.parseInt(likes) : 0;
    }

    public void setLikes(int likes)
    {
        this.likes = likes;
    }

    public String getLikes()
    {
        return Integer.toString(likes);
    }

    public int getLikesAsInt()
    {
        return likes;
    }

    @XmlBind(paths = "fileUrl")
    public void setFile(String file)
    {
        this.file = file;
    }

    public String getFile()
    {
        return file;
    }

    @XmlBind(paths = "updated")
    public void setUpdated(String updated)
    {
        // Entry [15] is UPDATED with DateConverter.INSTANCE. An override of getFields() must keep
        // a StorableColumn there or this cast fails.
        StorableColumn adapter = (StorableColumn) getFields()[15][1];
        this.updated = (Date) adapter.fromKey(updated);
    }

    public void setUpdatedAsDate(Date updated)
    {
        this.updated = updated;
    }

    public String getUpdated()
    {
        // Formats through the same row 15 adapter that setUpdated parses with and that write
        // stores through.
        StorableColumn adapter = (StorableColumn) getFields()[15][1];
        return adapter.toKey(updated);
    }

    public Date getUpdatedAsDate()
    {
        return updated;
    }

    /**
     * Subclasses may override this method to return an instance of the proper attachment class.
     */
    public ModelObject createAttachment()
    {
        // Read casts this result to ActivityStreamAttachment, so an override must return that type
        // or a subclass of it.
        return new ActivityStreamAttachment();
    }

    @XmlBind(paths = "attachments")
    public void setAttachment(ActivityStreamAttachment attachment)
    {
        this.attachment = attachment;
    }

    public ActivityStreamAttachment getAttachment()
    {
        return attachment;
    }

    @XmlBind(paths = "connections/isExternal")
    public void setIsExternal(String isExternal)
    {
        // Boolean.parseBoolean ignores case and yields false for null or any text other than
        // "true", so a missing value means false.
        this.isExternal = Boolean.parseBoolean(isExternal);
    }

    public void setIsExternal(boolean isExternal)
    {
        this.isExternal = isExternal;
    }

    public String getIsExternal()
    {
        return Boolean.toString(isExternal);
    }

    public boolean getIsExternalAsBoolean()
    {
        return isExternal;
    }

    @XmlBind(paths = "@isLiked")
    public void setIsLiked(String isLiked)
    {
        // Same parsing rule as setIsExternal.
        this.isLiked = Boolean.parseBoolean(isLiked);
    }

    public void setIsLiked(boolean isLiked)
    {
        this.isLiked = isLiked;
    }

    public String getIsLiked()
    {
        return Boolean.toString(isLiked);
    }

    public boolean getIsLikedAsBoolean()
    {
        return isLiked;
    }

    /*
     * Parcelable support.
     */

    public static final Parcelable.Creator<ActivityStreamObject> CREATOR = new Parcelable.Creator<ActivityStreamObject>()
    {

        @Override
        public ActivityStreamObject createFromParcel(Parcel in)
        {
            // Rebuilds the object from a single string taken from the parcel and handed to
            // parse(), so the parcel must start with that string.
            ActivityStreamObject object = new ActivityStreamObject();
            object.parse(in.readString());

            return object;
        }

        @Override
        public ActivityStreamObject[] newArray(int size)
        {
            return new ActivityStreamObject[size];
        }
    };
}
