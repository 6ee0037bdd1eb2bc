/*
 * Model object for one account type that maps Atom-namespaced XML elements, SQLite table columns
 * and an Android parcel onto the same twelve fields. FIELDS lists the columns in order and pairs
 * each one with a converter or with null. read and write walk the columns in that same order. The
 * XML setters and getters use the converter stored in the matching FIELDS row. Text fields that
 * have a converter get two accessor pairs: the plain pair converts through it, and the AsString
 * pair touches the raw field. A parcel carries the object as a single string, which CREATOR hands
 * to parse.
 */
package com.ibm.lotus.connections.mobile.accounts.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.FormattedTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.ResourceIdConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.w3.org/2005/Atom"))
@SuppressWarnings("all")
public class AccountType extends StorableModelObject {

    /**
     * Creates the table for this model object.
     * 
     * @param db database to create the table in
     */
    public static void createTable(final SQLiteDatabase db, final String suffix) {
        // Declares the table from FIELDS with the NOTNULL list, which names no columns, and passes
        // suffix through unchanged.
        createTable(db, suffix, FIELDS, NOTNULL);
    }

    /**
     * Creates the table for this model object.
     * 
     * @param db database to create the table in
     */
    public static void createTable(final SQLiteDatabase db, final String suffix, final String constraints) {
        // Same as the two-argument form, but it also forwards a caller-supplied constraints string
        // to the table definition.
        createTable(db, suffix, FIELDS, constraints, NOTNULL);
    }

	//----------------------
	// Columns
	//----------------------
    public static final String NAME = "NAME";
    public static final String URL = "URL";
    public static final String ACCOUNTLISTINGTEXT = "ACCOUNTLISTINGTEXT";
    public static final String DISPLAYACCOUNTNAME = "DISPLAYACCOUNTNAME";
    public static final String DISPLAYSERVERURL = "DISPLAYSERVERURL";
    public static final String CONFIGPANELPRIMARYTEXT = "CONFIGPANELPRIMARYTEXT";
    public static final String CONFIGPANELSECONDARYTEXT = "CONFIGPANELSECONDARYTEXT";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String ID = "ID";
    public static final String SPLASHSCREENIMAGE = "SPLASHSCREENIMAGE";
    public static final String SPLASHSCREENTIMEOUT = "SPLASHSCREENTIMEOUT";

    /**
     * Row order is column order: read and write step through the columns in this order. The
     * numbers passed to readAdapter and writeAdapter, and the k in getFields()[k][1], are indexes
     * into this array. Inserting or reordering a row means updating every such index; for example,
     * SPLASHSCREENIMAGE is row 10 in all three places. A null second element means the value is
     * stored without a converter.
     */
    public static final Object[][] FIELDS = new Object[][] {
		new Object[] {NAME, FormattedTextConverter.INSTANCE},
		new Object[] {URL, null},
		new Object[] {ACCOUNTLISTINGTEXT, FormattedTextConverter.INSTANCE},
		new Object[] {DISPLAYACCOUNTNAME, null},
		new Object[] {DISPLAYSERVERURL, null},
		new Object[] {CONFIGPANELPRIMARYTEXT, FormattedTextConverter.INSTANCE},
		new Object[] {CONFIGPANELSECONDARYTEXT, FormattedTextConverter.INSTANCE},
		new Object[] {USERNAME, null},
		new Object[] {PASSWORD, null},
		new Object[] {ID, null},
		new Object[] {SPLASHSCREENIMAGE, ResourceIdConverter.INSTANCE},
		new Object[] {SPLASHSCREENTIMEOUT, null},
	};

	/**
	 * Returns the shared static array, so the XML accessors below index the same rows that read
	 * and write use.
	 */
	public Object[][] getFields() {
	    return FIELDS;
    }
    
    @Override
    protected String getTag() {
        // The tag equals the path that AccountTypes binds with addAccountType.
        return "AccountType";
    }
    
	//----------------------
	//  Fields
	//----------------------
	private String name;
	private String url;
	private String accountListingText;
	private boolean displayAccountName;
	private boolean displayServerUrl;
	private String configPanelPrimaryText;
	private String configPanelSecondaryText;
	private String username;
	private String password;
	private String id;
	/**
	 * Boxed, so an image that was never set stays null, unlike the primitive fields, which default
	 * to false or 0.
	 */
	private Integer splashScreenImage;
	private long splashScreenTimeout;

