package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.CommunityUuidExtractor;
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
 * This class holds all the information about a file. 
 * It can be stored in the sqlite database and provide parceling for CRUD operations.
 * It also has methods to parse the xml provided by the server 
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "td", uri = "urn:ibm.com/td"),
		@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn"),
		@XmlNamespace(prefix = "ca", uri = "http://www.ibm.com/xmlns/prod/composite-applications/v1.0")})
public class File extends CommonFile {
    /** Defines a constant string to be used for the field name in the database */
	public static final String MARKED = "MARKED";
    /** Defines a constant string to be used for the field name in the database */
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    /** Defines a constant string to be used for the field name in the database */
	public static final String ID = "ID";
    /** Defines a constant string to be used for the field name in the database */
	public static final String AUTHOR = "AUTHOR_";
    /** Defines a constant string to be used for the field name in the database */
	public static final String ACCESSED = "ACCESSED";
    /** Defines a constant string to be used for the field name in the database */
	public static final String UPDATED = "UPDATED";
    /** Defines a constant string to be used for the field name in the database */
	public static final String PUBLISHED = "PUBLISHED";
    /** Defines a constant string to be used for the field name in the database */
	public static final String CONTENT = "CONTENT_";
    /** Defines a constant string to be used for the field name in the database */
	public static final String TITLE = "TITLE_";
	/** Defines a constant string to be used for the field name in the database */
	public static final String MODIFIER = "MODIFIER_";
	/** Defines a constant string to be used for the field name in the database */
	public static final String CREATED = "CREATED";
	/** Defines a constant string to be used for the field name in the database */
	public static final String MODIFIED = "MODIFIED";
	/** Defines a constant string to be used for the field name in the database */
	public static final String SIZE = "SIZE";
	/** Defines a constant string to be used for the field name in the database */
	public static final String RECOMMENDATIONS = "RECOMMENDATIONS";
	/** Defines a constant string to be used for the field name in the database */
	public static final String COMMENTS = "COMMENTS";
	/** Defines a constant string to be used for the field name in the database */
	public static final String DOWNLOADS = "DOWNLOADS";
	/** Defines a constant string to be used for the field name in the database */
	public static final String CATEGORY = "CATEGORY";
	/** Defines a constant string to be used for the field name in the database */
	public static final String CATEGORIES = "CATEGORIES";
	/** Defines a constant string to be used for the field name in the database */
	public static final String SUMMARY = "SUMMARY_";
	/** Defines a constant string to be used for the field name in the database */
	public static final String TYPE = "TYPE";
	/** Defines a constant string to be used for the field name in the database */
	public static final String VERSIONLABEL = "VERSIONLABEL";
	/** Defines a constant string to be used for the field name in the database */
	public static final String LABEL = "LABEL";
	/** Defines a constant string to be used for the field name in the database */
	public static final String PERMISSIONS = "PERMISSIONS";
	/** Defines a constant string to be used for the field name in the database */
	public static final String ENTRYPERMISSIONS = "ENTRYPERMISSIONS";
	/** Defines a constant string to be used for the field name in the database */
	public static final String MEDIANOTIFICATION = "MEDIANOTIFICATION";
	/** Defines a constant string to be used for the field name in the database */
	public static final String COMMENTNOTIFICATION = "COMMENTNOTIFICATION";
	/** Defines a constant string to be used for the field name in the database */
	public static final String LIBRARYID = "LIBRARYID";
	/** Defines a constant string to be used for the field name in the database */
	public static final String RECOMMENDATIONLINK = "RECOMMENDATIONLINK";
	/** Defines a constant string to be used for the field name in the database */
	public static final String VERSIONID = "VERSIONID";
	/** Defines a constant string to be used for the field name in the database */
	public static final String VERSIONS = "VERSIONS";
	/** Defines a constant string to be used for the field name in the database */
	public static final String ISEXTERNAL = "ISEXTERNAL";
	/** Defines a constant string to be used for the field name in the database */
	public static final String LOCALVERSIONID = "LOCALVERSIONID";
	/** Defines a constant string to be used for the field name in the database */
	public static final String LOCALVERSIONLABEL = "LOCALVERSIONLABEL";
	/** Defines a constant string to be used for the field name in the database */
	public static final String LOCALLASTMODIFIEDTIME = "LOCALLASTMODIFIEDTIME";	
	/** Defines a constant string to be used for the field name in the database */
	public static final String ISCOMPLETE = "ISCOMPLETE";
	/** Defines a constant string to be used for the field name in the database */
	public static final String ISCANCELLED = "ISCANCELLED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String ISEXCEPTION = "ISEXCEPTION";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String ISMANAGED = "ISMANAGED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String DEVICEIDS = "DEVICEIDS";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String LOCALMEDIAPATH = "LOCALMEDIAPATH";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String LOCALMEDIASIZE = "LOCALMEDIASIZE";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String BYTESTRANSFERRED = "BYTESTRANSFERRED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String TRANSFERTRANSACTIONSTATE = "TRANSFERTRANSACTIONSTATE";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String TRANSFERVERSIONLABEL = "TRANSFERVERSIONLABEL";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String ADDED = "ADDED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String VISIBILITY = "VISIBILITY";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String LIBRARYTYPE = "LIBRARYTYPE";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String SHARES = "SHARES";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String COLLECTIONS = "COLLECTIONS";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String ROLE = "ROLE";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String COLLECTIONTYPE = "COLLECTIONTYPE";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String ITEMS = "ITEMS";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String DOCUMENTS = "DOCUMENTS";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String REFERENCED = "REFERENCED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String LOCK = "LOCK_";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String SHARED = "SHARED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String SHAREDBY = "SHAREDBY_";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String DELETEDWHEN = "DELETEDWHEN";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String COMMUNITYID = "COMMUNITYID";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String OBJECTTYPENAME = "OBJECTTYPENAME";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String OBJECTTYPEID = "OBJECTTYPEID";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String PINNED = "PINNED";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String ANCESTORS = "ANCESTORS";
	/** Defines a constant string to be used for the field name in the database */	
	public static final String PARENT = "PARENT";
		
	
	// Row order is column order. read walks these rows by position, and the hard-coded indexes 44
	// to 61 in this class point at rows here, so inserting or removing a row shifts every one of
	// them. Names ending in an underscore head a nested field table, and write stores that
	// object's columns under the name as a prefix, as with LOCK_ and SHAREDBY_.
	public static final Object[][] FIELDS = {
		{MARKED, null},
		{TRANSACTIONSTATE, null},
		{ID, BraceStrippingConverter.INSTANCE},
		{AUTHOR, Person.FIELDS},
		{ACCESSED, DateConverter.INSTANCE},
		{UPDATED, DateConverter.INSTANCE},
		{PUBLISHED, DateConverter.INSTANCE},
		{CONTENT, EncryptedText.FIELDS},
		{TITLE, Text.FIELDS},
		{MODIFIER, Person.FIELDS},
		{CREATED, DateConverter.INSTANCE},
		{MODIFIED, DateConverter.INSTANCE},
		{SIZE, null},
		{RECOMMENDATIONS, null},
		{COMMENTS, null},
		{DOWNLOADS, null},
		{CATEGORY, null},
		{CATEGORIES, null},
		{SUMMARY, EncryptedText.FIELDS},
		{TYPE, null},
		{VERSIONLABEL, DecimalConverter.INSTANCE},
		{LABEL, null},
		{PERMISSIONS, NullableTextConverter.INSTANCE},
		{ENTRYPERMISSIONS, NullableTextConverter.INSTANCE},
		{MEDIANOTIFICATION, null},	
		{COMMENTNOTIFICATION, null},
		{LIBRARYID, NullableTextConverter.INSTANCE}, 
		{RECOMMENDATIONLINK, NullableTextConverter.INSTANCE},
		{VERSIONID, null},
		{VERSIONS, null},
		{ISEXTERNAL, BooleanConverter.INSTANCE},
		{LOCALVERSIONID, null},
		{LOCALVERSIONLABEL, DecimalConverter.INSTANCE},
		{LOCALLASTMODIFIEDTIME, DateConverter.INSTANCE},
		{ISCOMPLETE, null},
		{ISCANCELLED, null},
		{ISEXCEPTION, null},
		{ISMANAGED, BooleanConverter.INSTANCE},
		{DEVICEIDS, null},
		{LOCALMEDIAPATH, null},
		{LOCALMEDIASIZE, null},
		{BYTESTRANSFERRED, null},
		{TRANSFERTRANSACTIONSTATE, null},
		{TRANSFERVERSIONLABEL, DecimalConverter.INSTANCE},	
		{ADDED, DateConverter.INSTANCE},
		{VISIBILITY, null},
		{LIBRARYTYPE, null},
		{SHARES, null},
		{COLLECTIONS, null},
		{ROLE, null},
		{COLLECTIONTYPE, NullableTextConverter.INSTANCE},
		{ITEMS, null},
		{DOCUMENTS, null},
		{REFERENCED, null},
		{LOCK, FileLock.FIELDS},
		{SHARED, DateConverter.INSTANCE},
		{SHAREDBY, Person.FIELDS},
		{DELETEDWHEN, DateConverter.INSTANCE},
		{COMMUNITYID, CommunityUuidExtractor.INSTANCE4},
		{OBJECTTYPENAME, null},
		{OBJECTTYPEID, null},
		{PINNED, BooleanConverter.INSTANCE},
		{ANCESTORS, null},
		{PARENT, null},
		};

