/*
 * Maps a blog Atom entry to a database row and back. The XmlBind-annotated setters take values
 * from the Atom and snx namespaces, read pulls them from a Cursor, and write puts them into
 * ContentValues. All of these are keyed by the FIELDS table built in the static block, where this
 * class's own columns begin at row 9, after the inherited-name rows MARKED through TITLE_. The
 * column order in read, the row numbers passed to readAdapter and writeAdapter, and the FIELDS
 * array must therefore stay in step. Converted fields (the summary and eight flags) have plain
 * accessors that run the row's StorableColumn, and AsString or AsBoolean variants that touch the
 * raw field.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BlogUrnConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Declares the default Atom namespace and the snx prefix that the XmlBind paths below rely on,
 * such as snx:handle and snx:containerid.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class Blog extends Entry {

    // Column names for this class's own fields; write puts the caller's column string in front of
    // each, so with column "B_" the handle lands in B_HANDLE.
    public static final String HANDLE = "HANDLE";

    public static final String SUMMARY = "SUMMARY";

    public static final String AUTHORS = "AUTHORS";

    public static final String CONTRIBUTORS = "CONTRIBUTORS";

    public static final String BLOGTYPE = "BLOGTYPE";

    public static final String BLOGACTIVESTATUS = "BLOGACTIVESTATUS";

    public static final String COMMUNITYID = "COMMUNITYID";

    public static final String TAGS = "TAGS";

    public static final String ISPUBLIC = "ISPUBLIC";

    public static final String ISFEATURED = "ISFEATURED";

    public static final String ISMYCOMMUNITYBLOG = "ISMYCOMMUNITYBLOG";

    public static final String ISMYIDEATIONBLOG = "ISMYIDEATIONBLOG";

    public static final String ISMYGENERICBLOG = "ISMYGENERICBLOG";

    public static final String ISCOMMUNITYIDEATIONBLOG = "ISCOMMUNITYIDEATIONBLOG";

    public static final String ISMYBLOG = "ISMYBLOG";

    public static final String ISENTRY = "ISENTRY";

    // One row per column, pairing a name with a converter, a nested field table or null; read,
    // write and the converting accessors index these rows by number.
    public static final Object FIELDS[][];

    // Handed to StorableModelObject.createTable together with FIELDS; assigned in the static
    // block.
    public static String NOTNULL[];

    // Holds the value as produced by the row 9 converter's fromKey; getSummary turns it back with
    // toKey.
    private String summary;

    private String handle;

    private String blogType;

    private String blogActiveStatus;

    // Null until the first author is added or a list is set, in which case write puts a null
    // AUTHORS column.
    private List<Person> authors;

    private List<Person> contributors;

    private String communityId;

    private List<Category> tags;

    // Boolean objects so that null means unset; the eight flags use FIELDS rows 17 to 24 in
    // declaration order.
    private Boolean isPublic;

    private Boolean isFeatured;

    private Boolean isMyCommunityBlog;

    private Boolean isMyIdeationBlog;

    private Boolean isMyGenericBlog;

    private Boolean isCommunityIdeationBlog;

    private Boolean isMyBlog;

    private Boolean isEntry;

    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    // Builds the table from FIELDS and NOTNULL; the three-argument form below also passes a column
    // string.
    public static void createTable(SQLiteDatabase db, String tableName)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String column)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, column, NOTNULL);
    }

    // Reads the inherited columns first and continues from the index super.read returns; each step
    // consumes one position, so the sequence mirrors FIELDS rows 9 to 24. Returning the advanced
    // index lets a caller read further values from the same row; for example, if super.read
    // returns 9, summary comes from position 9 and the method returns 25.
    @Override
    public int read(Cursor cursor, int columnIndices[], int startIndex)
    {
        int index = super.read(cursor, columnIndices, startIndex);
        this.summary = (String) readAdapter(cursor, columnIndices, index++, 9);
        this.handle = readString(cursor, columnIndices, index++);
        // These two positions hold AUTHORS and CONTRIBUTORS; calling readXml still advances the
        // index past them so later columns stay aligned.
        readXml(cursor, columnIndices, index++);
        readXml(cursor, columnIndices, index++);
        this.blogType = readString(cursor, columnIndices, index++);
        this.blogActiveStatus = readString(cursor, columnIndices, index++);
        this.communityId = readString(cursor, columnIndices, index++);
        // TAGS position, stepped over in the same way.
        readXml(cursor, columnIndices, index++);
        // The last argument is the FIELDS row whose converter decodes the stored value, here row
        // 17 with BooleanConverter.
        this.isPublic = (Boolean) readAdapter(cursor, columnIndices, index++, 17);
        this.isFeatured = (Boolean) readAdapter(cursor, columnIndices, index++, 18);
        this.isMyCommunityBlog = (Boolean) readAdapter(cursor, columnIndices, index++, 19);
        this.isMyIdeationBlog = (Boolean) readAdapter(cursor, columnIndices, index++, 20);
        this.isMyGenericBlog = (Boolean) readAdapter(cursor, columnIndices, index++, 21);
        this.isCommunityIdeationBlog = (Boolean) readAdapter(cursor, columnIndices, index++, 22);
        this.isMyBlog = (Boolean) readAdapter(cursor, columnIndices, index++, 23);
        this.isEntry = (Boolean) readAdapter(cursor, columnIndices, index++, 24);
        return index;
    }

    // Writes the inherited columns, then this class's, each named column plus name so that several
    // objects can share one ContentValues under different prefixes; unset fields are put as
    // explicit nulls rather than skipped.
    @Override
    public void write(String column, ContentValues values)
    {
        super.write(column, values);
        writeAdapter(this.summary, column + "SUMMARY", values, 9);
        values.put(column + "HANDLE", this.handle == null ? null : this.handle.toString());
        // Lists are flattened to one string by the inherited toString; a null list gives a null
        // column, while an empty list still goes through toString.
        values.put(column + "AUTHORS", this.authors == null ? null : toString(this.authors));
        values.put(column + "CONTRIBUTORS", this.contributors == null ? null : toString(this.contributors));
        values.put(column + "BLOGTYPE", this.blogType == null ? null : this.blogType.toString());
        values.put(column + "BLOGACTIVESTATUS", this.blogActiveStatus == null ? null : this.blogActiveStatus.toString());
        values.put(column + "COMMUNITYID", this.communityId == null ? null : this.communityId.toString());
        values.put(column + "TAGS", this.tags == null ? null : toString(this.tags));
        writeAdapter(this.isPublic, column + "ISPUBLIC", values, 17);
        writeAdapter(this.isFeatured, column + "ISFEATURED", values, 18);
        writeAdapter(this.isMyCommunityBlog, column + "ISMYCOMMUNITYBLOG", values, 19);
        writeAdapter(this.isMyIdeationBlog, column + "ISMYIDEATIONBLOG", values, 20);
        writeAdapter(this.isMyGenericBlog, column + "ISMYGENERICBLOG", values, 21);
        writeAdapter(this.isCommunityIdeationBlog, column + "ISCOMMUNITYIDEATIONBLOG", values, 22);
        writeAdapter(this.isMyBlog, column + "ISMYBLOG", values, 23);
        writeAdapter(this.isEntry, column + "ISENTRY", values, 24);
    }

    // Takes the summary element text and stores the result of row 9's fromKey, so the field holds
    // the converted form.
    @XmlBind(paths = "summary")
    public void setSummary(String summary)
    {
        this.summary = (String) ((StorableColumn) getFields()[9][1]).fromKey(summary);
    }

    // Stores the argument as given, skipping the converter.
    public void setSummaryAsString(String summary)
    {
        this.summary = summary;
    }

    // Runs toKey on the stored value, reversing what setSummary did.
    public String getSummary()
    {
        return ((StorableColumn) getFields()[9][1]).toKey(this.summary);
    }

    public String getSummaryAsString()
    {
        return this.summary;
    }

    @XmlBind(paths = "snx:handle")
    public void setHandle(String handle)
    {
        this.handle = handle;
    }

    public String getHandle()
    {
        return this.handle;
    }

    // Returns a new, empty Person on each call, the type that addAuthors accepts for an author
    // element.
    public ModelObject createAuthors()
    {
        return new Person();
    }

    // Creates the list on the first author, so getAuthors returns null rather than an empty list
    // until then; repeated authors are all kept.
    @XmlBind(paths = "author")
    public void addAuthors(Person Person)
    {
        if (this.authors == null)
        {
            this.authors = new ArrayList();
        }
        this.authors.add(Person);
    }

    public List<Person> getAuthors()
    {
        return this.authors;
    }

    public void setAuthors(List<Person> authors)
    {
        this.authors = authors;
    }

    // Same pattern as createAuthors and addAuthors, for contributor elements.
    public ModelObject createContributors()
    {
        return new Person();
    }

    @XmlBind(paths = "contributor")
    public void addContributors(Person Person)
    {
        if (this.contributors == null)
        {
            this.contributors = new ArrayList();
        }
        this.contributors.add(Person);
    }

    public List<Person> getContributors()
    {
        return this.contributors;
    }

    public void setContributors(List<Person> contributors)
    {
        this.contributors = contributors;
    }

    // Takes the term of the category whose scheme is the type scheme; flags-scheme categories go
    // to setBlogActiveStatus, and only categories without a scheme reach addTags, so neither
    // scheme also becomes a tag.
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term")
    public void setBlogType(String blogType)
    {
        this.blogType = blogType;
    }

    public String getBlogType()
    {
        return this.blogType;
    }

    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/flags']/@term")
    public void setBlogActiveStatus(String blogActiveStatus)
    {
        this.blogActiveStatus = blogActiveStatus;
    }

    public String getBlogActiveStatus()
    {
        return this.blogActiveStatus;
    }

    // snx:containerid is kept as the community id without conversion.
    @XmlBind(paths = "snx:containerid")
    public void setCommunityId(String communityId)
    {
        this.communityId = communityId;
    }

    public String getCommunityId()
    {
        return this.communityId;
    }

    public ModelObject createTags()
    {
        return new Category();
    }

    // Matches only categories lacking a scheme attribute; the list is created lazily as in
    // addAuthors.
    @XmlBind(paths = "category[not(@scheme)]")
    public void addTags(Category category)
    {
        if (this.tags == null)
        {
            this.tags = new ArrayList();
        }
        this.tags.add(category);
    }

    public List<Category> getTags()
    {
        return this.tags;
    }

    public void setTags(List<Category> tags)
    {
        this.tags = tags;
    }

    // Converts the isPublic attribute text with row 17's converter; setIsPublicAsBoolean stores a
    // Boolean directly instead.
    @XmlBind(paths = "@isPublic")
    public void setIsPublic(String isPublic)
    {
        this.isPublic = (Boolean) ((StorableColumn) getFields()[17][1]).fromKey(isPublic);
    }

    public void setIsPublicAsBoolean(Boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    // Turns the Boolean back into key form with toKey; since the row number is fixed here,
    // reordering FIELDS means changing these numbers too.
    public String getIsPublic()
    {
        return ((StorableColumn) getFields()[17][1]).toKey(this.isPublic);
    }

    public Boolean getIsPublicAsBoolean()
    {
        return this.isPublic;
    }

    // Same pattern as isPublic, using row 18.
    @XmlBind(paths = "@isFeatured")
    public void setIsFeatured(String isFeatured)
    {
        this.isFeatured = (Boolean) ((StorableColumn) getFields()[18][1]).fromKey(isFeatured);
    }

    public void setIsFeaturedAsBoolean(Boolean isFeatured)
    {
        this.isFeatured = isFeatured;
    }

    public String getIsFeatured()
    {
        return ((StorableColumn) getFields()[18][1]).toKey(this.isFeatured);
    }

    public Boolean getIsFeaturedAsBoolean()
    {
        return this.isFeatured;
    }

    // Same pattern, using row 19.
    @XmlBind(paths = "@isMyCommunityBlog")
    public void setIsMyCommunityBlog(String isMyCommunityBlog)
    {
        this.isMyCommunityBlog = (Boolean) ((StorableColumn) getFields()[19][1]).fromKey(isMyCommunityBlog);
    }

    public void setIsMyCommunityBlogAsBoolean(Boolean isMyCommunityBlog)
    {
        this.isMyCommunityBlog = isMyCommunityBlog;
    }

    public String getIsMyCommunityBlog()
    {
        return ((StorableColumn) getFields()[19][1]).toKey(this.isMyCommunityBlog);
    }

    public Boolean getIsMyCommunityBlogAsBoolean()
    {
        return this.isMyCommunityBlog;
    }

    // Same pattern, using row 20.
    @XmlBind(paths = "@isMyIdeationBlog")
    public void setIsMyIdeationBlog(String isMyIdeationBlog)
    {
        this.isMyIdeationBlog = (Boolean) ((StorableColumn) getFields()[20][1]).fromKey(isMyIdeationBlog);
    }

    public void setIsMyIdeationBlogAsBoolean(Boolean isMyIdeationBlog)
    {
        this.isMyIdeationBlog = isMyIdeationBlog;
    }

    public String getIsMyIdeationBlog()
    {
        return ((StorableColumn) getFields()[20][1]).toKey(this.isMyIdeationBlog);
    }

    public Boolean getIsMyIdeationBlogAsBoolean()
    {
        return this.isMyIdeationBlog;
    }

    // Same pattern, using row 21.
    @XmlBind(paths = "@isMyGenericBlog")
    public void setIsMyGenericBlog(String isMyGenericBlog)
    {
        this.isMyGenericBlog = (Boolean) ((StorableColumn) getFields()[21][1]).fromKey(isMyGenericBlog);
    }

    public void setIsMyGenericBlogAsBoolean(Boolean isMyGenericBlog)
    {
        this.isMyGenericBlog = isMyGenericBlog;
    }

    public String getIsMyGenericBlog()
    {
        return ((StorableColumn) getFields()[21][1]).toKey(this.isMyGenericBlog);
    }

    public Boolean getIsMyGenericBlogAsBoolean()
    {
        return this.isMyGenericBlog;
    }

    // Same pattern, using row 22.
    @XmlBind(paths = "@isCommunityIdeationBlog")
    public void setIsCommunityIdeationBlog(String isCommunityIdeationBlog)
    {
        this.isCommunityIdeationBlog = (Boolean) ((StorableColumn) getFields()[22][1]).fromKey(isCommunityIdeationBlog);
    }

    public void setIsCommunityIdeationBlogAsBoolean(Boolean isCommunityIdeationBlog)
    {
        this.isCommunityIdeationBlog = isCommunityIdeationBlog;
    }

    public String getIsCommunityIdeationBlog()
    {
        return ((StorableColumn) getFields()[22][1]).toKey(this.isCommunityIdeationBlog);
    }

    public Boolean getIsCommunityIdeationBlogAsBoolean()
    {
        return this.isCommunityIdeationBlog;
    }

    // Same pattern, using row 23.
    @XmlBind(paths = "@isMyBlog")
    public void setIsMyBlog(String isMyBlog)
    {
        this.isMyBlog = (Boolean) ((StorableColumn) getFields()[23][1]).fromKey(isMyBlog);
    }

    public void setIsMyBlogAsBoolean(Boolean isMyBlog)
    {
        this.isMyBlog = isMyBlog;
    }

    public String getIsMyBlog()
    {
        return ((StorableColumn) getFields()[23][1]).toKey(this.isMyBlog);
    }

    public Boolean getIsMyBlogAsBoolean()
    {
        return this.isMyBlog;
    }

    // Same pattern, using row 24, the last row of FIELDS.
    @XmlBind(paths = "@isEntry")
    public void setIsEntry(String isEntry)
    {
        this.isEntry = (Boolean) ((StorableColumn) getFields()[24][1]).fromKey(isEntry);
    }

    public void setIsEntryAsBoolean(Boolean isEntry)
    {
        this.isEntry = isEntry;
    }

    public String getIsEntry()
    {
        return ((StorableColumn) getFields()[24][1]).toKey(this.isEntry);
    }

    public Boolean getIsEntryAsBoolean()
    {
        return this.isEntry;
    }

    // Rebuilds a Blog by handing one string read from the parcel to parse, so the parcel must
    // carry the blog as that single string.
    public static final Parcelable.Creator<Blog> CREATOR = new Parcelable.Creator<Blog>()
    {

        @Override
        public Blog createFromParcel(Parcel source)
        {
            return readBlog(source);
        }

        @Override
        public Blog[] newArray(int size)
        {
            return newBlogArray(size);
        }

        public Blog readBlog(Parcel in)
        {
            Blog result = new Blog();
            result.parse(in.readString());
            return result;
        }

        public Blog[] newBlogArray(int size)
        {
            return new Blog[size];
        }
    };

    // Names of the inherited-name columns in FIELDS rows 0 to 8; the names ending in an underscore
    // sit on rows holding nested field tables instead of converters.
    public static final String MARKED = "MARKED";

    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

    public static final String ID = "ID";

    public static final String AUTHOR = "AUTHOR_";

    public static final String ACCESSED = "ACCESSED";

    public static final String UPDATED = "UPDATED";

    public static final String PUBLISHED = "PUBLISHED";

    public static final String CONTENT = "CONTENT_";

    public static final String TITLE = "TITLE_";

    // Runs at class load, so FIELDS is set before any instance calls getFields; ID uses
    // BlogUrnConverter, and rows 9 to 24 must stay in the order read and write follow.
    static
    {
        FIELDS = (new Object[][] {
                new Object[] { "MARKED", null },
                new Object[] { "TRANSACTIONSTATE", null },
                new Object[] { "ID", BlogUrnConverter.INSTANCE },
                new Object[] { "AUTHOR_", Person.FIELDS },
                new Object[] { "ACCESSED", DateConverter.INSTANCE },
                new Object[] { "UPDATED", DateConverter.INSTANCE },
                new Object[] { "PUBLISHED", DateConverter.INSTANCE },
                new Object[] { "CONTENT_", EncryptedText.FIELDS },
                new Object[] { "TITLE_", Text.FIELDS },
                new Object[] { "SUMMARY", EncryptedStringConverter.INSTANCE },
                new Object[] { "HANDLE", null },
                new Object[] { "AUTHORS", null },
                new Object[] { "CONTRIBUTORS", null },
                new Object[] { "BLOGTYPE", null },
                new Object[] { "BLOGACTIVESTATUS", null },
                new Object[] { "COMMUNITYID", null },
                new Object[] { "TAGS", null },
                new Object[] { "ISPUBLIC", BooleanConverter.INSTANCE },
                new Object[] { "ISFEATURED", BooleanConverter.INSTANCE },
                new Object[] { "ISMYCOMMUNITYBLOG", BooleanConverter.INSTANCE },
                new Object[] { "ISMYIDEATIONBLOG", BooleanConverter.INSTANCE },
                new Object[] { "ISMYGENERICBLOG", BooleanConverter.INSTANCE },
                new Object[] { "ISCOMMUNITYIDEATIONBLOG", BooleanConverter.INSTANCE },
                new Object[] { "ISMYBLOG", BooleanConverter.INSTANCE },
                new Object[] { "ISENTRY", BooleanConverter.INSTANCE }
        });
        NOTNULL = (new String[] { "ID", "TITLE" });
    }

}
