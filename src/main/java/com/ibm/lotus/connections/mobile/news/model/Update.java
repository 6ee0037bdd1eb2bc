/*
 * Update is one news entry that is filled from Atom XML through the XmlBind paths on its string
 * setters, stored as a SQLite row through read and write, and rebuilt from a Parcel by parsing
 * XML. FIELDS lists the column names in order, each paired with its converter. read, write and
 * every converting getter and setter reach their converter by position in FIELDS, so the code that
 * handles fields 9 to 20 relies on that order. Each such field has two access paths: the string
 * getter and setter pass through the converter's toKey and fromKey, while the AsString and
 * AsBoolean variants read or write the field directly.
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

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "os", uri = "http://ns.opensocial.org/2008/opensocial"),
        @XmlNamespace(prefix = "thr", uri = "http://purl.org/syndication/thread/1.0") })
public class Update extends Entry {
    // These names repeat the column names written literally in FIELDS, read and write, so a rename
    // has to be made in all of those places.
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    public static final String IN_REPLY_TO = "IN_REPLY_TO";
    public static final String MEDIATITLE = "MEDIATITLE";
    public static final String MEDIATHUMBNAIL = "MEDIATHUMBNAIL";
    public static final String ISFOLLOWING = "ISFOLLOWING";
    public static final String ISNETWORK = "ISNETWORK";
    public static final String ISDEFAULT = "ISDEFAULT";
    public static final String ISMINE = "ISMINE";
    public static final String ISORG = "ISORG";
    public static final String ISENTRY = "ISENTRY";
    public static final String LIKES = "LIKES";
    public static final String COMMENTS = "COMMENTS";
    public static final String BOARDID = "BOARDID";

    // Each row is {column name, handler}; the handler is a converter, another class's FIELDS for
    // the names ending in an underscore, or null for plain columns. The positions are used as
    // hard-coded indices below: IN_REPLY_TO is row 9 and BOARDID row 20. Inserting or reordering a
    // row shifts every index from that point on.
    public static final Object[][] FIELDS = { new Object[] { "MARKED", null }, new Object[] { "TRANSACTIONSTATE", null },
            new Object[] { "ID", UuidSuffixConverter.INSTANCE }, new Object[] { "AUTHOR_", Person.FIELDS },
            new Object[] { "ACCESSED", DateConverter.INSTANCE }, new Object[] { "UPDATED", DateConverter.INSTANCE },
            new Object[] { "PUBLISHED", DateConverter.INSTANCE }, new Object[] { "CONTENT_", EncryptedText.FIELDS },
            new Object[] { "TITLE_", Text.FIELDS }, new Object[] { "IN_REPLY_TO", UuidSuffixConverter.INSTANCE },
            new Object[] { "MEDIATITLE", EncryptedStringConverter.INSTANCE }, new Object[] { "MEDIATHUMBNAIL", EncryptedStringConverter.INSTANCE },
            new Object[] { "ISFOLLOWING", BooleanConverter.INSTANCE }, new Object[] { "ISNETWORK", BooleanConverter.INSTANCE },
            new Object[] { "ISDEFAULT", BooleanConverter.INSTANCE }, new Object[] { "ISMINE", BooleanConverter.INSTANCE },
            new Object[] { "ISORG", BooleanConverter.INSTANCE }, new Object[] { "ISENTRY", BooleanConverter.INSTANCE },
            new Object[] { "LIKES", null }, new Object[] { "COMMENTS", null }, new Object[] { "BOARDID", NullableTextConverter.INSTANCE } };

    // Holds the value as fromKey returned it, which may differ from the XML text; getIn_reply_to
    // converts it back with toKey.
    private String in_reply_to;

    private String mediaTitle;

    private String mediaThumbnail;

    // The Boolean fields are nullable, so an attribute that never arrived can stay distinct from
    // false.
    private Boolean isFollowing;

    private Boolean isNetwork;

    private Boolean isDefault;

    private Boolean isMine;

    private Boolean isOrg;

    private Boolean isEntry;

    // Stays 0 until a setter runs, and a missing count in the XML also becomes 0.
    private int likes;

    private int comments;

    private String boardId;

    @Override
    public Object[][] getFields() {
        return Update.FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String name) {
        // Builds the table from FIELDS using the empty NOTNULL list.
        StorableModelObject.createTable(db, name, Update.FIELDS, NOTNULL);
    }

    // Same as above, but also passes extraColumns for tables that need more than the FIELDS
    // columns.
    public static void createTable(SQLiteDatabase db, String name, String extraColumns) {
        StorableModelObject.createTable(db, name, Update.FIELDS, extraColumns, NOTNULL);
    }

    @Override
    public int read(Cursor cursor, int[] map, int column) {

        // col is the cursor position just after the superclass's columns. Each read below consumes
        // one position in FIELDS order and passes its FIELDS row index, 9 to 20, to pick the
        // converter. The returned col tells the caller where the next column begins.
        int col = super.read(cursor, map, column);

        in_reply_to = (String) readAdapter(cursor, map, col++, 9);
        mediaTitle = (String) readAdapter(cursor, map, col++, 10);
        mediaThumbnail = (String) readAdapter(cursor, map, col++, 11);
        isFollowing = (Boolean) readAdapter(cursor, map, col++, 12);
        isNetwork = (Boolean) readAdapter(cursor, map, col++, 13);
        isDefault = (Boolean) readAdapter(cursor, map, col++, 14);
        isMine = (Boolean) readAdapter(cursor, map, col++, 15);
        isOrg = (Boolean) readAdapter(cursor, map, col++, 16);
        isEntry = (Boolean) readAdapter(cursor, map, col++, 17);
        // LIKES and COMMENTS have a null handler in FIELDS, so they are read as plain ints.
        likes = readInt(cursor, map, col++, 18);
        comments = readInt(cursor, map, col++, 19);
        boardId = (String) readAdapter(cursor, map, col++, 20);
        return col;
    }

    @Override
    public void write(String prefix, ContentValues values) {

        // Every key is prefix plus the column name; with prefix "P_" the like count lands under
        // "P_LIKES". This lets the same object fill columns whose names are prefixed.
        super.write(prefix, values);
        writeAdapter(in_reply_to, prefix + "IN_REPLY_TO", values, 9);
        writeAdapter(mediaTitle, prefix + "MEDIATITLE", values, 10);
        writeAdapter(mediaThumbnail, prefix + "MEDIATHUMBNAIL", values, 11);
        writeAdapter(isFollowing, prefix + "ISFOLLOWING", values, 12);
        writeAdapter(isNetwork, prefix + "ISNETWORK", values, 13);
        writeAdapter(isDefault, prefix + "ISDEFAULT", values, 14);
        writeAdapter(isMine, prefix + "ISMINE", values, 15);
        writeAdapter(isOrg, prefix + "ISORG", values, 16);
        writeAdapter(isEntry, prefix + "ISENTRY", values, 17);
        // Counts go in as Integer values directly, matching their null handler in FIELDS.
        values.put(prefix + "LIKES", Integer.valueOf(likes));
        values.put(prefix + "COMMENTS", Integer.valueOf(comments));
        writeAdapter(boardId, prefix + "BOARDID", values, 20);
    }

    @XmlBind(paths = { "thr:in-reply-to/@thr:ref" })
    public void setIn_reply_to(String value) {
        // Converts the thr:ref text through the FIELDS row 9 converter before storing it;
        // getIn_reply_to undoes this with toKey.
        in_reply_to = (String) ((StorableColumn) this.getFields()[9][1]).fromKey(value);
    }

    // Stores the value unconverted, for text that is already in the field's stored form.
    public void setIn_reply_toAsString(String in_reply_to) {
        this.in_reply_to = in_reply_to;
    }

    public String getIn_reply_to() {
        return ((StorableColumn) this.getFields()[9][1]).toKey(in_reply_to);
    }

    public String getIn_reply_toAsString() {
        return in_reply_to;
    }

    @XmlBind(paths = { "os:mediaItem/os:title" })
    public void setMediaTitle(String value) {
        // Whatever the row 10 converter returns is what write later stores, so the field never
        // holds the raw XML text unless it is set through setMediaTitleAsString.
        mediaTitle = (String) ((StorableColumn) this.getFields()[10][1]).fromKey(value);
    }

    public void setMediaTitleAsString(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getMediaTitle() {
        return ((StorableColumn) this.getFields()[10][1]).toKey(mediaTitle);
    }

    public String getMediaTitleAsString() {
        return mediaTitle;
    }

    @XmlBind(paths = { "os:mediaItem/os:thumbnail_url" })
    public void setMediaThumbnail(String value) {
        // Same conversion pattern as the media title, using the row 11 converter.
        mediaThumbnail = (String) ((StorableColumn) this.getFields()[11][1]).fromKey(value);
    }

    public void setMediaThumbnailAsString(String mediaThumbnail) {
        this.mediaThumbnail = mediaThumbnail;
    }

    public String getMediaThumbnail() {
        return ((StorableColumn) this.getFields()[11][1]).toKey(mediaThumbnail);
    }

    public String getMediaThumbnailAsString() {
        return mediaThumbnail;
    }

    @XmlBind(paths = { "@isFollowing" })
    public void setIsFollowing(String value) {
        // The attribute text becomes a Boolean through the row 12 converter;
        // setIsFollowingAsBoolean bypasses that converter.
        isFollowing = (Boolean) ((StorableColumn) this.getFields()[12][1]).fromKey(value);
    }

    public void setIsFollowingAsBoolean(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getIsFollowing() {
        // Turns the Boolean back into text through the same row 12 converter.
        return ((StorableColumn) this.getFields()[12][1]).toKey(isFollowing);
    }

    public Boolean getIsFollowingAsBoolean() {
        return isFollowing;
    }

    @XmlBind(paths = { "@isNetwork" })
    public void setIsNetwork(String value) {
        // Rows 13 to 17 repeat the isFollowing pattern for isNetwork, isDefault, isMine, isOrg and
        // isEntry, each with its own index.
        isNetwork = (Boolean) ((StorableColumn) this.getFields()[13][1]).fromKey(value);
    }

    public void setIsNetworkAsBoolean(Boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    public String getIsNetwork() {
        return ((StorableColumn) this.getFields()[13][1]).toKey(isNetwork);
    }

    public Boolean getIsNetworkAsBoolean() {
        return isNetwork;
    }

    @XmlBind(paths = { "@isDefault" })
    public void setIsDefault(String value) {
        isDefault = (Boolean) ((StorableColumn) this.getFields()[14][1]).fromKey(value);
    }

    public void setIsDefaultAsBoolean(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsDefault() {
        return ((StorableColumn) this.getFields()[14][1]).toKey(isDefault);
    }

    public Boolean getIsDefaultAsBoolean() {
        return isDefault;
    }

    @XmlBind(paths = { "@isMine" })
    public void setIsMine(String value) {
        isMine = (Boolean) ((StorableColumn) this.getFields()[15][1]).fromKey(value);
    }

    public void setIsMineAsBoolean(Boolean isMine) {
        this.isMine = isMine;
    }

    public String getIsMine() {
        return ((StorableColumn) this.getFields()[15][1]).toKey(isMine);
    }

    public Boolean getIsMineAsBoolean() {
        return isMine;
    }

    @XmlBind(paths = { "@isOrg" })
    public void setIsOrg(String value) {
        isOrg = (Boolean) ((StorableColumn) this.getFields()[16][1]).fromKey(value);
    }

    public void setIsOrgAsBoolean(Boolean isOrg) {
        this.isOrg = isOrg;
    }

    public String getIsOrg() {
        return ((StorableColumn) this.getFields()[16][1]).toKey(isOrg);
    }

    public Boolean getIsOrgAsBoolean() {
        return isOrg;
    }

    @XmlBind(paths = { "@isEntry" })
    public void setIsEntry(String value) {
        isEntry = (Boolean) ((StorableColumn) this.getFields()[17][1]).fromKey(value);
    }

    public void setIsEntryAsBoolean(Boolean isEntry) {
        this.isEntry = isEntry;
    }

    public String getIsEntry() {
        return ((StorableColumn) this.getFields()[17][1]).toKey(isEntry);
    }

    public Boolean getIsEntryAsBoolean() {
        return isEntry;
    }

    @XmlBind(paths = { "link[@rel='http://www.ibm.com/xmlns/prod/sn/recommendations']/@thr:total" })
    public void setLikes(String value) {
        // A null or empty total becomes 0; "12" becomes 12; text that is not an integer makes
        // parseInt throw NumberFormatException.
        likes = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getLikes() {
        // Always decimal digits, so "0" is returned for an entry with no likes.
        return Integer.toString(likes);
    }

    public int getLikesAsInt() {
        return likes;
    }

    @XmlBind(paths = { "link[@rel='replies']/@thr:total" })
    public void setComments(String value) {
        // Reads thr:total from the replies link, with the same null, empty and non-number handling
        // as setLikes.
        comments = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getComments() {
        return Integer.toString(comments);
    }

    public int getCommentsAsInt() {
        return comments;
    }

    @XmlBind(paths = { "@boardId" })
    public void setBoardId(String value) {
        // Goes through the row 20 converter, the same one read and write use for BOARDID.
        boardId = (String) ((StorableColumn) this.getFields()[20][1]).fromKey(value);
    }

    public void setBoardIdAsString(String boardId) {
        this.boardId = boardId;
    }

    public String getBoardId() {
        return ((StorableColumn) this.getFields()[20][1]).toKey(boardId);
    }

    public String getBoardIdAsString() {
        return boardId;
    }

    // The list is empty and not final. createTable reads it at call time, so both table builders
    // see whatever it holds then.
    public static String[] NOTNULL = new String[0];

    public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel in) {
            // Expects the parcel's next string to be the entry's XML and fills a new Update by
            // parsing it, so values are set through the XmlBind setters rather than copied field
            // by field.
            final Update data = new Update();
            final String xml = in.readString();
            data.parse(xml);

            return data;
        }

        @Override
        public Update[] newArray(int size) {
            // Every slot in the returned array starts as null.
            return new Update[size];
        }
    };
}