    /** {@inheritDoc} */
	public Object[][] getFields() {return FIELDS;}

	// Lists the columns createTable marks as not-null.
	public static String[] NOTNULL = new String[] {ID, "TITLE"};

	public static void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String table, String constraint) {
		StorableModelObject.createTable(db, table, FIELDS, constraint, NOTNULL);
	}

	/**
	 * Creates an empty file object
	 */
	public File() {
		super();
	}

	public static final Parcelable.Creator<File> CREATOR =
			new Parcelable.Creator<File>() {

		public File createFromParcel(Parcel in) {
			return new File(in);
		}

		public File[] newArray(int size) {
			return new File[size];
		}
	};

	/**
	 * Constructor used by the CREATOR member.
	 * It reads the fields from the given parcel and
	 * initialize this object with them.
	 * @param in the parcel to read from.
	 */
	private File(Parcel in) {
		// The whole file travels as one string that parse rebuilds. Nothing else is taken from the
		// parcel.
		String s = in.readString();
		parse(s);
	}

    /** {@inheritDoc} */
	public int read(Cursor cursor, int[] icols, int i) {
		// The superclass consumes rows 0 to 43 and returns the next cursor slot, so reading here
		// starts at ADDED, row 44. Each step below must take exactly as many slots as its row has
		// columns, or every later field reads the wrong column.
		i = super.read(cursor, icols, i);

		added = (Date) readAdapter(cursor, icols, i++, 44);
		visibility = readString(cursor, icols, i++);
		libraryType = readString(cursor, icols, i++);
		shares = readString(cursor, icols, i++);
		collections = readString(cursor, icols, i++);
		role = readString(cursor, icols, i++);
		collectionType = (String) readAdapter(cursor, icols, i++, 50);
		items = readString(cursor, icols, i++);
		documents = readString(cursor, icols, i++);
		referenced = readString(cursor, icols, i++);
		// The LOCK column holds a presence flag, 1 or 0, followed by the nested lock columns. Any
		// value other than 1 counts as no lock. The nested columns are then skipped by the field
		// count of row 54's table, so i lands on SHARED in both branches.
		boolean isContainedLock = (readInt(cursor, icols, i++) == 1);
		if (isContainedLock)
		{
			// createLock returns a ModelObject, but the cast here requires a FileLock, so an
			// override must return one.
			lock = (FileLock) createLock();
			i = lock.read(cursor, icols, i);
		}
		else
			i += getFieldCount((Object[][]) getFields()[54][1]);
		shared = (Date) readAdapter(cursor, icols, i++, 55);
		// Same flag-then-nested layout as the lock, for row 56. With no person, the Person columns
		// are skipped so DELETEDWHEN still lines up. createSharedBy must return a Person for the
		// cast to hold.
		boolean isContainedSharedByPerson = (readInt(cursor, icols, i++) == 1);
		if (isContainedSharedByPerson)
		{
			sharedBy = (Person) createSharedBy();
			i = sharedBy.read(cursor, icols, i);
		}
		else
			i += getFieldCount((Object[][]) getFields()[56][1]);
		deletedWhen = (Date) readAdapter(cursor, icols, i++, 57);
		communityId = (String) readAdapter(cursor, icols, i++, 58);
		objectTypeName = readString(cursor, icols, i++);
		objectTypeId = readString(cursor, icols, i++);
		pinned = (Boolean) readAdapter(cursor, icols, i++, 61);
		// The ANCESTORS and PARENT columns hold the XML text that write stores with toString. Each
		// call still advances i by one, keeping the returned index past the last row.
		readXml(cursor, icols, i++);
		readXml(cursor, icols, i++);

		return i;
	}

    /** {@inheritDoc} */
	public void write(String prefix, ContentValues values) {
		// ContentValues is keyed by column name, so the put order here does not matter. Only read
		// depends on FIELDS order.
		super.write(prefix, values);

		writeAdapter(added, prefix + ADDED, values, 44);
		values.put(prefix + VISIBILITY, (visibility == null) ? null : visibility.toString());
		values.put(prefix + LIBRARYTYPE, (libraryType == null) ? null : libraryType.toString());
		values.put(prefix + SHARES, (shares== null) ? null : shares.toString());
		values.put(prefix + COLLECTIONS, (collections== null) ? null : collections.toString());
		values.put(prefix + ROLE, (role== null) ? null : role.toString());
		writeAdapter(collectionType, prefix + COLLECTIONTYPE, values, 50);
		values.put(prefix + ITEMS, (items== null) ? null : items.toString());	
		values.put(prefix + DOCUMENTS, (documents== null) ? null : documents.toString());
		values.put(prefix + REFERENCED, (referenced== null) ? null : referenced.toString());		
		// The flag is written even when there is no lock. In that case no nested LOCK_ columns are
		// put at all, and read relies on the 0 to skip them.
		values.put(prefix + LOCK, Integer.valueOf((lock != null) ? 1 : 0));
		if (lock != null)
			lock.write(prefix + LOCK, values);
		writeAdapter(shared, prefix + SHARED, values, 55);
		// Same presence flag as the lock. With no person, no SHAREDBY_ columns are put.
		values.put(prefix + SHAREDBY, Integer.valueOf((sharedBy != null) ? 1 : 0));
		if (sharedBy != null)
			sharedBy.write(prefix + SHAREDBY, values);
		writeAdapter(deletedWhen, prefix + DELETEDWHEN, values, 57);
		writeAdapter(communityId, prefix + COMMUNITYID, values, 58);
		values.put(prefix + OBJECTTYPENAME, (objectTypeName == null) ? null : objectTypeName.toString());
		values.put(prefix + OBJECTTYPEID, (objectTypeId== null) ? null : objectTypeId.toString());

		writeAdapter(pinned, prefix + PINNED, values, 61);
		// A null list or parent stores SQL NULL. Otherwise the stored XML text is what read passes
		// to readXml.
		values.put(prefix + ANCESTORS, (ancestors == null) ? null : toString(ancestors));
		values.put(prefix + PARENT, (parent == null) ? null : toString(parent));
	}
	
	/**
	 * Date that this document was added to the requestor's personal library
	 */
	private Date added;

	/**
	 * set the added field from its XML value
	 * @param v the XML value
	 */
	@XmlBind(paths = {"td:added"})
	public void setAdded(String v) {
		// Parses the XML value through row 44's converter. setAddedAsDate stores a Date without
		// conversion.
		added = (Date) ((StorableColumn) getFields()[44][1]).fromKey(v);
	}
	public void setAddedAsDate(Date v) {
		added = v;
	}
	public String getAdded() {
		// Returns the converter's key form. getAddedAsDate returns the stored Date.
		return ((StorableColumn) getFields()[44][1]).toKey(added);
	}
	public Date getAddedAsDate() {
		return added;
	}


	/**	
	 * indicates whether the document is shared inside the	organization, 
	 * outside the organization, just with people who have been invited, or not at all. 
	 */
	private String visibility;
	@XmlBind(paths = {"td:visibility"})
	public void setVisibility(String v) {
		visibility = v;
	}
	public String getVisibility() {
		return visibility;
	}
	
	/** 
	 * The type of library this document belongs to.
	 */
	private String libraryType;
	@XmlBind(paths = {"td:libraryType"})
	public void setLibraryType(String v) {
		libraryType = v;
	}
	public String getLibraryType() {
		return libraryType;
	}
	
	/**
	 * The rank with the share or user scheme.
	 */
	private String shares;
	// Both rank schemes bind to this one field, which holds a single value, so a feed carrying
	// both keeps only one.
	@XmlBind(paths = {"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/share']", "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/user']"})
	public void setShares(String v) {
		shares = v;
	}
	public String getShares() {
		return shares;
	}
	
	/**
	 * The rank with the collections scheme.
	 */
	private String collections;
	@XmlBind(paths = {"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/collections']"})
	public void setCollections(String v) {
		collections = v;
	}
	public String getCollections() {
		return collections;
	}
	
	/**
	 * The role read from the ca:role element.
	 */	
	private String role;
	@XmlBind(paths = {"ca:role"})
	public void setRole(String v) {
		role = v;
	}
	public String getRole() {
		return role;
	}
	
	
	/**
	 * the type of collection this document belongs to.
	 */	
	private String collectionType;
	@XmlBind(paths = {"td:type"})
	public void setCollectionType(String v) {
		// Goes through row 50's converter. setCollectionTypeAsString stores the value unchanged,
		// and the two getters mirror that split.
		collectionType = (String) ((StorableColumn) getFields()[50][1]).fromKey(v);
	}
	public void setCollectionTypeAsString(String v) {
		collectionType = v;
	}

	public String getCollectionType() {
		return ((StorableColumn) getFields()[50][1]).toKey(collectionType);
	}
	public String getCollectionTypeAsString() {
		return collectionType;
	}

	/**
	 * Denotes a document that is part of a collection of documents or items. 
	 * The direction of the relationship holds the document as a child of other nodes in the declaring collection such as folders and files. 
	 * This can be considered the inverse relationship of collects. 
	 * Use this category to list a document's folders.
	 */
	private String items;
	@XmlBind(paths = {"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/item']"})
	public void setItems(String v) {
		items = v;
	}
	public String getItems() {
		return items;
	}
	
	/**
	 * Denotes that a particular folder object has documents directly under that folder.
	 */
	private String documents;
	@XmlBind(paths = {"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/documents']"})
	public void setDocuments(String v) {
		documents = v;
	}
	public String getDocuments() {
		return documents;
	}
	
	/**
	 * The rank with the references scheme.
	 */
	private String referenced;
	@XmlBind(paths = {"snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/references']"})
	public void setReferenced(String v) {
		referenced = v;
	}
	public String getReferenced() {
		return referenced;
	}
	
	/**
	 * Creates the lock object to read into.
	 * @return a new lock
	 */
	public ModelObject createLock() {
		// read casts this result to FileLock, so an override must still return a FileLock.
		return new FileLock();
	}
	
	/**
	 * The lock of this file.
	 */
	private FileLock lock;
	@XmlBind(paths = {"td:lock"})
	public void setLock(FileLock v) {
		lock = v;
	}
	public FileLock getLock() {
		return lock;
	}
	
	/**
	 * The date the file was shared.
	 */
	private Date shared;
	
	/**
	 * set the shared field from its XML value
	 * @param v the XML value
	 */
	@XmlBind(paths = {"td:shared"})
	public void setShared(String v) {
		// Parses through row 55's converter. setSharedAsDate bypasses it.
		shared = (Date) ((StorableColumn) getFields()[55][1]).fromKey(v);
	}
	public void setSharedAsDate(Date v) {
		shared = v;
	}
	public String getShared() {
		return ((StorableColumn) getFields()[55][1]).toKey(shared);
	}
	public Date getSharedAsDate() {
		return shared;
	}
	
	//create the sharedBy person
	public ModelObject createSharedBy() {
		// read casts this result to Person, so an override must still return a Person.
		return new Person();
	}
	
	/**
	 * The person who shared the file.
	 */
	private Person sharedBy;
	@XmlBind(paths = {"td:sharedBy"})
	public void setSharedBy(Person v) {
		sharedBy = v;
	}
	public Person getSharedBy() {
		return sharedBy;
	}
	
	/**
	 * The date/time when file was deleted, or null if the file is not deleted.
	 */
	private Date deletedWhen;
	
	/**
	 * set the deletedWhen field from its XML value
	 * @param v the XML value
	 */
	@XmlBind(paths = {"td:deletedWhen"})
	public void setDeletedWhen(String v) {
		// Parses through row 57's converter. A null field means the file is not deleted, and the
		// AsDate setter bypasses the converter.
		deletedWhen = (Date) ((StorableColumn) getFields()[57][1]).fromKey(v);
	}
	public void setDeletedWhenAsDate(Date v) {
		deletedWhen = v;
	}
	public String getDeletedWhen() {
		return ((StorableColumn) getFields()[57][1]).toKey(deletedWhen);
	}
	public Date getDeletedWhenAsDate() {
		return deletedWhen;
	}
	
	/**
	 * The uuid associated with the community to which this document belongs.
	 * It is taken from the alternate link url.
	 */
	private String communityId;
	
	/**
	 * set the communityId from the alternate link url
	 * @param v the url
	 */
	@XmlBind(paths = {"link[@rel='alternate']/@href"})
	public void setCommunityId(String v) {
		// Receives the whole alternate link href and keeps only what row 58's converter returns.
		// setCommunityIdAsString stores its argument unchanged.
		communityId = (String) ((StorableColumn) getFields()[58][1]).fromKey(v);
	}
	public void setCommunityIdAsString(String v) {
		communityId = v;
	}
	
	public String getCommunityId() {
		// Returns the converter's key form of the stored id. getCommunityIdAsString returns the id
		// itself.
		return ((StorableColumn) getFields()[58][1]).toKey(communityId);
	}
	public String getCommunityIdAsString() {
		return communityId;
	}
	
	/**
	 * A descriptive name for the object type returned by objectTypeId
	 */
	private String objectTypeName;
	@XmlBind(paths = {"td:objectTypeName"})
	public void setObjectTypeName(String v) {
		objectTypeName = v;
	}
	public String getObjectTypeName() {
		return objectTypeName;
	}
	
	/**
	 * ID of the object type of the document (ex. FILE).
	 */
	private String objectTypeId;
	@XmlBind(paths = {"td:objectTypeId"})
	public void setObjectTypeId(String v) {
		objectTypeId = v;
	}
	public String getObjectTypeId() {
		return objectTypeId;
	}
	
	/**
	 * Indicates that this item is pinned.
	 */
	private Boolean pinned;
	
	/**
	 * set the pinned field from its XML value
	 * @param v the XML value
	 */
	@XmlBind(paths = {"@pinned"})
	public void setPinned(String v) {
		// Parses through row 61's converter. setPinnedAsBoolean stores the Boolean unchanged, and
		// null means no value was set.
		pinned = (Boolean) ((StorableColumn) getFields()[61][1]).fromKey(v);
	}
	public void setPinnedAsBoolean(Boolean v) {
		pinned = v;
	}
	public String getPinned() {
		return ((StorableColumn) getFields()[61][1]).toKey(pinned);
	}
	public Boolean getPinnedAsBoolean() {
		return pinned;
	}
	
	//create an ancestor item to read the xml into
	public ModelObject createAncestors() {
		return new FileAncestor();
	}
	
	/**
	 * ancestor list of file
	 */
	private List<FileAncestor> ancestors;
	// Called once per td:item, appending in document order.
	@XmlBind(paths = {"td:ancestors/td:item"}) 
	public void addAncestors(FileAncestor v) {
		// The list is created on the first item, so getAncestors returns null, not an empty list,
		// until one is added.
		if (ancestors == null)
			ancestors = (List<FileAncestor>) new ArrayList<FileAncestor>();
		ancestors.add(v);
	}
	public List<FileAncestor> getAncestors() {
		return ancestors;
	}	
	// Replaces the list outright. Later addAncestors calls append to the list passed in here.
	public void setAncestors(List<FileAncestor> v) {
		ancestors = v;
	}
	
	//create the parent to read the xml into
	public ModelObject createParent() {
		return new FileParent();
	}
	
	/**
	 * parent of this file
	 */
	private FileParent parent;
	@XmlBind(paths = {"td:parent"}) 
	public void setParent(FileParent v) {
		parent = v;
	}	
	public FileParent getParent() {
		return parent;
	}


}
