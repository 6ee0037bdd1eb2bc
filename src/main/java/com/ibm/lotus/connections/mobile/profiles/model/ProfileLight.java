/*
 * Models a profile entry in three forms: it is filled from an Atom/XHTML feed through the XmlBind
 * paths on its setters, stored as a SQLite row through FIELDS, read and write, and rebuilt from a
 * Parcel. FIELDS sets the column order that read and write follow after the Entry base columns.
 * The numbers passed to readAdapter, writeAdapter and the accessors are positions in that same
 * array. Most string properties have two setter/getter pairs: the plain pair converts through the
 * column's StorableColumn with fromKey/toKey, and the AsString pair reads or writes the raw field.
 * Phone numbers and extension attributes are gathered into maps as child objects are added.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.HashMap;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Profile information.
 */

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
                              @XmlNamespace(uri = "http://www.w3.org/1999/xhtml", prefix = "x"),
                              @XmlNamespace(uri = "http://www.ibm.com/xmlns/prod/sn", prefix = "s") })

public class ProfileLight extends Entry {
    // Column names used both as table columns and, with a prefix, as ContentValues keys; AUTHOR_,
    // CONTENT_ and TITLE_ are paired in FIELDS with another class's FIELDS array instead of a
    // converter.
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";

    public static final String UID = "UID";
    public static final String KEY = "KEY";
    public static final String IMAGELINK = "IMAGELINK";
    public static final String ROLE = "ROLE";
    public static final String JOBTITLE = "JOBTITLE";
    public static final String ORG = "ORG";
    public static final String EMAILADDRESS = "EMAILADDRESS";
    public static final String ALTERNATEEMAILADDRESS = "ALTERNATEEMAILADDRESS";
    public static final String PHONENUMBERS = "PHONENUMBERS";
    public static final String MANAGERUID = "MANAGERUID";
    public static final String ISMANAGER = "ISMANAGER";
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

    public static final String STREETADDRESS = "STREETADDRESS";
    public static final String EXTENDEDSTREETADDRESS = "EXTENDEDSTREETADDRESS";
    public static final String LOCALITY = "LOCALITY";
    public static final String REGION = "REGION";
    public static final String POSTALCODE = "POSTALCODE";
    public static final String COUNTRYNAME = "COUNTRYNAME";
    public static final String COUNTRYCODE = "COUNTRYCODE";
    public static final String BUILDING = "BUILDING";
    public static final String FLOOR = "FLOOR";
    public static final String OFFICENUMBER = "OFFICENUMBER";
    public static final String ISEXTERNAL = "ISEXTERNAL";
    public static final String USERSTATE = "USERSTATE";
    public static final String EXTENSIONATTRIBUTES = "EXTENSIONATTRIBUTES";

    // Each row is {column name, converter, nested field array or null}, and position matters: the
    // numbers used below are row indices here, e.g. 12 is ROLE, 16 is ALTERNATEEMAILADDRESS, 30 is
    // ISEXTERNAL and 31 is USERSTATE. Inserting or reordering a row shifts every later index, so
    // ROLE would no longer sit at 12 and the accessors would fetch the wrong entry or fail the
    // StorableColumn cast.
    public static final Object[][] FIELDS = {
        { MARKED, null },
        { TRANSACTIONSTATE, null },
        { ID, OaUrnConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },

        { UID, null },
        { KEY, null },
        { IMAGELINK, null },
        { ROLE, EncryptedStringConverter.INSTANCE },
        { JOBTITLE, EncryptedStringConverter.INSTANCE },
        { ORG, EncryptedStringConverter.INSTANCE },
        { EMAILADDRESS, null },
        { ALTERNATEEMAILADDRESS, EncryptedStringConverter.INSTANCE },
        { PHONENUMBERS, null },
        { MANAGERUID, null },
        { ISMANAGER, null },
        { STREETADDRESS, EncryptedStringConverter.INSTANCE },
        { EXTENDEDSTREETADDRESS, EncryptedStringConverter.INSTANCE },
        { LOCALITY, EncryptedStringConverter.INSTANCE },
        { REGION, EncryptedStringConverter.INSTANCE },
        { POSTALCODE, EncryptedStringConverter.INSTANCE },
        { COUNTRYNAME, EncryptedStringConverter.INSTANCE },
        { COUNTRYCODE, EncryptedStringConverter.INSTANCE },
        { BUILDING, EncryptedStringConverter.INSTANCE },
        { FLOOR, EncryptedStringConverter.INSTANCE },
        { OFFICENUMBER, EncryptedStringConverter.INSTANCE },
        { ISEXTERNAL, null },
        { USERSTATE, EncryptedStringConverter.INSTANCE },
        { EXTENSIONATTRIBUTES, null } };

