package com.ibm.lotus.connections.mobile.activities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.IntegerConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn"),
        @XmlNamespace(prefix = "thr", uri = "http://purl.org/syndication/thread/1.0") })
public class ActivityEntry extends Entry {

    public static final String     MARKED           = "MARKED";

    public static final String     TRANSACTIONSTATE = "TRANSACTIONSTATE";

    public static final String     ID               = "ID";

    public static final String     AUTHOR           = "AUTHOR_";

    public static final String     ACCESSED         = "ACCESSED";

    public static final String     UPDATED          = "UPDATED";

    public static final String     PUBLISHED        = "PUBLISHED";

    public static final String     CONTENT          = "CONTENT_";

    public static final String     TITLE            = "TITLE_";

    public static final String     ACTIVITY         = "ACTIVITY";

    public static final String     IN_REPLY_TO      = "IN_REPLY_TO";

    public static final String     TYPE             = "TYPE";

    public static final String     ISPRIVATE        = "ISPRIVATE";

    public static final String     COMPLETED        = "COMPLETED";

    public static final String     DELETED          = "DELETED";

    public static final String     ASSIGNEES        = "ASSIGNEES";
    
    public static final String     ASSIGNEDTO       = "ASSIGNEDTO";

    public static final String     DUEDATE          = "DUEDATE";

    public static final String     PERMISSIONS      = "PERMISSIONS";

    public static final String     EDITLINK         = "EDITLINK";
    
    public static final String     TAGS             = "TAGS";
    
    public static final String     ATTACHMENTS      = "ATTACHMENTS";
    
    public static final String     BOOKMARKS        = "BOOKMARKS";
    
    public static final String     POSITION         = "POSITION";

    // Column layout, where position matters. readAdapter, writeAdapter and the converter getters
    // address rows by number: IN_REPLY_TO is 10, DUEDATE 17 and POSITION 23. Inserting or removing
    // a row before these shifts them. Activity.FIELDS must repeat this array unchanged as its
    // first 24 rows. Activity.TRANSACTIONSTATE holds the same string as the local constant.
    public static final Object[][] FIELDS          = { { MARKED, null },
            { Activity.TRANSACTIONSTATE, null }, { ID, OaUrnConverter.INSTANCE },
            { AUTHOR, Person.FIELDS }, { ACCESSED, DateConverter.INSTANCE },
            { UPDATED, DateConverter.INSTANCE },
            { PUBLISHED, DateConverter.INSTANCE },
            { CONTENT, EncryptedText.FIELDS },
            { TITLE, Text.FIELDS },
            { ACTIVITY, null },
            { IN_REPLY_TO, OaUrnConverter.INSTANCE },
            { TYPE, null },
            { ISPRIVATE, null },
            { COMPLETED, null },
            { DELETED, null },
            { ASSIGNEES, null },            
            { ASSIGNEDTO, null },
            { DUEDATE, DateConverter.INSTANCE },
            { PERMISSIONS, null },
            { EDITLINK, null },
            { TAGS, null },
            { ATTACHMENTS, null },
            { BOOKMARKS, null },
            { POSITION, IntegerConverter.INSTANCE }};

    
    // Empty, so no column is listed as NOT NULL and every column may hold null.
    public static String[]         NOTNULL          = new String[0];

    /**
     * Field used to know if the entry is a member of the specified activity
     */
    private String                 activity;

    /**
     * Field used to know if the entry is a reply to another activity
     */
    private String                 in_reply_to;

    /**
     * Field used to know the Activity type
     */
    private String                 type;

    /**
     * Field used to know if the entry follows a 'private' style category
     */
    private String                 isPrivate;

    /**
     * Field used to know if the entry follows a 'complete' style category
     */
    private String                 completed;
    
    /**
     * Field used to know if the entry follows a 'deleted' style category
     */
    private String                 deleted;

    /**
     * Field used to know the assignees of the Activity
     */
    private List<AssignedPerson>   assignees;
    
    /**
     * Field used to know the assignedto of the Activity
     */
    private List<AssignedPerson>   assignedTo;    

    /**
     * Due date of the Activity entry
     */
    private Date                   dueDate;

    /**
     * Field used to know permissions related to Activity entry
     */
    private String                 permissions;

    /**
     * Link to edit Activity entry
     */
    private String                 editLink;

    /**
     * Field used to know tags related to Activity entry
     */
    private List<Category>              tags;
    
    /**
     * Field used to know attachment beloning to Activity node
     */
    private List<Attachment>       attachments;
    
    /**
     * Field used to know bookmarks beloning to Activity node
     */
    private List<BookmarkAttachment>       bookmarks;

