/*
 * Models a news story as an Entry with extra links, flags, a source and a container, persisted to
 * SQLite and bound from Atom and Activity Streams XML. FIELDS lists every column in order with its
 * converter; rows 9 to 18 belong to this class. read and write walk those rows in that order, and
 * each XML setter and string getter looks up its converter by the same row index. Values are kept
 * in the form the converter's fromKey returns, and the AsString and AsBoolean accessors read and
 * set that form directly, bypassing conversion.
 */
package com.ibm.lotus.connections.mobile.news.model;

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
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Declares the Atom namespace without a prefix and binds the activity prefix used in the object
 * and target XmlBind paths.
 */
@XmlNamespaces({
    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix="activity", uri="http://activitystrea.ms/spec/1.0/")
})
public class Story extends Entry {
    
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    
    public static final String OBJECTLINK = "OBJECTLINK";
    public static final String TARGETLINK = "TARGETLINK";
    public static final String ALTERNATELINK = "ALTERNATELINK";
    public static final String RELATEDLINK = "RELATEDLINK";
    
    public static final String TOPSTORY = "TOPSTORY";
    public static final String SAVEDSTORY = "SAVEDSTORY";
    public static final String PUBLICSTORY = "PUBLICSTORY";
    public static final String MYSTORY = "MYSTORY";
    public static final String SOURCE = "SOURCE";
    public static final String CONTAINER = "CONTAINER";
    
    // Each row pairs a column name with a converter, with null for none, or with another FIELDS
    // table for a nested object (AUTHOR_, CONTENT_, TITLE_), whose trailing underscore keeps the
    // name readable as a column prefix. Row order carries meaning: the indices 9 to 18 used in
    // read, write and the accessors are positions in this array, so inserting or moving a row
    // shifts them.
    public static final Object[][] FIELDS = {
        { MARKED, null },
        { TRANSACTIONSTATE, null },
        
        { ID, UuidSuffixConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },
        
        { OBJECTLINK, EncryptedStringConverter.INSTANCE },
        { TARGETLINK, EncryptedStringConverter.INSTANCE },
        { ALTERNATELINK, EncryptedStringConverter.INSTANCE },
        { RELATEDLINK, EncryptedStringConverter.INSTANCE },
        
        { TOPSTORY, BooleanConverter.INSTANCE },
        { SAVEDSTORY, BooleanConverter.INSTANCE },
        { PUBLICSTORY, BooleanConverter.INSTANCE },
        { MYSTORY, BooleanConverter.INSTANCE },
        { SOURCE, NullableTextConverter.INSTANCE },
        { CONTAINER, NullableTextConverter.INSTANCE },
    };
    
    // Lists no column names as required to be non-null when the table is created.
    public static String[] NOTNULL = new String[] { };
    
    // Builds the table from FIELDS; the overload below also names a key column.
    public static void createTable(SQLiteDatabase aDatabase, String aTableName) {
        StorableModelObject.createTable(aDatabase, aTableName, FIELDS, NOTNULL);
    }
    
    public static void createTable(SQLiteDatabase aDatabase, String aTableName, String aKeyColumn) {
        StorableModelObject.createTable(aDatabase, aTableName, FIELDS, aKeyColumn, NOTNULL);
    }

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
    
    // Holds values in the form the row's converter returns from fromKey when set through the XML
    // setters.
    private String objectLink;
    private String targetLink;
    private String alternateLink;
    private String relatedLink;
    private Boolean topStory;
    private Boolean savedStory;
    private Boolean publicStory;
    private Boolean myStory;
    private String source;
    private String container;

    /**************************************************************************/
    // Model Objects support
    /**************************************************************************/
    
