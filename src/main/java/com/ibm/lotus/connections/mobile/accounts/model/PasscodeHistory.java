/*
 * Model object for one passcode history entry, holding an id, a creation date, the passcode and a
 * passcode state. It is bound to XML with an empty namespace URI, a SQLite row and a parcel. Every
 * field except id has a converter in FIELDS: the date goes through DateConverter, the passcode
 * through NullableTextConverter and the state through EncryptedStringConverter. read and write
 * walk the four columns in FIELDS order. The String accessors apply the same converters by row
 * index, while the typed and AsString accessors use the raw fields.
 */
package com.ibm.lotus.connections.mobile.accounts.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = @XmlNamespace(uri = ""))
@SuppressWarnings("all")
public class PasscodeHistory extends StorableModelObject {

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
    public static final String ID = "ID";
    public static final String CREATED = "CREATED";
    public static final String PASSCODE = "PASSCODE";
    public static final String PASSCODESTATE = "PASSCODESTATE";

    /**
     * Row indexes 1 to 3 are reused by read, write and the accessors, so reordering rows means
     * updating those numbers too.
     */
    public static final Object[][] FIELDS = new Object[][] {
		new Object[] {ID, null},
		new Object[] {CREATED, DateConverter.INSTANCE},
		// PASSCODE is the row's key (AccountsProvider selects history rows by it), so it is kept as
		// the md5 text the callers look up, not as ciphertext.
		new Object[] {PASSCODE, NullableTextConverter.INSTANCE},
		new Object[] {PASSCODESTATE, EncryptedStringConverter.INSTANCE},
	};

	public Object[][] getFields() {
	    return FIELDS;
    }
    
    @Override
    protected String getTag() {
        return "PasscodeHistory";
    }
    
	//----------------------
	//  Fields
	//----------------------
	private long id;
	private Date created;
	private String passcode;
	private String passcodeState;
	
	//----------------------
	//  SQLite
	//----------------------

	public static String[] NOTNULL = new String[] {};

    /**
     * Starts after the superclass columns and returns the index just past the four columns read
     * here; a start of 2 returns 6.
     */
    public int read(final Cursor c, final int[] n, final int i) {
    	int j = super.read(c, n, i);
        int m = j;
        id = readLong(c, n, m++, 0);
        created = (Date)readAdapter(c, n, m++, 1);
        passcode = (String)readAdapter(c, n, m++, 2);
        passcodeState = (String)readAdapter(c, n, m++, 3);
        return m;
    }
    
    public void write(final String s, final ContentValues values) {
    	super.write(s, values);
        // id is put directly as a long, without a converter.
        values.put(s + ID, id);
        writeAdapter(created, s + CREATED, values, 1);
        writeAdapter(passcode, s + PASSCODE, values, 2);
        writeAdapter(passcodeState, s + PASSCODESTATE, values, 3);
    }
    
	//----------------------
	//  XML binding
	//----------------------

    @XmlBind(paths={"id"})
    public void setId(String id) {
        // Null or empty text becomes 0, so an entry given no id reads back as 0. "42" gives 42,
        // and non-numeric text throws NumberFormatException.
        this.id = (id == null || id.length() == 0) ? 0 : Long.parseLong(id);
    }
    public void setId(long id){
        this.id = id;
    }
    public String getId() {
        return Long.toString(this.id);
    }
    public long getIdAsLong(){
        return this.id;
    }
    
    @XmlBind(paths={"created"})
    public void setCreated(String created) {
        // Parsing of the date text is left to the row 1 converter, and getCreated turns the Date
        // back into text through the same converter.
        this.created = (Date)((StorableColumn)getFields()[1][1]).fromKey(created);
    }
    public void setCreatedAsDate(Date created) {
        this.created = created;
    }
    public String getCreated() {
        return ((StorableColumn)getFields()[1][1]).toKey(created);
    }
    public Date getCreatedAsDate(){
        return this.created;
    }
    
    @XmlBind(paths={"passcode"})
    public void setPasscode(String passcode) {
        this.passcode = (String)((StorableColumn)getFields()[2][1]).fromKey(passcode);
    }
    public void setPasscodeAsString(String passcode) {
        this.passcode = passcode;
    }
    public String getPasscode() {
        return ((StorableColumn)getFields()[2][1]).toKey(passcode);
    }    
    public String getPasscodeAsString() {
        return passcode;
    }

    @XmlBind(paths={"passcodeState"})
    public void setPasscodeState(String passcodeState) {
        // The state passes through the row 3 converter on the way in and through toKey on the way
        // out. The AsString pair reads and writes the stored value directly.
        this.passcodeState = (String)((StorableColumn)getFields()[3][1]).fromKey(passcodeState);
    }
    public void setPasscodeStateAsString(String passcodeState) {
        this.passcodeState = passcodeState;
    }
    public String getPasscodeState() {
        return ((StorableColumn)getFields()[3][1]).toKey(passcodeState);
    }    
    public String getPasscodeStateAsString() {
        return passcodeState;
    }

	//----------------------
	//  Parcelable
	//----------------------

    public static final Parcelable.Creator<PasscodeHistory> CREATOR = new Parcelable.Creator<PasscodeHistory>() {
        public PasscodeHistory[] newArray(int size) {
            return new PasscodeHistory[size];
        };

        // Builds an empty entry and fills it by parsing a single string read from the parcel.
        public PasscodeHistory createFromParcel(Parcel source) {
        	PasscodeHistory ph = new PasscodeHistory();
        	ph.parse(source.readString());
        	return ph;
        };
    };

}
