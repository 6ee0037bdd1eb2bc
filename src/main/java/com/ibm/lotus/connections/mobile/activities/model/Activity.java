package com.ibm.lotus.connections.mobile.activities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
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
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "sn", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class Activity extends ActivityEntry {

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

    public static final String     PRIORITY         = "PRIORITY";

    public static final String     ISMINE           = "ISMINE";

    public static final String     ISPUBLIC         = "ISPUBLIC";

    public static final String     COMMUNITYUID     = "COMMUNITYUID";

    public static final String     CATEGORIES       = "CATEGORIES";

    public static final String     SUMMARY          = "SUMMARY";

    public static final String     ALLOWEXTERNALUSERS         = "ALLOWEXTERNALUSERS";

    // Column layout, where position matters. The first 24 rows must stay identical to
    // ActivityEntry.FIELDS and in the same order. getFields() returns this array on an Activity,
    // and the inherited read, write and getters address rows 10, 17 and 23 by number. New columns
    // go after those rows; ISMINE at 25 and ISPUBLIC at 26 are also used by number below. A null
    // second element means no converter is applied.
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
            { POSITION, IntegerConverter.INSTANCE },
            { PRIORITY, null },
            { ISMINE, BooleanConverter.INSTANCE },
            { ISPUBLIC, BooleanConverter.INSTANCE },
            { COMMUNITYUID, null },
            { CATEGORIES, null },
            { SUMMARY, null },
            { ALLOWEXTERNALUSERS, null }};

    // Empty, so no column is listed as NOT NULL and every column of the table may hold null.
    public static String[]         NOTNULL          = new String[0];

    /**
     * Field used to manage available priorities
     */
    private String                 priority;

    /**
     * Field used to know if service responded with isMine field
     */
    private Boolean                 isMine;

    /**
     * Field used to know if service responded with isPublic field
     */
    private Boolean                 isPublic;

    /**
     * Field used to know if Activity has a community which is is associated
     * with
     */    
    private String                 communityUid;

    /**
     * Categories, stored together in a single column
     */
    private List<Category>         categories;

    /**
     * Summary, stored as XML in a single column
     */
    private EncryptedText          summary;

    /**
     * Field used to define if external users are allowed to be part of
     * community activity
     */
    private String                 allowExternalUsers;

    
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

    // Reads this class's seven columns right after the ones super.read consumed, in FIELDS order,
    // and returns the next index. Reordering these lines without reordering FIELDS shifts every
    // later value into the wrong field.
    @Override
    public int read(Cursor c, int[] columns, int i) {
        i = super.read(c, columns, i);
        priority = readString(c, columns, i++);
        // The number selects the FIELDS row whose converter decodes the stored value, and it must
        // stay the ISMINE row (25). Likewise 26 must stay the ISPUBLIC row.
        isMine = (Boolean) readAdapter(c, columns, i++,25);
        isPublic = (Boolean) readAdapter(c, columns, i++,26);
        communityUid = readString(c, columns, i++);        
        // The result is not assigned. The column holds the XML that write produces with toString,
        // and readXml is relied on to restore categories and summary from it.
        readXml(c, columns, i++); // read categories in this field
        readXml(c, columns, i++); // read summary in this field
        allowExternalUsers = readString(c, columns, i++);
        return i;
    }

    // Keys are prefix plus column name. A null field is put as an explicit null, so an update
    // clears the column instead of keeping its old value.
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + PRIORITY, priority == null ? null : priority.toString());
        writeAdapter(isMine, prefix + ISMINE, values,25);
        writeAdapter(isPublic, prefix + ISPUBLIC, values,26);
        values.put(prefix + COMMUNITYUID, communityUid == null ? null : communityUid.toString());
        values.put(prefix + CATEGORIES, categories == null ? null : toString(categories));
        values.put(prefix + SUMMARY, summary == null ? null : toString(summary));
        values.put(prefix + ALLOWEXTERNALUSERS, allowExternalUsers == null ? null : allowExternalUsers.toString());        
    }

    // Only the category in the priority scheme supplies this value, and its term is stored as-is.
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/priority']/@term")
    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Set the field value as a String representing a Boolean
     * @param isMine
     *             the field value as a String representing a Boolean
     */
    @XmlBind(paths = "@isMine")
    public void setIsMine(String isMine) {
        // Converts the attribute text with the converter at FIELDS row 25, the same one read and
        // write use. This keeps the XML and database forms of the flag consistent.
        this.isMine = (Boolean) ((StorableColumn) getFields()[25][1]).fromKey(isMine);
    }

    /**
     * Set the field value as a Boolean
     * @param isMine
     *             the field value as a Boolean
     */
    public void setIsMineAsBoolean(Boolean isMine) {
        this.isMine = isMine;
    }

    /**
     * Get the field value as a String
     * @return the field value as a String
     */
    public String getIsMine() {
        // Returns the converter's string form. getIsMineAsBoolean gives the raw value, which stays
        // null when no isMine attribute was bound.
        return ((StorableColumn) getFields()[25][1]).toKey(isMine);
    }

    /**
     * Get the field value as a Boolean
     * @return the field value as a Boolean
     */
    public Boolean getIsMineAsBoolean() {
        return isMine;
    }

    /**
     * Set the field value as a String representing a Boolean
     * @param isPublic
     *             the field value as a String representing a Boolean
     */
    @XmlBind(paths = "@isPublic")
    public void setIsPublic(String isPublic) {
        // Same conversion as setIsMine, using row 26.
        this.isPublic = (Boolean) ((StorableColumn) getFields()[26][1]).fromKey(isPublic);
    }

    /**
     * Set the field value as a Boolean
     * @param isPublic
     *             the field value as a Boolean
     */
    public void setIsPublicAsBoolean(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * Get the field value as a String
     * @return the field value as a String
     */
    public String getIsPublic() {
        return ((StorableColumn) getFields()[26][1]).toKey(isPublic);
    }

    /**
     * Get the field value as a Boolean
     * @return the field value as a Boolean
     */
    public Boolean getIsPublicAsBoolean() {
        return isPublic;
    }
    
    @XmlBind(paths = "sn:commUuid")
    public void setCommunityUid(String communityUid) {
        this.communityUid = communityUid;
    }

    public String getCommunityUid() {
        return communityUid;
    }   
    

    public ModelObject createCategories() {
        return new Category();
    }

    // The path matches every category element, so this list also receives the priority, type,
    // private, completed, deleted and external categories that are bound elsewhere. Each match is
    // appended, and the list is created on the first one and stays null if none arrive.
    @XmlBind(paths = "category")
    public void addCategories(Category categories) {
        if (this.categories == null)
            this.categories = new ArrayList<Category>();
        this.categories.add(categories);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }   
    

    /**
     * @return an instance of {@link EncryptedText}
     */
    public ModelObject createSummary() {
        return new EncryptedText();
    }

    /**
     * @param summary
     *            an instance of {@link EncryptedText}
     */
    @XmlBind(paths = "summary")
    public void setSummary(EncryptedText summary) {
        this.summary = summary;
    }

    /**
     * @return summary
     */
    public EncryptedText getSummary() {
        return summary;
    }

    // Stores the term itself, so the value is "external" when that category is present and stays
    // null otherwise.
    @XmlBind(paths = "category[@term='external']/@term")
    public void setAllowExternalUsers(String allowExternalUsers) {
        this.allowExternalUsers = allowExternalUsers;
    }

    public String getAllowExternalUsers() {
        return allowExternalUsers;
    }   
    

	// Declared again so that unparcelling an Activity yields an Activity, because Android looks up
	// CREATOR on the concrete class.
	public final static Parcelable.Creator<Activity> CREATOR = 
		new Parcelable.Creator<Activity>() {
		
		public Activity createFromParcel(Parcel in) {
			return parseActivity(in);
		}

		public Activity[] newArray(int size) {
			return newActivityArray(size);
		}

		// Expects the whole object as a single string in the parcel, which parse turns back into
		// fields.
		public Activity parseActivity(Parcel in) {
			Activity result = new Activity();
			result.parse(in.readString());
			return result;
		}
		
		public Activity[] newActivityArray(int size) {
			return new Activity[size];
		}
	};      
}
