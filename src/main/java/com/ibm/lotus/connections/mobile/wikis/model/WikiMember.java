/*
 * Models one member of a wiki as five text columns: name, email, user id, role and wiki. It
 * extends StorableModelObject directly rather than Entry, so it has no inherited entry columns of
 * its own here. The member values come from attributes of a ca:member element inside the Atom
 * content, and the wiki value from an attribute of the entry. read and write move all five as
 * plain strings in FIELDS order after the superclass's columns, and a Parcel carries the object as
 * one string passed to parse.
 */
package com.ibm.lotus.connections.mobile.wikis.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Declares the default Atom namespace and the ca prefix used by the member paths.
 */
@XmlNamespaces(namespaces = { @XmlNamespace( uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix="ca", uri = "http://www.ibm.com/xmlns/prod/composite-applications/v1.0") })
public class WikiMember extends com.pelrara.android.common.model.StorableModelObject {
	public static final String  NAME              = "NAME";
    public static final String  EMAIL             = "EMAIL";
    public static final String  USERID            = "USERID";
    public static final String  ROLE              = "ROLE";
	public static final String  WIKI              = "WIKI";

    // Empty, so createTable is given no column names in this list.
    public static String[] NOTNULL = new String[] {  };

    // Every row has a null converter, so each column is read and written as a plain string. The
    // row order is the order read and write use.
    public static final Object[][] FIELDS = {
		{ NAME, null },
		{ EMAIL, null }, 
	    { USERID, null },
		{ ROLE, null },
		{ WIKI, null } };
    
    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    // Builds the table from FIELDS and NOTNULL; the overload below also passes an extra string
    // through.
    public static void createTable(SQLiteDatabase db, String tableName)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String extra)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, extra, NOTNULL);
    }


    @Override
    public int read(Cursor cursor, int[] columns, int i)
    {
        // super.read returns the cursor position after any superclass columns. The five strings
        // then follow in FIELDS order, and i ends one past the last, ready for a caller reading
        // further.
        i = super.read(cursor, columns, i);
        name = this.readString(cursor, columns, i++);
	    email = this.readString(cursor, columns, i++);
	    userId = this.readString(cursor, columns, i++);
	    role = this.readString(cursor, columns, i++);
	    wiki = this.readString(cursor, columns, i++);
        return i;
    }

    @Override
    public void write(String prefix, ContentValues contentValues)
    {
        // Superclass values are written first, then each column under prefix plus its name. The
        // literals must match the constants above.
        super.write(prefix, contentValues);
        contentValues.put(new StringBuilder().append(prefix).append("NAME").toString(), name);
	    contentValues.put(new StringBuilder().append(prefix).append("EMAIL").toString(), email);
	    contentValues.put(new StringBuilder().append(prefix).append("USERID").toString(), userId);
	    contentValues.put(new StringBuilder().append(prefix).append("ROLE").toString(), role);
	    contentValues.put(new StringBuilder().append(prefix).append("WIKI").toString(), wiki);
    }

    // The name, email, id and role setters all read attributes of the same ca:member element under
    // content.
    @XmlBind(paths = "content/ca:member/@ca:display-name")
    public void setName(String name)
    {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @XmlBind(paths = "content/ca:member/@ca:email")
    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

	@XmlBind(paths = "content/ca:member/@ca:id")
    public void setUserId(String userId)
	{
	    this.userId = userId;
	}

	public String getUserId() {
        return this.userId;
    }

	@XmlBind(paths = "content/ca:member/@ca:role")
    public void setRole(String role)
	{
	    this.role = role;
	}

	public String getRole() {
        return this.role;
    }

	// Taken from an attribute of the entry itself rather than from the member element.
	@XmlBind(paths = "@wiki")
    public void setWiki(String wiki) {
        this.wiki = wiki;
    }
	
	public String getWiki() {
	    return this.wiki;
	}
	
	
    private String name;
    private String email;
    private String userId;
    private String role;
    private String wiki;
    
    // Rebuilds a WikiMember by passing the Parcel's single string to parse. The untyped Creator
    // methods delegate to the typed ones.
    public static final Parcelable.Creator<WikiMember> CREATOR = new Parcelable.Creator()
    {
        public WikiMember fromParcel(Parcel in) {
        	WikiMember object = new WikiMember();
            object.parse(in.readString());
            return object;
        }

        public WikiMember[] newTypedArray(int size)
        {
            return new WikiMember[size];
        }
        @Override
        public Object createFromParcel(Parcel in) {
        	return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };
}
