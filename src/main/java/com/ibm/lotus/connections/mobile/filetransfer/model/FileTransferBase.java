/*
 * Models one file-transfer record that is filled three ways: from XML through the @XmlBind
 * setters, from an SQLite cursor through read, and from a parcel through CREATOR. It is written
 * back to a ContentValues row through write. FIELDS is the shared schema, and its row order
 * matters. read consumes cursor columns in that order, and the typed reads, writes and String
 * accessors look up converters by row number. Numeric, boolean and date fields have paired
 * accessors: a String form used by the XML binding and a typed "As..." form for code.
 */
package com.ibm.lotus.connections.mobile.filetransfer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DecimalConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces=@XmlNamespace(uri = ""))

public class FileTransferBase extends Base {

	/**
	 * Each constant is both the column name and, after the caller's prefix, the ContentValues key
	 * used in write.
	 */
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String FILEID = "FILEID";
	public static final String LIBRARYID = "LIBRARYID";
	public static final String TITLE = "TITLE";
	public static final String ISAUTOSYNC = "ISAUTOSYNC";
	public static final String DEVICEIDS = "DEVICEIDS";
	public static final String OBJECTTYPE = "OBJECTTYPE";
	public static final String VERSIONID = "VERSIONID";
	public static final String VERSIONLABEL = "VERSIONLABEL";
	public static final String MIMETYPE = "MIMETYPE";
	public static final String MEDIASIZE = "MEDIASIZE";
	public static final String CONTAINERID = "CONTAINERID";
	public static final String CONTAINERLABEL = "CONTAINERLABEL";
	public static final String CONTAINERTYPE = "CONTAINERTYPE";
	public static final String LASTMODIFIEDTIME = "LASTMODIFIEDTIME";
	public static final String CHANGETOKEN = "CHANGETOKEN";


	/**
	 * The row order is the column order. read walks the columns by position and passes rows 5, 9,
	 * 11, 14, 15 and 16 as indexes. The String setters and getters fetch converters from rows 9,
	 * 15 and 16, so inserting or moving a row shifts all of these. A non-null second entry is that
	 * column's converter.
	 */
	public static final Object[][] FIELDS = { 
			{MARKED, null},
			{TRANSACTIONSTATE, null},
			{FILEID, null},
			{LIBRARYID, null},
			{TITLE, null},
			{ISAUTOSYNC, null},
			{DEVICEIDS, null},
			{OBJECTTYPE, null},
			{VERSIONID, null},
			{VERSIONLABEL, DecimalConverter.INSTANCE},
			{MIMETYPE, null},
			{MEDIASIZE, null},
			{CONTAINERID, null},
			{CONTAINERLABEL, null},
			{CONTAINERTYPE, null},
			{LASTMODIFIEDTIME, DateConverter.INSTANCE},
			{CHANGETOKEN, DateConverter.INSTANCE}
			};

	/**
	 * Empty, so createTable declares no column as not null.
	 */
	public static String[] NOTNULL = new String[] {};
	
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

    /**
     * Builds the table from FIELDS under the caller's table name.
     */
    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    /**
     * Same as the two-argument form, but also passes foreignKey to the shared table builder.
     */
    public static void createTable(SQLiteDatabase db, String table, String foreignKey) {
        StorableModelObject.createTable(db, table, FIELDS, foreignKey, NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] idx, int i) {
        // super.read consumes its own columns starting at i and returns the next position. From
        // there one column is taken per field, in FIELDS order from FILEID to CHANGETOKEN. MARKED
        // and TRANSACTIONSTATE are not assigned here.
        int current = super.read(c, idx, i);
        fileId = readString(c, idx, current++);
        libraryId = readString(c, idx, current++);
        title = readString(c, idx, current++);
        // The trailing number is the field's row in FIELDS; ISAUTOSYNC is row 5.
        isAutoSync = readBoolean(c, idx, current++, 5);
        deviceIds = readString(c, idx, current++);
        objectType = readString(c, idx, current++);
        versionId = readString(c, idx, current++);
        // Row 9 is the column that carries DecimalConverter.
        versionLabel = readFloat(c, idx, current++, 9);
        mimeType = readString(c, idx, current++);
        mediaSize = readLong(c, idx, current++, 11);
        containerId = readString(c, idx, current++);
        containerlabel = readString(c, idx, current++);
        containerType = readInt(c, idx, current++, 14);
        // readAdapter returns Object through the row 15 converter, hence the cast to Date.
        lastmodifiedtime = (Date) readAdapter(c, idx, current++, 15);
        changeToken= (Date) readAdapter(c, idx, current++, 16);
        // Points one past CHANGETOKEN, so a subclass can keep reading after this class's columns.
        return current;
    }

