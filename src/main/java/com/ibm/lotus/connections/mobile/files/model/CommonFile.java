/*
 * Maps a file entry between an Atom XML feed, a SQLite row and an Android Parcel. FIELDS lists
 * each column name with an optional converter or nested field table. createTable builds a table
 * from FIELDS, read pulls a Cursor row into the fields in that order, and write puts them into
 * ContentValues under a caller-given prefix. The XmlBind annotations on the setters name the feed
 * paths each value comes from, and string keys pass through the matching FIELDS converter. Many
 * accessors reach converters by their position in FIELDS, so that table's order is shared by read,
 * write and the accessor pairs.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DecimalConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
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

/**
 * Declares the default Atom namespace and the td and snx prefixes that the XmlBind paths in this
 * class rely on.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class CommonFile extends Entry {
    // Column names, appended to a caller's root prefix in write; the names ending in an underscore
    // (AUTHOR_, CONTENT_, TITLE_, MODIFIER_, SUMMARY_) are paired in FIELDS with another class's
    // field table, so their nested columns follow that prefix.
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    public static final String MODIFIER = "MODIFIER_";
    public static final String CREATED = "CREATED";
    public static final String MODIFIED = "MODIFIED";
    public static final String SIZE = "SIZE";
    public static final String RECOMMENDATIONS = "RECOMMENDATIONS";
    public static final String COMMENTS = "COMMENTS";
    public static final String DOWNLOADS = "DOWNLOADS";
    public static final String CATEGORY = "CATEGORY";
    public static final String CATEGORIES = "CATEGORIES";
    public static final String SUMMARY = "SUMMARY_";
    public static final String TYPE = "TYPE";
    public static final String VERSIONLABEL = "VERSIONLABEL";
    public static final String LABEL = "LABEL";
    public static final String PERMISSIONS = "PERMISSIONS";
    public static final String ENTRYPERMISSIONS = "ENTRYPERMISSIONS";
    public static final String MEDIANOTIFICATION = "MEDIANOTIFICATION";
    public static final String COMMENTNOTIFICATION = "COMMENTNOTIFICATION";
    public static final String LIBRARYID = "LIBRARYID";
    public static final String RECOMMENDATIONLINK = "RECOMMENDATIONLINK";
    public static final String VERSIONID = "VERSIONID";
    public static final String VERSIONS = "VERSIONS";
    public static final String ISEXTERNAL = "ISEXTERNAL";
    public static final String LOCALVERSIONID = "LOCALVERSIONID";
    public static final String LOCALVERSIONLABEL = "LOCALVERSIONLABEL";
    public static final String LOCALLASTMODIFIEDTIME = "LOCALLASTMODIFIEDTIME";
    public static final String ISCOMPLETE = "ISCOMPLETE";
    public static final String ISCANCELLED = "ISCANCELLED";
    public static final String ISEXCEPTION = "ISEXCEPTION";
    public static final String ISMANAGED = "ISMANAGED";
    public static final String DEVICEIDS = "DEVICEIDS";
    public static final String LOCALMEDIAPATH = "LOCALMEDIAPATH";
    public static final String LOCALMEDIASIZE = "LOCALMEDIASIZE";
    public static final String BYTESTRANSFERRED = "BYTESTRANSFERRED";
    public static final String TRANSFERTRANSACTIONSTATE = "TRANSFERTRANSACTIONSTATE";
    public static final String TRANSFERVERSIONLABEL = "TRANSFERVERSIONLABEL";

    // Each row pairs a column name with how its value is stored: null for a plain value, a
    // converter INSTANCE reached through StorableColumn's fromKey and toKey, or another class's
    // FIELDS table for a nested object. Positions matter, because read, write and the converting
    // accessors index this table by number, e.g. 10 is CREATED, 20 VERSIONLABEL and 43
    // TRANSFERVERSIONLABEL; inserting or moving a row shifts every such index.
    public static final Object[][] FIELDS = {
        { MARKED, null },
        { TRANSACTIONSTATE, null },
        { ID, BraceStrippingConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },
        { MODIFIER, Person.FIELDS },
        { CREATED, DateConverter.INSTANCE },
        { MODIFIED, DateConverter.INSTANCE },
        { SIZE, null },
        { RECOMMENDATIONS, null },
        { COMMENTS, null },
        { DOWNLOADS, null },
        { CATEGORY, null },
        { CATEGORIES, null },
        { SUMMARY, EncryptedText.FIELDS },
        { TYPE, null },
        { VERSIONLABEL, DecimalConverter.INSTANCE },
        { LABEL, null },
        { PERMISSIONS, NullableTextConverter.INSTANCE },
        { ENTRYPERMISSIONS, NullableTextConverter.INSTANCE },
        { MEDIANOTIFICATION, null },
        { COMMENTNOTIFICATION, null },
        { LIBRARYID, NullableTextConverter.INSTANCE },
        { RECOMMENDATIONLINK, NullableTextConverter.INSTANCE },
        { VERSIONID, null },
        { VERSIONS, null },
        { ISEXTERNAL, BooleanConverter.INSTANCE },
        { LOCALVERSIONID, null },
        { LOCALVERSIONLABEL, DecimalConverter.INSTANCE },
        { LOCALLASTMODIFIEDTIME, DateConverter.INSTANCE },
        { ISCOMPLETE, null },
        { ISCANCELLED, null },
        { ISEXCEPTION, null },
        { ISMANAGED, BooleanConverter.INSTANCE },
        { DEVICEIDS, null },
        { LOCALMEDIAPATH, null },
        { LOCALMEDIASIZE, null },
        { BYTESTRANSFERRED, null },
        { TRANSFERTRANSACTIONSTATE, null },
        { TRANSFERVERSIONLABEL, DecimalConverter.INSTANCE }
    };

    // Builds the table called name from FIELDS and passes NOTNULL along with it.
    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
    }

    // Same as the two-argument form, but also passes engine through to StorableModelObject.
    public static void createTable(SQLiteDatabase db, String name, String engine) {
        StorableModelObject.createTable(db, name, FIELDS, engine, NOTNULL);
    }

    // Holds ID and the literal "TITLE", which is not the TITLE constant because that one ends in
    // an underscore. Static initialisers finish before either createTable can run, so declaring it
    // below them is fine.
    public static String[] NOTNULL = new String[] { ID, "TITLE" };

    // Feed values such as counts and size are kept as unparsed text, so no number parsing happens
    // for them here.
    private String recommendations;
    private String comments;
    private String downloads;
    private EncryptedText summary;
    private String type;
    // A primitive, so it holds 0.0f until set; localVersionLabel and transferVersionLabel behave
    // the same way.
    private float versionLabel;
    private String label;
    private String size;
    private String category;
    private Date created;
    private Date modified;
    private Person modifier;
    private List<Category> categories;

    private String permissions;
    private String entryPermissions;
    private String mediaNotification;
    private String commentNotification;

    private String libraryId;

    private String recommendationLink;

    private String versionId;

    private String versions;

    // A boxed Boolean, unlike isComplete and its neighbours, so it can hold null; it goes through
    // the BooleanConverter at FIELDS position 30.
    private Boolean isExternal;

    private String localVersionId;
    private float localVersionLabel;
    private Date localLastmodifiedtime;
    // Plain booleans that default to false; their string setters use Boolean.parseBoolean, and
    // their FIELDS rows have no converter.
    private boolean isComplete;
    private boolean isCancelled;
    private boolean isException;
    private Boolean isManaged;
    private String deviceIds;
    private String localMediaPath;
    // Counters stored as long; their string setters turn null or empty text into 0.
    private long localMediaSize;
    private long bytesTransferred;
    private long transferTransactionState;
    private float transferVersionLabel;

    // The accessors index the table returned here, so any override must keep the same layout at
    // positions 9 to 43.
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // Loads the fields from one cursor row, starting after the columns consumed by Entry's read,
    // and returns the next unused index so a caller can keep going. Columns are consumed in FIELDS
    // order from position 9 onward, and the trailing number given to each read helper is that
    // field's FIELDS position.
    @Override
    public int read(Cursor c, int[] cols, int index) {
        // Entry's own columns come first; after this call, index points at the MODIFIER presence
        // flag.
        index = super.read(c, cols, index);

        // A flag of 1 means write stored a modifier; any other value leaves the modifier field as
        // it was.
        if (readInt(c, cols, index++) == 1) {
            modifier = (Person) createModifier();
            index = modifier.read(c, cols, index);
        } else {
            // Skips the nested modifier columns by the field count of Person.FIELDS, so that the
            // created column is still found at the right position when no modifier was stored.
            index += getFieldCount((Object[][]) getFields()[9][1]);
        }

        // CREATED and MODIFIED are decoded by the DateConverter rows at positions 10 and 11.
        created = (Date) readAdapter(c, cols, index++, 10);
        modified = (Date) readAdapter(c, cols, index++, 11);
        size = readString(c, cols, index++);
        recommendations = readString(c, cols, index++);
        comments = readString(c, cols, index++);
        downloads = readString(c, cols, index++);
        category = readString(c, cols, index++);
        {
            // the categories column is read but its result is not kept
            readXml(c, cols, index++);
        }
        // Uses the same presence-flag pattern as the modifier, with EncryptedText.FIELDS at
        // position 18 supplying the count of columns to skip.
        if (readInt(c, cols, index++) == 1) {
            summary = (EncryptedText) createSummary();
            index = summary.read(c, cols, index);
        } else {
            index += getFieldCount((Object[][]) getFields()[18][1]);
        }
        type = readString(c, cols, index++);
        versionLabel = readFloat(c, cols, index++, 20);
        label = readString(c, cols, index++);
        permissions = (String) readAdapter(c, cols, index++, 22);
        entryPermissions = (String) readAdapter(c, cols, index++, 23);
        mediaNotification = readString(c, cols, index++);
        commentNotification = readString(c, cols, index++);
        libraryId = (String) readAdapter(c, cols, index++, 26);
        recommendationLink = (String) readAdapter(c, cols, index++, 27);
        versionId = readString(c, cols, index++);
        versions = readString(c, cols, index++);
        // readAdapter returns an Object, so each cast depends on the converter at that position
        // producing the matching type; here that is the BooleanConverter at 30.
        isExternal = (Boolean) readAdapter(c, cols, index++, 30);
        localVersionId = readString(c, cols, index++);
        localVersionLabel = readFloat(c, cols, index++, 32);
        localLastmodifiedtime = (Date) readAdapter(c, cols, index++, 33);
        // Positions 34 to 36 have no converter and are read as primitive booleans.
        isComplete = readBoolean(c, cols, index++, 34);
        isCancelled = readBoolean(c, cols, index++, 35);
        isException = readBoolean(c, cols, index++, 36);
        isManaged = (Boolean) readAdapter(c, cols, index++, 37);
        deviceIds = readString(c, cols, index++);
        localMediaPath = readString(c, cols, index++);
        // The last four columns; position 43 goes through DecimalConverter, like versionLabel.
        localMediaSize = readLong(c, cols, index++, 40);
        bytesTransferred = readLong(c, cols, index++, 41);
        transferTransactionState = readLong(c, cols, index++, 42);
        transferVersionLabel = readFloat(c, cols, index++, 43);

        // Returned so that a containing object can keep reading further columns from the same row.
        return index;
    }

    // Writes every field into values under keys made from root plus the column name, in the same
    // order read consumes them. Each nested object gets a 0 or 1 presence flag under its own
    // prefix. Only when the object is present are its own columns written under that same prefix,
    // and this flag is what lets read load or skip them.
    @Override
    public void write(String root, ContentValues values) {
        super.write(root, values);

        // The flag is written even when modifier is null, so read always finds a column to test at
        // this position.
        values.put(root + MODIFIER, modifier == null ? 0 : 1);
        if (modifier != null) {
            modifier.write(root + MODIFIER, values);
        }

        // Converted columns go through writeAdapter with their FIELDS position, which is the
        // reverse of the readAdapter calls in read.
        writeAdapter(created, root + CREATED, values, 10);
        writeAdapter(modified, root + MODIFIED, values, 11);

        // Null strings are stored as SQL null; toString on a String returns the same text.
        values.put(root + SIZE, size == null ? null : size.toString());
        values.put(root + RECOMMENDATIONS, recommendations == null ? null : recommendations.toString());
        values.put(root + COMMENTS, comments == null ? null : comments.toString());
        values.put(root + DOWNLOADS, downloads == null ? null : downloads.toString());
        values.put(root + CATEGORY, category == null ? null : category.toString());

        // The category list is turned into one column value by the inherited toString helper, or
        // null when no list was set or added.
        values.put(root + CATEGORIES, categories == null ? null : toString(categories));

        // Summary follows the same flag-then-nested-columns pattern as the modifier, under the
        // SUMMARY_ prefix.
        values.put(root + SUMMARY, summary == null ? 0 : 1);
        if (summary != null) {
            summary.write(root + SUMMARY, values);
        }

        values.put(root + TYPE, type == null ? null : type.toString());
        writeAdapter(versionLabel, root + VERSIONLABEL, values, 20);
        values.put(root + LABEL, label == null ? null : label.toString());
        // permissions and entryPermissions pass through the NullableTextConverter rows at 22 and
        // 23, matching their readAdapter calls.
        writeAdapter(permissions, root + PERMISSIONS, values, 22);
        writeAdapter(entryPermissions, root + ENTRYPERMISSIONS, values, 23);
        values.put(root + MEDIANOTIFICATION, mediaNotification == null ? null : mediaNotification.toString());
        values.put(root + COMMENTNOTIFICATION, commentNotification == null ? null : commentNotification.toString());
        writeAdapter(libraryId, root + LIBRARYID, values, 26);
        writeAdapter(recommendationLink, root + RECOMMENDATIONLINK, values, 27);
        values.put(root + VERSIONID, versionId == null ? null : versionId.toString());
        values.put(root + VERSIONS, versions == null ? null : versions.toString());
        writeAdapter(isExternal, root + ISEXTERNAL, values, 30);
        values.put(root + LOCALVERSIONID, localVersionId == null ? null : localVersionId.toString());
        writeAdapter(localVersionLabel, root + LOCALVERSIONLABEL, values, 32);
        writeAdapter(localLastmodifiedtime, root + LOCALLASTMODIFIEDTIME, values, 33);
        // Primitive booleans go straight into ContentValues without a converter.
        values.put(root + ISCOMPLETE, isComplete);
        values.put(root + ISCANCELLED, isCancelled);
        values.put(root + ISEXCEPTION, isException);
        writeAdapter(isManaged, root + ISMANAGED, values, 37);
        values.put(root + DEVICEIDS, deviceIds == null ? null : deviceIds.toString());
        values.put(root + LOCALMEDIAPATH, localMediaPath == null ? null : localMediaPath.toString());
        // Longs are written as they are, so an unset counter is stored as 0 rather than null.
        values.put(root + LOCALMEDIASIZE, localMediaSize);
        values.put(root + BYTESTRANSFERRED, bytesTransferred);
        values.put(root + TRANSFERTRANSACTIONSTATE, transferTransactionState);
        writeAdapter(transferVersionLabel, root + TRANSFERVERSIONLABEL, values, 43);
    }

    // Overridden only to attach the binding, so the feed's td:uuid element fills the id kept by
    // Entry.
    @Override
    @XmlBind(paths={"td:uuid"})
    public void setId(String id) {
        super.setId(id);
    }

    // read calls this before loading the nested modifier columns and casts the result to Person,
    // so an override must still return a Person.
    public ModelObject createModifier() {
        return new Person();
    }

    @XmlBind(paths={"td:modifier"})
    public void setModifier(Person modifier) {
        this.modifier = modifier;
    }

    public Person getModifier() {
        return modifier;
    }

    // Turns the feed text into a Date with the converter at position 10, and getCreated reverses
    // it with toKey, while the AsDate pair reads and writes the Date directly. The same key and
    // As-type pairs repeat for modified, versionLabel, permissions, libraryId, recommendationLink,
    // isExternal and the local and transfer labels.
    @XmlBind(paths={"td:created"})
    public void setCreated(String key) {
        this.created = (Date) ((StorableColumn)getFields()[10][1]).fromKey(key);
    }

    public void setCreatedAsDate(Date created) {
        this.created = created;
    }

    public String getCreated() {
        return ((StorableColumn)getFields()[10][1]).toKey(created);
    }

    public Date getCreatedAsDate() {
        return created;
    }

    @XmlBind(paths={"td:modified"})
    public void setModified(String key) {
        this.modified = (Date) ((StorableColumn)getFields()[11][1]).fromKey(key);
    }

    public void setModifiedAsDate(Date modified) {
        this.modified = modified;
    }

    public String getModified() {
        return ((StorableColumn)getFields()[11][1]).toKey(modified);
    }

    public Date getModifiedAsDate() {
        return modified;
    }

    // Size is taken from the length attribute of the enclosure link and kept as text.
    @XmlBind(paths={"link[@rel='enclosure']/@length"})
    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    // The snx:rank elements are told apart by their scheme attribute; this one carries
    // recommendations, and comments, downloads and versions bind the same element with other
    // schemes.
    @XmlBind(paths={"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/recommendations']"})
    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }

    public String getRecommendations() {
        return recommendations;
    }

    @XmlBind(paths={"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/comment']"})
    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    @XmlBind(paths={"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/hit']"})
    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getDownloads() {
        return downloads;
    }

    // Takes only the term attribute of a category whose scheme is the td type scheme;
    // addCategories is bound to the bare category path.
    @XmlBind(paths={"category[@scheme='tag:ibm.com,2006:td/type']/@term"})
    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public ModelObject createCategories() {
        return new Category();
    }

    // Appends instead of replacing and creates the list on the first call, so repeated category
    // elements build up in order and duplicates are kept.
    @XmlBind(paths={"category"})
    public void addCategories(Category category) {
        if (this.categories == null) {
            this.categories = new ArrayList<Category>();
        }
        this.categories.add(category);
    }

    // Returns the stored list itself, so a caller's changes show up in later writes; it is null
    // until addCategories or setCategories supplies a list.
    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    // read calls this before loading the nested summary columns and casts the result to
    // EncryptedText.
    public ModelObject createSummary() {
        return new EncryptedText();
    }

    @XmlBind(paths={"summary"})
    public void setSummary(EncryptedText summary) {
        this.summary = summary;
    }

    public EncryptedText getSummary() {
        return summary;
    }

    @XmlBind(paths={"link[@rel='enclosure']/@type"})
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    // The converted value is unboxed into a primitive float, so the key must convert to a non-null
    // Float.
    @XmlBind(paths={"td:versionLabel"})
    public void setVersionLabel(String key) {
        this.versionLabel = (Float) ((StorableColumn)getFields()[20][1]).fromKey(key);
    }

    public void setVersionLabelAsFloat(float versionLabel) {
        this.versionLabel = versionLabel;
    }

    public String getVersionLabel() {
        return ((StorableColumn)getFields()[20][1]).toKey(versionLabel);
    }

    public float getVersionLabelAsFloat() {
        return versionLabel;
    }

    @XmlBind(paths={"td:label"})
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    // The NullableTextConverter at position 22 turns feed text into the stored string; the
    // AsString pair bypasses it.
    @XmlBind(paths={"td:permissions"})
    public void setPermissions(String key) {
        this.permissions = (String) ((StorableColumn)getFields()[22][1]).fromKey(key);
    }

    public void setPermissionsAsString(String permissions) {
        this.permissions = permissions;
    }

    public String getPermissions() {
        return ((StorableColumn)getFields()[22][1]).toKey(permissions);
    }

    public String getPermissionsAsString() {
        return permissions;
    }

    // Bound to an entryPermissions attribute rather than an element, and converted through
    // position 23.
    @XmlBind(paths={"@entryPermissions"})
    public void setEntryPermissions(String key) {
        this.entryPermissions = (String) ((StorableColumn)getFields()[23][1]).fromKey(key);
    }

    public void setEntryPermissionsAsString(String entryPermissions) {
        this.entryPermissions = entryPermissions;
    }

    public String getEntryPermissions() {
        return ((StorableColumn)getFields()[23][1]).toKey(entryPermissions);
    }

    public String getEntryPermissionsAsString() {
        return entryPermissions;
    }

    @XmlBind(paths={"td:notifications/td:media"})
    public void setMediaNotification(String mediaNotification) {
        this.mediaNotification = mediaNotification;
    }

    public String getMediaNotification() {
        return mediaNotification;
    }

    @XmlBind(paths={"td:notifications/td:comment"})
    public void setCommentNotification(String commentNotification) {
        this.commentNotification = commentNotification;
    }

    public String getCommentNotification() {
        return commentNotification;
    }

    @XmlBind(paths={"td:libraryId"})
    public void setLibraryId(String key) {
        this.libraryId = (String) ((StorableColumn)getFields()[26][1]).fromKey(key);
    }

    public void setLibraryIdAsString(String libraryId) {
        this.libraryId = libraryId;
    }

    public String getLibraryId() {
        return ((StorableColumn)getFields()[26][1]).toKey(libraryId);
    }

    public String getLibraryIdAsString() {
        return libraryId;
    }

    @XmlBind(paths={"link[@rel='recommendation']/@href"})
    public void setRecommendationLink(String key) {
        this.recommendationLink = (String) ((StorableColumn)getFields()[27][1]).fromKey(key);
    }

    public void setRecommendationLinkAsString(String recommendationLink) {
        this.recommendationLink = recommendationLink;
    }

    public String getRecommendationLink() {
        return ((StorableColumn)getFields()[27][1]).toKey(recommendationLink);
    }

    public String getRecommendationLinkAsString() {
        return recommendationLink;
    }

    @XmlBind(paths={"td:versionUuid"})
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }

    @XmlBind(paths={"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/versions']"})
    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getVersions() {
        return versions;
    }

    // The key is converted by the BooleanConverter at position 30, and the field stays null until
    // a setter runs.
    @XmlBind(paths={"snx:isExternal"})
    public void setIsExternal(String key) {
        this.isExternal = (Boolean) ((StorableColumn)getFields()[30][1]).fromKey(key);
    }

    public void setIsExternalAsBoolean(Boolean isExternal) {
        this.isExternal = isExternal;
    }

    public String getIsExternal() {
        return ((StorableColumn)getFields()[30][1]).toKey(isExternal);
    }

    public Boolean getIsExternalAsBoolean() {
        return isExternal;
    }

    @XmlBind(paths={"localVersionId"})
    public void setLocalVersionId(String localVersionId) {
        this.localVersionId = localVersionId;
    }

    public String getLocalVersionId() {
        return localVersionId;
    }

    @XmlBind(paths={"localVersionLabel"})
    public void setLocalVersionLabel(String key) {
        this.localVersionLabel = (Float) ((StorableColumn)getFields()[32][1]).fromKey(key);
    }

    public void setLocalVersionLabelAsFloat(float localVersionLabel) {
        this.localVersionLabel = localVersionLabel;
    }

    public String getLocalVersionLabel() {
        return ((StorableColumn)getFields()[32][1]).toKey(localVersionLabel);
    }

    public float getLocalVersionLabelAsFloat() {
        return localVersionLabel;
    }

    @XmlBind(paths={"localLastmodifiedtime"})
    public void setLocalLastmodifiedtime(String key) {
        this.localLastmodifiedtime = (Date) ((StorableColumn)getFields()[33][1]).fromKey(key);
    }

    public void setLocalLastmodifiedtimeAsDate(Date localLastmodifiedtime) {
        this.localLastmodifiedtime = localLastmodifiedtime;
    }

    public String getLocalLastmodifiedtime() {
        return ((StorableColumn)getFields()[33][1]).toKey(localLastmodifiedtime);
    }

    public Date getLocalLastmodifiedtimeAsDate() {
        return localLastmodifiedtime;
    }

    // Boolean.parseBoolean gives true only for "true" in any letter case, e.g. "TRUE" gives true,
    // while "yes", "1" or null give false.
    @XmlBind(paths={"isComplete"})
    public void setIsComplete(String isComplete) {
        this.isComplete = Boolean.parseBoolean(isComplete);
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    // Returns "true" or "false", which setIsComplete(String) parses back to the same value.
    public String getIsComplete() {
        return Boolean.toString(isComplete);
    }

    public boolean getIsCompleteAsBoolean() {
        return isComplete;
    }

    @XmlBind(paths={"isCancelled"})
    public void setIsCancelled(String isCancelled) {
        this.isCancelled = Boolean.parseBoolean(isCancelled);
    }

    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getIsCancelled() {
        return Boolean.toString(isCancelled);
    }

    public boolean getIsCancelledAsBoolean() {
        return isCancelled;
    }

    @XmlBind(paths={"isException"})
    public void setIsException(String isException) {
        this.isException = Boolean.parseBoolean(isException);
    }

    public void setIsException(boolean isException) {
        this.isException = isException;
    }

    public String getIsException() {
        return Boolean.toString(isException);
    }

    public boolean getIsExceptionAsBoolean() {
        return isException;
    }

    // Unlike isComplete, this flag goes through the BooleanConverter at position 37 and can hold
    // null.
    @XmlBind(paths={"isManaged"})
    public void setIsManaged(String key) {
        this.isManaged = (Boolean) ((StorableColumn)getFields()[37][1]).fromKey(key);
    }

    public void setIsManagedAsBoolean(Boolean isManaged) {
        this.isManaged = isManaged;
    }

    public String getIsManaged() {
        return ((StorableColumn)getFields()[37][1]).toKey(isManaged);
    }

    public Boolean getIsManagedAsBoolean() {
        return isManaged;
    }

    @XmlBind(paths={"deviceids"})
    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }

    public String getDeviceIds() {
        return deviceIds;
    }

    @XmlBind(paths={"localMediaPath"})
    public void setLocalMediaPath(String localMediaPath) {
        this.localMediaPath = localMediaPath;
    }

    public String getLocalMediaPath() {
        return localMediaPath;
    }

    // Null or empty text gives 0; anything else must be a decimal long, e.g. "2048" gives 2048,
    // while text such as "2 KB" makes Long.parseLong throw NumberFormatException.
    @XmlBind(paths={"localMediaSize"})
    public void setLocalMediaSize(String localMediaSize) {
        this.localMediaSize = localMediaSize != null && localMediaSize.length() != 0 ? Long.parseLong(localMediaSize) : 0;
    }

    public void setLocalMediaSize(long localMediaSize) {
        this.localMediaSize = localMediaSize;
    }

    // Returns the decimal text, "0" when unset, which setLocalMediaSize(String) parses back to the
    // same value.
    public String getLocalMediaSize() {
        return Long.toString(localMediaSize);
    }

    public long getLocalMediaSizeAsLong() {
        return localMediaSize;
    }

    // Uses the same null-or-empty-to-0 rule and the same NumberFormatException on non-numeric text
    // as setLocalMediaSize; setTransferTransactionState(String) below works the same way.
    @XmlBind(paths={"bytesTransferred"})
    public void setBytesTransferred(String bytesTransferred) {
        this.bytesTransferred = bytesTransferred != null && bytesTransferred.length() != 0 ? Long.parseLong(bytesTransferred) : 0;
    }

    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    public String getBytesTransferred() {
        return Long.toString(bytesTransferred);
    }

    public long getBytesTransferredAsLong() {
        return bytesTransferred;
    }

    @XmlBind(paths={"transferTransactionState"})
    public void setTransferTransactionState(String transferTransactionState) {
        this.transferTransactionState = transferTransactionState != null && transferTransactionState.length() != 0 ? Long.parseLong(transferTransactionState) : 0;
    }

    public void setTransferTransactionState(long transferTransactionState) {
        this.transferTransactionState = transferTransactionState;
    }

    public String getTransferTransactionState() {
        return Long.toString(transferTransactionState);
    }

    public long getTransferTransactionStateAsLong() {
        return transferTransactionState;
    }

    // Converted by the DecimalConverter at position 43 and unboxed into a float, like
    // versionLabel, so the key must convert to a non-null Float.
    @XmlBind(paths={"transferVersionLabel"})
    public void setTransferVersionLabel(String key) {
        this.transferVersionLabel = (Float) ((StorableColumn)getFields()[43][1]).fromKey(key);
    }

    public void setTransferVersionLabelAsFloat(float transferVersionLabel) {
        this.transferVersionLabel = transferVersionLabel;
    }

    public String getTransferVersionLabel() {
        return ((StorableColumn)getFields()[43][1]).toKey(transferVersionLabel);
    }

    public float getTransferVersionLabelAsFloat() {
        return transferVersionLabel;
    }

    // Rebuilds a CommonFile from a Parcel that carries one string; readFromParcel hands that
    // string to the inherited parse on a new instance.
    public static final Parcelable.Creator<CommonFile> CREATOR = new Parcelable.Creator<CommonFile>() {
        @Override
        public CommonFile createFromParcel(Parcel source) {
            return readFromParcel(source);
        }
        @Override
        public CommonFile[] newArray(int size) {
            return createArray(size);
        }
        // Reads exactly one string from source and builds the whole object from it alone.
        public CommonFile readFromParcel(Parcel source) {
            CommonFile dst = new CommonFile();
            dst.parse(source.readString());
            return dst;
        }
        // Returns an array filled with nulls, which is what Parcelable.Creator.newArray expects.
        public CommonFile[] createArray(int size) {
            return new CommonFile[size];
        }
    };
}
