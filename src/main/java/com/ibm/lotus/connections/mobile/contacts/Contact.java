package com.ibm.lotus.connections.mobile.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Contact row and XML-bound entity. read consumes ID through PHOTOS in the order FIELDS lists
 * them, starting where super.read stops, and write puts the same names. A new field must be added
 * to the constants, FIELDS, read and write together.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "")
})
public class Contact extends Base {

	/**
	 * Field names
	 */
	public static final String ID = "ID", OBJECTID = "OBJECTID", ORGID = "ORGID", CONNECTEDTOID = "CONNECTEDTOID", CONTACTTYPE = "CONTACTTYPE", IMAGELINK = "IMAGELINK", DISPLAYNAME = "DISPLAYNAME", FULLNAME = "FULLNAME",
			JOBTITLE = "JOBTITLE", EMAILADDRESS = "EMAILADDRESS", TELEPHONE = "TELEPHONE", FAX = "FAX", MOBILE = "MOBILE", PHONENUMBERS = "PHONENUMBERS", PHOTOS = "PHOTOS",
			MARKED = "MARKED", TRANSACTIONSTATE = "TRANSACTIONSTATE";

	/**
	 * Field names and descriptors
	 */
	public static final Object[][] FIELDS = { { MARKED, null }, { TRANSACTIONSTATE, null }, { ID, null }, { OBJECTID, null }, { ORGID, null }, { CONNECTEDTOID, null }, { CONTACTTYPE, null },
			{ IMAGELINK, null }, { DISPLAYNAME, null }, { FULLNAME, null }, { JOBTITLE, null }, { EMAILADDRESS, null }, { TELEPHONE, null }, { FAX, null }, { MOBILE, null },
			{ PHONENUMBERS, null }, { PHOTOS, null } };

	/**
	 * Field names that must not be null
	 */
	public static String[] NOTNULL = {};

	/**
	 * @see StorableModelObject#getFields()
	 */
	@Override
	public Object[][] getFields() {
		// Returns the shared static array itself, not a copy, so changing an entry changes the
		// fields for every Contact.
		return FIELDS;
	}

	/**
	 * Creates a table named after the given entity, with this class's fields.
	 * 
	 * @param database
	 * @param entity
	 */
	public static void createTable(SQLiteDatabase database, String entity) {
		// NOTNULL is empty, so this overload names no column as required.
		StorableModelObject.createTable(database, entity, FIELDS, NOTNULL);
	}

	/**
	 * Creates a table named after the given entity, with this class's fields.
	 * 
	 * @param database
	 * @param entity
	 * @param notnull
	 */
	public static void createTable(SQLiteDatabase database, String entity, String notnull) {
		StorableModelObject.createTable(database, entity, FIELDS, notnull, NOTNULL);
	}

	/**
	 * Field attributes
	 */

	// com.ibm.lotus.connections.mobile.contacts.Contact.id
	private String id;
	// com.ibm.lotus.connections.mobile.contacts.Contact.objectId
	private String objectId;
	// com.ibm.lotus.connections.mobile.contacts.Contact.orgId
	private String orgId;
	// com.ibm.lotus.connections.mobile.contacts.Contact.connectedToId
	private String connectedToId;
	// com.ibm.lotus.connections.mobile.contacts.Contact.contactType
	private String contactType;
	// com.ibm.lotus.connections.mobile.contacts.Contact.imageLink
	private String imageLink;
	// com.ibm.lotus.connections.mobile.contacts.Contact.displayName
	private String displayName;
	// com.ibm.lotus.connections.mobile.contacts.Contact.fullName
	private String fullName;
	// com.ibm.lotus.connections.mobile.contacts.Contact.jobTitle
	private String jobTitle;
	// com.ibm.lotus.connections.mobile.contacts.Contact.emailAddress
	private String emailAddress;
	// com.ibm.lotus.connections.mobile.contacts.Contact.telephone
	private String telephone;
	// com.ibm.lotus.connections.mobile.contacts.Contact.fax
	private String fax;
	// com.ibm.lotus.connections.mobile.contacts.Contact.mobile
	private String mobile;

	// com.ibm.lotus.connections.mobile.contacts.Contact.phoneNumbers
	private List<PhoneNumber> phoneNumbers;
	// com.ibm.lotus.connections.mobile.contacts.Contact.photos
	private List<Value> photos;