    @Override
    public void write(String prefix, ContentValues cv) {
        // Superclass values go in first; this class itself puts no MARKED or TRANSACTIONSTATE
        // value.
        super.write(prefix, cv);
        // Null fields are stored as null rather than skipped, so the key is always present.
        cv.put(prefix + FILEID, (fileId == null) ? null : fileId.toString()); 
        cv.put(prefix + LIBRARYID, (libraryId == null) ? null : libraryId.toString()); 
        cv.put(prefix + TITLE, (title == null) ? null : title.toString()); 
        cv.put(prefix + ISAUTOSYNC, isAutoSync); 
        cv.put(prefix + DEVICEIDS, (deviceIds == null) ? null : deviceIds.toString()); 
        cv.put(prefix + OBJECTTYPE, (objectType == null) ? null : objectType.toString()); 
        cv.put(prefix + VERSIONID, (versionId == null) ? null : versionId.toString()); 
        // The float is stored through the row 9 converter, not put as a raw float.
        writeAdapter(versionLabel, prefix + VERSIONLABEL, cv, 9);
        cv.put(prefix + MIMETYPE, (mimeType == null) ? null : mimeType.toString()); 
        cv.put(prefix + MEDIASIZE, mediaSize); 
        cv.put(prefix + CONTAINERID, (containerId == null) ? null : containerId.toString()); 
        cv.put(prefix + CONTAINERLABEL, (containerlabel == null) ? null : containerlabel.toString()); 
        cv.put(prefix + CONTAINERTYPE, containerType); 
        // Both dates go through their row's converter, rows 15 and 16.
        writeAdapter(lastmodifiedtime, prefix + LASTMODIFIEDTIME, cv, 15);
        writeAdapter(changeToken, prefix + CHANGETOKEN, cv, 16);
    }
    
    private String fileId;
    
    /**
     * Bound from the "uuid" element, while the column is FILEID.
     */
    @XmlBind(paths="uuid")
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
    
    public String getFileId() {
        return fileId;
    }

    private String libraryId;
    
    @XmlBind(paths="libraryid")
    public void setLibraryId(String libraryId) {
        this.libraryId = libraryId;
    }
    
    public String getLibraryId() {
        return libraryId;
    }

    private String title;
    
