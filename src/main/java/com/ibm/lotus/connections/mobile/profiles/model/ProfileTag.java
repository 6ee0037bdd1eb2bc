/*
 * Models one tag entry with its term, frequency, flag and key values, filled from XML attributes
 * through XmlBind and stored as a SQLite row. FIELDS lists fourteen columns; read and write here
 * handle only the last five, after the superclass calls handle what they cover. frequency is kept
 * as an int but arrives as text from XML, so the string setter converts it. CREATOR rebuilds a tag
 * from a parcel by parsing a single string.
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
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
	@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
	@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class ProfileTag extends Entry {
	
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	public static final String TERM = "TERM";
	public static final String FREQUENCY = "FREQUENCY";
	public static final String FLAGGED = "FLAGGED";
	public static final String TARGETKEY = "TARGETKEY";
	public static final String FLAGGEDKEY = "FLAGGEDKEY";
	
	// The first nine entries are not touched by this class's read or write; the last five, TERM
	// through FLAGGEDKEY, are read and written below in exactly this order. Names ending in an
	// underscore pair with another class's FIELDS array, while ID and the three dates pair with a
	// converter.
	public static final Object[][] FIELDS = {
		{MARKED, null},
		{TRANSACTIONSTATE, null},
		{ID, OaUrnConverter.INSTANCE},
		{AUTHOR, Person.FIELDS},
		{ACCESSED, DateConverter.INSTANCE},
		{UPDATED, DateConverter.INSTANCE},
		{PUBLISHED, DateConverter.INSTANCE},
		{CONTENT, EncryptedText.FIELDS},
		{TITLE, Text.FIELDS},
		{TERM, null},
		{FREQUENCY, null},
		{FLAGGED, null},
		{TARGETKEY, null},
		{FLAGGEDKEY, null}
	};
	// Passed to createTable as the not-null list; it is empty here.
	public static String[] NOTNULL = new String[] {};

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}
	public static void createTable(SQLiteDatabase db, String table, String unique) {
		StorableModelObject.createTable(db, table, FIELDS, unique, NOTNULL);
	}
	

    // Picks up at the index super.read returns; each step reads at the previous index, so the
    // returned index5 is one past FLAGGEDKEY, e.g. starting at 9 reads columns 9 to 13 and returns
    // 14. The order must match the last five FIELDS entries or values land in the wrong fields.
    @Override
    public int read(Cursor cursor, int[] columns, int i) {
        int index0 = super.read(cursor, columns, i);
	    int index1 = index0 + 1; term = readString(cursor, columns, index0);
	    int index2 = index1 + 1; frequency = readInt(cursor, columns, index1, 10);
	    int index3 = index2 + 1; flagged = readString(cursor, columns, index2);
	    int index4 = index3 + 1; targetKey = readString(cursor, columns, index3);
	    int index5 = index4 + 1; flaggedKey = readString(cursor, columns, index4);
        return index5;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // Keys are prefix plus column name; null strings are put as null values.
        values.put(prefix + TERM, term == null ? null : term.toString());
        // frequency is a primitive, so it is always written, as 0 when never set or when the XML
        // attribute was missing or empty.
        values.put(prefix + FREQUENCY, frequency);
        values.put(prefix + FLAGGED, flagged == null ? null : flagged.toString());
        values.put(prefix + TARGETKEY, targetKey == null ? null : targetKey.toString());
        values.put(prefix + FLAGGEDKEY, flaggedKey == null ? null : flaggedKey.toString());
    }

    private String term;
    @XmlBind(paths="@term")
    public void setTerm(String term) {this.term = term;}
    public String getTerm() {return term;}

    private int frequency;
    @XmlBind(paths="@snx:frequency")
    public void setFrequency(String freq) {
    	this.frequency = (freq != null && freq.length() != 0) ? Integer.parseInt(freq) : 0;
    }
    public void setFrequency(int freq) {this.frequency = freq;}
    // Returns the count as text, e.g. "0" for an unset tag; getFrequencyAsInt gives the number
    // itself.
    public String getFrequency() {return Integer.toString(frequency);}
    public int getFrequencyAsInt() { return this.frequency; } 

    private String flagged;
    @XmlBind(paths="@snx:flagged")
    public void setFlagged(String flag) {this.flagged = flag;}
    public String getFlagged() {return flagged;}
    
    private String targetKey;
    @XmlBind(paths="@targetKey")
    public void setTargetKey(String key) {this.targetKey = key;}
    public String getTargetKey() {return targetKey;}
    
    private String flaggedKey;
    @XmlBind(paths="@flaggedKey")
    public void setFlaggedKey(String flaggedKey) {this.flaggedKey = flaggedKey;}
    public String getFlaggedKey() {return flaggedKey;}
    
    public static final Parcelable.Creator<ProfileTag> CREATOR = new Parcelable.Creator<ProfileTag>() {

		@Override
		public ProfileTag createFromParcel(Parcel source) {
			return readTag(source);
		}

		@Override
		public ProfileTag[] newArray(int size) {
			return createTagArray(size);
		}

		/**
		 * A convenience method for creating a ProfileTag instance from a Parcel.
		 *
		 * @param source A Parcel used to construct ProfileTag
		 * @return will be non-null
		 */
		public ProfileTag readTag(Parcel source)
		{
			// The parcel holds the tag as one string, which is fed back through parse.
			ProfileTag doc = new ProfileTag();
			doc.parse( source.readString());
			return doc;
		}
		
		/**
		 * Creates a new Array of ProfileTag.
		 * @param size size of the array
		 * @return Array of ProfileTag
		 */
		public ProfileTag[] createTagArray(int size)
		{
		return new ProfileTag[size];
		}
	};
}
