/*
 * Holds a person's name, email, user id and organisation id, filled from XML through paths in
 * several namespaces. read and write move the fields to and from a database row in FIELDS order,
 * and the email column goes through the converter kept in FIELDS row 1. setEmail and getEmail pass
 * values through that converter, while the AsString variants bypass it.
 */
package com.ibm.lotus.connections.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={
		@XmlNamespace(uri="http://www.w3.org/2005/Atom"),
		@XmlNamespace(uri="http://www.ibm.com/xmlns/prod/sn", prefix="snx"),
		@XmlNamespace(uri="urn:ibm.com/td",prefix="td")
		})  
public class Person extends StorableModelObject 
{
	
	    public static final String NAME = "NAME";
	    public static final String EMAIL = "EMAIL";
	    public static final String USERID = "USERID";
	    public static final String ORGID = "ORGID";

	    // EMAIL is row 1, and that index is used by readAdapter, writeAdapter, setEmail and
	    // getEmail to reach the converter.
	    public static final Object[][] FIELDS = {{NAME, null}, {EMAIL, EncryptedStringConverter.INSTANCE}, {USERID, null}, {ORGID, null}};
	    public static String[] NOTNULL = {};
	    
	    @Override
	    public Object[][] getFields()
	    {
	        return FIELDS;
	    }
	
	    public static void createTable(SQLiteDatabase db, String prefix)
	    {
	        StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	    }

	    public static void createTable(SQLiteDatabase db, String prefix, String index)
	    {
	        StorableModelObject.createTable(db, prefix, FIELDS, index, NOTNULL);
	    }
	
	    @Override
	    public int read(Cursor c, int[] columns, int index)
	    {
	        int loc = super.read(c, columns, index);
	        name = readString(c, columns, loc++);
	        // Reads the email column through the row 1 converter instead of as a plain string.
	        email = (String) readAdapter(c, columns, loc++, 1);
	        userId = readString(c, columns, loc++);
	        orgId = readString(c, columns, loc++);
	        return loc;
	    }
	
	    @Override
	    public void write(String prefix, ContentValues cv)
	    {
	        super.write(prefix, cv);
	        cv.put(prefix + NAME, name == null ? null : name.toString());
	        // Email is written through the converter, unlike the other columns, which are put as
	        // strings.
	        writeAdapter(email, prefix + EMAIL, cv, 1);
	        cv.put(prefix + USERID, userId == null ? null : userId.toString());
	        cv.put(prefix + ORGID, orgId == null ? null : orgId.toString());
	    }
    
	
	private String name;
	private String email;
	private String userId;
	private String orgId;
	
	// Accepts the name from the default Atom element or the td-prefixed one.
	@XmlBind(paths={"name", "td:name"})
	public void setName(String s) { name = s; }
	public String getName() { return name; }

	@SuppressWarnings("unchecked")
	@XmlBind(paths={"email","td:email"}) 
	public void setEmail(String s) { email = (String) ((StorableColumn)getFields()[1][1]).fromKey(s); }
	public void setEmailAsString(String s) { email = s; }
	// Applies the converter's toKey to the stored value; getEmailAsString returns the field as it
	// is.
	public String getEmail() { return ((StorableColumn)getFields()[1][1]).toKey(email); }
	public String getEmailAsString() { return email; }

	@XmlBind(paths={"snx:userid", "td:uid"})
	public void setUserId(String s) { userId = s; }
	public String getUserId() { return userId; }

	@XmlBind(paths={"snx:orgId"})
	public void setOrgId(String s) { orgId = s; }
	public String getOrgId() { return orgId; }
	
	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>()
	{
	    @Override
	    public Person createFromParcel(Parcel in)
	    {
	        return readPerson(in);
	    }
	    
	    @Override
	    public Person[] newArray(int size)
	    {
	        return newPersonArray(size);
	    }

	    public Person readPerson(Parcel in)
	    {
	        Person p = new Person();
	        // The whole person is read as one string and handed to parse to restore the fields.
	        p.parse(in.readString());
	        return p;
	    }

	    public Person[] newPersonArray(int size)
	    {
	        return new Person[size];
	    }
	};
}