    /**
     * Field used to know the position of the element in the list
     */
    private Integer                position;

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table,
            String primaryKeyConstraint) {
        StorableModelObject.createTable(db, table, FIELDS, primaryKeyConstraint, NOTNULL);
    }

       // Continues from the index super.read returned and consumes one column per FIELDS row from
       // ACTIVITY through POSITION, in that order. The returned index points past POSITION so
       // Activity can read its own columns next.
       @Override
       public int read(Cursor c, int[] columns, int i) {
           int ret = super.read(c, columns, i);
           activity = readString(c, columns, ret++);
           // 10, 17 and 23 below are the FIELDS rows of IN_REPLY_TO, DUEDATE and POSITION, whose
           // converters decode the stored values.
           in_reply_to = (String) readAdapter(c, columns, ret++,10);
           type = readString(c, columns, ret++);
           isPrivate = readString(c, columns, ret++);
           completed = readString(c, columns, ret++);           
           deleted = readString(c, columns, ret++);
           // Not assigned. The column holds XML written with toString, and readXml is relied on to
           // restore the list from it. The same applies to the other readXml calls below.
           readXml(c, columns, ret++); // read assignees in this field
           readXml(c, columns, ret++); // read assignedTo in this field           
           dueDate = (Date) readAdapter(c, columns, ret++, 17);
           permissions = readString(c, columns, ret++);
           editLink = readString(c, columns, ret++);
           readXml(c, columns, ret++); // read tags in this field
           readXml(c, columns, ret++); // read attachments in this field
           readXml(c, columns, ret++); // read bookmark in this field
           position = (Integer) readAdapter(c, columns, ret++, 23);
           return ret;
       }

    // Every key must be a column created from FIELDS. A null field is put as an explicit null, so
    // an update clears the column rather than keeping the previous value.
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + ACTIVITY, activity == null ? null : activity.toString());
        writeAdapter(in_reply_to, prefix + IN_REPLY_TO, values,10);
        values.put(prefix + TYPE, type == null ? null : type.toString());
        values.put(prefix + ISPRIVATE, isPrivate == null ? null : isPrivate.toString());
        values.put(prefix + COMPLETED, completed == null ? null : completed.toString());
        values.put(prefix + DELETED, deleted == null ? null : deleted.toString());
        values.put(prefix + ASSIGNEES, assignees == null ? null : toString(assignees));
        values.put(prefix + ASSIGNEDTO, assignedTo == null ? null : toString(assignedTo));
        writeAdapter(dueDate, prefix + DUEDATE, values,17);
        values.put(prefix + PERMISSIONS, permissions == null ? null : permissions.toString());
        values.put(prefix + EDITLINK, editLink == null ? null : editLink.toString());
        values.put(prefix + TAGS, tags == null ? null : toString(tags));
        values.put(prefix + ATTACHMENTS, attachments == null ? null : toString(attachments));
        values.put(prefix + BOOKMARKS, bookmarks == null ? null : toString(bookmarks));
        writeAdapter(position, prefix + POSITION, values,23);
    }

    @XmlBind(paths = "snx:activity")
    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }


    /**
     * Set the field value as a String
     * @param in_reply_to
     *             the field value as a String
     */
    @XmlBind(paths = "thr:in-reply-to/@thr:ref")
    public void setIn_reply_to(String in_reply_to) {
        // Takes the ref attribute as it appears in XML and converts it with the row 10 converter.
        // setIn_reply_toAsString instead stores a value already in stored form, with no
        // conversion.
        this.in_reply_to = (String) ((StorableColumn) getFields()[10][1]).fromKey(in_reply_to);
    }

    /**
     * Set the field value as a String
     * @param in_reply_to
     *             the field value as a String
     */
    public void setIn_reply_toAsString(String in_reply_to) {
        this.in_reply_to = in_reply_to;
    }

    /**
     * Get the field value as a String
     * @return the field value as a String
     */
    public String getIn_reply_to() {
        // Converts the stored value back to its XML form. getIn_reply_toAsString returns the
        // stored form unchanged.
        return ((StorableColumn) getFields()[10][1]).toKey(in_reply_to);
    }

    /**
     * Get the field value as a String
     * @return the field value as a String
     */
    public String getIn_reply_toAsString() {
        return in_reply_to;
    }

    // Only the category in the type scheme supplies this value.
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term")
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    // Binds the element itself. A non-null value means the private category was present, and the
    // field stays null when it was not. completed and deleted below follow the same rule.
    @XmlBind(paths = "category[@term='private']")
    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    @XmlBind(paths = "category[@term='completed']")
    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getCompleted() {
        return completed;
    }

    @XmlBind(paths = "category[@term='deleted']")
    public void setDeleted(String isDeleted) {
        this.deleted = isDeleted;
    }

    public String getDeleted() {
        return deleted;
    }

    public ModelObject createAssignees() {
        return new AssignedPerson();
    }

    // Matches assignedto elements nested inside assignees. addAssignedTo binds only direct
    // assignedto children, so each person lands in one list or the other depending on where the
    // element sits.
    @XmlBind(paths = "snx:assignees/snx:assignedto")
    public void addAssignees(AssignedPerson assignees) {
        if (this.assignees == null)
            this.assignees = new ArrayList<AssignedPerson>();
        this.assignees.add(assignees);
    }

    public List<AssignedPerson> getAssignees() {
        return assignees;
    }

    public void setAssignees(List<AssignedPerson> assignees) {
        this.assignees = assignees;
    }
    
    public ModelObject createAssignedTo() {
        return new AssignedPerson();
    }

    @XmlBind(paths = "snx:assignedto")
    public void addAssignedTo(AssignedPerson assignedTo) {
        if (this.assignedTo == null)
            this.assignedTo = new ArrayList<AssignedPerson>();
        this.assignedTo.add(assignedTo);
    }

    public List<AssignedPerson> getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(List<AssignedPerson> assignedTo) {
        this.assignedTo = assignedTo;
    }    
    

    /**
     * Set the field value as a String
     * @param dueDate
     *             the field value as a String
     */
    @XmlBind(paths = "snx:duedate")
    public void setDueDate(String dueDate) {
        // Parses the XML text with the row 17 converter, the same one getDueDate and the database
        // column use.
        this.dueDate = (Date) ((StorableColumn) getFields()[17][1]).fromKey(dueDate);
    }

    /**
     * Set the field value as a Date
     * @param dueDate
     *             the field value as a Date
     */
    public void setDueDateAsDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Get the field value as a String
     * @return the field value as a String
     */
    public String getDueDate() {
        return ((StorableColumn) getFields()[17][1]).toKey(dueDate);
    }

    /**
     * Get the field value as a Date
     * @return the field value as a Date
     */
    public Date getDueDateAsDate() {
        return dueDate;
    }

    @XmlBind(paths = "snx:permissions")
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getPermissions() {
        return permissions;
    }

    @XmlBind(paths = "link[@rel='edit']/@href")
    public void setEditLink(String editLink) {
        this.editLink = editLink;
    }

    public String getEditLink() {
        return editLink;
    }

    public ModelObject createTags() {
        return new Category();
    }

    // Categories that carry a scheme attribute, such as priority and type, are left out of the
    // tags. The list is created on the first match and stays null if there are none.
    @XmlBind(paths = "category[not(@scheme)]")
    public void addTags(Category tags) {
        if (this.tags == null)
            this.tags = new ArrayList<Category>();
        this.tags.add(tags);
    }

    public List<Category> getTags() {
        return tags;
    }

    public void setTags(List<Category> tags) {
        this.tags = tags;
    }    
    
    public ModelObject createAttachments() {
        return new Attachment();
    }

    // Each snx:field named Attachment becomes one Attachment, and the list stays null when there
    // are none. Bookmarks below follow the same rule with the name Bookmark.
    @XmlBind(paths = "snx:field[@snx:name='Attachment']")
    public void addAttachments(Attachment attachment) {
        if (this.attachments == null)
            this.attachments = new ArrayList<Attachment>();
        this.attachments.add(attachment);
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
    
    public ModelObject createBookmarks() {
        return new BookmarkAttachment();
    }

    @XmlBind(paths = "snx:field[@snx:name='Bookmark']")
    public void addBookmarks(BookmarkAttachment bookmark) {
        if (this.bookmarks == null)
            this.bookmarks = new ArrayList<BookmarkAttachment>();
        this.bookmarks.add(bookmark);
    }

    public List<BookmarkAttachment> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<BookmarkAttachment> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Set the field value as a String
     * @param position
     *             the field value as a String
     */
    @XmlBind(paths = "snx:position")
    public void setPosition(String position) {
        // Parses the XML text with the row 23 converter, the same one getPosition and the database
        // column use.
        this.position = (Integer) ((StorableColumn) getFields()[23][1]).fromKey(position);
    }

    /**
     * Set the field value as a Integer
     * @param position
     *             the field value as a Integer
     */
    public void setPositionAsInteger(Integer position) {
        this.position = position;
    }

    /**
     * Get the field value as a String
     * @return the field value as a String
     */
    public String getPosition() {
        return ((StorableColumn) getFields()[23][1]).toKey(position);
    }

    /**
     * Get the field value as a Integer
     * @return the field value as a Integer
     */
    public Integer getPositionAsInteger() {
        return position;
    }    
    

	// Reads the object back from a single string in the parcel, which parse turns into fields.
	// Activity declares its own CREATOR so its instances are not rebuilt as ActivityEntry.
	public final static Parcelable.Creator<ActivityEntry> CREATOR = 
		new Parcelable.Creator<ActivityEntry>() {
		
		public ActivityEntry createFromParcel(Parcel in) {
			return parseActivityEntry(in);
		}

		public ActivityEntry[] newArray(int size) {
			return newActivityEntryArray(size);
		}

		public ActivityEntry parseActivityEntry(Parcel in) {
			ActivityEntry result = new ActivityEntry();
			result.parse(in.readString());
			return result;
		}
		
		public ActivityEntry[] newActivityEntryArray(int size) {
			return new ActivityEntry[size];
		}
	};      
}