	/**
	 * @see StorableModelObject#read(Cursor, int[], int)
	 */
	@Override
	public int read(Cursor cursor, int[] cols, int startFrom) {
		// The parent's columns come first. Its return value is where this class's fifteen columns
		// start, so this call must stay ahead of the reads below.
		startFrom = super.read(cursor, cols, startFrom);

		int col = startFrom;
		// Each read is positional. Moving a line or a FIELDS entry shifts every later field onto
		// the wrong column.
		id = readString(cursor, cols, col++);
		objectId = readString(cursor, cols, col++);
		orgId = readString(cursor, cols, col++);
		connectedToId = readString(cursor, cols, col++);
		contactType = readString(cursor, cols, col++);
		imageLink = readString(cursor, cols, col++);
		displayName = readString(cursor, cols, col++);
		fullName = readString(cursor, cols, col++);
		jobTitle = readString(cursor, cols, col++);
		emailAddress = readString(cursor, cols, col++);
		telephone = readString(cursor, cols, col++);
		fax = readString(cursor, cols, col++);
		mobile = readString(cursor, cols, col++);
		// The PHONENUMBERS and PHOTOS columns are still counted by col++, so the returned index
		// lands past them.
		readXml(cursor, cols, col++);
		readXml(cursor, cols, col++);

		// Next unread column, for a caller reading further. If super.read returned 2, these fields
		// use columns 2 to 16 and this returns 17.
		return col;
	}

	/**
	 * @see StorableModelObject#write(String, ContentValues)
	 */
	@Override
	public void write(String prefix, ContentValues values) {
		// Every field is put even when null, so a write replaces a stored value with NULL rather
		// than leaving it. prefix is prepended to each column name, and an empty prefix gives the
		// plain names.
		super.write(prefix, values);

		values.put(prefix + ID, id == null ? null : id.toString());
		values.put(prefix + OBJECTID, objectId == null ? null : objectId.toString());
		values.put(prefix + ORGID, orgId == null ? null : orgId.toString());
		values.put(prefix + CONNECTEDTOID, connectedToId == null ? null : connectedToId.toString());
		values.put(prefix + CONTACTTYPE, contactType == null ? null : contactType.toString());
		values.put(prefix + IMAGELINK, imageLink == null ? null : imageLink.toString());
		values.put(prefix + DISPLAYNAME, displayName == null ? null : displayName.toString());
		values.put(prefix + FULLNAME, fullName == null ? null : fullName.toString());
		values.put(prefix + JOBTITLE, jobTitle == null ? null : jobTitle.toString());
		values.put(prefix + EMAILADDRESS, emailAddress == null ? null : emailAddress.toString());
		values.put(prefix + TELEPHONE, telephone == null ? null : telephone.toString());
		values.put(prefix + FAX, fax == null ? null : fax.toString());
		values.put(prefix + MOBILE, mobile == null ? null : mobile.toString());
		// Each list is stored as one string through toString. A null list becomes NULL, while an
		// empty list is still passed to toString.
		values.put(prefix + PHONENUMBERS, phoneNumbers == null ? null : toString(phoneNumbers));
		values.put(prefix + PHOTOS, photos == null ? null : toString(photos));
	}

	/**
	 * Setter for the ID
	 * 
	 * @param id
	 */
	@XmlBind(paths = { "id" })
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Getter for the ID
	 * 
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Setter for the object ID
	 * 
	 * @param objectId
	 */
	@XmlBind(paths = { "objectId" })
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Getter for the object ID
	 * 
	 * @return objectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * Setter for the organization ID
	 * 
	 * @param orgId
	 */
	@XmlBind(paths = { "companyId" })
	public void setOrgId(String orgId) {
		// Bound from the XML element companyId, not orgId. The column stays ORGID.
		this.orgId = orgId;
	}

	/**
	 * Getter for the organization ID
	 * 
	 * @return orgId
	 */
	public String getOrgId() {
		return orgId;
	}

	/**
	 * Setter for the ID this contact is connected to
	 * 
	 * @param connectedToId
	 */
	@XmlBind(paths = { "connectedToId" })
	public void setConnectedToId(String connectedToId) {
		this.connectedToId = connectedToId;
	}

	/**
	 * Getter for the ID this contact is connected to
	 * 
	 * @return connectedToId
	 */
	public String getConnectedToId() {
		return connectedToId;
	}

	/**
	 * Setter for the type of this contact
	 * 
	 * @param contactType
	 */
	@XmlBind(paths = { "type" })
	public void setContactType(String contactType) {
		// Bound from the element type, so the column CONTACTTYPE and the XML name differ.
		this.contactType = contactType;
	}

	/**
	 * Getter for the type of this contact
	 * 
	 * @return contactType
	 */
	public String getContactType() {
		return contactType;
	}

