/*
 * Maps a wiki page between three forms: an Atom feed entry, filled through the XmlBind paths on
 * its setters; a SQLite row, laid out by the FIELDS table; and a Parcel, rebuilt from one string
 * by CREATOR. The columns ahead of LABEL are left to the Entry superclass. read and write handle
 * the rest in FIELDS order, and the converter-backed setters and getters fetch their converter by
 * FIELDS position, so both storage and XML binding depend on that table's order. Most counters,
 * dates and flags have a string form for XML and a typed form for callers.
 */
package com.ibm.lotus.connections.mobile.wikis.model;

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
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Atom is declared without a prefix, while the snx and td prefixes used in the XmlBind paths below
 * are bound to the other two URIs.
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn"), @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td")})
public class WikiPage extends Entry {
    public static final String ACCESSED = "ACCESSED";
    public static final String ANONYMOUSHITS = "ANONYMOUSHITS";
    public static final String ATTACHMENTS = "ATTACHMENTS";
    public static final String AUTHOR = "AUTHOR_";
    public static final String CHILDREN = "CHILDREN";
    public static final String COMMENTS = "COMMENTS";
    public static final String CONTENT = "CONTENT_";
    public static final String CREATED = "CREATED";
    // Rebuilds a page from a Parcel that holds a single string, which the inherited parse turns
    // back into the fields. The parcel must carry exactly that one string, or the read gets the
    // wrong data.
    public static final Parcelable.Creator<WikiPage> CREATOR = new Parcelable.Creator<WikiPage>() {
        public WikiPage createFromParcel(Parcel in) {
            WikiPage wikiPage = new WikiPage();
            String json = in.readString();
            wikiPage.parse(json);
            return wikiPage;
        }

        public WikiPage[] newArray(int size) {
            return new WikiPage[size];
        }
    };
    // Each row pairs a column name with one of three things. Null marks a plain column. A
    // converter marks a value stored through fromKey/toKey. A nested FIELDS table (Person, Text,
    // EncryptedText) marks an embedded object. Positions matter: read and write pass row numbers
    // such as 14 for MODIFIED and 27 for ISCOLLECTION, and getFields()[13][1] is Person.FIELDS for
    // the modifier. Inserting or moving a row therefore shifts every later index used in this
    // class.
    public static final Object[][] FIELDS = new Object[][]{new Object[]{"MARKED", null}, new Object[]{"TRANSACTIONSTATE", null}, new Object[]{"ID", UuidSuffixConverter.INSTANCE}, new Object[]{"AUTHOR_", Person.FIELDS}, new Object[]{"ACCESSED", DateConverter.INSTANCE}, new Object[]{"UPDATED", DateConverter.INSTANCE}, new Object[]{"PUBLISHED", DateConverter.INSTANCE}, new Object[]{"CONTENT_", EncryptedText.FIELDS}, new Object[]{"TITLE_", Text.FIELDS}, new Object[]{"LABEL", null}, new Object[]{"SUMMARY", null}, new Object[]{"TAGS", null}, new Object[]{"LINK", null}, new Object[]{"MODIFIER_", Person.FIELDS}, new Object[]{"MODIFIED", DateConverter.INSTANCE}, new Object[]{"CREATED", DateConverter.INSTANCE}, new Object[]{"SIZE", null}, new Object[]{"COMMENTS", null}, new Object[]{"RECOMMENDS", null}, new Object[]{"ATTACHMENTS", null}, new Object[]{"PERMISSIONS", NullableTextConverter.INSTANCE}, new Object[]{"HITS", null}, new Object[]{"ANONYMOUSHITS", null}, new Object[]{"WIKIID", NullableTextConverter.INSTANCE}, new Object[]{"WIKILABEL", NullableTextConverter.INSTANCE}, new Object[]{"PARENT", NullableTextConverter.INSTANCE}, new Object[]{"CHILDREN", NullableTextConverter.INSTANCE}, new Object[]{"ISCOLLECTION", BooleanConverter.INSTANCE}, new Object[]{"ISENTRY", BooleanConverter.INSTANCE}, new Object[]{"ISSITEMAP", BooleanConverter.INSTANCE}, new Object[]{"VERSIONID", null}};
    public static final String HITS = "HITS";
    public static final String ID = "ID";
    public static final String ISCOLLECTION = "ISCOLLECTION";
    public static final String ISENTRY = "ISENTRY";
    public static final String ISSITEMAP = "ISSITEMAP";
    public static final String LABEL = "LABEL";
    public static final String LINK = "LINK";
    public static final String MARKED = "MARKED";
    public static final String MODIFIED = "MODIFIED";
    public static final String MODIFIER = "MODIFIER_";
    public static final String PARENT = "PARENT";
    public static final String PERMISSIONS = "PERMISSIONS";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String RECOMMENDS = "RECOMMENDS";
    public static final String SIZE = "SIZE";
    public static final String SUMMARY = "SUMMARY";
    public static final String TAGS = "TAGS";
    public static final String TITLE = "TITLE_";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String UPDATED = "UPDATED";
    public static final String VERSIONID = "VERSIONID";
    public static final String WIKIID = "WIKIID";
    public static final String WIKILABEL = "WIKILABEL";
    // Passed to createTable as the list of not-null columns; it is empty here.
    public static String[] NOTNULL = new String[0];
    // Counters start at 0 and are set to 0 again when the feed gives an empty or missing value.
    private int anonymousHits;
    private int attachments;
    private String children;
    private int comments;
    private Date created;
    private int hits;
    // Boxed, so these flags can stay null when nothing was bound; they are stored and parsed
    // through BooleanConverter.
    private Boolean isCollection;
    private Boolean isEntry;
    private Boolean isSiteMap;
    private String label;
    private String link;
    private Date modified;
    private Person modifier;
    private String parent;
    private String permissions;
    private int recommends;
    private int size;
    private String summary;
    // Null until the first addTags or setTags call, so getTags can return null.
    private List<Category> tags;
    private String versionId;
    private String wikiId;
    private String wikiLabel;