    @XmlBind(paths="title")
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }

    private boolean isAutoSync;
    
    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; null, "", "yes" or "1"
     * all give false.
     */
    @XmlBind(paths="autosync")
    public void setIsAutoSync(String isAutoSync) {
        this.isAutoSync = Boolean.parseBoolean(isAutoSync);
    }

    public void setIsAutoSync( boolean isAutoSync ) {
        this.isAutoSync = isAutoSync;
    }
    
    /**
     * Returns "true" or "false", the String form the XML side uses.
     */
    public String getIsAutoSync() {
        return Boolean.toString(isAutoSync);
    }

    public boolean getIsAutoSyncAsBoolean() {
        return isAutoSync;
    }
    
    private String deviceIds;
    
    @XmlBind(paths="deviceids")
    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }
    
    public String getDeviceIds() {
        return deviceIds;
    }

    private String objectType;
    
    @XmlBind(paths="type")
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    
    public String getObjectType() {
        return objectType;
    }

    private String versionId;
    
    @XmlBind(paths="versionid")
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
    
    public String getVersionId() {
        return versionId;
    }

    private float versionLabel;
    
    @XmlBind(paths="versionlabel")
    public void setVersionLabel(String versionLabel) {
        // Text is converted by the row 9 converter, cast to Float and unboxed into the primitive
        // field.
        this.versionLabel = (Float) ((StorableColumn) getFields()[9][1]).fromKey(versionLabel);
    }

    public void setVersionLabelAsFloat( float versionLabel ) {
        this.versionLabel = versionLabel;
    }
    
    public String getVersionLabel() {
        // Formats the float back to text with the same row 9 converter, so it round-trips with
        // setVersionLabel.
        return ((StorableColumn) getFields()[9][1]).toKey(versionLabel);
    }

    public float getVersionLabelAsFloat() {
        return versionLabel;
    }
    
    private String mimeType;
    
    @XmlBind(paths="mimetype")
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    private long mediaSize;
    
    @XmlBind(paths="size")
    public void setMediaSize(String mediaSize) {
        // Null or empty text gives 0; otherwise the text is parsed as a decimal long. For example,
        // "1048576" gives 1048576, and non-numeric text such as "1 MB" throws
        // NumberFormatException.
        this.mediaSize = (mediaSize == null || mediaSize.length() == 0) ? 0 : Long.parseLong(mediaSize);
    }

    public void setMediaSize( long mediaSize ) {
        this.mediaSize = mediaSize;
    }
    
    public String getMediaSize() {
        // Returns "0" both when the size was never set and when it was set to 0.
        return Long.toString(mediaSize);
    }

    public long getMediaSizeAsLong() {
        return mediaSize;
    }
    
    private String containerId;
    
    @XmlBind(paths="containerid")
    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }
    
    public String getContainerId() {
        return containerId;
    }

    private String containerlabel;
    
    @XmlBind(paths="containerlabel")
    public void setContainerlabel(String containerlabel) {
        this.containerlabel = containerlabel;
    }
    
    public String getContainerlabel() {
        return containerlabel;
    }

    private int containerType;
    
    @XmlBind(paths="containertype")
    public void setContainerType(String containerType) {
        // Same rule for an int: null or "" gives 0, "2" gives 2, and text beyond int range throws
        // NumberFormatException.
        this.containerType = (containerType == null || containerType.length() == 0) ? 0 : Integer.parseInt(containerType);
    }

    public void setContainerType( int containerType ) {
        this.containerType = containerType;
    }
    
    public String getContainerType() {
        return Integer.toString(containerType);
    }

    public int getContainerTypeAsInt() {
        return containerType;
    }
    
    private java.util.Date lastmodifiedtime;
    
    @XmlBind(paths="lastmodifiedtime")
    public void setLastmodifiedtime(String lastmodifiedtime) {
        // Parsed by the date converter in row 15; the result is cast to Date.
        this.lastmodifiedtime = (Date) ((StorableColumn) getFields()[15][1]).fromKey(lastmodifiedtime);
    }

    public void setLastmodifiedtimeAsDate( Date lastmodifiedtime ) {
        this.lastmodifiedtime = lastmodifiedtime;
    }
    
    public String getLastmodifiedtime() {
        // Formats the date with the same row 15 converter used when parsing.
        return ((StorableColumn) getFields()[15][1]).toKey(lastmodifiedtime);
    }

    public Date getLastmodifiedtimeAsDate() {
        return lastmodifiedtime;
    }
    
    private java.util.Date changeToken;
    
    @XmlBind(paths="changeToken")
    public void setChangeToken(String changeToken) {
        // Uses the row 16 date converter, so the field holds a Date rather than opaque text.
        this.changeToken = (Date) ((StorableColumn) getFields()[16][1]).fromKey(changeToken);
    }

    public void setChangeTokenAsDate( Date changeToken ) {
        this.changeToken = changeToken;
    }
    
    public String getChangeToken() {
        // Formats the date with the row 16 converter, the inverse of setChangeToken.
        return ((StorableColumn) getFields()[16][1]).toKey(changeToken);
    }

    public Date getChangeTokenAsDate() {
        return changeToken;
    }
    
    // Implementing Parcelable
    
    public static final Parcelable.Creator<FileTransferBase> CREATOR = new Parcelable.Creator<FileTransferBase>() {

        @Override
        public FileTransferBase createFromParcel(Parcel src) {
            // Rebuilds the object from one string read at the parcel's current position, which
            // parse turns back into fields.
            FileTransferBase item = new FileTransferBase();
            item.parse(src.readString());
            return item;
        }

        @Override
        public FileTransferBase[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new FileTransferBase[size];
        }    
    };

}
