/*
 * Model object for a collection of account types: three listing and display settings plus a list
 * of AccountType children. It is bound to Atom-namespaced XML, a SQLite row and a parcel. Child
 * AccountType elements arrive through addAccountType, which appends them in order. write stores
 * the whole list as text from toString in the single ACCOUNTTYPE column. As in AccountType, the
 * FIELDS row order drives read and write and the indexes used by the converter-backed accessors.
 */
package com.ibm.lotus.connections.mobile.accounts.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.FormattedTextConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.w3.org/2005/Atom"))
@SuppressWarnings("all")
public class AccountTypes extends StorableModelObject {

    /**
     * Creates the table for this model object.
     * 
     * @param db database to create the table in
     */
    public static void createTable(final SQLiteDatabase db, final String suffix) {
        createTable(db, suffix, FIELDS, NOTNULL);
    }

    /**
     * Creates the table for this model object.
     * 
     * @param db database to create the table in
     */
    public static void createTable(final SQLiteDatabase db, final String suffix, final String constraints) {
        createTable(db, suffix, FIELDS, constraints, NOTNULL);
    }

	//----------------------
	// Columns
	//----------------------
    public static final String DISPLAYDEFAULTTYPES = "DISPLAYDEFAULTTYPES";
    public static final String ACCOUNTLISTINGPRIMARYTEXT = "ACCOUNTLISTINGPRIMARYTEXT";
    public static final String ACCOUNTLISTINGSECONDARYTEXT = "ACCOUNTLISTINGSECONDARYTEXT";
    public static final String ACCOUNTTYPE = "ACCOUNTTYPE";

    /**
     * Rows 1 and 2 carry the text converter used by readAdapter, writeAdapter and the accessors
     * with index 1 and 2. ACCOUNTTYPE has no converter because write stores the list as one text
     * value.
     */
    public static final Object[][] FIELDS = new Object[][] {
		new Object[] {DISPLAYDEFAULTTYPES, null},
		new Object[] {ACCOUNTLISTINGPRIMARYTEXT, FormattedTextConverter.INSTANCE},
		new Object[] {ACCOUNTLISTINGSECONDARYTEXT, FormattedTextConverter.INSTANCE},
		new Object[] {ACCOUNTTYPE, null},
	};

	public Object[][] getFields() {
	    return FIELDS;
    }
    
    @Override
    protected String getTag() {
        return "AccountTypes";
    }
    
	//----------------------
	//  Fields
	//----------------------
	private String displayDefaultTypes;
	private String accountListingPrimaryText;
	private String accountListingSecondaryText;
	/**
	 * Stays null until addAccountType or setAccountType is called, so getAccountType can return
	 * null.
	 */
	private List<AccountType>accountType;
	
	//----------------------
	//  SQLite
	//----------------------

	public static String[] NOTNULL = new String[] {};

    /**
     * Reads the three scalar columns in FIELDS order, then hands the ACCOUNTTYPE column index to
     * readXml without assigning any field here. The returned index points just past the four
     * columns.
     */
    public int read(final Cursor c, final int[] n, final int i) {
    	int j = super.read(c, n, i);
        int m = j;
        displayDefaultTypes = readString(c, n, m++);
        accountListingPrimaryText = (String)readAdapter(c, n, m++, 1);
        accountListingSecondaryText = (String)readAdapter(c, n, m++, 2);
        readXml(c, n, m++);
        return m;
    }
    
    public void write(final String s, final ContentValues values) {
    	super.write(s, values);
        values.put(s + DISPLAYDEFAULTTYPES, displayDefaultTypes == null ? null : displayDefaultTypes.toString() );
        writeAdapter(accountListingPrimaryText, s + ACCOUNTLISTINGPRIMARYTEXT, values, 1);
        writeAdapter(accountListingSecondaryText, s + ACCOUNTLISTINGSECONDARYTEXT, values, 2);
        // A null list is stored as a null value, while an empty list still goes through toString.
        values.put(s + ACCOUNTTYPE, accountType == null ? null : toString(accountType));
    }
    
	//----------------------
	//  XML binding
	//----------------------

    @XmlBind(paths={"displayDefaultTypes"})
    public void setDisplayDefaultTypes(String displayDefaultTypes) {
        this.displayDefaultTypes = displayDefaultTypes;
    }
    public String getDisplayDefaultTypes() {
        return this.displayDefaultTypes;
    }

    @XmlBind(paths={"accountListingPrimaryText"})
    public void setAccountListingPrimaryText(String accountListingPrimaryText) {
        this.accountListingPrimaryText = (String)((StorableColumn)getFields()[1][1]).fromKey(accountListingPrimaryText);
    }
    public void setAccountListingPrimaryTextAsString(String text){
        this.accountListingPrimaryText = text;
    }
    public String getAccountListingPrimaryText() {
        return ((StorableColumn)getFields()[1][1]).toKey(accountListingPrimaryText);
    }    
    public String getAccountListingPrimaryTextAsString() {
        return accountListingPrimaryText;
    }

    @XmlBind(paths={"accountListingSecondaryText"})
    public void setAccountListingSecondaryText(String accountListingSecondaryText) {
        this.accountListingSecondaryText = (String)((StorableColumn)getFields()[2][1]).fromKey(accountListingSecondaryText);
    }
    public void setAccountListingSecondaryTextAsString(String text) {
        this.accountListingSecondaryText = text;
    }
    public String getAccountListingSecondaryText() {
        return ((StorableColumn)getFields()[2][1]).toKey(accountListingSecondaryText);
    }    
    public String getAccountListingSecondaryTextAsString() {
        return accountListingSecondaryText;
    }

    /**
     * Creates the list on the first child. Children are kept in arrival order, and duplicates are
     * not filtered.
     */
    @XmlBind(paths={"AccountType"})
    public void addAccountType(AccountType accountType) {
        if (this.accountType == null)
            this.accountType = new ArrayList<AccountType>();
        this.accountType.add(accountType);
    }
    /**
     * Returns a new, empty AccountType typed as ModelObject.
     */
    public ModelObject createAccountType() {
        return new AccountType();
    }
    public List<AccountType> getAccountType() {
        return this.accountType;
    }
    /**
     * Stores the caller's list reference itself, so later changes to that list show up here and
     * addAccountType appends to it.
     */
    public void setAccountType(List<AccountType> accountTypes) {
        this.accountType = accountTypes;
    }

	//----------------------
	//  Parcelable
	//----------------------

    public static final Parcelable.Creator<AccountTypes> CREATOR = new Parcelable.Creator<AccountTypes>() {
        public AccountTypes[] newArray(int size) {
            return new AccountTypes[size];
        };

        // Builds an empty collection and fills it by parsing a single string read from the parcel.
        public AccountTypes createFromParcel(Parcel source) {
        	AccountTypes types = new AccountTypes();
        	types.parse(source.readString());
        	return types;
        };
    };
}