    // Returns the shared static table, so every instance has one column layout. The converter
    // lookups in the accessors below index into it.
    public Object[][] getFields() {
        return FIELDS;
    }

    // Creates the table from FIELDS and NOTNULL; the overload below also forwards the extra text.
    public static void createTable(SQLiteDatabase db, String __table__) {
        StorableModelObject.createTable(db, __table__, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String __table__, String extra) {
        StorableModelObject.createTable(db, __table__, FIELDS, extra, NOTNULL);
    }

    // Reads from cursor position i and returns the position just past VERSIONID, so a caller can
    // continue reading after it. i and i2 leapfrog: each step reads at one counter and sets the
    // other to the next position. The trailing number on readInt/readAdapter names the FIELDS row
    // for that column. Example: if super.read returns 20, LABEL is read at 20, SUMMARY at 21, TAGS
    // at 22, LINK at 23 and the modifier flag at 24.
    public int read(Cursor cursor, int[] fields, int i) {
        // Entry reads the columns before LABEL and returns the next position to read.
        int i2 = super.read(cursor, fields, i);
        i = i2 + 1;
        this.label = readString(cursor, fields, i2);
        i2 = i + 1;
        this.summary = readString(cursor, fields, i);
        i = i2 + 1;
        // The TAGS column goes through readXml instead of being assigned here. The counter still
        // moves by one, so the later columns stay aligned.
        readXml(cursor, fields, i2);
        i2 = i + 1;
        this.link = readString(cursor, fields, i);
        i = i2 + 1;
        // MODIFIER_ holds the 1/0 flag that write puts. When it is 1, a Person from createModifier
        // reads its own columns starting right after the flag and returns the position after them.
        if (readInt(cursor, fields, i2) == 1) {
            this.modifier = (Person) createModifier();
            i2 = this.modifier.read(cursor, fields, i);
        } else {
            // No modifier stored: skip over its columns
            i2 = i + getFieldCount((Object[][]) getFields()[13][1]);
        }
        // The remaining columns follow FIELDS rows 14 through 30 in order, each on its own
        // position.
        i = i2 + 1;
        this.modified = (Date) readAdapter(cursor, fields, i2, 14);
        i2 = i + 1;
        this.created = (Date) readAdapter(cursor, fields, i, 15);
        i = i2 + 1;
        this.size = readInt(cursor, fields, i2, 16);
        i2 = i + 1;
        this.comments = readInt(cursor, fields, i, 17);
        i = i2 + 1;
        this.recommends = readInt(cursor, fields, i2, 18);
        i2 = i + 1;
        this.attachments = readInt(cursor, fields, i, 19);
        i = i2 + 1;
        this.permissions = (String) readAdapter(cursor, fields, i2, 20);
        i2 = i + 1;
        this.hits = readInt(cursor, fields, i, 21);
        i = i2 + 1;
        this.anonymousHits = readInt(cursor, fields, i2, 22);
        i2 = i + 1;
        this.wikiId = (String) readAdapter(cursor, fields, i, 23);
        i = i2 + 1;
        this.wikiLabel = (String) readAdapter(cursor, fields, i2, 24);
        i2 = i + 1;
        this.parent = (String) readAdapter(cursor, fields, i, 25);
        i = i2 + 1;
        this.children = (String) readAdapter(cursor, fields, i2, 26);
        i2 = i + 1;
        this.isCollection = (Boolean) readAdapter(cursor, fields, i, 27);
        i = i2 + 1;
        this.isEntry = (Boolean) readAdapter(cursor, fields, i2, 28);
        i2 = i + 1;
        this.isSiteMap = (Boolean) readAdapter(cursor, fields, i, 29);
        i = i2 + 1;
        this.versionId = readString(cursor, fields, i2);
        return i;
    }

    // Puts every column under prefix + name, the same way the modifier is nested under prefix +
    // "MODIFIER_". Plain string columns are put as null when the field is null. Converter columns
    // go through writeAdapter with the same FIELDS row that read uses. ContentValues keys have no
    // order, but the names must match FIELDS, because read finds columns by their position in that
    // table.
    public void write(String prefix, ContentValues values) {
        String str = null;
        super.write(prefix, values);
        values.put(prefix + "LABEL", this.label == null ? null : this.label.toString());
        values.put(prefix + "SUMMARY", this.summary == null ? null : this.summary.toString());
        // Tags are flattened with the inherited toString(List) helper; read consumes this column
        // through readXml.
        values.put(prefix + "TAGS", this.tags == null ? null : toString(this.tags));
        values.put(prefix + "LINK", this.link == null ? null : this.link.toString());
        // Writes the presence flag that read checks. With no modifier only a 0 is put, and the
        // Person columns are left out of values; read then skips them by Person.FIELDS' count.
        values.put(prefix + "MODIFIER_", Integer.valueOf(this.modifier == null ? 0 : 1));
        if (this.modifier != null) {
            this.modifier.write(prefix + "MODIFIER_", values);
        }
        writeAdapter(this.modified, prefix + "MODIFIED", values, 14);
        writeAdapter(this.created, prefix + "CREATED", values, 15);
        values.put(prefix + "SIZE", Integer.valueOf(this.size));
        values.put(prefix + "COMMENTS", Integer.valueOf(this.comments));
        values.put(prefix + "RECOMMENDS", Integer.valueOf(this.recommends));
        values.put(prefix + "ATTACHMENTS", Integer.valueOf(this.attachments));
        writeAdapter(this.permissions, prefix + "PERMISSIONS", values, 20);
        values.put(prefix + "HITS", Integer.valueOf(this.hits));
        values.put(prefix + "ANONYMOUSHITS", Integer.valueOf(this.anonymousHits));
        writeAdapter(this.wikiId, prefix + "WIKIID", values, 23);
        writeAdapter(this.wikiLabel, prefix + "WIKILABEL", values, 24);
        writeAdapter(this.parent, prefix + "PARENT", values, 25);
        writeAdapter(this.children, prefix + "CHILDREN", values, 26);
        writeAdapter(this.isCollection, prefix + "ISCOLLECTION", values, 27);
        writeAdapter(this.isEntry, prefix + "ISENTRY", values, 28);
        writeAdapter(this.isSiteMap, prefix + "ISSITEMAP", values, 29);
        String str2 = prefix + "VERSIONID";
        if (this.versionId != null) {
            str = this.versionId.toString();
        }
        values.put(str2, str);
    }

    @XmlBind(paths = "td:label")
    public void setLabel(String value) {
        this.label = value;
    }

    public String getLabel() {
        return this.label;
    }

    @XmlBind(paths = "summary")
    public void setSummary(String value) {
        this.summary = value;
    }

    public String getSummary() {
        return this.summary;
    }

    public ModelObject createTags() {
        return new Category();
    }

    // Only category elements without a scheme attribute become tags. Each match is appended, so
    // three such categories give a three-item list. The list is created on first use.
    @XmlBind(paths = "category[not(@scheme)]")
    public void addTags(Category value) {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }
        this.tags.add(value);
    }

