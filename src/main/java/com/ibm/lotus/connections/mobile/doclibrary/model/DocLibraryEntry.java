/*
 * Maps a document-library entry between three forms: Atom XML with the td and snx namespaces, a
 * SQLite row, and a parcel string. During XML parsing the @XmlBind setters run, and most of them
 * push the raw text through the converter stored beside that column's name in FIELDS. The
 * AsBoolean and AsString setters skip that conversion. read and write carry on from the
 * superclass's column handling, starting at LOCKED and walking the rest of FIELDS in table order.
 * The FIELDS indices hard-coded in read, write and the converting accessors must keep matching the
 * table's order.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.CommunityUuidConverter;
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
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
		namespaces = {
				@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
				@XmlNamespace(prefix = "td", uri = "urn:ibm.com/td"),
				@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")
		}
)
public class DocLibraryEntry extends CommonFile {

	// Column-name constants. The five that end in an underscore (AUTHOR_, CONTENT_, MODIFIER_,
	// SUMMARY_, TITLE_) are exactly the ones whose FIELDS entry holds another model's FIELDS table
	// instead of a converter.
	public final static String ACCESSED = "ACCESSED";
	public final static String AUTHOR = "AUTHOR_";
	public final static String BYTESTRANSFERRED = "BYTESTRANSFERRED";
	public final static String CATEGORIES = "CATEGORIES";
	public final static String CATEGORY = "CATEGORY";
	public final static String COMMENTNOTIFICATION = "COMMENTNOTIFICATION";
	public final static String COMMENTS = "COMMENTS";
	public final static String CONTENT = "CONTENT_";
	public final static String CREATED = "CREATED";
	public final static String DEVICEIDS = "DEVICEIDS";
	public final static String DOWNLOADS = "DOWNLOADS";
	public final static String ENTRYPERMISSIONS = "ENTRYPERMISSIONS";
	public final static String ID = "ID";
	public final static String ISCANCELLED = "ISCANCELLED";
	public final static String ISCOMPLETE = "ISCOMPLETE";
	public final static String ISEXCEPTION = "ISEXCEPTION";
	public final static String ISEXTERNAL = "ISEXTERNAL";
	public final static String ISMANAGED = "ISMANAGED";
	public final static String LABEL = "LABEL";
	public final static String LIBRARYID = "LIBRARYID";
	public final static String LOCALLASTMODIFIEDTIME = "LOCALLASTMODIFIEDTIME";
	public final static String LOCALMEDIAPATH = "LOCALMEDIAPATH";
	public final static String LOCALMEDIASIZE = "LOCALMEDIASIZE";
	public final static String LOCALVERSIONID = "LOCALVERSIONID";
	public final static String LOCALVERSIONLABEL = "LOCALVERSIONLABEL";
	public final static String MARKED = "MARKED";
	public final static String MEDIANOTIFICATION = "MEDIANOTIFICATION";
	public final static String MODIFIED = "MODIFIED";
	public final static String MODIFIER = "MODIFIER_";
	public final static String PERMISSIONS = "PERMISSIONS";
	public final static String PUBLISHED = "PUBLISHED";
	public final static String RECOMMENDATIONLINK = "RECOMMENDATIONLINK";
	public final static String RECOMMENDATIONS = "RECOMMENDATIONS";
	public final static String SIZE = "SIZE";
	public final static String SUMMARY = "SUMMARY_";
	public final static String TITLE = "TITLE_";
	public final static String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public final static String TRANSFERTRANSACTIONSTATE = "TRANSFERTRANSACTIONSTATE";
	public final static String TRANSFERVERSIONLABEL = "TRANSFERVERSIONLABEL";
	public final static String TYPE = "TYPE";
	public final static String UPDATED = "UPDATED";
	public final static String VERSIONID = "VERSIONID";
	public final static String VERSIONLABEL = "VERSIONLABEL";
	public final static String VERSIONS = "VERSIONS";
	public final static String LOCKED = "LOCKED";
	public final static String LOCKOWNER = "LOCKOWNER";
	public final static String DOCUMENTTYPE = "DOCUMENTTYPE";
	public final static String NEXUSID = "NEXUSID";
	public final static String PARENTID = "PARENTID";
	public final static String APPROVALTYPE = "APPROVALTYPE";
	public final static String UPDATETOKEN = "UPDATETOKEN";
	public final static String AVERAGERATING = "AVERAGERATING";
	public final static String RATINGCOUNT = "RATINGCOUNT";
	public final static String DOCFIELDS = "DOCFIELDS";
	public final static String ISFOLDER = "ISFOLDER";
	public final static String DRAFTID = "DRAFTID";
	public final static String DOCID = "DOCID";
	public final static String APPROVALSTATE = "APPROVALSTATE";
	public final static String APPROVALPROCESS = "APPROVALPROCESS";
	public final static String APPROVERS = "APPROVERS";
	public final static String ISENTRY = "ISENTRY";
	public final static String ISLIBRARY = "ISLIBRARY";
	public final static String ISDRAFT = "ISDRAFT";
	public final static String ISDRAFTINREVIEW = "ISDRAFTINREVIEW";
	public final static String ISREVIEWREQUEST = "ISREVIEWREQUEST";
	public final static String COMMUNITYID = "COMMUNITYID";

	// Each row pairs a column name with null, a converter instance or a nested FIELDS table, and
	// the row's position is its index. Inserting or reordering a row shifts every hard-coded index
	// used in this class, for example LOCKED at 44, PARENTID at 48 and COMMUNITYID at 65.
	public final static Object[][] FIELDS = {
			{ MARKED, null },
			{ TRANSACTIONSTATE, null },
			{ ID, BraceStrippingConverter.INSTANCE },
			{ AUTHOR, Person.FIELDS },
			{ ACCESSED, DateConverter.INSTANCE },
			{ UPDATED, DateConverter.INSTANCE },
			{ PUBLISHED, DateConverter.INSTANCE },
			{ CONTENT, com.ibm.lotus.connections.mobile.model.EncryptedText.FIELDS },
			{ TITLE, com.ibm.lotus.connections.mobile.model.Text.FIELDS },
			{ MODIFIER, Person.FIELDS },
			{ CREATED, DateConverter.INSTANCE },
			{ MODIFIED, DateConverter.INSTANCE },
			{ SIZE, null },
			{ RECOMMENDATIONS, null },
			{ COMMENTS, null },
			{ DOWNLOADS, null },
			{ CATEGORY, null },
			{ CATEGORIES, null },
			{ SUMMARY, com.ibm.lotus.connections.mobile.model.EncryptedText.FIELDS },
			{ TYPE, null },
			{ VERSIONLABEL, DecimalConverter.INSTANCE },
			{ LABEL, null },
			{ PERMISSIONS, NullableTextConverter.INSTANCE },
			{ ENTRYPERMISSIONS, NullableTextConverter.INSTANCE },
			{ MEDIANOTIFICATION, null },
			{ COMMENTNOTIFICATION, null },
			{ LIBRARYID, NullableTextConverter.INSTANCE },
			{ RECOMMENDATIONLINK, NullableTextConverter.INSTANCE },
			{ VERSIONID, null },
			{ VERSIONS, null },
			{ ISEXTERNAL, BooleanConverter.INSTANCE },
			{ LOCALVERSIONID, null },
			{ LOCALVERSIONLABEL, DecimalConverter.INSTANCE },
			{ LOCALLASTMODIFIEDTIME, DateConverter.INSTANCE },
			{ ISCOMPLETE, null },
			{ ISCANCELLED, null },
			{ ISEXCEPTION, null },
			{ ISMANAGED, BooleanConverter.INSTANCE },
			{ DEVICEIDS, null },
			{ LOCALMEDIAPATH, null },
			{ LOCALMEDIASIZE, null },
			{ BYTESTRANSFERRED, null },
			{ TRANSFERTRANSACTIONSTATE, null },
			{ TRANSFERVERSIONLABEL, DecimalConverter.INSTANCE },
			{ LOCKED, BooleanConverter.INSTANCE },
			{ LOCKOWNER, null },
			{ DOCUMENTTYPE, null },
			{ NEXUSID, null },
			{ PARENTID, NullableTextConverter.INSTANCE },
			{ APPROVALTYPE, null },
			{ UPDATETOKEN, null },
			{ AVERAGERATING, null },
			{ RATINGCOUNT, null },
			{ DOCFIELDS, null },
			{ ISFOLDER, BooleanConverter.INSTANCE },
			{ DRAFTID, BraceStrippingConverter.INSTANCE },
			{ DOCID, BraceStrippingConverter.INSTANCE },
			{ APPROVALSTATE, null },
			{ APPROVALPROCESS, null },
			{ APPROVERS, null },
			{ ISENTRY, BooleanConverter.INSTANCE },
			{ ISLIBRARY, BooleanConverter.INSTANCE },
			{ ISDRAFT, BooleanConverter.INSTANCE },
			{ ISDRAFTINREVIEW, BooleanConverter.INSTANCE },
			{ ISREVIEWREQUEST, BooleanConverter.INSTANCE },
			{ COMMUNITYID, CommunityUuidConverter.INSTANCE } };

	// The converting accessors below fetch their converters through this virtual call. A subclass
	// that overrides getFields therefore changes which converter indices 44 to 65 reach.
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	// The names handed to createTable alongside FIELDS. This is a public, non-final static array,
	// so any change to it affects every table created afterwards.
	public static String[] NOTNULL = { ID, "TITLE" };

	public static void createTable(SQLiteDatabase db, String tableName) {
		// The table's columns come from FIELDS, which includes the nested tables for the
		// underscore-suffixed entries.
		StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String tableName, String suffix) {
		// Same as the two-argument overload, with the suffix passed straight through to
		// StorableModelObject.createTable.
		StorableModelObject.createTable(db, tableName, FIELDS, suffix, NOTNULL);
	}
	
	// Each parcel holds a single string, which must be text that parse accepts. No field is read
	// from the parcel individually.
	public static final Parcelable.Creator<DocLibraryEntry> CREATOR = new Parcelable.Creator<DocLibraryEntry>() {
		public DocLibraryEntry createFromParcel(Parcel in) {
			DocLibraryEntry entry = new DocLibraryEntry();
			// Whatever parse fills in is all the new entry gets; a field missing from that string
			// stays null.
			entry.parse(in.readString());
			return entry;
		}

		public DocLibraryEntry[] newArray(int size) {
			// Only allocates the array; every element starts as null.
			return new DocLibraryEntry[size];
		}		
	};

	// Continues from the cursor position that super.read returns and consumes one position per
	// FIELDS row from LOCKED (index 44) through COMMUNITYID (index 65), which is 22 positions. For
	// example, if super.read returns 10, positions 10 to 31 are read and 32 is returned. The order
	// of these statements must match the FIELDS order.
	@Override
	public int read(Cursor cursor, int[] columns, int n) {
		n = super.read(cursor, columns, n);
		// The last argument is this column's FIELDS index, 44 for LOCKED, where the
		// BooleanConverter sits. The cast must match the type that index's entry yields.
		locked = (Boolean) readAdapter(cursor, columns, n++, 44);
		// The LOCKOWNER position goes to readXml. n still advances past it, so every later column
		// stays aligned.
		readXml(cursor, columns, n++);
		documenttype = readString(cursor, columns, n++);
		nexusId = readString(cursor, columns, n++);
		// Index 48 is PARENTID, whose entry is NullableTextConverter, hence the String cast.
		parentid = (String) readAdapter(cursor, columns, n++, 48);
		approvalType = readString(cursor, columns, n++);
		updateToken = readString(cursor, columns, n++);
		averageRating = readString(cursor, columns, n++);
		ratingCount = readString(cursor, columns, n++);
		// The DOCFIELDS position goes to readXml. Skipping the n++ here would shift ISFOLDER and
		// every column after it.
		readXml(cursor, columns, n++);
		isFolder = (Boolean) readAdapter(cursor, columns, n++, 54);
		// Indices 55 and 56 both use BraceStrippingConverter, so draftId and docId hold the
		// converted form rather than the raw column text.
		draftId = (String) readAdapter(cursor, columns, n++, 55);
		docId = (String) readAdapter(cursor, columns, n++, 56);
		approvalState = readString(cursor, columns, n++);
		approvalProcess = readString(cursor, columns, n++);
		// The APPROVERS position goes to readXml, keeping ISENTRY at the next position.
		readXml(cursor, columns, n++);
		isEntry = (Boolean) readAdapter(cursor, columns, n++, 60);
		isLibrary = (Boolean) readAdapter(cursor, columns, n++, 61);
		isDraft = (Boolean) readAdapter(cursor, columns, n++, 62);
		isDraftInReview = (Boolean) readAdapter(cursor, columns, n++, 63);
		isReviewRequest = (Boolean) readAdapter(cursor, columns, n++, 64);
		// COMMUNITYID is the last FIELDS row, so the returned n points just past it.
		communityId = (String) readAdapter(cursor, columns, n++, 65);
		return n;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// Index 44 makes writeAdapter use the same converter that read uses for LOCKED, so a
		// written value reads back the same way.
		writeAdapter(locked, prefix + LOCKED, values, 44);
		// lockOwner, docfields and approvers are nested model objects or lists, so they go through
		// the class's toString(...) helper rather than a plain String conversion.
		values.put(prefix + LOCKOWNER, lockOwner == null ? null : toString(lockOwner));
		values.put(prefix + DOCUMENTTYPE, documenttype == null ? null : documenttype.toString());
		values.put(prefix + NEXUSID, nexusId == null ? null : nexusId.toString());
		writeAdapter(parentid, prefix + PARENTID, values, 48);
		values.put(prefix + APPROVALTYPE, approvalType == null ? null : approvalType.toString());
		values.put(prefix + UPDATETOKEN, updateToken == null ? null : updateToken.toString());
		values.put(prefix + AVERAGERATING, averageRating == null ? null : averageRating.toString());
		values.put(prefix + RATINGCOUNT, ratingCount == null ? null : ratingCount.toString());
		values.put(prefix + DOCFIELDS, docfields == null ? null : toString(docfields));
		writeAdapter(isFolder, prefix + ISFOLDER, values, 54);
		writeAdapter(draftId, prefix + DRAFTID, values, 55);
		writeAdapter(docId, prefix + DOCID, values, 56);
		values.put(prefix + APPROVALSTATE, approvalState == null ? null : approvalState.toString());
		values.put(prefix + APPROVALPROCESS, approvalProcess == null ? null : approvalProcess.toString());
		values.put(prefix + APPROVERS, approvers == null ? null : toString(approvers));
		writeAdapter(isEntry, prefix + ISENTRY, values, 60);
		writeAdapter(isLibrary, prefix + ISLIBRARY, values, 61);
		writeAdapter(isDraft, prefix + ISDRAFT, values, 62);
		writeAdapter(isDraftInReview, prefix + ISDRAFTINREVIEW, values, 63);
		writeAdapter(isReviewRequest, prefix + ISREVIEWREQUEST, values, 64);
		writeAdapter(communityId, prefix + COMMUNITYID, values, 65);
	}

	// Backing fields for the columns from LOCKED onward. Each starts as null and is set by XML
	// binding, a setter or read.
	private Boolean locked;
	private Person lockOwner;
	private String documenttype;
	private String nexusId;
	private String parentid;
	private String approvalType;
	private String updateToken;
	private String averageRating;
	private String ratingCount;
	// Stays null until the first addDocfields or a setDocfields call.
	private List<DocField> docfields;
	private Boolean isFolder;
	private String draftId;
	private String docId;
	private String approvalState;
	private String approvalProcess;
	private List<DocLibraryApprover> approvers;
	private Boolean isEntry;
	private Boolean isLibrary;
	private Boolean isDraft;
	private Boolean isDraftInReview;
	private Boolean isReviewRequest;
	private String communityId;

	@XmlBind(paths="td:locked")
	public void setLocked(String locked) {
		// Receives the raw td:locked text and stores the Boolean produced by the converter at
		// FIELDS index 44.
		this.locked = (Boolean) ((StorableColumn) getFields()[44][1]).fromKey(locked);
	}
	
	public void setLockedAsBoolean(Boolean locked) {
		// Stores the Boolean as given, with no conversion.
		this.locked = locked;
	}
	
	public String getLocked() {
		// Converts the stored Boolean back to key text with the same index-44 converter, so the
		// result can be given to setLocked again.
		return ((StorableColumn) getFields()[44][1]).toKey(locked);
	}	

	public Boolean getLockedAsBoolean() {
		return locked;
	}

	// Returns a new, empty Person on each call. This method does not store it on the entry.
	public ModelObject createLockOwner() {
		return new Person();
	}

	@XmlBind(paths="td:lockOwner")
	public void setLockOwner(Person lockOwner) {
		this.lockOwner = lockOwner;
	}

	public Person getLockOwner() {
		return lockOwner;
	}

	@XmlBind(paths="td:documenttype")
	public void setDocumenttype(String documenttype) {
		this.documenttype = documenttype;
	}

	public String getDocumenttype() {
		return documenttype;
	}

	@XmlBind(paths="td:nexusId")
	public void setNexusId(String nexusId) {
		this.nexusId = nexusId;
	}

	public String getNexusId() {
		return nexusId;
	}

	@XmlBind(paths="@parentid")
	public void setParentid(String parentid) {
		this.parentid = (String) ((StorableColumn) getFields()[48][1]).fromKey(parentid);
	}
	
	public void setParentidAsString(String parentid) {
		// Stores the value exactly as given; getParentidAsString returns it unconverted, while
		// getParentid returns it through the converter.
		this.parentid = parentid;
	}
	
	public String getParentid() {
		return ((StorableColumn) getFields()[48][1]).toKey(parentid);
	}	

	public String getParentidAsString() {
		return parentid;
	}

	@XmlBind(paths="td:approvalType")
	public void setApprovalType(String approvalType) {
		this.approvalType = approvalType;
	}

	public String getApprovalType() {
		return approvalType;
	}

	@XmlBind(paths="td:updateToken")
	public void setUpdateToken(String updateToken) {
		this.updateToken = updateToken;
	}

	public String getUpdateToken() {
		return updateToken;
	}

	@XmlBind(paths="td:averageRating")
	public void setAverageRating(String averageRating) {
		this.averageRating = averageRating;
	}

	public String getAverageRating() {
		return averageRating;
	}

	@XmlBind(paths="td:ratingCount")
	public void setRatingCount(String ratingCount) {
		this.ratingCount = ratingCount;
	}

	public String getRatingCount() {
		return ratingCount;
	}

	// Returns a new DocField on each call without adding it to docfields.
	public ModelObject createDocfields() {
		return new DocField();
	}

	@XmlBind(paths="snx:field")
	public void addDocfields(DocField docField) {
		if(docfields == null) {
			docfields = new ArrayList<DocField>();	 
		}
		docfields.add(docField);
	}

	public List<DocField> getDocfields() {
		return docfields;
	}

	public void setDocfields(List<DocField> docfields) {
		// Replaces the list reference itself, so later addDocfields calls append to the list
		// passed in here.
		this.docfields = docfields;
	}

	@XmlBind(paths="@isFolder")
	public void setIsFolder(String isFolder) {
		// Taken from the isFolder attribute and converted by the BooleanConverter at index 54.
		this.isFolder = (Boolean) ((StorableColumn) getFields()[54][1]).fromKey(isFolder);
	}
	
	public void setIsFolderAsBoolean(Boolean isFolder) {
		this.isFolder = isFolder;
	}
	
	public String getIsFolder() {
		return ((StorableColumn) getFields()[54][1]).toKey(isFolder);
	}	

	public Boolean getIsFolderAsBoolean() {
		return isFolder;
	}

	@XmlBind(paths="td:draftUuid")
	public void setDraftId(String draftId) {
		// Bound from td:draftUuid, not an element named after the field, and converted by the
		// index-55 converter before storing.
		this.draftId = (String) ((StorableColumn) getFields()[55][1]).fromKey(draftId);
	}
	
	public void setDraftIdAsString(String draftId) {
		this.draftId = draftId;
	}
	
	public String getDraftId() {
		return ((StorableColumn) getFields()[55][1]).toKey(draftId);
	}	

	public String getDraftIdAsString() {
		return draftId;
	}

	@XmlBind(paths="td:documentUuid")
	public void setDocId(String docId) {
		// Bound from td:documentUuid and converted by the converter at index 56.
		this.docId = (String) ((StorableColumn) getFields()[56][1]).fromKey(docId);
	}
	
	public void setDocIdAsString(String docId) {
		this.docId = docId;
	}
	
	public String getDocId() {
		return ((StorableColumn) getFields()[56][1]).toKey(docId);
	}	

	public String getDocIdAsString() {
		return docId;
	}

	@XmlBind(paths="td:approvalState")
	public void setApprovalState(String approvalState) {
		this.approvalState = approvalState;
	}

	public String getApprovalState() {
		return approvalState;
	}

	@XmlBind(paths="td:approvalProcess")
	public void setApprovalProcess(String approvalProcess) {
		this.approvalProcess = approvalProcess;
	}

	public String getApprovalProcess() {
		return approvalProcess;
	}

	// Returns a new DocLibraryApprover on each call without adding it to approvers.
	public ModelObject createApprovers() {
		return new DocLibraryApprover();
	}

	@XmlBind(paths="td:approver")
	public void addApprovers(DocLibraryApprover doclibraryApprover) {
		if(approvers == null) {
			approvers = new ArrayList<DocLibraryApprover>();	 
		}
		approvers.add(doclibraryApprover);
	}

	public List<DocLibraryApprover> getApprovers() {
		return approvers;
	}

	public void setApprovers(List<DocLibraryApprover> approvers) {
		// Replaces the list reference; later addApprovers calls append to this list.
		this.approvers = approvers;
	}

	@XmlBind(paths="@isEntry")
	public void setIsEntry(String isEntry) {
		// This and the three following flags come from attributes (isEntry, isLibrary, isDraft,
		// isDraftInReview, isReviewRequest) and use the BooleanConverter at indices 60 to 64 in
		// that order.
		this.isEntry = (Boolean) ((StorableColumn) getFields()[60][1]).fromKey(isEntry);
	}
	
	public void setIsEntryAsBoolean(Boolean isEntry) {
		this.isEntry = isEntry;
	}
	
	public String getIsEntry() {
		return ((StorableColumn) getFields()[60][1]).toKey(isEntry);
	}	

	public Boolean getIsEntryAsBoolean() {
		return isEntry;
	}

	@XmlBind(paths="@isLibrary")
	public void setIsLibrary(String isLibrary) {
		this.isLibrary = (Boolean) ((StorableColumn) getFields()[61][1]).fromKey(isLibrary);
	}
	
	public void setIsLibraryAsBoolean(Boolean isLibrary) {
		this.isLibrary = isLibrary;
	}
	
	public String getIsLibrary() {
		return ((StorableColumn) getFields()[61][1]).toKey(isLibrary);
	}	

	public Boolean getIsLibraryAsBoolean() {
		return isLibrary;
	}

	@XmlBind(paths="@isDraft")
	public void setIsDraft(String isDraft) {
		this.isDraft = (Boolean) ((StorableColumn) getFields()[62][1]).fromKey(isDraft);
	}
	
	public void setIsDraftAsBoolean(Boolean isDraft) {
		this.isDraft = isDraft;
	}
	
	public String getIsDraft() {
		return ((StorableColumn) getFields()[62][1]).toKey(isDraft);
	}	

	public Boolean getIsDraftAsBoolean() {
		return isDraft;
	}

	@XmlBind(paths="@isDraftInReview")
	public void setIsDraftInReview(String isDraftInReview) {
		this.isDraftInReview = (Boolean) ((StorableColumn) getFields()[63][1]).fromKey(isDraftInReview);
	}
	
	public void setIsDraftInReviewAsBoolean(Boolean isDraftInReview) {
		this.isDraftInReview = isDraftInReview;
	}
	
	public String getIsDraftInReview() {
		return ((StorableColumn) getFields()[63][1]).toKey(isDraftInReview);
	}	

	public Boolean getIsDraftInReviewAsBoolean() {
		return isDraftInReview;
	}

	@XmlBind(paths="@isReviewRequest")
	public void setIsReviewRequest(String isReviewRequest) {
		// Index 64 is the last of the boolean attribute rows. The next index, 65, holds a
		// different converter.
		this.isReviewRequest = (Boolean) ((StorableColumn) getFields()[64][1]).fromKey(isReviewRequest);
	}
	
	public void setIsReviewRequestAsBoolean(Boolean isReviewRequest) {
		this.isReviewRequest = isReviewRequest;
	}
	
	public String getIsReviewRequest() {
		return ((StorableColumn) getFields()[64][1]).toKey(isReviewRequest);
	}	

	public Boolean getIsReviewRequestAsBoolean() {
		return isReviewRequest;
	}

	@XmlBind(paths="link[@rel='via']/@href")
	public void setCommunityId(String communityId) {
		this.communityId = (String) ((StorableColumn) getFields()[65][1]).fromKey(communityId);
	}
	
	public void setCommunityIdAsString(String communityId) {
		this.communityId = communityId;
	}
	
	public String getCommunityId() {
		// Returns the key form from the index-65 converter, whereas getCommunityIdAsString returns
		// the stored value unchanged.
		return ((StorableColumn) getFields()[65][1]).toKey(communityId);
	}	

	public String getCommunityIdAsString() {
		return communityId;
	}
}
