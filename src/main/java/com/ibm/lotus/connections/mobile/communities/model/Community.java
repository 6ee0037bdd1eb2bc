/*
 * Binds a community entry between Atom XML, an SQLite row and an Android parcel. XmlBind
 * annotations route XML paths onto the setters. read and write move the same fields between a
 * cursor and ContentValues, picking up where the superclass columns end and following the order of
 * the static FIELDS table. That table also drives createTable. Its row positions double as the
 * converter indices used by read, write and the string accessors, so rows cannot be reordered
 * without changing those numbers. A parcel carries the object as a single string that is handed to
 * parse.
 */
package com.ibm.lotus.connections.mobile.communities.model;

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
import com.ibm.lotus.connections.mobile.model.adapter.EqualsValueExtractor;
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
 * The sn and snx prefixes are declared with the same URI, so paths written with either prefix
 * address the same namespace.
 */
@XmlNamespaces(namespaces =
{
    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix="sn", uri="http://www.ibm.com/xmlns/prod/sn"),
    @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn")
})
public class Community extends Entry
{
    // These names match the superclass rows at the start of FIELDS. Names ending in an underscore
    // map to nested FIELDS tables, and as write shows for CONTRIBUTOR_, such a name is prepended
    // to the nested object's column names.
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";

    public static final String COMMUNITYTYPE = "COMMUNITYTYPE";
    private String communityType;

    public static final String HANDLE = "HANDLE";
    private String handle;

    public static final String ISPUBLIC = "ISPUBLIC";
    // The visibility and membership flags are kept as raw attribute strings, unlike isExternal,
    // which is converted to a Boolean.
    private String isPublic;

    public static final String ISOWNER = "ISOWNER";
    private String isOwner;

    public static final String ISMEMBER = "ISMEMBER";
    private String isMember;

    public static final String IMAGELINK = "IMAGELINK";
    private String imageLink;

    public static final String CATEGORIES = "CATEGORIES";
    // Stays null until a category is bound or set, and write then stores null for the column.
    private List<Category> categories;
    
    public static final String PARENTCOMMUNITY = "PARENTCOMMUNITY";
    private String parentCommunity;

    public static final String ISEXTERNAL = "ISEXTERNAL";
    private Boolean isExternal;

    public static final String VIEWED = "VIEWED";
    private Date viewed;

    public static final String CONTRIBUTOR = "CONTRIBUTOR_";
    private Person contributor;

    // Each row pairs a column name with one of three things: null for a plain column, a converter
    // for an adapted column, or another FIELDS table for an embedded object. Converters are looked
    // up by row number; for example, row 17 is ISEXTERNAL with BooleanConverter.
    public static final Object[][] FIELDS;
    // Column names handed to createTable as required.
    public static String[] NOTNULL;

    @Override
    public Object[][] getFields() { return FIELDS; }

    // Builds the table from FIELDS and NOTNULL; the overload below also passes extra constraint
    // text.
    public static void createTable(SQLiteDatabase database, String tableName) { StorableModelObject.createTable(database, tableName, FIELDS, NOTNULL); }

    public static void createTable(SQLiteDatabase database, String tableName, String constraints) { StorableModelObject.createTable(database, tableName, FIELDS, constraints, NOTNULL); }