    public List<Category> getTags() {
        return this.tags;
    }

    // Keeps the given list itself, so later addTags calls append to the caller's list.
    public void setTags(List<Category> tags) {
        this.tags = tags;
    }

    @XmlBind(paths = "link[@rel='enclosure']/@href")
    public void setLink(String value) {
        this.link = value;
    }

    public String getLink() {
        return this.link;
    }

    // read uses this to make the Person it fills from the cursor. read casts the result to Person,
    // so an override must still return a Person.
    public ModelObject createModifier() {
        return new Person();
    }

    @XmlBind(paths = "td:modifier")
    public void setModifier(Person value) {
        this.modifier = value;
    }

    public Person getModifier() {
        return this.modifier;
    }

    // Parses the feed text with the DateConverter in FIELDS row 14. getModified formats back with
    // the same converter, while the AsDate pair reads and writes the raw Date without conversion.
    @XmlBind(paths = "td:modified")
    public void setModified(String value) {
        this.modified = (Date) ((StorableColumn) getFields()[14][1]).fromKey(value);
    }

    public void setModifiedAsDate(Date value) {
        this.modified = value;
    }

    public String getModified() {
        return ((StorableColumn) getFields()[14][1]).toKey(this.modified);
    }

    public Date getModifiedAsDate() {
        return this.modified;
    }

