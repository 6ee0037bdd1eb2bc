/*
 * Holds one profile business card and moves it between three forms: XML, an SQLite row and a
 * parcel. XML elements reach the fields through the setters marked with XmlBind, and the FIELDS
 * table describes the columns. read and write copy the fields to and from the database in that
 * table's order. Many fields store the value produced by the converter in their FIELDS row, and
 * their plain getters turn it back, while the AsString accessors skip the converter. The row
 * numbers written into read, write and these accessors are positions in FIELDS, so they must
 * change whenever FIELDS changes.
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
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class BusinessCard extends Entry {

    // These constants name the columns listed in FIELDS, and write joins a caller's prefix to each
    // one to form the ContentValues key.
    public static final String MARKED = "MARKED";

    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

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

    public static final String WORKNUM = "WORKNUM";

    public static final String FAXNUM = "FAXNUM";

    public static final String MOBILENUM = "MOBILENUM";

    public static final String LOCALITY = "LOCALITY";

    public static final String REGION = "REGION";

    public static final String POSTALCODE = "POSTALCODE";

    public static final String COUNTRYNAME = "COUNTRYNAME";

    public static final String COUNTRYCODE = "COUNTRYCODE";

    public static final String BUILDING = "BUILDING";

    public static final String FLOOR = "FLOOR";

    public static final String OFFICENUMBER = "OFFICENUMBER";

    public static final String ISEXTERNAL = "ISEXTERNAL";

    // The order of the rows matters: read walks the cursor in this order, and the code below uses
    // the row numbers 12 to 28 directly, for example 12 for ROLE and 28 for ISEXTERNAL. The second
    // element of a row is either null, a converter, or another class's field table. Rows with null
    // are read with readString and written with a plain put, and rows with
    // EncryptedStringConverter go through readAdapter and writeAdapter. Adding a row anywhere
    // before ISEXTERNAL shifts every hard-coded number after it.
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
        { IMAGELINK, null},
        { ROLE, EncryptedStringConverter.INSTANCE },
        { JOBTITLE, EncryptedStringConverter.INSTANCE },
        { ORG, EncryptedStringConverter.INSTANCE },
        { EMAILADDRESS, null },
        { ALTERNATEEMAILADDRESS, EncryptedStringConverter.INSTANCE},
        { WORKNUM, null},
        { FAXNUM, null},
        { MOBILENUM, null},
        { LOCALITY, EncryptedStringConverter.INSTANCE},
        { REGION, EncryptedStringConverter.INSTANCE},
        { POSTALCODE, EncryptedStringConverter.INSTANCE},
        { COUNTRYNAME, EncryptedStringConverter.INSTANCE},
        { COUNTRYCODE, EncryptedStringConverter.INSTANCE},
        { BUILDING, EncryptedStringConverter.INSTANCE},
        { FLOOR, EncryptedStringConverter.INSTANCE},
        { OFFICENUMBER, EncryptedStringConverter.INSTANCE},
        { ISEXTERNAL, null }};

    // Returns the shared static table, so each instance reports the same column layout, and the
    // accessors below index into it.
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // Empty, so createTable declares no column as not null, and every field may be stored as null.
    public static String[] NOTNULL = {};

    // Creates the table from FIELDS, so a change to FIELDS also changes the schema this creates.
    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    // Same as the two-argument form, but also passes temp on to StorableModelObject.createTable.
    public static void createTable(SQLiteDatabase db, String table, String temp) {
        StorableModelObject.createTable(db, table, FIELDS, temp, NOTNULL);
    }

    // Continues from the position the superclass read returns and reads each field in the same
    // order as the FIELDS rows from UID to ISEXTERNAL, adding one to index for each field. It
    // returns the next unread position so that a caller can continue reading further columns.
    @Override
    public int read(Cursor c, int[] idx, int index) {
        index = super.read(c, idx, index);

        uid = readString(c, idx, index++);
        key = readString(c, idx, index++);
        imageLink = readString(c, idx, index++);
        // The number passed to readAdapter is the FIELDS row of this column, which is also the row
        // the setters use to fetch its converter: 12 is ROLE.
        role = (String) readAdapter(c, idx, index++, 12);
        jobTitle = (String) readAdapter(c, idx, index++, 13);
        org = (String) readAdapter(c, idx, index++, 14);
        emailAddress = readString(c, idx, index++);
        alternateEmailAddress = (String) readAdapter(c, idx, index++, 16);
        workNum = readString(c, idx, index++);
        faxNum = readString(c, idx, index++);
        mobileNum = readString(c, idx, index++);
        locality = (String) readAdapter(c, idx, index++, 20);
        region = (String) readAdapter(c, idx, index++, 21);
        postalCode = (String) readAdapter(c, idx, index++, 22);
        countryName = (String) readAdapter(c, idx, index++, 23);
        countryCode = (String) readAdapter(c, idx, index++, 24);
        building = (String) readAdapter(c, idx, index++, 25);
        floor = (String) readAdapter(c, idx, index++, 26);
        officeNumber = (String) readAdapter(c, idx, index++, 27);
        
        // ISEXTERNAL is row 28, the last row, so the index returned after this read is one past
        // the card's last column.
        isExternal = readBoolean(c, idx, index++, 28);
        
        return index;
    }

    // Writes each column under prefix plus its constant name. For example, the prefix "CARD_"
    // gives the key "CARD_UID". Plain fields are put as they are, or as null, and converter fields
    // go through writeAdapter with their FIELDS row number. This must produce the same columns
    // that read consumes.
    @Override
    public void write(String prefix, ContentValues c) {
        super.write(prefix, c);

        c.put(prefix + UID, uid == null ? null : uid.toString());
        c.put(prefix + KEY, key == null ? null : key.toString());
        c.put(prefix + IMAGELINK, imageLink == null ? null : imageLink.toString());
        
        writeAdapter(role, prefix + ROLE, c, 12);
        writeAdapter(jobTitle, prefix + JOBTITLE, c, 13);
        writeAdapter(org, prefix + ORG, c, 14);
        c.put(prefix + EMAILADDRESS, emailAddress == null ? null : emailAddress.toString());
        writeAdapter(alternateEmailAddress, prefix + ALTERNATEEMAILADDRESS, c, 16);
        c.put(prefix + WORKNUM, workNum == null ? null : workNum.toString());
        c.put(prefix + FAXNUM, faxNum == null ? null : faxNum.toString());
        c.put(prefix + MOBILENUM, mobileNum == null ? null : mobileNum.toString());
        writeAdapter(locality, prefix + LOCALITY, c, 20);
        writeAdapter(region, prefix + REGION, c, 21);
        writeAdapter(postalCode, prefix + POSTALCODE, c, 22);
        writeAdapter(countryName, prefix + COUNTRYNAME, c, 23);
        writeAdapter(countryCode, prefix + COUNTRYCODE, c, 24);
        writeAdapter(building, prefix + BUILDING, c, 25);
        writeAdapter(floor, prefix + FLOOR, c, 26);
        writeAdapter(officeNumber, prefix + OFFICENUMBER, c, 27);
        // The key is stored from the boolean itself, not from the "true" or "false" text that
        // getIsExternal returns.
        c.put(prefix + ISEXTERNAL, isExternal);
    }

    /** 
     * userid will convert to the 'id' element
     */
    @Override
    @XmlBind(paths = "X_lconn_userid")
    public void setId(String id) {
        // Overridden only to attach the binding, so the profile's X_lconn_userid element becomes
        // the entry id.
        super.setId(id);
    }

    /** 
     * fn will convert to the 'title' element
     */
    @Override
    @XmlBind(paths = "fn")
    public void setTitle(Text t) {
        // Binds the fn element to the entry title, which is separate from the job title bound to
        // the title element below.
        super.setTitle(t);
    }

    // uid, key and imageLink have null in their FIELDS rows, so they are stored exactly as
    // received.
    private String uid;
    
    @XmlBind(paths = "uid")
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
    
    private String key;
    
    @XmlBind(paths = "key")
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
    
    private String imageLink;
    
    @XmlBind(paths = "photo")
    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getImageLink() {
        return imageLink;
    }