	//----------------------
	//  SQLite
	//----------------------

	public static String[] NOTNULL = new String[] {};

    /**
     * Lets the superclass consume its columns first and starts at the index it returns. Each
     * statement then takes the next index, so a cursor whose columns follow FIELDS order lines up
     * with the fields. Returns the index after the last column read: if super returns 3, this
     * reads indexes 3 through 14 and returns 15, so a caller can keep reading after this object.
     */
    public int read(final Cursor c, final int[] n, final int i) {
    	int j = super.read(c, n, i);
        int m = j;
        // The last argument is the FIELDS row, which selects the converter. Rows without a
        // converter use readString, readBoolean or readLong instead.
        name = (String)readAdapter(c, n, m++, 0);
        url = readString(c, n, m++);
        accountListingText = (String)readAdapter(c, n, m++, 2);
        displayAccountName = readBoolean(c, n, m++, 3);
        displayServerUrl = readBoolean(c, n, m++, 4);
        configPanelPrimaryText = (String)readAdapter(c, n, m++, 5);
        configPanelSecondaryText = (String)readAdapter(c, n, m++, 6);
        username = readString(c, n, m++);
        password = readString(c, n, m++);
        id = readString(c, n, m++);
        // Row 10 pairs with ResourceIdConverter, and its result is cast to Integer.
        splashScreenImage = (Integer)readAdapter(c, n, m++, 10);
        splashScreenTimeout = readLong(c, n, m++, 11);
        return m;
    }
    
    /**
     * Each column key is the prefix s followed by the column name, so with s equal to "a_" the
     * name goes under "a_NAME". The columns written here are the same columns, in the same order,
     * that read consumes.
     */
    public void write(final String s, final ContentValues values) {
    	super.write(s, values);
        writeAdapter(name, s + NAME, values, 0);
        // A null field is put as a null value rather than skipped, so the key is always present in
        // values.
        values.put(s + URL, url == null ? null : url.toString());
        writeAdapter(accountListingText, s + ACCOUNTLISTINGTEXT, values, 2);
        // The two booleans and the long timeout are put directly as primitives, with no converter.
        values.put(s + DISPLAYACCOUNTNAME, displayAccountName);
        values.put(s + DISPLAYSERVERURL, displayServerUrl);
        writeAdapter(configPanelPrimaryText, s + CONFIGPANELPRIMARYTEXT, values, 5);
        writeAdapter(configPanelSecondaryText, s + CONFIGPANELSECONDARYTEXT, values, 6);
        values.put(s + USERNAME, username == null ? null : username.toString());
        values.put(s + PASSWORD, password == null ? null : password.toString());
        values.put(s + ID, id == null ? null : id.toString());
        writeAdapter(splashScreenImage, s + SPLASHSCREENIMAGE, values, 10);
        values.put(s + SPLASHSCREENTIMEOUT, splashScreenTimeout);
    }
    
	//----------------------
	//  XML binding
	//----------------------

    @XmlBind(paths={"name"})
    public void setName(String name){
        // Runs the incoming XML text through the row 0 converter before storing it. getName
        // applies the reverse toKey step, while the AsString pair below bypasses the converter.
        this.name = (String)((StorableColumn)getFields()[0][1]).fromKey(name);
    }
    public void setNameAsString(String name){
        this.name = name;
    }
    public String getName() {
        return ((StorableColumn)getFields()[0][1]).toKey(name);
    }    
    public String getNameAsString() {
        return name;
    }

    @XmlBind(paths={"url"})
    public void setUrl(String url){
        this.url = url;
    }
    public String getUrl() {
        return this.url;
    }

    @XmlBind(paths={"accountListingText"})
    public void setAccountListingText(String accountListingText){
        this.accountListingText = (String)((StorableColumn)getFields()[2][1]).fromKey(accountListingText);
    }
    public void setAccountListingTextAsString(String text) {
        this.accountListingText = text;
    }
    public String getAccountListingText() {
        return ((StorableColumn)getFields()[2][1]).toKey(accountListingText);
    }    
    public String getAccountListingTextAsString() {
        return accountListingText;
    }

