/*
 * Maps a document library's Atom entry to an object that can be bound from XML, stored as a SQLite
 * row and passed through a Parcel. FIELDS lists the columns in storage order. read walks a cursor
 * in that order, and write emits ContentValues keyed by prefix plus column name, so both must stay
 * in step with FIELDS. The nested title is stored behind a 0/1 presence column. The two dates are
 * converted by the DateConverter held at FIELDS positions 10 and 11, which the cursor code and the
 * string getters and setters both look up by index.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The model definition of the DocLibrary Info object. 
 * 
 */
@XmlNamespaces(namespaces = 
{ 
	@XmlNamespace(uri="http://www.w3.org/2005/Atom"),
	@XmlNamespace(prefix="td", uri="urn:ibm.com/td"),
	@XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn")
})
public class DocLibraryInfoEntry extends Base
{
	public final static String MARKED = "MARKED";
	public final static String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public final static String ID = "ID";
	public final static String TITLE = "TITLE_";
	public final static String DEFAULTDOCTYPEID ="DEFAULTDOCTYPEID";
	public final static String APPROVALTYPE = "APPROVALTYPE";
	public final static String ADDITIONALAPPROVERSALLOWED = "ADDITIONALAPPROVERSALLOWED";
	public final static String DEFAULTROLE = "DEFAULTROLE";
	public final static String OWNERGROUPID = "OWNERGROUPID";
	public final static String MEMBERGROUPID = "MEMBERGROUPID";
	public final static String CREATED = "CREATED";
	public final static String MODIFIED = "MODIFIED";
	public final static String COMMUNITYID = "COMMUNITYID";
	public final static String SHAREDDOCTYPESURL = "SHAREDDOCTYPESURL";
	
