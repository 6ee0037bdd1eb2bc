/*
 * Navigation entry model that extends NavigationItem with four stored values: an Intent, a
 * last-access date, a removed flag and a time in milliseconds. FIELDS lists nine columns, some
 * with converters; this class reads and writes only positions 5 to 8 itself, after calling the
 * superclass. For the Intent and the date, the string setter and getter convert through the
 * converter stored in FIELDS, while the methods with As in their names use the raw value. Parcels
 * carry the object as one string that is fed to parse.
 */
package com.ibm.lotus.connections.mobile.favorites;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.homescreen.model.NavigationItem;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.IntentAdapter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class EasyNavItem extends NavigationItem {
  
	public static final String LABEL = "LABEL";
	public static final String IMAGE = "IMAGE";
	public static final String INTENT = "INTENT";
	public static final String BADGECOUNT = "BADGECOUNT";
	public static final String LASTACCESSED = "LASTACCESSED";
	public static final String REMOVED = "REMOVED";
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String TIMEMILLIS = "TIMEMILLIS";
	
	// Positions matter: INTENT is 5, LASTACCESSED 6, REMOVED 7 and TIMEMILLIS 8. read, write and
	// the string accessors look entries up by these numbers, so reordering this table breaks them.
	public static final Object[][] FIELDS = new Object[][] {
	    { MARKED, null },
	    { TRANSACTIONSTATE, null },
		{ LABEL, EncryptedStringConverter.INSTANCE },
		{ IMAGE, null },
		{ BADGECOUNT, NullableTextConverter.INSTANCE },
		{ INTENT, IntentAdapter.INSTANCE },
		{ LASTACCESSED, DateConverter.INSTANCE },
		{ REMOVED, null },
		{ TIMEMILLIS, null },
	};
	
	// Empty, so no column is declared NOT NULL.
	public static String[] NOTNULL = new String[] {
	};

	@Override public Object[][] getFields() {
		return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String prefix) {
		StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	}

	
	public static void createTable(SQLiteDatabase db, String prefix, String indexName) {
		StorableModelObject.createTable(db, prefix, FIELDS, indexName, NOTNULL);
	}
	
	private Intent intent;
	private Date lastAccessed;
	private boolean removed;
	private long timeMillis;
	
	// The last argument of each read call is the column's position in FIELDS, matching the table
	// above; the returned index points past TIMEMILLIS.
	@Override public int read(Cursor cursor, int[] columns, int index) {
		index = super.read(cursor, columns, index);
		intent = (Intent) readAdapter(cursor, columns, index++, 5);
		lastAccessed = (Date) readAdapter(cursor, columns, index++, 6);
		removed = readBoolean(cursor, columns, index++, 7);
		timeMillis = readLong(cursor, columns, index++, 8);

		return index;
	}
	
	@Override public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// The Intent and the date go through the entries at positions 5 and 6; the flag and the
		// time are put directly.
		writeAdapter(intent, prefix + INTENT, values, 5);
		writeAdapter(lastAccessed, prefix + LASTACCESSED, values, 6);
		values.put(prefix + REMOVED, removed);
		values.put(prefix + TIMEMILLIS, timeMillis);
	}
	

	@XmlBind(paths = "intent")
	public void setIntent(String value) {
		// Position 5 holds IntentAdapter.INSTANCE, so fromKey turns the string into an Intent;
		// getIntent uses toKey for the reverse.
		intent = ((Intent)((StorableColumn)getFields()[5][1]).fromKey(value));
	}

	public void setIntentAsIntent(Intent value) {
		intent = value;
	}
	
	public String getIntent() {
		return ((StorableColumn)getFields()[5][1]).toKey(intent);
	}
	
	public Intent getIntentAsIntent() {
		return intent;
	}
	
	
	@XmlBind(paths = "lastAccessed")
	public void setLastAccessed(String value) {
		// Same pattern, with DateConverter at position 6.
		lastAccessed = ((Date)((StorableColumn)getFields()[6][1]).fromKey(value));
	}	
	
	public void setLastAccessedAsDate(Date value) {
		lastAccessed = value;
	}
	
	public String getLastAccessed() {
		return ((StorableColumn)getFields()[6][1]).toKey(lastAccessed);
	}
	
	public Date getLastAccessedAsDate() {
		return lastAccessed;
	}
	
	
	@XmlBind(paths = "removed")
	public void setRemoved(String value) {
		// Only "true", in any letter case, sets the flag; null or any other text clears it.
		removed = Boolean.parseBoolean(value);
	}

	public void setRemoved(boolean value) {
		removed = value;
	}
	
	public String getRemoved() {
		return Boolean.toString(removed);
	}
	
	public boolean getRemovedAsBoolean() {
		return removed;
	}
	
	
	@XmlBind(paths = "timeMillis")
	public void setTimeMillis(String value) {
		// Null or empty gives 0, and "1500" gives 1500; non-numeric text makes parseLong throw
		// NumberFormatException.
		timeMillis = (value == null || value.length() == 0 ? 0 : Long.parseLong(value));
	}

	public void setTimeMillis(long value) {
		timeMillis = value;
	}
	
	public String getTimeMillis() {
		return Long.toString(timeMillis);
	}
	
	public long getTimeMillisAsLong() {
		return timeMillis;
	}
	
	// Rebuilds the object from the parcel's next string via parse.
	public static final Parcelable.Creator<EasyNavItem> CREATOR =  new Parcelable.Creator<EasyNavItem>() {			
			public EasyNavItem readFromParcel(Parcel parcel) {
				EasyNavItem persistedData = new EasyNavItem();
				persistedData.parse(parcel.readString());
	
				return persistedData;
			}
	
			public EasyNavItem[] newArrayOf(int size) {
				return new EasyNavItem[size];
			}
	
			@Override
			public EasyNavItem createFromParcel(Parcel source) {
				return readFromParcel(source);
			}
	
			@Override
			public EasyNavItem[] newArray(int size) {
				return newArrayOf(size);
			}
	
	};
}