    @XmlBind(paths = "td:created")
    public void setCreated(String value) {
        // Same scheme as modified, using the converter in FIELDS row 15.
        this.created = (Date) ((StorableColumn) getFields()[15][1]).fromKey(value);
    }

    public void setCreatedAsDate(Date value) {
        this.created = value;
    }

    public String getCreated() {
        return ((StorableColumn) getFields()[15][1]).toKey(this.created);
    }

    public Date getCreatedAsDate() {
        return this.created;
    }

    // Null or empty text gives 0, for example "2048" gives 2048 and "" gives 0. Any other
    // non-numeric text makes Integer.parseInt throw NumberFormatException.
    @XmlBind(paths = "td:totalMediaSize")
    public void setSize(String value) {
        this.size = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setSize(int value) {
        this.size = value;
    }

    // Always a decimal string, so 0 comes back as "0" and not as empty text.
    public String getSize() {
        return Integer.toString(this.size);
    }

    public int getSizeAsInt() {
        return this.size;
    }

    // Each snx:rank counter is picked out by its snx:scheme attribute; this one takes the comment
    // count. It uses the same null/empty-to-0 rule as setSize.
    @XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/comment']")
    public void setComments(String value) {
        this.comments = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setComments(int value) {
        this.comments = value;
    }

    public String getComments() {
        return Integer.toString(this.comments);
    }

    public int getCommentsAsInt() {
        return this.comments;
    }

    // Recommendation count from the snx:rank whose scheme ends in recommendations; same parsing
    // rule.
    @XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/recommendations']")
    public void setRecommends(String value) {
        this.recommends = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setRecommends(int value) {
        this.recommends = value;
    }

    public String getRecommends() {
        return Integer.toString(this.recommends);
    }

    public int getRecommendsAsInt() {
        return this.recommends;
    }

    // Attachment count from its own snx:rank scheme; same parsing rule.
    @XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/attachments']")
    public void setAttachments(String value) {
        this.attachments = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setAttachments(int value) {
        this.attachments = value;
    }

    public String getAttachments() {
        return Integer.toString(this.attachments);
    }

    public int getAttachmentsAsInt() {
        return this.attachments;
    }

    @XmlBind(paths = "td:permissions")
    public void setPermissions(String value) {
        // Goes through NullableTextConverter in FIELDS row 20. The AsString pair below sets and
        // gets the raw field without that converter.
        this.permissions = (String) ((StorableColumn) getFields()[20][1]).fromKey(value);
    }

    public void setPermissionsAsString(String value) {
        this.permissions = value;
    }

    public String getPermissions() {
        return ((StorableColumn) getFields()[20][1]).toKey(this.permissions);
    }

    public String getPermissionsAsString() {
        return this.permissions;
    }

    // Hit count from the hit scheme; anonymous hits use a separate scheme below, so the two are
    // counted apart.
    @XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/hit']")
    public void setHits(String value) {
        this.hits = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setHits(int value) {
        this.hits = value;
    }

    public String getHits() {
        return Integer.toString(this.hits);
    }

    public int getHitsAsInt() {
        return this.hits;
    }

    @XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/anonymous_hit']")
    public void setAnonymousHits(String value) {
        this.anonymousHits = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setAnonymousHits(int value) {
        this.anonymousHits = value;
    }

    public String getAnonymousHits() {
        return Integer.toString(this.anonymousHits);
    }

    public int getAnonymousHitsAsInt() {
        return this.anonymousHits;
    }

    // Taken from the libraryUuid child of td:library and converted through FIELDS row 23.
    @XmlBind(paths = "td:library/td:libraryUuid")
    public void setWikiId(String value) {
        this.wikiId = (String) ((StorableColumn) getFields()[23][1]).fromKey(value);
    }

    public void setWikiIdAsString(String value) {
        this.wikiId = value;
    }

    public String getWikiId() {
        return ((StorableColumn) getFields()[23][1]).toKey(this.wikiId);
    }

    public String getWikiIdAsString() {
        return this.wikiId;
    }

    // Bound from an attribute of the entry element, not from a child element, and converted
    // through FIELDS row 24.
    @XmlBind(paths = "@wikilabel")
    public void setWikiLabel(String value) {
        this.wikiLabel = (String) ((StorableColumn) getFields()[24][1]).fromKey(value);
    }

    public void setWikiLabelAsString(String value) {
        this.wikiLabel = value;
    }

    public String getWikiLabel() {
        return ((StorableColumn) getFields()[24][1]).toKey(this.wikiLabel);
    }

    public String getWikiLabelAsString() {
        return this.wikiLabel;
    }

    @XmlBind(paths = "@parent")
    public void setParent(String value) {
        // Same attribute binding as wikiLabel, converted through FIELDS row 25; children below
        // uses row 26.
        this.parent = (String) ((StorableColumn) getFields()[25][1]).fromKey(value);
    }

    public void setParentAsString(String value) {
        this.parent = value;
    }

    public String getParent() {
        return ((StorableColumn) getFields()[25][1]).toKey(this.parent);
    }

    public String getParentAsString() {
        return this.parent;
    }

    @XmlBind(paths = "@children")
    public void setChildren(String value) {
        this.children = (String) ((StorableColumn) getFields()[26][1]).fromKey(value);
    }

    public void setChildrenAsString(String value) {
        this.children = value;
    }

    public String getChildren() {
        return ((StorableColumn) getFields()[26][1]).toKey(this.children);
    }

    public String getChildrenAsString() {
        return this.children;
    }

    @XmlBind(paths = "@isCollection")
    public void setIsCollection(String value) {
        // Parsed with the BooleanConverter in FIELDS row 27. getIsCollection formats through it,
        // while the AsBoolean pair uses the raw nullable value. isEntry and isSiteMap follow the
        // same scheme with rows 28 and 29.
        this.isCollection = (Boolean) ((StorableColumn) getFields()[27][1]).fromKey(value);
    }

    public void setIsCollectionAsBoolean(Boolean value) {
        this.isCollection = value;
    }

    public String getIsCollection() {
        return ((StorableColumn) getFields()[27][1]).toKey(this.isCollection);
    }

    public Boolean getIsCollectionAsBoolean() {
        return this.isCollection;
    }

    @XmlBind(paths = "@isEntry")
    public void setIsEntry(String value) {
        this.isEntry = (Boolean) ((StorableColumn) getFields()[28][1]).fromKey(value);
    }

    public void setIsEntryAsBoolean(Boolean value) {
        this.isEntry = value;
    }

    public String getIsEntry() {
        return ((StorableColumn) getFields()[28][1]).toKey(this.isEntry);
    }

    public Boolean getIsEntryAsBoolean() {
        return this.isEntry;
    }

    @XmlBind(paths = "@isSiteMap")
    public void setIsSiteMap(String value) {
        this.isSiteMap = (Boolean) ((StorableColumn) getFields()[29][1]).fromKey(value);
    }

    public void setIsSiteMapAsBoolean(Boolean value) {
        this.isSiteMap = value;
    }

    public String getIsSiteMap() {
        return ((StorableColumn) getFields()[29][1]).toKey(this.isSiteMap);
    }

    public Boolean getIsSiteMapAsBoolean() {
        return this.isSiteMap;
    }

    @XmlBind(paths = "td:versionUuid")
    public void setVersionId(String value) {
        // Kept as plain text with no converter, matching the null entry in FIELDS row 30.
        this.versionId = value;
    }

    public String getVersionId() {
        return this.versionId;
    }
}