	// Each row pairs a column name with one of three things: null for a plain column, a nested
	// FIELDS array whose columns are stored under this name as prefix, or a converter. read, write
	// and the date accessors address rows by position, so inserting or reordering rows moves the
	// indexes 3, 10 and 11 they rely on.
	public final static Object[][] FIELDS = {
		{ MARKED, null },
		{ TRANSACTIONSTATE, null },
		{ ID, null },
		{ TITLE, Text.FIELDS },
		{ DEFAULTDOCTYPEID, null },
		{ APPROVALTYPE, null },
		{ ADDITIONALAPPROVERSALLOWED, null },
		{ DEFAULTROLE, null },
		{ OWNERGROUPID, null },
		{ MEMBERGROUPID, null },
		{ CREATED, DateConverter.INSTANCE },
		{ MODIFIED, DateConverter.INSTANCE },
		{ COMMUNITYID, null },
		{ SHAREDDOCTYPESURL, null },
	};

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}
	
	public static String[] NOTNULL = new String[] { };
	
	/**
	 * Creates the database table to store objects of this type.
	 */
	public static void createTable(SQLiteDatabase db, String name)
	{
		StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
	}
	public static void createTable(SQLiteDatabase db, String name, String extra) 
	{
		StorableModelObject.createTable(db, name, FIELDS, extra, NOTNULL);
	}
	
	/** 
	 * Read a model object from a cursor, starting at a particular offset. The index
	 * into the SQL field list is passed in using a sparse array.  
	 */
	@Override
	public int read(Cursor c, int[] i, int offset) 
	{
		int index = offset;
		// The base class reads its own columns first and returns the next free index. Each read
		// below then advances index by exactly one column, except the nested title.
		index = super.read(c, i, index);
		id = readString(c, i, index++);
		// A stored 1 means write found a title, so a fresh Text reads its own columns. Otherwise
		// the title's columns are skipped by their count, so the default doc type id and
		// everything after it still line up with their columns.
		if (readInt(c, i, index++) == 1) {
			title = (Text) this.createTitle();
			index = title.read(c, i, index);
		} else {
			index = index + getFieldCount((Object[][]) getFields()[3][1]);
		}
		defaultDocTypeId = readString(c, i, index++);
		approvalType = readString(c, i, index++);
		additionalApproversAllowed = readString(c, i, index++);
		defaultRole = readString(c, i, index++);
		ownerGroupId = readString(c, i, index++);
		memberGroupId = readString(c, i, index++);
		// The last argument is the FIELDS position of the converter to use: 10 is the
		// DateConverter for CREATED, and 11 below is the one for MODIFIED.
		created = (Date) readAdapter(c, i, index++, 10);
		modified = (Date) readAdapter(c, i, index++, 11);
		communityId = readString(c, i, index++);
		sharedDocTypesUrl = readString(c, i, index++);
		return index;
	}

	@Override
	public void write(String prefix, ContentValues cv) 
	{
		super.write(prefix, cv);
		
		// A null field is still put, as a null value, so an update sets the column to NULL rather
		// than leaving the old value in place.
		cv.put(prefix+ID, (this.id == null) ? null : this.id.toString());
		// The 0/1 flag is written even when title is null, because read uses it to decide whether
		// to parse the nested title columns or skip over them.
		cv.put(prefix+TITLE, (this.title == null) ? 0 : 1);
		if (this.title != null)
			this.title.write(prefix+TITLE, cv);
		cv.put(prefix+DEFAULTDOCTYPEID, (this.defaultDocTypeId == null) ? null : this.defaultDocTypeId.toString());
		cv.put(prefix+APPROVALTYPE, (this.approvalType == null) ? null : this.approvalType.toString());
		cv.put(prefix+ADDITIONALAPPROVERSALLOWED, (this.additionalApproversAllowed == null) ? null : this.additionalApproversAllowed.toString());
		cv.put(prefix+DEFAULTROLE, (this.defaultRole == null) ? null : this.defaultRole.toString());
		cv.put(prefix+OWNERGROUPID, (this.ownerGroupId == null) ? null : this.ownerGroupId.toString());
		cv.put(prefix+MEMBERGROUPID, (this.memberGroupId == null) ? null : this.memberGroupId.toString());
		// Dates go through the same converter slots that read uses, so what is stored here is what
		// read turns back into a Date.
		writeAdapter(this.created, prefix+CREATED, cv, 10);
		writeAdapter(this.modified, prefix+MODIFIED, cv, 11);
		cv.put(prefix+COMMUNITYID, (this.communityId == null) ? null : this.communityId.toString());
		cv.put(prefix+SHAREDDOCTYPESURL, (this.sharedDocTypesUrl == null) ? null : this.sharedDocTypesUrl.toString());
	}
	
	// make the ATOM tags for this entry
	@Override
    protected String getTag() 
	{
		// Element name used for this object when it is handled as an Atom entry.
		return "entry";
	}
	
    // the id of the doclibrary object
	private String id;
	
	@XmlBind(paths = { "td:uuid" })
	public void setId(String id) { this.id = id; }
	
	public String getId() { return id; }

	// in the ATOM namespace
	private Text title;
	
	/**
	 * Overwriting this method to build object of specified type. This enables ORM
	 * to build sub-object with sub-type during assemble, instead of building sub-object
	 * with same type of parent
	 */
	public ModelObject createTitle() 
	{
		return new Text();
	}
	
	@XmlBind(paths = { "title" })
	public void setTitle(Text title) { this.title = title; }
	
	public Text getTitle() { return title; }
	
	// Gets the default document type ID for this library
	private String defaultDocTypeId;
	
	@XmlBind(paths = { "td:defaultDocumentTypeUuid" })
	public void setDefaultDocTypeId(String defaultDocTypeIdString) {defaultDocTypeId=defaultDocTypeIdString;}
	
	public String getDefaultDocTypeId() { return defaultDocTypeId; }
	
	// Gets the approval type for this library
	private String approvalType;
	
	@XmlBind(paths = { "td:approvalType" })
	public void setApprovalType(String approvalTypeString) { approvalType = approvalTypeString; }
	
	public String getApprovalType() { return approvalType; }
	
	// Gets the additional approvers allowed property
	private String additionalApproversAllowed;
	
	@XmlBind(paths = { "td:additionalApproversAllowed" })
	public void setAdditionalApproversAllowed(String additionalApproversAllowedString) { additionalApproversAllowed = additionalApproversAllowedString; }
	
	public String getAdditionalApproversAllowed() { return additionalApproversAllowed; }
	
	// Gets the default role for this library
	private String defaultRole;
	
	@XmlBind(paths = { "td:defaultRole>Contributor" })
	public void setDefaultRole(String defaultRoleString) { defaultRole = defaultRoleString; }
	
	public String getDefaultRole() { return defaultRole; }
	
	// Gets the ID of the group that the owners of the library belong to
	private String ownerGroupId;
	
	@XmlBind(paths = { "td:communityOwnerGroupId" })
	public void setOwnerGroupId(String ownerGroupIdString) { ownerGroupId = ownerGroupIdString; }
	
	public String getOwnerGroupId() { return ownerGroupId; }
	
	// Gets the ID of the group that the members of the library belong to
	private String memberGroupId;
	
	@XmlBind(paths = { "td:communityMemberGroupId" })
	public void setMemberGroupId(String memberGroupIdString) { memberGroupId = memberGroupIdString; }
	
	public String getMemberGroupId() { return memberGroupId; }
	
	private Date created;
	
    // Getters and setters for the created date
    @XmlBind(paths = { "td:created" })
    public void setCreated(String created_) {
        // Parses the XML text with the DateConverter at FIELDS position 10, the same converter
        // used for the CREATED column, so bound and stored dates share one format.
        this.created = (Date) ((StorableColumn) getFields()[10][1]).fromKey(created_);
    }

    /** @hide */
	public void setCreatedAsDate(Date created_) {
		this.created = created_;
	}
	
    public String getCreated() {
        // Turns the Date back into its key string with that converter. The AsDate accessors skip
        // the conversion and work on the Date directly.
        return ((StorableColumn) getFields()[10][1]).toKey(this.created);
    }

    public Date getCreatedAsDate() {
        return this.created;
    }
	
	private Date modified;
	
    // Getters and setters for the modified date
    @XmlBind(paths = { "td:modified" })
    public void setModified(String modified_) {
        // Same conversion as setCreated, using the converter at position 11 for MODIFIED.
        this.modified = (Date) ((StorableColumn) getFields()[11][1]).fromKey(modified_);
    }
    
    /** @hide */
    public void setModifiedAsDate(Date modified_) {
        this.modified = modified_;
    }

    public String getModified() {
        return ((StorableColumn) getFields()[11][1]).toKey(this.modified);
    }

    public Date getModifiedAsDate() {
        return this.modified;
    }
	
	// Bound from the snx:id attribute of the snx:remoteApplication element, not from an element's
	// text.
	private String communityId;
	
	// Gets the community ID for this library
	@XmlBind(paths = { "snx:remoteApplication/@snx:id" })
	public void setCommunityId(String communityIdString) { this.communityId	 = communityIdString; }
	
	public String getCommunityId() { return communityId; }

	// Bound to the snx:property child of snx:remoteApplication whose snx:name attribute is
	// sharedDocTypesUrl.
	private String sharedDocTypesUrl;
	
	// Gets the shared document types URL for this library
	@XmlBind(paths = { "snx:remoteApplication/snx:property[@snx:name='sharedDocTypesUrl']" })
	public void setSharedDocTypesUrl(String sharedDocTypesUrlString) { this.sharedDocTypesUrl	 = sharedDocTypesUrlString; }
	
	public String getSharedDocTypesUrl() { return sharedDocTypesUrl; }	
	
	public static final Parcelable.Creator<DocLibraryInfoEntry> CREATOR = new Parcelable.Creator<DocLibraryInfoEntry>() {
		// Rebuilds the entry from a single string read off the parcel and parsed as XML, so the
		// parcel must carry the entry in that form rather than field by field.
		public DocLibraryInfoEntry createFromParcel(Parcel in) {
			DocLibraryInfoEntry docLibraryInfoEntry = new DocLibraryInfoEntry();
			final String xml = in.readString();

			docLibraryInfoEntry.parse(xml);

			return docLibraryInfoEntry;
		}

		public DocLibraryInfoEntry[] newArray(int size) {
			return new DocLibraryInfoEntry[size];
		}
	};
}