    public int read(Cursor aCursor, int[] aPortNumbers, int aStartPort) {
        // super.read returns the next port to use, so this class's columns continue right after
        // those consumed by Entry.
        int p = super.read(aCursor, aPortNumbers, aStartPort);
        // The last argument is the FIELDS row for the value, matching write and the getFields
        // lookups. p++ and the row number advance together, and returning p lets a caller continue
        // with further columns.
        objectLink = (String)readAdapter(aCursor, aPortNumbers, p++, 9);
        targetLink = (String)readAdapter(aCursor, aPortNumbers, p++, 10);
        alternateLink = (String)readAdapter(aCursor, aPortNumbers, p++, 11);
        relatedLink = (String)readAdapter(aCursor, aPortNumbers, p++, 12);
        topStory = (Boolean)readAdapter(aCursor, aPortNumbers, p++, 13);
        savedStory = (Boolean)readAdapter(aCursor, aPortNumbers, p++, 14);
        publicStory = (Boolean)readAdapter(aCursor, aPortNumbers, p++, 15);
        myStory = (Boolean)readAdapter(aCursor, aPortNumbers, p++, 16);
        source = (String)readAdapter(aCursor, aPortNumbers, p++, 17);
        container = (String)readAdapter(aCursor, aPortNumbers, p++, 18);
        return p;
    }
    
    public void write(String aPrefix, ContentValues aValues) {
        // Column names are aPrefix plus the FIELDS name: an empty prefix gives OBJECTLINK, and a
        // prefix of X_ gives X_OBJECTLINK. The row numbers must match those in read, so a value is
        // read back with the converter it was written with.
        super.write(aPrefix, aValues);
        writeAdapter(objectLink, aPrefix + OBJECTLINK, aValues, 9);
        writeAdapter(targetLink, aPrefix + TARGETLINK, aValues, 10);
        writeAdapter(alternateLink, aPrefix + ALTERNATELINK, aValues, 11);
        writeAdapter(relatedLink, aPrefix + RELATEDLINK, aValues, 12);
        writeAdapter(topStory, aPrefix + TOPSTORY, aValues, 13);
        writeAdapter(savedStory, aPrefix + SAVEDSTORY, aValues, 14);
        writeAdapter(publicStory, aPrefix + PUBLICSTORY, aValues, 15);
        writeAdapter(myStory, aPrefix + MYSTORY, aValues, 16);
        writeAdapter(source, aPrefix + SOURCE, aValues, 17);
        writeAdapter(container, aPrefix + CONTAINER, aValues, 18);
    }
    
    /**************************************************************************/
    // XML support
    /**************************************************************************/

    @XmlBind("activity:object/link[@rel='alternate']/@href")
    public void setObjectLink(String aObjectLink) {
        // Row 9 holds EncryptedStringConverter, so the XML href is kept as its fromKey result.
        // getObjectLink converts back with toKey, while the AsString pair read and write the kept
        // form unchanged.
        this.objectLink = (String)((StorableColumn)getFields()[9][1]).fromKey(aObjectLink);
    }

    public void setObjectLinkAsString(String aObjectLink) {
        // Sets the kept form directly, such as a value taken from getObjectLinkAsString.
        this.objectLink = aObjectLink;
    }

    public String getObjectLink() {
        return ((StorableColumn)getFields()[9][1]).toKey(objectLink);
    }

    public String getObjectLinkAsString() {
        return objectLink;
    }

    @XmlBind("activity:target/link[@rel='alternate']/@href")
    public void setTargetLink(String aTargetLink) {
        // Same conversion as the object link, through row 10.
        this.targetLink = (String)((StorableColumn)getFields()[10][1]).fromKey(aTargetLink);
    }

    public void setTargetLinkAsString(String aTargetLink) {
        this.targetLink = aTargetLink;
    }

    public String getTargetLink() {
        return ((StorableColumn)getFields()[10][1]).toKey(targetLink);
    }

    public String getTargetLinkAsString() {
        return targetLink;
    }

    @XmlBind("link[@rel='alternate']/@href")
    public void setAlternateLink(String aAlternateLink) {
        // Uses row 11's converter. The unprefixed path matches a link directly under the bound
        // element, unlike the activity:object and activity:target paths.
        this.alternateLink = (String)((StorableColumn)getFields()[11][1]).fromKey(aAlternateLink);
    }

    public void setAlternateLinkAsString(String aAlternateLink) {
        this.alternateLink = aAlternateLink;
    }

    public String getAlternateLink() {
        return ((StorableColumn)getFields()[11][1]).toKey(alternateLink);
    }

    public String getAlternateLinkAsString() {
        return alternateLink;
    }

    @XmlBind("link[@rel='related']/@href")
    public void setRelatedLink(String aRelatedLink) {
        // Row 12 converter, for the link whose rel is related.
        this.relatedLink = (String)((StorableColumn)getFields()[12][1]).fromKey(aRelatedLink);
    }