    // Empty, so createTable marks no column of this table as NOT NULL.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // Builds the table layout from FIELDS with no NOT NULL columns, delegating all SQL to
    // StorableModelObject.
    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
    }

    // Same as the two-argument form but hands columnToSkip through to
    // StorableModelObject.createTable.
    public static void createTable(SQLiteDatabase db, String tableName, String columnToSkip) {
        StorableModelObject.createTable(db, tableName, FIELDS, columnToSkip, NOTNULL);
    }

    private String uid;
    private String key;
    private String imageLink;
    private String role;
    private String jobTitle;
    private String org;
    private String emailAddress;
    private String alternateEmailAddress;
    // Keyed by PhoneNumber.getType(); stays null until the first addPhoneNumbers call.
    private Map<String, PhoneNumber> phoneNumbers;
    private String managerUid;
    // Kept as the raw string from the feed; FIELDS row 19 has no converter.
    private String isManager;

    private String streetAddress;
    private String extendedStreetAddress;
    private String locality;
    private String region;
    private String postalCode;
    private String countryName;
    private String countryCode;
    private String building;
    private String floor;
    private String officeNumber;
    // Primitive, so it starts as false and is never null, unlike the other properties.
    private boolean isExternal;
    private String userState;
    // Keyed by getExtensionPropertyId(); stays null until the first addExtensionAttributes call.
    private Map<String, ExtensionAttribute> extensionAttributes;

    @Override
    public int read(Cursor c, int[] indexCache, int index) {
        int i = super.read(c, indexCache, index);

        this.uid = readString(c, indexCache, i++);
        this.key = readString(c, indexCache, i++);
        this.imageLink = readString(c, indexCache, i++);
        // The last argument names the FIELDS row whose converter decodes the column, 12 for ROLE;
        // it must agree with the number writeAdapter uses for the same field.
        this.role = (String)readAdapter(c, indexCache, i++, 12);
        this.jobTitle = (String)readAdapter(c, indexCache, i++, 13);
        this.org = (String)readAdapter(c, indexCache, i++, 14);
        this.emailAddress = readString(c, indexCache, i++);
        this.alternateEmailAddress = (String)readAdapter(c, indexCache, i++, 16);
        // PHONENUMBERS is passed to readXml instead of being assigned to a field, but i still
        // advances so MANAGERUID comes from the next column.
        readXml(c, indexCache, i++);
        this.managerUid = readString(c, indexCache, i++);
        this.isManager = readString(c, indexCache, i++);
        this.streetAddress = (String)readAdapter(c, indexCache, i++, 20);
        this.extendedStreetAddress = (String)readAdapter(c, indexCache, i++, 21);
        this.locality = (String)readAdapter(c, indexCache, i++, 22);
        this.region = (String)readAdapter(c, indexCache, i++, 23);
        this.postalCode = (String)readAdapter(c, indexCache, i++, 24);
        this.countryName = (String)readAdapter(c, indexCache, i++, 25);
        this.countryCode = (String)readAdapter(c, indexCache, i++, 26);
        this.building = (String)readAdapter(c, indexCache, i++, 27);
        this.floor = (String)readAdapter(c, indexCache, i++, 28);
        this.officeNumber = (String)readAdapter(c, indexCache, i++, 29);
        // ISEXTERNAL is read as a boolean, matching the boolean value put by write.
        this.isExternal = readBoolean(c, indexCache, i++, 30);
        this.userState = (String)readAdapter(c, indexCache, i++, 31);
        // EXTENSIONATTRIBUTES, like PHONENUMBERS, goes through readXml.
        readXml(c, indexCache, i++);

        // Returns the position one past EXTENSIONATTRIBUTES, so a caller can keep reading later
        // columns from the same cursor.
        return i;
    }

    @Override
    public void write(String prefix, ContentValues value) {
        super.write(prefix, value);

        // A null field is put as an explicit null, so the key is present and an update sets the
        // column to NULL rather than leaving it unchanged.
        value.put(prefix + UID, this.uid == null ? null : this.uid.toString());
        value.put(prefix + KEY, this.key == null ? null : this.key.toString());
        value.put(prefix + IMAGELINK, this.imageLink == null ? null : this.imageLink.toString());
        // writeAdapter encodes through the converter at FIELDS row 12, the same row read uses to
        // decode ROLE.
        writeAdapter(this.role, prefix + ROLE, value, 12);
        writeAdapter(this.jobTitle, prefix + JOBTITLE, value, 13);
        writeAdapter(this.org, prefix + ORG, value, 14);
        value.put(prefix + EMAILADDRESS, this.emailAddress == null ? null : this.emailAddress.toString());
        writeAdapter(this.alternateEmailAddress, prefix + ALTERNATEEMAILADDRESS, value, 16);
        // The map is turned into a string with the inherited toString helper; a null map writes a
        // null column.
        value.put(prefix + PHONENUMBERS, this.phoneNumbers == null ? null : toString(this.phoneNumbers));
        value.put(prefix + MANAGERUID, this.managerUid == null ? null : this.managerUid.toString());
        value.put(prefix + ISMANAGER, this.isManager == null ? null : this.isManager.toString());
        writeAdapter(this.streetAddress, prefix + STREETADDRESS, value, 20);
        writeAdapter(this.extendedStreetAddress, prefix + EXTENDEDSTREETADDRESS, value, 21);
        writeAdapter(this.locality, prefix + LOCALITY, value, 22);
        writeAdapter(this.region, prefix + REGION, value, 23);
        writeAdapter(this.postalCode, prefix + POSTALCODE, value, 24);
        writeAdapter(this.countryName, prefix + COUNTRYNAME, value, 25);
        writeAdapter(this.countryCode, prefix + COUNTRYCODE, value, 26);
        writeAdapter(this.building, prefix + BUILDING, value, 27);
        writeAdapter(this.floor, prefix + FLOOR, value, 28);
        writeAdapter(this.officeNumber, prefix + OFFICENUMBER, value, 29);
        // Always written as a boolean value, since the field is primitive and cannot be null.
        value.put(prefix + ISEXTERNAL, this.isExternal);
        writeAdapter(this.userState, prefix + USERSTATE, value, 31);
        value.put(prefix + EXTENSIONATTRIBUTES, this.extensionAttributes == null ? null : toString(this.extensionAttributes));
    }

    // ID
    @Override
    @XmlBind(paths = "contributor/s:userid")
    public void setId(String id) {
        super.setId(id);
    }

    // UID
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-profile-uid']")
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }

    // KEY
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-profile-key']")
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    // IMAGELINK
    @XmlBind(paths = "link[@type='image']/@href")
    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getImageLink() {
        return this.imageLink;
    }

    // ROLE
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='role']")
    public void setRole(String role) {
        StorableColumn field = (StorableColumn)getFields()[12][1];
        this.role = (String)field.fromKey(role);
    }

    // Stores the value untouched, bypassing the converter.
    public void setRoleAsString(String role) {
        this.role = role;
    }

    // Returns the converter's toKey form of the stored value, the inverse of setRole;
    // getRoleAsString returns the stored value itself.
    public String getRole() {
        StorableColumn field = (StorableColumn)getFields()[12][1];
        return field.toKey(this.role);
    }

    public String getRoleAsString() {
        return this.role;
    }

    // JOBTITLE
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='title']")
    public void setJobTitle(String jobTitle) {
        StorableColumn field = (StorableColumn)getFields()[13][1];
        this.jobTitle = (String)field.fromKey(jobTitle);
    }

    public void setJobTitleAsString(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobTitle() {
        StorableColumn field = (StorableColumn)getFields()[13][1];
        return field.toKey(this.jobTitle);
    }

    public String getJobTitleAsString() {
        return this.jobTitle;
    }

    // ORG
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='org']/x:span[@x:class='organization-unit']")
    public void setOrg(String org) {
        StorableColumn field = (StorableColumn)getFields()[14][1];
        this.org = (String)field.fromKey(org);
    }

    public void setOrgAsString(String org) {
        this.org = org;
    }

    public String getOrg() {
        StorableColumn field = (StorableColumn)getFields()[14][1];
        return field.toKey(this.org);
    }

    public String getOrgAsString() {
        return this.org;
    }

    // EMAILADDRESS
    @XmlBind(paths = "content/x:div/x:span/x:div/x:a[@x:class='email']")
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    // ALTERNATEEMAILADDRESS
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-groupwareMail']")
    public void setAlternateEmailAddress(String alternateEmailAddress) {
        StorableColumn field = (StorableColumn)getFields()[16][1];
        this.alternateEmailAddress = (String)field.fromKey(alternateEmailAddress);
    }

    public void setAlternateEmailAddressAsString(String alternateEmailAddress) {
        this.alternateEmailAddress = alternateEmailAddress;
    }

    public String getAlternateEmailAddress() {
        StorableColumn field = (StorableColumn)getFields()[16][1];
        return field.toKey(this.alternateEmailAddress);
    }

    public String getAlternateEmailAddressAsString() {
        return this.alternateEmailAddress;
    }

    // PHONENUMBERS
    public ModelObject createPhoneNumbers() {
        return new PhoneNumber();
    }

    @XmlBind(paths = { "content/x:div/x:span/x:div[@x:class='tel']" })
    public void addPhoneNumbers(PhoneNumber phoneNumber) {
        if (this.phoneNumbers == null)
            this.phoneNumbers = new HashMap<String, PhoneNumber>();
        this.phoneNumbers.put(phoneNumber.getType(), phoneNumber);
    }

    // Returns the live map, not a copy, or null when nothing was added.
    public Map<String, PhoneNumber> getPhoneNumbers() {
        return this.phoneNumbers;
    }

    // Returns null both when no numbers were added and when none has this type.
    public PhoneNumber getPhoneNumbers(String type) {
        if (this.phoneNumbers != null)
            return this.phoneNumbers.get(type);
        return null;
    }

    // MANAGERUID
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-manager-uid']")
    public void setManagerUid(String managerUid) {
        this.managerUid = managerUid;
    }

    public String getManagerUid() {
        return this.managerUid;
    }

    // ISMANAGER
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-is-manager']")
    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public String getIsManager() {
        return this.isManager;
    }

    // STREETADDRESS
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:div[@x:class='street-address']")
    public void setStreetAddress(String streetAddress) {
        StorableColumn field = (StorableColumn)getFields()[20][1];
        this.streetAddress = (String)field.fromKey(streetAddress);
    }

    public void setStreetAddressAsString(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getStreetAddress() {
        StorableColumn field = (StorableColumn)getFields()[20][1];
        return field.toKey(this.streetAddress);
    }

    public String getStreetAddressAsString() {
        return this.streetAddress;
    }

    // EXTENDEDSTREETADDRESS
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:div[@x:class='extended-address x-streetAddress2']")
    public void setExtendedStreetAddress(String extendedAddress) {
        StorableColumn field = (StorableColumn)getFields()[21][1];
        this.extendedStreetAddress = (String)field.fromKey(extendedAddress);
    }

    public void setExtendedStreetAddressAsString(String extendedAddress) {
        this.extendedStreetAddress = extendedAddress;
    }

    public String getExtendedStreetAddress() {
        StorableColumn field = (StorableColumn)getFields()[21][1];
        return field.toKey(this.extendedStreetAddress);
    }

    public String getExtendedStreetAddressAsString() {
        return this.extendedStreetAddress;
    }

    // LOCALITY
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:span[@x:class='locality']")
    public void setLocality(String locality) {
        StorableColumn field = (StorableColumn)getFields()[22][1];
        this.locality = (String)field.fromKey(locality);
    }

    public void setLocalityAsString(String locality) {
        this.locality = locality;
    }

    public String getLocality() {
        StorableColumn field = (StorableColumn)getFields()[22][1];
        return field.toKey(this.locality);
    }

    public String getLocalityAsString() {
        return this.locality;
    }

    // REGION
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:span[@x:class='region']")
    public void setRegion(String region) {
        StorableColumn field = (StorableColumn)getFields()[23][1];
        this.region = (String)field.fromKey(region);
    }

    public void setRegionAsString(String region) {
        this.region = region;
    }

    public String getRegion() {
        StorableColumn field = (StorableColumn)getFields()[23][1];
        return field.toKey(this.region);
    }

    public String getRegionAsString() {
        return this.region;
    }

    // POSTALCODE
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:span[@x:class='postal-code']")
    public void setPostalCode(String postalCode) {
        StorableColumn field = (StorableColumn)getFields()[24][1];
        this.postalCode = (String)field.fromKey(postalCode);
    }

    public void setPostalCodeAsString(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode() {
        StorableColumn field = (StorableColumn)getFields()[24][1];
        return field.toKey(this.postalCode);
    }

    public String getPostalCodeAsString() {
        return this.postalCode;
    }

    // COUNTRYNAME
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:div[@x:class='country-name']")
    public void setCountryName(String countryName) {
        StorableColumn field = (StorableColumn)getFields()[25][1];
        this.countryName = (String)field.fromKey(countryName);
    }

    public void setCountryNameAsString(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryName() {
        StorableColumn field = (StorableColumn)getFields()[25][1];
        return field.toKey(this.countryName);
    }

    public String getCountryNameAsString() {
        return this.countryName;
    }

    // COUNTRYCODE
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='adr work postal']/x:div[@x:class='x-country-code']")
    public void setCountryCode(String countryCode) {
        StorableColumn field = (StorableColumn)getFields()[26][1];
        this.countryCode = (String)field.fromKey(countryCode);
    }

    public void setCountryCodeAsString(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        StorableColumn field = (StorableColumn)getFields()[26][1];
        return field.toKey(this.countryCode);
    }

    public String getCountryCodeAsString() {
        return this.countryCode;
    }

    // BUILDING
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-office']/x:span[@x:class='x-building']")
    public void setBuilding(String building) {
        StorableColumn field = (StorableColumn)getFields()[27][1];
        this.building = (String)field.fromKey(building);
    }

    public void setBuildingAsString(String building) {
        this.building = building;
    }

    public String getBuilding() {
        StorableColumn field = (StorableColumn)getFields()[27][1];
        return field.toKey(this.building);
    }

    public String getBuildingAsString() {
        return this.building;
    }

    // FLOOR
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-office']/x:span[@x:class='x-floor']")
    public void setFloor(String floor) {
        StorableColumn field = (StorableColumn)getFields()[28][1];
        this.floor = (String)field.fromKey(floor);
    }

    public void setFloorAsString(String floor) {
        this.floor = floor;
    }

    public String getFloor() {
        StorableColumn field = (StorableColumn)getFields()[28][1];
        return field.toKey(this.floor);
    }

    public String getFloorAsString() {
        return this.floor;
    }

    // OFFICENUMBER
    @XmlBind(paths = "content/x:div/x:span/x:div[@x:class='x-office']/x:span[@x:class='x-office-number']")
    public void setOfficeNumber(String officeNumber) {
        StorableColumn field = (StorableColumn)getFields()[29][1];
        this.officeNumber = (String)field.fromKey(officeNumber);
    }

    public void setOfficeNumberAsString(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public String getOfficeNumber() {
        StorableColumn field = (StorableColumn)getFields()[29][1];
        return field.toKey(this.officeNumber);
    }

    public String getOfficeNumberAsString() {
        return this.officeNumber;
    }

    // ISEXTERNAL
    @XmlBind(paths = "contributor/s:isExternal")
    public void setIsExternal(String isExternal) {
        this.isExternal = Boolean.parseBoolean(isExternal);
    }

    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    // Returns "true" or "false", the same text form that the String setter accepts.
    public String getIsExternal() {
        return Boolean.toString(this.isExternal);
    }

    public boolean getIsExternalAsBoolean() {
        return this.isExternal;
    }

    // USERSTATE
    @XmlBind(paths = "contributor/s:userState")
    public void setUserState(String userState) {
        // Converts through row 31, the last converter-backed row; row 30 is the boolean
        // ISEXTERNAL.
        StorableColumn field = (StorableColumn)getFields()[31][1];
        this.userState = (String)field.fromKey(userState);
    }

    public void setUserStateAsString(String userState) {
        this.userState = userState;
    }

    public String getUserState() {
        StorableColumn field = (StorableColumn)getFields()[31][1];
        return field.toKey(this.userState);
    }

    public String getUserStateAsString() {
        return this.userState;
    }

    // EXTENSIONATTRIBUTES
    public ModelObject createExtensionAttributes() {
        return new ExtensionAttribute();
    }

    @XmlBind(paths = { "content/x:div/x:span/x:div[@x:class='x-extension-property']" })
    public void addExtensionAttributes(ExtensionAttribute extensionProperty) {
        if (this.extensionAttributes == null)
            this.extensionAttributes = new HashMap<String, ExtensionAttribute>();
        this.extensionAttributes.put(extensionProperty.getExtensionPropertyId(), extensionProperty);
    }

    // Returns the live map, not a copy, or null when nothing was added.
    public Map<String, ExtensionAttribute> getExtensionAttributes() {
        return this.extensionAttributes;
    }

    // Returns null both when no attributes were added and when none has this id.
    public ExtensionAttribute getExtensionAttributes(String attrId) {
        if (this.extensionAttributes != null)
            return this.extensionAttributes.get(attrId);
        return null;
    }

    // Parcelable

    public static final Parcelable.Creator<ProfileLight> CREATOR = new Parcelable.Creator<ProfileLight>() {
        @Override
        public ProfileLight createFromParcel(Parcel in) {
            return createProfileFromParcel(in);
        }

        @Override
        public ProfileLight[] newArray(int size) {
            return allocateProfileArray(size);
        }

        public ProfileLight createProfileFromParcel(Parcel in) {
            // Starts from a fresh instance, so only what parse sets from the string is filled in.
            ProfileLight profile = new ProfileLight();
            profile.parse(in.readString());
            return profile;
        }

        // Returns an array of nulls; Parcel fills the slots through createFromParcel.
        public ProfileLight[] allocateProfileArray(int size) {
            return new ProfileLight[size];
        }
    };
}
