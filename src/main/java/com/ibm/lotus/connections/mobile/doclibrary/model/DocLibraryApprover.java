/*
 * Models one document approver: identity (email, name, user id, approver id), approval state,
 * scope, permissions, type, a self-approval flag, modification date, modifier and a version link.
 * XML parsing fills it through the XmlBind setters, which take the attributes either unprefixed or
 * in the td namespace. The same values go to and from SQLite through FIELDS, write and read, and
 * to Parcels through CREATOR. Two properties are not plain strings. isApprovalSelf is a Boolean
 * and modified is a Date, and each has a String setter and getter that convert through the
 * converter held in its FIELDS row. A second setter and getter pair works on the typed value
 * directly.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "td", uri = "urn:ibm.com/td") })
public class DocLibraryApprover extends StorableModelObject {

	public static final String NAME = "NAME";
	public static final String USERID = "USERID";
	public static final String EMAIL = "EMAIL";
	public static final String MODIFIER = "MODIFIER";
	public static final String MODIFIED = "MODIFIED";
	public static final String APPROVERID = "APPROVERID";
	public static final String APPROVALSTATE = "APPROVALSTATE";
	public static final String APPROVALSCOPE = "APPROVALSCOPE";
	public static final String ISAPPROVALSELF = "ISAPPROVALSELF";
	public static final String PERMISSIONS = "PERMISSIONS";
	public static final String APPROVERTYPE = "APPROVERTYPE";
	public static final String VERSIONLINK = "VERSIONLINK";

	// Row positions matter. ISAPPROVALSELF is row 6 and MODIFIED is row 9, and read, write and the
	// String accessors hard-code those indexes to find their converters. Inserting a row above
	// them would point those lookups at the wrong entry. Every other row carries null and is
	// stored as a plain string.
	public static final Object[][] FIELDS = {
	/** editable. */
	{ EMAIL, null },
	/** editable. */
	{ NAME, null },
	/** editable. */
	{ USERID, null },
	/** editable. */
	{ APPROVERID, null },
	/** editable. */
	{ APPROVALSTATE, null },
	/** editable. */
	{ APPROVALSCOPE, null },
	/** editable. */
	{ ISAPPROVALSELF, BooleanConverter.INSTANCE },
	/** editable. */
	{ PERMISSIONS, null },
	/** editable. */
	{ APPROVERTYPE, null },
	/** Editable. */
	{ MODIFIED, DateConverter.INSTANCE },
	/** editable. */
	{ MODIFIER, null },
	/** editable. */
	{ VERSIONLINK, null } };

	public static final Parcelable.Creator<DocLibraryApprover> CREATOR = new Parcelable.Creator<DocLibraryApprover>() {
		@Override
		public DocLibraryApprover createFromParcel(Parcel parcel) {
			return readDocLibraryApproverFromParcel(parcel);
		}

		@Override
		public DocLibraryApprover[] newArray(int size) {
			return newDocLibraryApproverArray(size);
		}

		public DocLibraryApprover readDocLibraryApproverFromParcel(Parcel parcel) {
			// Filled only by parse from the single string in the parcel; no field is read from the
			// parcel directly.
			DocLibraryApprover s = new DocLibraryApprover();
			s.parse(parcel.readString());
			return s;
		}

		public DocLibraryApprover[] newDocLibraryApproverArray(int size) {
			return new DocLibraryApprover[size];
		}
	};

	/** NOT NULL columns. */
	public static String[] NOTNULL = new String[] {};

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	public static void createTable(SQLiteDatabase db, String tableName) {
		// No column is listed in NOTNULL, so the table gets no NOT NULL constraints.
		createTable(db, tableName, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String tableName,
			String suffix) {
		createTable(db, tableName, FIELDS, suffix, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] columnMap, int onColumn) {
		// Reads columns in FIELDS order after the superclass's own. Positions 6 and 9 go through
		// readAdapter with the matching FIELDS row, so they come back as a Boolean and a Date. The
		// MODIFIER column is handed to readXml instead of readString, and onColumn still advances
		// past it so that VERSIONLINK is taken from the next column.
		onColumn = super.read(cursor, columnMap, onColumn);
		email = readString(cursor, columnMap, onColumn++);
		name = readString(cursor, columnMap, onColumn++);
		userId = readString(cursor, columnMap, onColumn++);
		approverId = readString(cursor, columnMap, onColumn++);
		approvalState = readString(cursor, columnMap, onColumn++);
		approvalScope = readString(cursor, columnMap, onColumn++);
		isApprovalSelf = (Boolean) readAdapter(cursor, columnMap, onColumn++,
				6);
		permissions = readString(cursor, columnMap, onColumn++);
		approverType = readString(cursor, columnMap, onColumn++);
		modified = (Date) readAdapter(cursor, columnMap, onColumn++,
				9);
		readXml(cursor, columnMap, onColumn++);
		versionLink = readString(cursor, columnMap, onColumn++);
		return onColumn;
	}

	@Override
	public void write(String tablePrefix, ContentValues values) {
		// Strings are put directly. The Boolean and the Date go through writeAdapter with rows 6
		// and 9, so they are stored in their converter's form. The Person modifier is turned into
		// one string by toString(modifier), and that is the column read passes to readXml.
		super.write(tablePrefix, values);
		values.put(tablePrefix + EMAIL, email == null ? null : email.toString());
		values.put(tablePrefix + NAME, name == null ? null : name.toString());
		values.put(tablePrefix + USERID, userId == null ? null : userId
				.toString());
		values.put(tablePrefix + APPROVERID, approverId == null ? null
				: approverId.toString());
		values.put(tablePrefix + APPROVALSTATE, approvalState == null ? null
				: approvalState.toString());
		values.put(tablePrefix + APPROVALSCOPE, approvalScope == null ? null
				: approvalScope.toString());
		writeAdapter(isApprovalSelf, tablePrefix + ISAPPROVALSELF, values,
				6);
		values.put(tablePrefix + PERMISSIONS, permissions == null ? null
				: permissions.toString());
		values.put(tablePrefix + APPROVERTYPE, approverType == null ? null
				: approverType.toString());
		writeAdapter(modified, tablePrefix + MODIFIED, values,
				9);
		values.put(tablePrefix + MODIFIER, modifier == null ? null
				: toString(modifier));
		values.put(tablePrefix + VERSIONLINK, versionLink == null ? null
				: versionLink.toString());
	}

	/** editable. */
	@XmlBind(paths = { "@email", "@td:email" })
	public void setEmail(String email) {
		// The binding lists two paths, one plain and one td-prefixed, and both lead to this
		// setter.
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/** editable. */
	private String email;

	/** editable. */
	@XmlBind(paths = { "@name", "@td:name" })
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** editable. */
	private String name;

	/** editable. */
	@XmlBind(paths = { "@td:uid" })
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/** editable. */
	private String userId;

	/** editable. */
	@XmlBind(paths = { "@td:approverId" })
	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public String getApproverId() {
		return approverId;
	}

	/** editable. */
	private String approverId;

	/** editable. */
	@XmlBind(paths = { "@td:approvalState" })
	public void setApprovalState(String approvalState) {
		this.approvalState = approvalState;
	}

	public String getApprovalState() {
		return approvalState;
	}

	/** editable. */
	private String approvalState;

	/** editable. */
	@XmlBind(paths = { "@td:approvalScope" })
	public void setApprovalScope(String approvalScope) {
		this.approvalScope = approvalScope;
	}

	public String getApprovalScope() {
		return approvalScope;
	}

	/** editable. */
	private String approvalScope;

	/** editable. */
	@XmlBind(paths = { "@td:approverSelf" })
	public void setIsApprovalSelf(String isApprovalSelf) {
		// Used by the XML binding. It converts the attribute text with the converter in FIELDS row
		// 6 (BooleanConverter), so the field always holds a Boolean. setIsApprovalSelfAsBoolean
		// sets the value without conversion.
		this.isApprovalSelf = (Boolean) ((StorableColumn) getFields()[6][1])
				.fromKey(isApprovalSelf);
	}

	public void setIsApprovalSelfAsBoolean(Boolean isApprovalSelf) {
		this.isApprovalSelf = isApprovalSelf;
	}

	public String getIsApprovalSelf() {
		// The reverse of setIsApprovalSelf: it turns the Boolean back into text with the same row
		// 6 converter.
		return ((StorableColumn) getFields()[6][1]).toKey(isApprovalSelf);
	}

	public Boolean getIsApprovalSelfAsBoolean() {
		return isApprovalSelf;
	}

	/** editable. */
	private Boolean isApprovalSelf;

	/** editable. */
	@XmlBind(paths = { "@td:permissions" })
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getPermissions() {
		return permissions;
	}

	/** editable. */
	private String permissions;

	/** editable. */
	@XmlBind(paths = { "@td:approverType" })
	public void setApproverType(String approverType) {
		this.approverType = approverType;
	}

	public String getApproverType() {
		return approverType;
	}

	/** editable. */
	private String approverType;

	/** Editable. */
	@XmlBind(paths = { "@td:modified" })
	public void setModified(String modified) {
		// Follows the same pattern as isApprovalSelf. The row 9 converter (DateConverter) turns
		// the td:modified text into a Date.
		this.modified = (Date) ((StorableColumn) getFields()[9][1])
				.fromKey(modified);
	}

	public void setModifiedAsDate(Date modified) {
		this.modified = modified;
	}

	public String getModified() {
		// Renders the Date back to text with the row 9 converter. setModifiedAsDate and
		// getModifiedAsDate skip the conversion.
		return ((StorableColumn) getFields()[9][1]).toKey(modified);
	}

	public Date getModifiedAsDate() {
		return modified;
	}

	/** Editable. */
	private Date modified;

	/** editable. */
	@XmlBind(paths = { "td:modifier" })
	public void setModifier(Person modifier) {
		// This binding path has no leading @ and its value is a whole Person object rather than a
		// string.
		this.modifier = modifier;
	}

	public ModelObject createModifier() {
		// Returns a new, empty Person typed as ModelObject. It is the only create method in this
		// class and matches the one property whose type is a model object.
		return new Person();
	}

	public Person getModifier() {
		return modifier;
	}

	/** editable. */
	private Person modifier;

	/** editable. */
	@XmlBind(paths = "@link[@rel='document']/@href")
	public void setVersionLink(String versionLink) {
		// Bound to the href of the link whose rel is 'document', as the binding path states.
		this.versionLink = versionLink;
	}

	public String getVersionLink() {
		return versionLink;
	}

	/** editable. */
	private String versionLink;

}