    public void setRelatedLinkAsString(String aRelatedLink) {
        this.relatedLink = aRelatedLink;
    }

    public String getRelatedLink() {
        return ((StorableColumn)getFields()[12][1]).toKey(relatedLink);
    }

    public String getRelatedLinkAsString() {
        return relatedLink;
    }

    @XmlBind("@top")
    public void setTopStory(String aTopStory) {
        // The attribute arrives as text, and row 13's BooleanConverter turns it into a Boolean.
        // getTopStory turns it back into text, and getTopStoryAsBoolean returns the Boolean, which
        // stays null until something sets it.
        this.topStory = (Boolean)((StorableColumn)getFields()[13][1]).fromKey(aTopStory);
    }

    public void setTopStoryAsBoolean(Boolean aTopStory) {
        this.topStory = aTopStory;
    }

    public String getTopStory() {
        return ((StorableColumn)getFields()[13][1]).toKey(topStory);
    }

    public Boolean getTopStoryAsBoolean() {
        return topStory;
    }

    @XmlBind("@saved")
    public void setSavedStory(String aSavedStory) {
        // Row 14, the same text-to-Boolean conversion as the top flag.
        this.savedStory = (Boolean)((StorableColumn)getFields()[14][1]).fromKey(aSavedStory);
    }

    public void setSavedStoryAsBoolean(Boolean aSavedStory) {
        this.savedStory = aSavedStory;
    }

    public String getSavedStory() {
        return ((StorableColumn)getFields()[14][1]).toKey(savedStory);
    }

    public Boolean getSavedStoryAsBoolean() {
        return savedStory;
    }

    @XmlBind("@public")
    public void setPublicStory(String aPublicStory) {
        // Row 15 converter.
        this.publicStory = (Boolean)((StorableColumn)getFields()[15][1]).fromKey(aPublicStory);
    }

    public void setPublicStoryAsBoolean(Boolean aPublicStory) {
        this.publicStory = aPublicStory;
    }

    public String getPublicStory() {
        return ((StorableColumn)getFields()[15][1]).toKey(publicStory);
    }

    public Boolean getPublicStoryAsBoolean() {
        return publicStory;
    }

    @XmlBind("@me")
    public void setMyStory(String aMyStory) {
        // Row 16, set from the me attribute.
        this.myStory = (Boolean)((StorableColumn)getFields()[16][1]).fromKey(aMyStory);
    }

    public void setMyStoryAsBoolean(Boolean aMyStory) {
        this.myStory = aMyStory;
    }

    public String getMyStory() {
        return ((StorableColumn)getFields()[16][1]).toKey(myStory);
    }

    public Boolean getMyStoryAsBoolean() {
        return myStory;
    }

    @XmlBind("@source")
    public void setSource(String aSource) {
        // Row 17's NullableTextConverter converts the source attribute text.
        this.source = (String)((StorableColumn)getFields()[17][1]).fromKey(aSource);
    }

    public void setSourceAsString(String aSource) {
        this.source = aSource;
    }

    public String getSource() {
        return ((StorableColumn)getFields()[17][1]).toKey(source);
    }

    public String getSourceAsString() {
        return source;
    }

    @XmlBind("@container")
    public void setContainer(String aContainer) {
        // Row 18 is the last FIELDS row, so this is also the last column read and written.
        this.container = (String)((StorableColumn)getFields()[18][1]).fromKey(aContainer);
    }

    public void setContainerAsString(String aContainer) {
        this.container = aContainer;
    }

    public String getContainer() {
        return ((StorableColumn)getFields()[18][1]).toKey(container);
    }

    public String getContainerAsString() {
        return container;
    }

    /**************************************************************************/
    // Parcelable Support
    /**************************************************************************/
    
    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        
        @Override
        public Story createFromParcel(Parcel source) {
            // The story starts empty and takes its values from parse.
            Story story = new Story();
            
            // the parcel holds the story in its serialized string form
            story.parse(source.readString());
            
            return story;
        }

        @Override
        public Story[] newArray(int size) {
            // Standard Parcelable array factory; its elements start null.
            return new Story[size];
        }
    };
}