	/**
	 * Setter for Image link to contact
	 * 
	 * @param imageLink
	 */
	@XmlBind(paths = { "photo" })
	public void setImageLink(String imageLink) {
		// Bound from the element photo, a single link kept apart from the photos list.
		this.imageLink = imageLink;
	}

	/**
	 * Getter for Image link to contact
	 * 
	 * @return imageLink
	 */
	public String getImageLink() {
		return imageLink;
	}

	/**
	 * Setter for The display name of a contact
	 * 
	 * @param displayName
	 */
	@XmlBind(paths = { "displayName" })
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Getter for The display name of a contact
	 * 
	 * @return displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Setter for Full name of a contact
	 * 
	 * @param fullName
	 */
	@XmlBind(paths = { "fullName" })
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * Getter for Full name of a contact
	 * 
	 * @return fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Setter for Job title of contact
	 * 
	 * @param jobTitle
	 */
	@XmlBind(paths = { "jobtitle" })
	public void setJobTitle(String jobTitle) {
		// The path jobtitle is all lowercase, unlike most paths here.
		this.jobTitle = jobTitle;
	}

	/**
	 * Getter for Job title of contact
	 * 
	 * @return jobTitle
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * Setter for Email address of contact
	 * 
	 * @param emailAddress
	 */
	@XmlBind(paths = { "emailAddress" })
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Getter for Email address of contact
	 * 
	 * @return emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Setter for Telephone number of contact
	 * 
	 * @param telephone
	 */
	@XmlBind(paths = { "telephone" })
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * Getter for Telephone number of contact
	 * 
	 * @return telephone
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * Setter for Fax number of contact
	 * 
	 * @param fax
	 */
	@XmlBind(paths = { "fax" })
	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * Getter for Fax number of contact
	 * 
	 * @return fax
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * Setter for Mobile number of contact
	 * 
	 * @param mobile
	 */
	@XmlBind(paths = { "mobilephone" })
	public void setMobile(String mobile) {
		// Bound from mobilephone, all lowercase, not from mobile.
		this.mobile = mobile;
	}

	/**
	 * Getter for Mobile number of contact
	 * 
	 * @return mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * Creates a new phone number element for binding
	 */
	public ModelObject createPhoneNumbers() {
		return new PhoneNumber();
	}

	/**
	 * Setter for Phone numbers of contact
	 * 
	 * @param phoneNumbers
	 */
	@XmlBind(paths = { "phoneNumbers" })
	public void addPhoneNumbers(PhoneNumber phoneNumbers) {
		// The list stays null until the first element arrives, so getPhoneNumbers returns null,
		// not an empty list, for a contact without phone numbers. Each call appends, and
		// duplicates are kept.
		if (this.phoneNumbers == null) {
			this.phoneNumbers = new ArrayList<PhoneNumber>();
		}
		this.phoneNumbers.add(phoneNumbers);
	}

	/**
	 * Getter for a list of Phone numbers of contact
	 * 
	 * @return phoneNumbers
	 */
	public List<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	/**
	 * Setter for a list of Phone numbers of contact
	 * 
	 * @param phoneNumbers
	 */
	public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
		// Stores the caller's list itself, so later addPhoneNumbers calls append to that same
		// list.
		this.phoneNumbers = phoneNumbers;
	}

	/**
	 * Creates a new photo element for binding
	 */
	public ModelObject createPhotos() {
		return new Value();
	}

	/**
	 * Setter for Photos of contact
	 * 
	 * @param photos
	 */
	@XmlBind(paths = { "photos" })
	public void addPhotos(Value photos) {
		// Same lazy creation as addPhoneNumbers: null until the first photo, and duplicates are
		// kept.
		if (this.photos == null) {
			this.photos = new ArrayList<Value>();
		}
		this.photos.add(photos);
	}

	/**
	 * Getter for Photos of contact
	 * 
	 * @return photos
	 */
	public List<Value> getPhotos() {
		return photos;
	}

	/**
	 * Setter for a list of Photos of contact
	 * 
	 * @param photos
	 */
	public void setPhotos(List<Value> photos) {
		// Stores the caller's list itself, so addPhotos appends to it.
		this.photos = photos;
	}

	/**
	 * Contact creator
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		public Contact createFromParcel(Parcel src) {
			return readContact(src);
		}

		public Contact[] newArray(int size) {
			return newContactArray(size);
		}

		public Contact readContact(Parcel src) {
			final Contact c = new Contact();
			// A contact travels through a parcel as a single string handed to parse. The writing
			// side must put exactly one string, in the form parse accepts.
			c.parse(src.readString());
			return c;
		}

		public Contact[] newContactArray(int size) {
			// Every slot starts null, as the Parcelable contract expects.
			return new Contact[size];
		}
	};

}
