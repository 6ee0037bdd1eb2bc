/*
 * Holds one media gallery entry, filled from an Atom/CMIS feed and stored as a database row.
 * XmlBind annotations on the setters map feed paths to fields. read and write move the same fields
 * between a Cursor or ContentValues and the object, and the static createTable builds the table
 * from FIELDS. FIELDS is the shared schema: its row order sets the ordinal order that read depends
 * on, and its row indexes 8, 15 and 19 are hard-coded in read, write and the date and URL
 * accessors to reach their adapters. Numeric feed values arrive as strings and are parsed to ints,
 * with missing or empty text becoming 0.
 */
package com.ibm.lotus.connections.mobile.mediagallery.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.LargeImageUrlAdapter;
import com.ibm.lotus.connections.mobile.model.adapter.MediumImageUrlAdapter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Declares Atom as the unprefixed namespace plus the cmisra, cmis and snx prefixes that the
 * XmlBind paths below rely on.
 */
@XmlNamespaces(namespaces =
{ @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "cmisra", uri = "http://docs.oasis-open.org/ns/cmis/restatom/200908/"), @XmlNamespace(prefix = "cmis", uri = "http://docs.oasis-open.org/ns/cmis/core/200908/"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class MediaEntry extends Base
{
    // Column names for the table; write builds its keys from matching string literals rather than
    // from these constants, so a rename must change both.
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String GALLERYID = "GALLERYID";
    public static final String AUTHOR = "AUTHOR";
    public static final String OBJECTTYPEID = "OBJECTTYPEID";
    public static final String CONTENTSTREAMID = "CONTENTSTREAMID";
    public static final String COMMENTCOUNT = "COMMENTCOUNT";
    public static final String DOWNLOADCOUNT = "DOWNLOADCOUNT";
    public static final String LASTUPDATED = "LASTUPDATED";
    public static final String URL = "URL";
    public static final String MIMETYPE = "MIMETYPE";
    public static final String TITLE = "TITLE";
    public static final String FULLWIDTH = "FULLWIDTH";
    public static final String FULLHEIGHT = "FULLHEIGHT";
    public static final String FULLLENGTH = "FULLLENGTH";
    public static final String FULLURL = "FULLURL";
    public static final String MEDWIDTH = "MEDWIDTH";
    public static final String MEDHEIGHT = "MEDHEIGHT";
    public static final String MEDLENGTH = "MEDLENGTH";
    public static final String MEDURL = "MEDURL";

    // Each row pairs a column name with an optional adapter, and the row index is used as a fixed
    // position elsewhere: LASTUPDATED is row 8, FULLURL row 15 and MEDURL row 19. Inserting or
    // reordering rows shifts those indexes and the ordinal order that read follows.
    public static final Object[][] FIELDS =
    {
    { MARKED, null }, { TRANSACTIONSTATE, null }, { GALLERYID, null }, { AUTHOR, null }, { OBJECTTYPEID, null }, { CONTENTSTREAMID, null }, { COMMENTCOUNT, null }, { DOWNLOADCOUNT, null }, { LASTUPDATED, DateConverter.INSTANCE }, { URL, null }, { MIMETYPE, null }, { TITLE, null }, { FULLWIDTH, null }, { FULLHEIGHT, null }, { FULLLENGTH, null }, { FULLURL, LargeImageUrlAdapter.INSTANCE }, { MEDWIDTH, null }, { MEDHEIGHT, null }, { MEDLENGTH, null }, { MEDURL, MediumImageUrlAdapter.INSTANCE } };

    // Empty, so createTable marks no column as not-null.
    public static String[] NOTNULL = new String[0];

    // The date and URL accessors look up their adapters through this method rather than through
    // FIELDS directly, so an override changes which adapter they use.
    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    // Builds the table named aName from FIELDS and NOTNULL by delegating to StorableModelObject.
    public static void createTable(SQLiteDatabase aDatabase, String aName)
    {
        StorableModelObject.createTable( aDatabase, aName, FIELDS, NOTNULL );
    }

    // Same as the two-argument form but forwards the extra args string to
    // StorableModelObject.createTable.
    public static void createTable(SQLiteDatabase aDatabase, String aName, String args)
    {
        StorableModelObject.createTable( aDatabase, aName, FIELDS, args, NOTNULL );
    }

    // Reads columns strictly by position, one ordinal per field, and returns the next unread
    // ordinal so a caller can continue reading further columns. For example, if super.read returns
    // 2, the reads here take ordinals 2 through 19 and the method returns 20, which equals the
    // twenty rows of FIELDS.
    @Override
    public int read(Cursor c, int[] columns, int ordinal)
    {
        ordinal = super.read( c, columns, ordinal );
        // The reads after super.read follow FIELDS order from GALLERYID onward, so moving a line
        // here shifts every later field onto the wrong column.
        galleryId = readString( c, columns, ordinal++ );
        // The AUTHOR column is handed to readXml instead of being assigned here, yet it still
        // consumes one ordinal.
        readXml( c, columns, ordinal++ );
        objectTypeId = readString( c, columns, ordinal++ );
        contentStreamId = readString( c, columns, ordinal++ );
        // The last argument is the FIELDS row index (COMMENTCOUNT is row 6), separate from the
        // cursor ordinal.
        commentCount = readInt( c, columns, ordinal++, 6 );
        downloadCount = readInt( c, columns, ordinal++, 7 );
        // Row 8 carries DateConverter, so the stored value goes through that adapter before being
        // cast to Date.
        lastUpdated = (Date) readAdapter( c, columns, ordinal++, 8 );
        url = readString( c, columns, ordinal++ );
        mimetype = readString( c, columns, ordinal++ );
        title = readString( c, columns, ordinal++ );
        fullWidth = readInt( c, columns, ordinal++, 12 );
        fullHeight = readInt( c, columns, ordinal++, 13 );
        fullLength = readInt( c, columns, ordinal++, 14 );
        // Row 15 carries LargeImageUrlAdapter, and row 19 below carries MediumImageUrlAdapter.
        fullUrl = ( String ) readAdapter( c, columns, ordinal++, 15 );
        medWidth = readInt( c, columns, ordinal++, 16 );
        medHeight = readInt( c, columns, ordinal++, 17 );
        medLength = readInt( c, columns, ordinal++, 18 );
        medUrl = ( String ) readAdapter( c, columns, ordinal++, 19 );
        return ordinal;
    }

    // Writes by column name, so unlike read the order of the put calls does not matter; aPrefix is
    // prepended to every key, so a prefix of "M_" writes the title under "M_TITLE".
    @Override
    public void write(String aPrefix, ContentValues res)
    {
        // The base class writes its own columns first into the same ContentValues.
        super.write( aPrefix, res );
        // A null field is put as null, so the column is stored as SQL NULL rather than as an empty
        // string.
        res.put( aPrefix + "GALLERYID", ( galleryId == null ) ? null : galleryId.toString() );
        // The author is stored as a single string produced by the inherited toString(ModelObject)
        // helper.
        res.put( aPrefix + "AUTHOR", ( author == null ) ? null : toString( author ) );
        res.put( aPrefix + "OBJECTTYPEID", ( objectTypeId == null ) ? null : objectTypeId.toString() );
        res.put( aPrefix + "CONTENTSTREAMID", ( contentStreamId == null ) ? null : contentStreamId.toString() );
        // Counts and sizes are primitives, so they are always written and hold 0 when never set.
        res.put( aPrefix + "COMMENTCOUNT", commentCount );
        res.put( aPrefix + "DOWNLOADCOUNT", downloadCount );
        // Passes FIELDS row 8 so the DateConverter adapter turns the Date into its stored form.
        writeAdapter( lastUpdated, aPrefix + "LASTUPDATED", res, 8 );
        res.put( aPrefix + "URL", ( url == null ) ? null : url.toString() );
        res.put( aPrefix + "MIMETYPE", ( mimetype == null ) ? null : mimetype.toString() );
        res.put( aPrefix + "TITLE", ( title == null ) ? null : title.toString() );
        res.put( aPrefix + "FULLWIDTH", fullWidth );
        res.put( aPrefix + "FULLHEIGHT", fullHeight );
        res.put( aPrefix + "FULLLENGTH", fullLength );
        writeAdapter( fullUrl, aPrefix + "FULLURL", res, 15 );
        res.put( aPrefix + "MEDWIDTH", medWidth );
        res.put( aPrefix + "MEDHEIGHT", medHeight );
        res.put( aPrefix + "MEDLENGTH", medLength );
        writeAdapter( medUrl, aPrefix + "MEDURL", res, 19 );
    }

    private String contentStreamId;

    @XmlBind(paths = "@galleryId")
    public void setGalleryId(String galleryId)
    {
        this.galleryId = galleryId;
    }

    public String getGalleryId()
    {
        return galleryId;
    }

    private String galleryId;

    // Returns a fresh, empty Author typed as ModelObject.
    public ModelObject createAuthor()
    {
        return new Author();
    }

    @XmlBind(paths = "author")
    public void setAuthor(Author scrubbedAuthor)
    {
        author = scrubbedAuthor;
    }

    public Author getAuthor()
    {
        return author;
    }

    private Author author;

    @XmlBind(paths = "cmisra:object/cmis:properties/cmis:propertyId[@cmis:propertyDefinitionId='cmis:objectTypeId']/cmis:value")
    public void setObjectTypeId(String aString)
    {
        objectTypeId = aString;
    }

    public String getObjectTypeId()
    {
        return objectTypeId;
    }

    private String objectTypeId;

    @XmlBind(paths = "cmisra:object/cmis:properties/cmis:propertyId[@cmis:propertyDefinitionId='cmis:contentStreamId']/cmis:value")
    public void setContentStreamId(String aString)
    {
        contentStreamId = aString;
    }

    public String getContentStreamId()
    {
        return contentStreamId;
    }

    // Parses the feed's integer property: null or "" gives 0 and "12" gives 12, but non-numeric
    // text such as "12a" makes Integer.parseInt throw NumberFormatException. The other
    // String-taking int setters below follow the same rule.
    @XmlBind(paths = "cmisra:object/cmis:properties/cmis:propertyInteger[@cmis:propertyDefinitionId='snx:commentCount']/cmis:value")
    public void setCommentCount(String aString)
    {
        // 0 is considered a reasonable default
        commentCount = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setCommentCount(int aCommentCount)
    {
        commentCount = aCommentCount;
    }

    // Returns the count as text, so an entry with no count gives "0" and never null; the AsInt
    // form returns the raw int.
    public String getCommentCount()
    {
        return Integer.toString( commentCount );
    }

    public int getCommentCountAsInt()
    {
        return commentCount;
    }

    private int commentCount;

    @XmlBind(paths = "cmisra:object/cmis:properties/cmis:propertyInteger[@cmis:propertyDefinitionId='snx:downloadCount']/cmis:value")
    public void setDownloadCount(String aString)
    {
        // 0 is considered a reasonable default
        downloadCount = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setDownloadCount(int aCount)
    {
        downloadCount = aCount;
    }

    public String getDownloadCount()
    {
        return Integer.toString( downloadCount );
    }

    public int getDownloadCountAsInt()
    {
        return downloadCount;
    }

    private int downloadCount;

    @XmlBind(paths = "cmisra:object/cmis:properties/cmis:propertyDateTime[@cmis:propertyDefinitionId='snx:contentStreamLastModified']/cmis:value")
    public void setLastUpdated(String aString)
    {
        // Uses FIELDS row 8, the DateConverter, so the feed text and the database column share one
        // conversion between String and Date.
        StorableColumn adapter = (StorableColumn) getFields()[8][1];
        lastUpdated = (Date) adapter.fromKey( aString );
    }

    // Stores the Date as given, bypassing the adapter.
    public void setLastUpdatedAsDate(Date aDate)
    {
        lastUpdated = aDate;
    }

    // Converts back through the same adapter, so the result is in the adapter's key form rather
    // than Date.toString.
    public String getLastUpdated()
    {
        StorableColumn adapter = (StorableColumn) getFields()[8][1];
        return adapter.toKey( lastUpdated );
    }

    public Date getLastUpdatedAsDate()
    {
        return lastUpdated;
    }

    private Date lastUpdated;

    @XmlBind(paths = "content/@src")
    public void setUrl(String aUrl)
    {
        url = aUrl;
    }

    public String getUrl()
    {
        return url;
    }

    private String url;

    @XmlBind(paths = "content/@type")
    public void setMimetype(String aType)
    {
        mimetype = aType;
    }

    public String getMimetype()
    {
        return mimetype;
    }

    private String mimetype;

    @XmlBind(paths = "title")
    public void setTitle(String aTitle)
    {
        title = aTitle;
    }

    public String getTitle()
    {
        return title;
    }

    private String title;

    @XmlBind(paths = "link[@cmisra:renditionKind='cmis:largeview']/@cmisra:width")
    public void setFullWidth(String aString)
    {
        // 0 is considered a reasonable default
        fullWidth = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setFullWidth(int aWidth)
    {
        fullWidth = aWidth;
    }

    public String getFullWidth()
    {
        return Integer.toString( fullWidth );
    }

    public int getFullWidthAsInt()
    {
        return fullWidth;
    }

    private int fullWidth;

    @XmlBind(paths = "link[@cmisra:renditionKind='cmis:largeview']/@cmisra:height")
    public void setFullHeight(String aString)
    {
        // 0 is considered a reasonable default
        fullHeight = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setFullHeight(int aHeight)
    {
        fullHeight = aHeight;
    }

    public String getFullHeight()
    {
        return Integer.toString( fullHeight );
    }

    public int getFullHeightAsInt()
    {
        return fullHeight;
    }

    private int fullHeight;

    @XmlBind(paths = "link[@cmisra:renditionKind='cmis:largeview']/@length")
    public void setFullLength(String aString)
    {
        // 0 is considered a reasonable default
        fullLength = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setFullLength(int aLength)
    {
        fullLength = aLength;
    }

    public String getFullLength()
    {
        return Integer.toString( fullLength );
    }

    public int getFullLengthAsInt()
    {
        return fullLength;
    }

    private int fullLength;

    // Bound to both the largeview href and the thumbnail href, and each value passes through the
    // row 15 adapter's fromKey before being stored.
    @XmlBind(paths =
    { "link[@cmisra:renditionKind='cmis:largeview']/@href", "link[@cmisra:renditionKind='cmis:thumbnail']/@href" })
    public void setFullUrl(String aString)
    {
        StorableColumn adapter = (StorableColumn) getFields()[15][1];
        fullUrl = (String) adapter.fromKey( aString );
    }

    // Stores the URL without passing it through the adapter, unlike setFullUrl.
    public void setFullUrlAsString(String aUrl)
    {
        fullUrl = aUrl;
    }

    // Returns adapter.toKey(fullUrl), the adapter's key form, whereas getFullUrlAsString returns
    // the stored field unchanged.
    public String getFullUrl()
    {
        StorableColumn adapter = (StorableColumn) getFields()[15][1];
        return adapter.toKey( fullUrl );
    }

    public String getFullUrlAsString()
    {
        return fullUrl;
    }

    private String fullUrl;

    @XmlBind(paths = "link[@cmisra:renditionKind='cmis:mediumview']/@cmisra:width")
    public void setMedWidth(String aString)
    {
        // 0 is considered a reasonable default
        medWidth = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setMedWidth(int aWidth)
    {
        medWidth = aWidth;
    }

    public String getMedWidth()
    {
        return Integer.toString( medWidth );
    }

    public int getMedWidthAsInt()
    {
        return medWidth;
    }

    private int medWidth;

    @XmlBind(paths = "link[@cmisra:renditionKind='cmis:mediumview']/@cmisra:height")
    public void setMedHeight(String aString)
    {
        // 0 is considered a reasonable default
        medHeight = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setMedHeight(int aHeight)
    {
        medHeight = aHeight;
    }

    public String getMedHeight()
    {
        return Integer.toString( medHeight );
    }

    public int getMedHeightAsInt()
    {
        return medHeight;
    }

    private int medHeight;

    @XmlBind(paths = "link[@cmisra:renditionKind='cmis:mediumview']/@length")
    public void setMedLength(String aString)
    {
        // 0 is considered a reasonable default
        medLength = ( aString == null || aString.length() == 0 ) ? 0 : Integer.parseInt( aString );
    }

    public void setMedLength(int aLength)
    {
        medLength = aLength;
    }

    public String getMedLength()
    {
        return Integer.toString( medLength );
    }

    public int getMedLengthAsInt()
    {
        return medLength;
    }

    private int medLength;

    // Same pattern as setFullUrl, using the mediumview href or the thumbnail href and the row 19
    // adapter.
    @XmlBind(paths =
    { "link[@cmisra:renditionKind='cmis:mediumview']/@href", "link[@cmisra:renditionKind='cmis:thumbnail']/@href" })
    public void setMedUrl(String aString)
    {
        StorableColumn adapter = (StorableColumn) getFields()[19][1];
        medUrl = (String) adapter.fromKey( aString );
    }

    public void setMedUrlAsString(String aUrl)
    {
        medUrl = aUrl;
    }

    // Applies the row 19 adapter's toKey; use getMedUrlAsString for the field as stored.
    public String getMedUrl()
    {
        StorableColumn adapter = (StorableColumn) getFields()[19][1];
        return adapter.toKey( medUrl );
    }

    public String getMedUrlAsString()
    {
        return medUrl;
    }

    private String medUrl;

    // Rebuilds an entry from a Parcel by reading one string and parsing it; fields restored this
    // way come only from that string.
    public static final Parcelable.Creator<MediaEntry> CREATOR = new Parcelable.Creator<MediaEntry>() {
        @Override
        public MediaEntry createFromParcel(Parcel in)
        {
            return parseMediaEntry( in );
        }

        @Override
        public MediaEntry[] newArray(int size)
        {
            return newMediaEntryArray( size );
        }

        // Starts from a new MediaEntry, so any field the parsed string does not set keeps its
        // default of null or 0.
        public MediaEntry parseMediaEntry(Parcel in)
        {
            MediaEntry r = new MediaEntry();
            r.parse( in.readString() );
            return r;
        }

        public MediaEntry[] newMediaEntryArray(int len)
        {
            return new MediaEntry[len];
        }
    };
}
