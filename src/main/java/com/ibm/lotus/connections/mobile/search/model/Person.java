/*
 * Maps a person element (name, email, snx:userid) to fields and stores them as database columns in
 * the order of FIELDS. XML binding fills the fields through the annotated setters. read and write
 * move the same fields between a Cursor or ContentValues and the object, and the creator rebuilds
 * a person from a parcel string. The email passes through the converter held in FIELDS row 1
 * whenever it is set from XML text or returned by getEmail.
 */
package com.ibm.lotus.connections.mobile.search.model;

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
		@XmlNamespace(uri="http://www.ibm.com/xmlns/ass"),
		@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")
	})
public class Person extends StorableModelObject {
	public static final String NAME = "NAME";
	public static final String EMAIL = "EMAIL";
	public static final String USERID = "USERID";

	// Row order is column order: read consumes cursor columns in exactly this sequence, so a new
	// row needs a matching step at the same position in read and a put in write.
	public static final Object[][] FIELDS = new Object[][] {
		{ NAME, null },
		{ EMAIL, EncryptedStringConverter.INSTANCE },
		{ USERID, null }
	};

	public static String[] NOTNULL = new String[] {
		
	};

	public static void createTable(SQLiteDatabase db, String prefix) {
		createTable(db, prefix, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String prefix, String additionalFieldsFragment) {
		createTable(db, prefix, FIELDS, additionalFieldsFragment, NOTNULL);
	}
	
  @Override
  public Object[][] getFields() {
    return FIELDS;

  }
	// Fields
	private String name;
	private String email;
	private String userId;
	
	@Override
	public int read(Cursor c, int[] columns, int start) {
		int columnIndex = super.read(c, columns, start);
		name = readString(c, columns, columnIndex++);
		// The trailing 1 is this column's row in FIELDS, the row that carries the converter.
		email = (String) readAdapter(c, columns, columnIndex++,1);
		userId = readString(c, columns, columnIndex++);
		return columnIndex;
	}
	
	@Override
	public void write(String prefix, ContentValues out) {
		super.write(prefix, out);
		out.put(prefix + NAME, name == null ? null : name.toString());
		writeAdapter(email, prefix + EMAIL, out, 1);
		out.put(prefix + USERID, userId == null ? null : userId.toString());
	}

	// Properties
	public String getName() {
		return name;
	}

	@XmlBind(paths="name")
	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
  	// Returns the held email after the row 1 converter's toKey; getEmailAsString returns it
  	// without conversion.
  	return ((StorableColumn) getFields()[1][1]).toKey(email) ;
	}
	
	public String getEmailAsString() {
		return email;
	}

	@XmlBind(paths="email")
	public void setEmail(String email) {
		// Text from the email element goes through fromKey before it is kept, so a value already
		// in held form should use setEmailAsString instead.
		this.email = (String) ((StorableColumn)getFields()[1][1]).fromKey(email);
	}
	
	public void setEmailAsString(String email) {
		this.email = email;
	}
	
	public String getUserId() {
	  return userId;
	}
	
	@XmlBind(paths="snx:userid")
	public void setUserId(String userIdCol) {
		userId = userIdCol;
	}
	
	public static final Parcelable.Creator<Person> CREATOR =
		new Parcelable.Creator<Person>() {
			public Person createFromParcel(Parcel in) {
				// Expects the parcel to carry the whole person as one string, which parse turns
				// back into fields.
				return parseFromParcel(in);
			}
	
			public Person[] newArray(int size) {
				return createPersonArray(size);
			}
			
			public Person parseFromParcel(Parcel in) {
				Person result = new Person();
				result.parse(in.readString());
				return result;
			}
			
			public Person[] createPersonArray(int size) {
				return new Person[size];
			}
		};
}