/* *****
 * ROLE
 * *****/    
    private String role;

    @XmlBind(paths = "role")
    public void setRole(String role) {
        // Row 12 of FIELDS holds the converter for ROLE, and the cast to StorableColumn assumes
        // that row holds one. The field keeps the result of fromKey, not the raw XML text.
        StorableColumn column = (StorableColumn) getFields()[12][1];
        this.role = (String) column.fromKey(role);
    }

    // Stores the value without passing it through the converter. Use this only for a value that is
    // already in converted form, such as one taken from getRoleAsString.
    public void setRoleAsString(String role) {
        this.role = role;
    }

    public String getRole() {
        // Turns the stored value back through the converter's toKey, so this reverses what setRole
        // stored.
        StorableColumn column = (StorableColumn) getFields()[12][1];        
        return column.toKey(this.role);
    }

    // Returns the stored converted value unchanged, the counterpart of setRoleAsString.
    public String getRoleAsString() {
        return this.role;
    }
    
/* *****
 * JOB TITLE
 * *****/    
    private String jobTitle;

    @XmlBind(paths = "title")
    public void setJobTitle(String jobTitle) {
        // Same pattern as ROLE, using row 13. This value comes from the XML title element, unlike
        // the entry title set from fn.
        StorableColumn column = (StorableColumn) getFields()[13][1];
        this.jobTitle = (String) column.fromKey(jobTitle);
    }

    public void setJobTitleAsString(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobTitle() {
        StorableColumn column = (StorableColumn) getFields()[13][1];        
        return column.toKey(this.jobTitle);
    }

    public String getJobTitleAsString() {
        return this.jobTitle;
    }
    
/* *****
 * ORG
 * *****/    
    private String org;

    @XmlBind(paths = "org")
    public void setOrg(String org) {
        // Row 14 of FIELDS holds the converter used for org.
        StorableColumn column = (StorableColumn) getFields()[14][1];
        this.org = (String) column.fromKey(org);
    }

    public void setOrgAsString(String org) {
        this.org = org;
    }

    public String getOrg() {
        StorableColumn column = (StorableColumn) getFields()[14][1];        
        return column.toKey(this.org);
    }

    public String getOrgAsString() {
        return this.org;
    }
    
/* *****
 * Email Address
 * *****/    
    private String emailAddress;

    // The primary email has null in row 15, so it skips the converter, unlike the alternate
    // address in row 16.
    @XmlBind(paths = "email/internet")
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {        
        return this.emailAddress;
    }    

/* *****
 * ALTERNATE Email Address
 * *****/    
    private String alternateEmailAddress;

    @XmlBind(paths = "email/X_notes")
    public void setAlternateEmailAddress(String altEmailAddress) {
        // Row 16 holds the converter for the alternate address, which is bound to the
        // email/X_notes element.
        StorableColumn column = (StorableColumn) getFields()[16][1];
        this.alternateEmailAddress = (String) column.fromKey(altEmailAddress);
    }

    public void setAlternateEmailAddressAsString(String altEmailAddress) {
        this.alternateEmailAddress = altEmailAddress;
    }

    public String getAlternateEmailAddress() {
        StorableColumn column = (StorableColumn) getFields()[16][1];        
        return column.toKey(this.alternateEmailAddress);
    }

    public String getAlternateEmailAddressAsString() {
        return this.alternateEmailAddress;
    }    
    
/* *****
 * WORK NUMBER
 * *****/    
    private String workNum;

    // The three phone numbers have null in their FIELDS rows (17 to 19), so they are stored and
    // returned unchanged.
    @XmlBind(paths = "tel/work")
    public void setWorkNum(String workNum) {       
        this.workNum = workNum;
    }

    public String getWorkNum() {
        return this.workNum;
    }    

/* *****
 * FAX NUMBER
 * *****/    
    private String faxNum;

    @XmlBind(paths = "tel/fax")
    public void setFaxNum(String faxNum) {
        this.faxNum = faxNum;
    }

    public String getFaxNum() {
        return this.faxNum;
    }    
    
/* *****
 * MOBILE NUMBER
 * *****/    
    private String mobileNum;

    @XmlBind(paths = "tel/mobile")
    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getMobileNum() {
        return this.mobileNum;
    }
 
/* *****
 * LOCALITY
 * *****/    
    private String locality;

    @XmlBind(paths = "adr/work/locality")
    public void setLocality(String locality) {
        // The address fields from here to OFFICENUMBER use rows 20 to 27 of FIELDS in order. Each
        // setter calls fromKey on its own row's converter, and each plain getter calls toKey on
        // it.
        StorableColumn column = (StorableColumn) getFields()[20][1];
        this.locality = (String) column.fromKey(locality);
    }

    public void setLocalityAsString(String locality) {
        this.locality = locality;
    }

    public String getLocality() {
        StorableColumn column = (StorableColumn) getFields()[20][1];        
        return column.toKey(this.locality);
    }

    public String getLocalityAsString() {
        return this.locality;
    }
    
/* *****
 * REGION
 * *****/    
    private String region;

    @XmlBind(paths = "adr/work/region")
    public void setRegion(String region) {
        StorableColumn column = (StorableColumn) getFields()[21][1];
        this.region = (String) column.fromKey(region);
    }

    public void setRegionAsString(String region) {
        this.region = region;
    }

    public String getRegion() {
        StorableColumn column = (StorableColumn) getFields()[21][1];        
        return column.toKey(this.region);
    }

    public String getRegionAsString() {
        return this.region;
    }

/* *****
 * POSTAL CODE
 * *****/    
    private String postalCode;

    @XmlBind(paths = "adr/work/postal")
    public void setPostalCode(String locality) {
        // Row 22 holds the converter for the postal code.
        StorableColumn column = (StorableColumn) getFields()[22][1];
        this.postalCode = (String) column.fromKey(locality);
    }

    public void setPostalCodeAsString(String locality) {
        this.postalCode = locality;
    }

    public String getPostalCode() {
        StorableColumn column = (StorableColumn) getFields()[22][1];        
        return column.toKey(this.postalCode);
    }

    public String getPostalCodeAsString() {
        return this.postalCode;
    }

/* *****
 * COUNTRY NAME
 * *****/    
    private String countryName;

    @XmlBind(paths = "adr/work/country_name")
    public void setCountryName(String region) {
        // Row 23 holds the converter for the country name. Rows 23 and 24 are adjacent, and
        // swapping them in FIELDS would run each of these accessors with the other column's entry.
        StorableColumn column = (StorableColumn) getFields()[23][1];
        this.countryName = (String) column.fromKey(region);
    }

    public void setCountryNameAsString(String region) {
        this.countryName = region;
    }

    public String getCountryName() {
        StorableColumn column = (StorableColumn) getFields()[23][1];        
        return column.toKey(this.countryName);
    }

    public String getCountryNameAsString() {
        return this.countryName;
    }
    
/* *****
 * COUNTRY CODE
 * *****/    
    private String countryCode;

    @XmlBind(paths = "adr/work/country_code")
    public void setCountryCode(String region) {
        StorableColumn column = (StorableColumn) getFields()[24][1];
        this.countryCode = (String) column.fromKey(region);
    }

    public void setCountryCodeAsString(String region) {
        this.countryCode = region;
    }

    public String getCountryCode() {
        StorableColumn column = (StorableColumn) getFields()[24][1];        
        return column.toKey(this.countryCode);
    }

    public String getCountryCodeAsString() {
        return this.countryCode;
    }   
    
/* *****
 * BUILDING
 * *****/    
    private String building;

    @XmlBind(paths = "X_building_name")
    public void setBuilding(String region) {
        // Rows 25 to 27 hold the building, floor and office details, which are bound to the
        // X_building_name, X_building_floor and X_office elements.
        StorableColumn column = (StorableColumn) getFields()[25][1];
        this.building = (String) column.fromKey(region);
    }

    public void setBuildingAsString(String region) {
        this.building = region;
    }

    public String getBuilding() {
        StorableColumn column = (StorableColumn) getFields()[25][1];        
        return column.toKey(this.building);
    }

    public String getBuildingAsString() {
        return this.building;
    }    

/* *****
 * FLOOR
 * *****/    
    private String floor;

    @XmlBind(paths = "X_building_floor")
    public void setFloor(String region) {
        StorableColumn column = (StorableColumn) getFields()[26][1];
        this.floor = (String) column.fromKey(region);
    }

    public void setFloorAsString(String region) {
        this.floor = region;
    }

    public String getFloor() {
        StorableColumn column = (StorableColumn) getFields()[26][1];        
        return column.toKey(this.floor);
    }

    public String getFloorAsString() {
        return this.floor;
    }
    
/* *****
 * OFFICE NUMBER
 * *****/    
    private String officeNumber;

    @XmlBind(paths = "X_office")
    public void setOfficeNumber(String region) {
        // Row 27 holds the converter for the office number, the last converter row before
        // ISEXTERNAL.
        StorableColumn column = (StorableColumn) getFields()[27][1];
        this.officeNumber = (String) column.fromKey(region);
    }

    public void setOfficeNumberAsString(String region) {
        this.officeNumber = region;
    }

    public String getOfficeNumber() {
        StorableColumn column = (StorableColumn) getFields()[27][1];        
        return column.toKey(this.officeNumber);
    }

    public String getOfficeNumberAsString() {
        return this.officeNumber;
    }    

    
/* *****
 * IS EXTERNAL
 * *****/    
    private boolean isExternal;

    @XmlBind(paths = "x_isExternal")
    public void setIsExternal(String externalAsString) {        
        // Boolean.parseBoolean is true only for "true" in any letter case. For example, "TRUE"
        // gives true, while "yes", "1", an empty string or null give false.
        this.isExternal = Boolean.parseBoolean(externalAsString);
    }

    // Sets the flag directly from a boolean, without parsing any text.
    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    // Always returns "true" or "false", so passing it back to the String setter gives the same
    // value.
    public String getIsExternal() {      
        return Boolean.toString(this.isExternal);
    }    
        
    public boolean getIsExternalAsBoolean() {        
        return this.isExternal;
    }
    
    
    // ------------------------------------------------
    // Parcelable operations
    // ------------------------------------------------------------------------------

    public static final Parcelable.Creator<BusinessCard> CREATOR = new Parcelable.Creator<BusinessCard>() {

        // Rebuilds the card from a single string read from the parcel, so every field must come
        // back through parse. The write side must therefore put exactly one string in the parcel.
        @Override
        public BusinessCard createFromParcel(Parcel source) {
            return newCard(source);
        }

        public BusinessCard newCard(Parcel source) {
            BusinessCard t = new BusinessCard();
            // parse fills the new, empty card, and createFromParcel then returns that card.
            t.parse(source.readString());
            return t;
        }

        @Override
        public BusinessCard[] newArray(int size) {
            return newCardArray(size);
        }

        // Returns an array of the requested size whose elements are all null, as
        // Parcelable.Creator requires.
        public BusinessCard[] newCardArray(int size) {
            return new BusinessCard[size];
        }
    };
}