    @XmlBind(paths={"displayAccountName"})
    public void setDisplayAccountName(String displayAccountName){
        // Boolean.parseBoolean returns true only for "true" in any letter case; null, empty or any
        // other text gives false.
        this.displayAccountName = Boolean.parseBoolean(displayAccountName);
    }
    public void setDisplayAccountName(boolean displayed) {
        this.displayAccountName = displayed;
    }
    public String getDisplayAccountName() {
        // Returns "true" or "false", which is the form setDisplayAccountName(String) accepts back.
        return Boolean.toString(displayAccountName);
    }    
    public boolean getDisplayAccountNameAsBoolean() {
        return displayAccountName;
    }

    @XmlBind(paths={"displayServerUrl"})
    public void setDisplayServerUrl(String serverUrl) {
        this.displayServerUrl = Boolean.parseBoolean(serverUrl);
    }
    public void setDisplayServerUrl(boolean displayed) {
        this.displayServerUrl = displayed;
    }
    public String getDisplayServerUrl() {
        return Boolean.toString(displayServerUrl);
    }
    public boolean getDisplayServerUrlAsBoolean(){
        return displayServerUrl;
    }

    @XmlBind(paths={"configPanelPrimaryText"})
    public void setConfigPanelPrimaryText(String configPanelPrimaryText) {
        this.configPanelPrimaryText = (String)((StorableColumn)getFields()[5][1]).fromKey(configPanelPrimaryText);
    }
    public void setConfigPanelPrimaryTextAsString(String configPanelPrimaryText) {
        this.configPanelPrimaryText = configPanelPrimaryText;
    }
    public String getConfigPanelPrimaryText() {
        return ((StorableColumn)getFields()[5][1]).toKey(configPanelPrimaryText);
    }
    public String getConfigPanelPrimaryTextAsString() {
        return configPanelPrimaryText;
    }

    @XmlBind(paths={"configPanelSecondaryText"})
    public void setConfigPanelSecondaryText(String configPanelSecondaryText) {
        this.configPanelSecondaryText = (String)((StorableColumn)getFields()[6][1]).fromKey(configPanelSecondaryText);
    }
    public void setConfigPanelSecondaryTextAsString(String configPanelSecondaryText) {
        this.configPanelSecondaryText = configPanelSecondaryText;
    }
    public String getConfigPanelSecondaryText() {
        return ((StorableColumn)getFields()[6][1]).toKey(configPanelSecondaryText);
    }
    public String getConfigPanelSecondaryTextAsString() {
        return configPanelSecondaryText;
    }

    @XmlBind(paths={"username"})
    public void setUsername(String username) {
        this.username = username;
    }
    public String getUsername() {
        return username;
    }

    @XmlBind(paths={"password"})
    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    @XmlBind(paths={"id"})
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    @XmlBind(paths={"splashScreenImage"})
    public void setSplashScreenImage(String splashScreenImage) {
        // The value from ResourceIdConverter.fromKey is cast to Integer, and the AsInteger
        // accessors expose that stored value directly.
        this.splashScreenImage = (Integer)((StorableColumn)getFields()[10][1]).fromKey(splashScreenImage);
    }
    public void setSplashScreenImageAsInteger(Integer resourceId){
        this.splashScreenImage = resourceId;
    }
    public String getSplashScreenImage() {
        return ((StorableColumn)getFields()[10][1]).toKey(splashScreenImage);
    }
    public Integer getSplashScreenImageAsInteger() {
        return splashScreenImage;
    }

    @XmlBind(paths={"splashScreenTimeout"})
    public void setSplashScreenTimeout(String timeout) {
        // Null or empty text yields 0. Otherwise Long.parseLong applies, so "3000" gives 3000 and
        // non-numeric text throws NumberFormatException.
        this.splashScreenTimeout = (timeout == null || timeout.length() == 0) ? 0 : Long.parseLong(timeout);
    }
    public void setSplashScreenTimeout(long timeout) {
        this.splashScreenTimeout = timeout;
    }
    public String getSplashScreenTimeout() {
        return Long.toString(splashScreenTimeout);
    }
    public long getSplashScreenTimeoutAsLong() {
        return splashScreenTimeout;
    }

	//----------------------
	//  Parcelable
	//----------------------

    public static final Parcelable.Creator<AccountType> CREATOR = new Parcelable.Creator<AccountType>() {
        public AccountType[] newArray(int size) {
            return new AccountType[size];
        };

        // Rebuilds the object by reading a single string from the parcel and passing it to parse,
        // so that string must be the parcel's next value.
        public AccountType createFromParcel(Parcel source) {
            AccountType at = new AccountType();
        	at.parse(source.readString());
        	return at;
        };
    };
}
