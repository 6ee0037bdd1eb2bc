/*
 * Models a wiki library entry. It adds a label, summary, tags, community name and community uuid,
 * three Boolean flags and a permissions value to the inherited Entry columns. XML is bound from
 * Atom, td and snx elements and attributes. The flags go through BooleanConverter and the
 * permissions through NullableTextConverter, with a FIELDS row index used as the lookup key. read
 * and write walk the added columns in FIELDS order after the superclass, and a Parcel carries the
 * object as one string passed to parse.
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
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Declares the default Atom namespace and the td and snx prefixes used by the XmlBind paths below.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), 
		@XmlNamespace(prefix = "td", uri ="urn:ibm.com/td"),
		@XmlNamespace(prefix = "snx", uri ="http://www.ibm.com/xmlns/prod/sn") })
public class Wiki extends Entry {
    public static final String  MARKED          = "MARKED";
    public static final String  TRANSACTIONSTATE= "TRANSACTIONSTATE";
    public static final String  ID              = "ID";
    public static final String  AUTHOR          = "AUTHOR_";
    public static final String  ACCESSED        = "ACCESSED";
    public static final String  UPDATED         = "UPDATED";
    public static final String  PUBLISHED       = "PUBLISHED";
    public static final String  CONTENT         = "CONTENT_";
    public static final String  TITLE           = "TITLE_";
    public static final String  LABEL           = "LABEL";
    public static final String  SUMMARY         = "SUMMARY";
    public static final String  TAGS            = "TAGS";
    public static final String  COMMUNITY       = "COMMUNITY";
    public static final String  COMMUNITYUUID   = "COMMUNITYUUID";
    public static final String  ISMINE          = "ISMINE";
    public static final String  ISPUBLIC        = "ISPUBLIC";
    public static final String  ISENTRY         = "ISENTRY";
    public static final String  PERMISSIONS     = "PERMISSIONS";

    // Empty, so createTable is given no column names in this list.
    public static String[] NOTNULL = new String[] {};

    // Rows 9 to 13 hold plain text columns with no converter. Rows 14 to 16 use BooleanConverter
    // and row 17 uses NullableTextConverter. Those positions are the numbers passed to readAdapter
    // and writeAdapter and looked up by the converting accessors, so any reordering must update
    // them.
    public static final Object[][] FIELDS = {{ MARKED, null },
         { TRANSACTIONSTATE, null },
         { ID, UuidSuffixConverter.INSTANCE }, 
         { AUTHOR, Person.FIELDS },
         { ACCESSED, DateConverter.INSTANCE },
         { UPDATED, DateConverter.INSTANCE },
         { PUBLISHED, DateConverter.INSTANCE },
         { CONTENT, EncryptedText.FIELDS },
         { TITLE, Text.FIELDS },
         { LABEL, null },
         { SUMMARY, null },
         { TAGS, null },
         { COMMUNITY, null },
         { COMMUNITYUUID, null },
         { ISMINE, BooleanConverter.INSTANCE },
         { ISPUBLIC, BooleanConverter.INSTANCE },
         { ISENTRY, BooleanConverter.INSTANCE },
         { PERMISSIONS, NullableTextConverter.INSTANCE } };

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
        // i becomes the cursor position after the inherited columns. Label through communityUuid
        // are then read as plain strings in FIELDS order.
        i = super.read(cursor, columns, i);
        label = this.readString(cursor, columns, i++);
        summary = this.readString(cursor, columns, i++);
        tags = this.readString(cursor, columns, i++);
        community = this.readString(cursor, columns, i++);
        communityUuid = this.readString(cursor, columns, i++);
        // The converted columns are read with their FIELDS row numbers, 14 to 17, which differ
        // from the cursor position i.
        isMine = (Boolean)readAdapter(cursor, columns, i++, 14);
        isPublic = (Boolean)readAdapter(cursor, columns, i++, 15);
        isEntry = (Boolean)readAdapter(cursor, columns, i++, 16);
        permissions = (String)readAdapter(cursor, columns, i++, 17);

        return i;
    }

    @Override
    public void write(String prefix, ContentValues contentValues)
    {
        // The inherited values are written first, with each key being prefix plus the column name.
        // The literal names must stay equal to the constants.
        super.write(prefix, contentValues);
        contentValues.put(new StringBuilder().append(prefix).append("LABEL").toString(), label);
        contentValues.put(new StringBuilder().append(prefix).append("SUMMARY").toString(), summary);
        contentValues.put(new StringBuilder().append(prefix).append("TAGS").toString(), tags);
        contentValues.put(new StringBuilder().append(prefix).append("COMMUNITY").toString(), community);
        contentValues.put(new StringBuilder().append(prefix).append("COMMUNITYUUID").toString(), communityUuid);
        // The flags and permissions are written through writeAdapter with the same row numbers
        // used by read.
        writeAdapter(isMine, new StringBuilder().append(prefix).append("ISMINE").toString(), contentValues, 14);
        writeAdapter(isPublic, new StringBuilder().append(prefix).append("ISPUBLIC").toString(), contentValues, 15);
        writeAdapter(isEntry, new StringBuilder().append(prefix).append("ISENTRY").toString(), contentValues, 16);
        writeAdapter(permissions, new StringBuilder().append(prefix).append("PERMISSIONS").toString(), contentValues, 17);
    }

    // Overridden only to bind the inherited author to the td:modifier element; storage is left to
    // the superclass.
    @Override
    @XmlBind(paths = "td:modifier")
    public void setAuthor(Person person)
    {
        super.setAuthor(person);
    }

    @XmlBind(paths = "td:label")
    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @XmlBind(paths = "summary")
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    // Stores the label of the matched category element as one string; nothing here splits it into
    // separate tags.
    @XmlBind(paths = "category[@scheme='']/@label")
    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return this.tags;
    }

    @XmlBind(paths = "td:libraryCommunity")
    public void setCommunity(String community) {
        this.community = community;
    }

    public String getCommunity() {
        return this.community;
    }

    // The community uuid is bound from the snx namespace, while the community name comes from td.
    @XmlBind(paths = "snx:communityUuid")
    public void setCommunityUuid(String communityUuid) {
        this.communityUuid = communityUuid;
    }

    public String getCommunityUuid() {
        return this.communityUuid;
    }

    // Turns the mywiki attribute into a Boolean through the converter in FIELDS row 14.
    // setIsMineAsBoolean assigns a Boolean directly.
    @XmlBind(paths = "@mywiki")
    public void setIsMine(String isMine) {
        this.isMine = ((Boolean)((StorableColumn)getFields()[14][1]).fromKey(isMine));
    }

    public void setIsMineAsBoolean(Boolean isMine) {
        this.isMine = isMine;
    }

    // Converts the Boolean back to text with toKey; getIsMineAsBoolean returns the field itself,
    // which may be null when never set.
    public String getIsMine() {
        return ((StorableColumn)getFields()[14][1]).toKey(isMine);
    }

    public Boolean getIsMineAsBoolean() {
        return this.isMine;
    }

    // Same round trip as isMine, through row 15, for the public attribute.
    @XmlBind(paths = "@public")
    public void setIsPublic(String isPublic) {
        this.isPublic = ((Boolean)((StorableColumn)getFields()[15][1]).fromKey(isPublic));
    }

    public void setIsPublicAsBoolean(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getIsPublic() {
        return ((StorableColumn)getFields()[15][1]).toKey(isPublic);
    }

    public Boolean getIsPublicAsBoolean() {
        return this.isPublic;
    }

    // Same round trip through row 16, for the entry attribute.
    @XmlBind(paths = "@entry")
    public void setIsEntry(String isEntry) {
        this.isEntry = ((Boolean)((StorableColumn)getFields()[16][1]).fromKey(isEntry));
    }

    public void setIsEntryAsBoolean(Boolean isEntry) {
        this.isEntry = isEntry;
    }

    public String getIsEntry() {
        return ((StorableColumn)getFields()[16][1]).toKey(isEntry);
    }

    public Boolean getIsEntryAsBoolean() {
        return this.isEntry;
    }

    // Permissions text is passed through the converter in FIELDS row 17; setPermissionsAsString
    // stores it unchanged.
    @XmlBind(paths = "td:permissions")
    public void setPermissions(String permissions) {
        this.permissions = ((String)((StorableColumn)getFields()[17][1]).fromKey(permissions));
    }

    public void setPermissionsAsString(String permissions) {
        this.permissions = permissions;
    }

    public String getPermissions() {
        return ((StorableColumn)getFields()[17][1]).toKey(permissions);
    }

    public String getPermissionsAsString() {
        return this.permissions;
    }

    private String label;
    private String summary;
    private String tags;
    private String community;
    private String communityUuid;
    // The flags are boxed Booleans, so a flag that was never set stays null rather than false.
    private Boolean isMine;
    private Boolean isPublic;
    private Boolean isEntry;
    private String permissions;
    // Rebuilds a Wiki by passing the Parcel's single string to parse. The untyped Creator methods
    // delegate to the typed ones.
    public static final Parcelable.Creator<Wiki> CREATOR = new Parcelable.Creator()
    {
        public Wiki fromParcel(Parcel in) {
            Wiki object = new Wiki();
            object.parse(in.readString());
            return object;
        }

        public Wiki[] newTypedArray(int size)
        {
            return new Wiki[size];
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