    @Override
    public int read(Cursor cursor, int[] projection, int index)
    {
        // The superclass consumes its own columns and returns the index of the first community
        // column, so the reads below must follow the FIELDS order from COMMUNITYTYPE on.
        int i = super.read(cursor, projection, index);

        this.communityType = readString(cursor, projection, i++);

        this.handle = readString(cursor, projection, i++);
    
        this.isPublic = readString(cursor, projection, i++);

        this.isOwner = readString(cursor, projection, i++);

        this.isMember = readString(cursor, projection, i++);
    
        this.imageLink = readString(cursor, projection, i++);
        
        // Read the categories
        readXml(cursor, projection, i++);

        // 16 is this column's row in FIELDS, whose EqualsValueExtractor converts the stored value;
        // 17 and 18 below select BooleanConverter and DateConverter the same way.
        this.parentCommunity = (String) readAdapter(cursor, projection, i++, 16);

        this.isExternal = (Boolean) readAdapter(cursor, projection, i++, 17);

        this.viewed = (Date) readAdapter(cursor, projection, i++, 18);

        // write stores 1 when a contributor exists and 0 otherwise; any value other than 1 counts
        // as absent.
        boolean isNull = readInt(cursor, projection, i++) != 1;
        if (!isNull)
        {
            this.contributor = (Person) this.createContributor();
            // The nested Person reads its own columns and returns the index just past them, so
            // reading stays aligned.
            i = this.contributor.read(cursor, projection, i);
        }
        else
        {
            // Skip the columns of the absent contributor
            i += getFieldCount((Object[][]) getFields()[19][1]);
        }

        // Points at the first column after this object, so an enclosing object can keep reading
        // from there.
        return i;
    }

    @Override
    public void write(String modelName, ContentValues values)
    {
        super.write(modelName, values);

        // Every column name carries the modelName prefix, so the same object can be written on its
        // own or embedded under another object's prefix.
        values.put(modelName + COMMUNITYTYPE, this.communityType == null ? null : this.communityType.toString());
        values.put(modelName + HANDLE, this.handle == null ? null : this.handle.toString());
        values.put(modelName + ISPUBLIC, this.isPublic == null ? null : this.isPublic.toString());
        values.put(modelName + ISOWNER, this.isOwner == null ? null : this.isOwner.toString());
        values.put(modelName + ISMEMBER, this.isMember == null ? null : this.isMember.toString());
        values.put(modelName + IMAGELINK, this.imageLink == null ? null : this.imageLink.toString());
        
        // The whole category list is stored in one column as the text produced by toString.
        values.put(modelName + CATEGORIES, this.categories == null ? null : toString(this.categories));

        writeAdapter(this.parentCommunity, modelName + PARENTCOMMUNITY, values, 16);

        writeAdapter(this.isExternal, modelName + ISEXTERNAL, values, 17);

        writeAdapter(this.viewed, modelName + VIEWED, values, 18);

        // The flag is written even when there is no contributor, so read knows whether to parse
        // the contributor columns or skip them. Those columns are named with the prefix modelName
        // + CONTRIBUTOR_.
        values.put(modelName + CONTRIBUTOR, this.contributor == null ? 0 : 1);
        if (this.contributor != null)
        {
            this.contributor.write(modelName + CONTRIBUTOR, values);
        }
    }

    @Override
    @XmlBind(paths = "link[@rel='self']/@href")
    public void setId(String id) { super.setId(id); }

    @XmlBind(paths = "sn:communityType")
    public void setCommunityType(String communityType) { this.communityType = communityType; }

    public String getCommunityType() { return this.communityType; }

    @XmlBind(paths = "sn:handle")
    public void setHandle(String handle) { this.handle = handle; }

    public String getHandle() { return this.handle; }

    @XmlBind(paths = "@isPublic")
    public void setIsPublic(String isPublic) { this.isPublic = isPublic; }

    public String getIsPublic() { return this.isPublic; }

    @XmlBind(paths = "@isOwner")
    public void setIsOwner(String isOwner) { this.isOwner = isOwner; }

    public String getIsOwner() { return this.isOwner; }

    @XmlBind(paths = "@isMember")
    public void setIsMember(String isMember) { this.isMember = isMember; }

    public String getIsMember() { return this.isMember; }

    @XmlBind(paths = "link[@rel='http://www.ibm.com/xmlns/prod/sn/logo']/@href")
    public void setImageLink(String imageLink) { this.imageLink = imageLink; }

    public String getImageLink() { return this.imageLink; }
    
