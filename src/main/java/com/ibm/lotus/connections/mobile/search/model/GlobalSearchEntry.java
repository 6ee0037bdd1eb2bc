/*
 * Models one global search result entry, bound from XML through XmlBind paths and stored as table
 * columns through the StorableModelObject base. FIELDS fixes the column order that read and write
 * walk one by one. Author columns are nested under an AUTHOR_ prefix together with a presence
 * flag. ID, UPDATED and PUBLISHED pass through the converters at FIELDS rows 0, 2 and 3 on their
 * way to and from storage. Categories bound from the XML gather into a list that write stores in
 * one column, and parceling rebuilds an entry by parsing a single string.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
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

@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.ibm.com/xmlns/ass"))
public class GlobalSearchEntry extends StorableModelObject {

    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT";
    public static final String TITLE = "TITLE";
    public static final String CATEGORIES = "CATEGORIES";
    public static final String PHOTOLINK = "PHOTOLINK" ;
    public static final String DOGEARLINK ="DOGEARLINK" ;
    public static final String BLOGLINK ="BLOGLINK" ;
    public static final String WIKILINK = "WIKILINK";
    public static final String FORUMLINK = "FORUMLINK";
    public static final String ACTIVITYLINK= "ACTIVITYLINK" ;
    public static final String ALTERNATELINK = "ALTERNATELINK" ;
    public static final String LINK = "LINK";
    public static final String COMMUNITYID = "COMMUNITYID";

    /**
     * Row order must match read and write. Row 1 nests Person.FIELDS so the author's columns sit
     * inside this table, and rows 0, 2 and 3 hold the converters that the adapter calls reach by
     * index.
     */
    public static final Object[][] FIELDS = new Object[][] {{ ID, OaUrnConverter.INSTANCE },{ AUTHOR, Person.FIELDS },{ UPDATED, DateConverter.INSTANCE },{ PUBLISHED, DateConverter.INSTANCE },{ CONTENT, null },{ TITLE, null  },{CATEGORIES, null },{COMMUNITYID, null },{ PHOTOLINK, null  },{ DOGEARLINK, null  },{ BLOGLINK, null },{ FORUMLINK, null  },{ WIKILINK, null },{ ACTIVITYLINK, null  },{ ALTERNATELINK, null  },{ LINK, null } };
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    /**
     * Empty, so no column here is created as non-null.
     */
    public static String[] NOTNULL = new String[] {};

    public static void createTable(final SQLiteDatabase db, final String alternateType) {
        StorableModelObject.createTable(db, alternateType, FIELDS, NOTNULL);
    }

    public static void createTable(final SQLiteDatabase db, final String alternateType, final String indexColumn) {
        StorableModelObject.createTable(db, alternateType, FIELDS, indexColumn, NOTNULL);
    }
    private String id;
    private Person author;
    private Date updated;
    private Date published;
    private String content;
    private String title;
    private List<Category> categories;
    private String  communityID;
    private String photolink;
    private String dogearlink;
    private String bloglink;
    private String forumlink;
    private String wikilink;
    private String activitylink;
    private String alternatelink;
    private String link;

    @Override
    public int read(final Cursor c, final int[] colIndex, int index) {
         // Columns are used in FIELDS order starting after the base columns, and the returned
         // index lets an enclosing object keep reading.
         index = super.read(c, colIndex, index);
         // Adapter index 0 selects the ID converter from FIELDS.
         id = (String)readAdapter(c, colIndex, index++, 0);
        // A flag of 1 means author columns were written. The author is built through createAuthor
        // and reads its own columns, returning the next index.
        if(readInt(c, colIndex, index++) == 1) {
            author = (Person)createAuthor();
            index = author.read(c, colIndex, index);
        } else {
            // Without an author, the index skips as many columns as getFieldCount reports for
            // Person.FIELDS so later columns stay aligned. For example, if super.read returns 3,
            // the flag is at 4, and with a count of n, updated is read at 5 + n.
            index += getFieldCount((Object[][])getFields()[1][1]);
        }
        // Indices 2 and 3 select the DateConverter rows, giving Date values.
        updated = (Date)readAdapter(c, colIndex, index++, 2);
        published = (Date)readAdapter(c, colIndex, index++, 3);
        content = readString(c, colIndex, index++);
        title = readString(c, colIndex, index++);
        // The categories column goes to readXml, and the index still advances by one so the link
        // columns line up.
        readXml(c, colIndex, index++);
        communityID = readString(c, colIndex, index++);
        photolink = readString(c, colIndex, index++);
        dogearlink = readString(c, colIndex, index++);
        bloglink = readString(c, colIndex, index++);
        forumlink = readString(c, colIndex, index++);
        wikilink = readString(c, colIndex, index++);
        activitylink = readString(c, colIndex, index++);
        alternatelink = readString(c, colIndex, index++);
        link = readString(c, colIndex, index++);

        return index;
    }

    @Override
    public void write(final String prefix, final ContentValues values) {
        super.write(prefix, values);
        writeAdapter(id, prefix + ID, values, 0);
        // The AUTHOR_ column holds 1 or 0 to record whether an author follows; read depends on
        // this flag to decide whether to parse or skip the nested columns.
        values.put(prefix + AUTHOR, (author != null) ? 1: 0);
        if (author != null) {
            // The author's columns take AUTHOR_ as an extra prefix, so their names never clash
            // with this entry's own.
            author.write(prefix + AUTHOR, values);
        }
        writeAdapter(updated, prefix + UPDATED, values, 2);
        writeAdapter(published, prefix + PUBLISHED, values, 3);
        values.put(prefix + CONTENT, (content == null) ? null : content.toString());
        values.put(prefix + TITLE, (title == null) ? null : title.toString());
        // The whole categories list is stored as one string in one column; a null list stores
        // null.
        values.put(prefix + CATEGORIES, (categories == null) ? null : toString(categories));
        values.put(prefix + COMMUNITYID, (communityID== null) ? null : communityID.toString());
        values.put(prefix + PHOTOLINK, (photolink== null) ? null : photolink.toString());
        values.put(prefix + DOGEARLINK, (dogearlink== null) ? null : dogearlink.toString());
        values.put(prefix + BLOGLINK, (bloglink== null) ? null : bloglink.toString());
        values.put(prefix + FORUMLINK, (forumlink== null) ? null : forumlink.toString());
        values.put(prefix + WIKILINK, (wikilink== null) ? null : wikilink.toString());
        values.put(prefix + ACTIVITYLINK, (activitylink== null) ? null : activitylink.toString());
        values.put(prefix + ALTERNATELINK, (alternatelink== null) ? null : alternatelink.toString());
        values.put(prefix + LINK, (link== null) ? null : link.toString());
    }

    @Override
    protected String getTag() {
        return "entry";
    }

    @XmlBind(paths ={ "id" })
    public void setId(final String id) {
        // Converts the bound id with fromKey of the converter at FIELDS[0][1]; setIdAsString skips
        // the conversion.
        this.id =   (String)((StorableColumn)getFields()[0][1]).fromKey(id);
    }
    public void setIdAsString(final String id) {
        this.id = id;
    }
    public String getId() {
        // Returns the id through the converter's toKey, and getIdAsString returns the stored value
        // unchanged.
        return ((StorableColumn)getFields()[0][1]).toKey(id);
    }
    public String getIdAsString() {
        return this.id;
    }

    /**
     * Factory read uses to build the author before reading its columns.
     */
    public ModelObject createAuthor() {
        return new Person();
    }

    @XmlBind(paths ={ "author" })
    public void setAuthor(final Person author) {
        this.author = author;
    }
    public Person getAuthor() {
        return this.author;
    }

    @XmlBind(paths ={ "updated" })
    public void setUpdated(final String updated) {
        // Turns the bound string into a Date with the converter at FIELDS[2][1]; setUpdatedAsDate
        // takes a Date directly.
        this.updated =   (Date)((StorableColumn)getFields()[2][1]).fromKey(updated);
    }
    public void setUpdatedAsDate(final Date updated) {
        this.updated = updated;
    }
    public String getUpdated() {
        // Formats the stored Date back to a string through toKey, and getUpdatedAsDate gives the
        // raw Date.
        return ((StorableColumn)getFields()[2][1]).toKey(updated);
    }
    public Date getUpdatedAsDate() {
        return this.updated;
    }

    @XmlBind(paths ={ "published" })
    public void setPublished(final String published) {
        // Same conversion as updated, through the converter at FIELDS[3][1].
        this.published =   (Date)((StorableColumn)getFields()[3][1]).fromKey(published);
    }
    public void setPublishedAsDate(final Date published) {
        this.published = published;
    }
    public String getPublished() {
        return ((StorableColumn)getFields()[3][1]).toKey(published);
    }
    public Date getPublishedAsDate() {
        return this.published;
    }

    @XmlBind(paths = { "content" })
    public void setContent(final String content) {
        this.content = content;
    }
    public String getContent() {
        return this.content;
    }

    @XmlBind(paths = { "title" })
    public void setTitle(final String title) {
        this.title = title;
    }
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns a new Category, the element type of the categories list.
     */
    public ModelObject createCategories() {
        return new Category();
    }

    /**
     * Only category elements whose scheme attribute equals the component namespace bind here. Each
     * match is appended, duplicates included.
     */
    @XmlBind(paths = {"category[@scheme='http://www.ibm.com/xmlns/prod/sn/component']"})
    public void addCategories(final Category categories) {
        // The list stays null until the first category arrives, so getCategories returns null for
        // an entry that has none.
        if(this.categories == null) {
            this.categories = new ArrayList<Category>();
        }
        this.categories.add(categories);
    }
    public List<Category> getCategories() {
        return this.categories;
    }
    /**
     * Replaces the whole list, and a null value is kept as null.
     */
    public void setCategories(final List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Binds the communityID attribute of a link element.
     */
    @XmlBind(paths = { "link/@communityID" })
    public void setCommunityID(final String communityID) {
        this.communityID = communityID;
    }
    public String getCommunityID() {
        return this.communityID;
    }

    /**
     * Binds the photo link element itself, whereas the other rel-specific setters bind an href
     * attribute.
     */
    @XmlBind(paths = { "link[@rel='photo']" })
    public void setPhotolink(final String photolink) {
        this.photolink = photolink;
    }
    public String getPhotolink() {
        return this.photolink;
    }

    @XmlBind(paths = { "link[@rel='dogear_link']/@href" })
    public void setDogearlink(final String dogearlink) {
        this.dogearlink = dogearlink;
    }
    public String getDogearlink() {
        return this.dogearlink;
    }

    @XmlBind(paths = { "link[@rel='blog_link']/@href" })
    public void setBloglink(final String bloglink) {
        this.bloglink = bloglink;
    }
    public String getBloglink() {
        return this.bloglink;
    }

    @XmlBind(paths = { "link[@rel='forum_link']/@href" })
    public void setForumlink(final String forumlink) {
        this.forumlink = forumlink;
    }
    public String getForumlink() {
        return this.forumlink;
    }

    @XmlBind(paths = { "link[@rel='wiki_link']/@href" })
    public void setWikilink(final String wikilink) {
        this.wikilink = wikilink;
    }
    public String getWikilink() {
        return this.wikilink;
    }

    @XmlBind(paths = { "link[@rel='activity_link']/@href" })
    public void setActivitylink(final String activitylink) {
        this.activitylink = activitylink;
    }
    public String getActivitylink() {
        return this.activitylink;
    }

    @XmlBind(paths = { "link[@rel='alternate']/@href" })
    public void setAlternatelink(final String alternatelink) {
        this.alternatelink = alternatelink;
    }
    public String getAlternatelink() {
        return this.alternatelink;
    }

    /**
     * Binds the href of a link element that has no rel attribute.
     */
    @XmlBind(paths = { "link[not(@rel)]/@href" })
    public void setLink(final String link) {
        this.link = link;
    }
    public String getLink() {
        return this.link;
    }
    public static final Parcelable.Creator<GlobalSearchEntry> CREATOR = new Parcelable.Creator<GlobalSearchEntry>() {

        @Override
        public GlobalSearchEntry createFromParcel(final Parcel in) {
            return readEntry(in);
        }

        // Reads one string from the parcel and rebuilds the entry with parse.
        public GlobalSearchEntry readEntry(final Parcel in) {
            final GlobalSearchEntry o = new GlobalSearchEntry();
            o.parse(in.readString());
            return o;
        }

        @Override
        public GlobalSearchEntry[] newArray(final int size) {
            return newEntryArray(size);
        }

        // Returns an array of the requested size with every slot null.
        public GlobalSearchEntry[] newEntryArray(final int size) {
            return new GlobalSearchEntry[size];
        }
    };
     }