    @XmlBind(paths = "category")
    public void addCategories(Category category)
    {
    	// The list is created on the first category, so an entry without category elements keeps
    	// categories null.
    	if (this.categories == null) this.categories = new ArrayList<Category>();

    	this.categories.add(category);
    }
    public ModelObject createCategories() { return new Category(); }
    
    public List<Category> getCategories() { return this.categories; }
    public void setCategories(List<Category> categories) { this.categories = categories; }

    @XmlBind(paths = "link[@rel='http://www.ibm.com/xmlns/prod/sn/parentcommunity']/@href")
    public void setParentCommunity(String string) { this.parentCommunity = (String) ((StorableColumn) getFields()[16][1]).fromKey(string); }
    public void setParentCommunityAsString(String parentCommunity) { this.parentCommunity = parentCommunity; }
    public String getParentCommunity() { return ((StorableColumn)getFields()[16][1]).toKey(this.parentCommunity); }
    public String getParentCommunityAsString() { return this.parentCommunity; }

    @XmlBind(paths = "snx:isExternal")
    public void setIsExternal(String string) { this.isExternal = (Boolean) ((StorableColumn) getFields()[17][1]).fromKey(string); }
    public void setIsExternalAsBoolean(Boolean isExternal) {this.isExternal = isExternal; }
    public String getIsExternal() { return ((StorableColumn)getFields()[17][1]).toKey(this.isExternal); }
    public Boolean getIsExternalAsBoolean() { return this.isExternal; }

    @XmlBind(paths = "@viewed")
    public void setViewed(String string) { this.viewed = (Date) ((StorableColumn) getFields()[18][1]).fromKey(string); }
    public void setViewedAsDate(Date viewed) {this.viewed = viewed; }
    public String getViewed() { return ((StorableColumn)getFields()[18][1]).toKey(this.viewed); }
    public Date getViewedAsDate() { return this.viewed; }

    // read calls this when the contributor flag is 1 to get a new Person to fill.
    public ModelObject createContributor() { return new Person(); }

    @XmlBind(paths = "contributor")
	public void setContributor(Person contributor) { this.contributor = contributor; }
	public Person getContributor() { return this.contributor; }

    static
    {
    	// Row order must match the column order of read and write, and rows 16 to 19 are
    	// referenced by number elsewhere in this class.
    	FIELDS = new Object[][]
        { 
    		{ MARKED, null },
    		{ TRANSACTIONSTATE, null },
    		{ ID, EqualsValueExtractor.INSTANCE },
            { AUTHOR, Person.FIELDS },
            { ACCESSED, DateConverter.INSTANCE },
            { UPDATED, DateConverter.INSTANCE },
            { PUBLISHED, DateConverter.INSTANCE },
            { CONTENT, EncryptedText.FIELDS },
            { TITLE, Text.FIELDS },
            { COMMUNITYTYPE, null },
            { HANDLE, null },
            { ISPUBLIC, null },
            { ISOWNER, null },
            { ISMEMBER, null },
            { IMAGELINK, null },
            { CATEGORIES, null },
            { PARENTCOMMUNITY, EqualsValueExtractor.INSTANCE },
            { ISEXTERNAL, BooleanConverter.INSTANCE },
            { VIEWED, DateConverter.INSTANCE },
            { CONTRIBUTOR, Person.FIELDS},
        };

        // These two names are marked required when the table is created.
        NOTNULL = new String[]
        { 
        	ID, 
        	"TITLE"
        };
    }
    
    public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>()
    {
        public Community createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }

        public Community[] newArray(int size)
        {
            return createArray(size);
        }

        // The parcel holds the whole object as one string, which parse turns back into the fields
        // of a new Community.
        public Community readFromParcel(Parcel source)
        {
            Community in = new Community();
            in.parse(source.readString());
            return in;
        }

        public Community[] createArray(int size)
        {
            return new Community[size];
        }
    };
}
