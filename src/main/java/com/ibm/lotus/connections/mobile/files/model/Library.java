/*
 * Binds an Atom entry describing a file library, including its modifier, creation and modification
 * dates, summary, permissions, external flag, size and quota, onto typed fields, and persists them
 * to SQLite columns named by FIELDS. Each FIELDS entry pairs a column with a converter, a nested
 * object's field list, or null; read, write and the string getters and setters reach those entries
 * by fixed index. read and write share one column layout in which each nested object gets a 0/1
 * presence column followed by its own columns, and CREATOR rebuilds an instance by parsing one
 * string from a Parcel.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces ={
@XmlNamespace(uri ="http://www.w3.org/2005/Atom"),
@XmlNamespace(prefix ="td", uri ="urn:ibm.com/td"),
@XmlNamespace(prefix ="snx", uri ="http://www.ibm.com/xmlns/prod/sn")})
public class Library extends Entry {

   public static final String MARKED = "MARKED";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   public static final String ID = "ID";
   public static final String AUTHOR = "AUTHOR_";
   public static final String ACCESSED = "ACCESSED";
   public static final String UPDATED = "UPDATED";
   public static final String PUBLISHED = "PUBLISHED";
   public static final String CONTENT = "CONTENT_";
   public static final String TITLE = "TITLE_";
   public static final String MODIFIER = "MODIFIER_";
   public static final String CREATED = "CREATED";
   public static final String MODIFIED = "MODIFIED";
   public static final String SUMMARY = "SUMMARY_";
   public static final String PERMISSIONS = "PERMISSIONS";
   public static final String ISEXTERNAL = "ISEXTERNAL";
   public static final String LIBRARYSIZE = "LIBRARYSIZE";
   public static final String LIBRARYQUOTA = "LIBRARYQUOTA";

   // Positions here are fixed: read, write and the converter-backed accessors use indices 9 to 16
   // directly, so inserting or reordering an entry means updating those indices too. Names ending
   // in an underscore are the ones paired with a nested field list, and they become the prefix of
   // that object's columns.
   public static final Object[][] FIELDS = new Object[][] {
      {MARKED, null},
      {TRANSACTIONSTATE, null},
      {ID, com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter.INSTANCE},
      {AUTHOR, com.ibm.lotus.connections.mobile.model.Person.FIELDS},
      {ACCESSED, com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
      {UPDATED, com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
      {PUBLISHED, com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
      {CONTENT, com.ibm.lotus.connections.mobile.model.EncryptedText.FIELDS},
      {TITLE, com.ibm.lotus.connections.mobile.model.Text.FIELDS},
      {MODIFIER, com.ibm.lotus.connections.mobile.model.Person.FIELDS},
      {CREATED, com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
      {MODIFIED, com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
      {SUMMARY, com.ibm.lotus.connections.mobile.model.Text.FIELDS},
      {PERMISSIONS, com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter.INSTANCE},
      {ISEXTERNAL, com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter.INSTANCE},
      {LIBRARYSIZE, null},
      {LIBRARYQUOTA, null}
   };
   // Only the ID column is declared not-null when createTable builds the table.
   public static String[] NOTNULL = new String[]{ID};

   public Object[][] getFields(){
      return FIELDS;
   }

   public static void createTable(SQLiteDatabase db, String name) {
      createTable(db, name, FIELDS, NOTNULL);
   }

   public static void createTable(SQLiteDatabase db, String name, String primaryKey) {
      createTable(db, name, FIELDS, primaryKey, NOTNULL);
   }

   public Library() {}

   // Continues from the column where the superclass read stopped and returns the next unconsumed
   // index. A nested object is read only when its presence column holds 1; otherwise the index
   // jumps over that object's columns so later fields stay aligned. For example, if the modifier
   // flag at column c is 0 and Person.FIELDS has n entries, CREATED is read from column c + 1 + n.
   public int read(Cursor cursor, int[] indices, int columnIndex) {
      columnIndex = super.read(cursor, indices, columnIndex);
      if(readInt(cursor, indices, columnIndex++)==1) {
         modifier = (Person)createModifier();
         columnIndex = modifier.read(cursor, indices, columnIndex);
      } else {
         columnIndex += getFieldCount((Object[][])getFields()[9][1]);
      }
      // The last argument picks the FIELDS entry whose converter turns the stored value into a
      // Date.
      created = (Date)readAdapter(cursor, indices, columnIndex++, 10);
      modified = (Date)readAdapter(cursor, indices, columnIndex++, 11);
      if(readInt(cursor, indices, columnIndex++)==1) {
         summary = (Text)createSummary();
         columnIndex = summary.read(cursor, indices, columnIndex);
      } else {
         columnIndex += getFieldCount((Object[][])getFields()[12][1]);
      }
      permissions = (String)readAdapter(cursor, indices, columnIndex++, 13);
      isExternal = (Boolean)readAdapter(cursor, indices, columnIndex++, 14);
      // LIBRARYSIZE and LIBRARYQUOTA have no converter and are read as plain longs.
      librarySize = readLong(cursor, indices, columnIndex++, 15);
      libraryQuota = readLong(cursor, indices, columnIndex++, 16);
      return columnIndex;
   }

   // Mirrors read: each nested object first gets a presence column named prefix plus its own name,
   // holding 1 or 0, and only when non-null writes its own columns with that same name as their
   // prefix. Size and quota are always written, as 0 when never set.
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
      values.put(prefix + MODIFIER, modifier==null ? 0 : 1);
      if(modifier!=null) {
         modifier.write(prefix + MODIFIER, values);
      }
      writeAdapter(created, prefix + CREATED, values, 10);
      writeAdapter(modified, prefix + MODIFIED, values, 11);
      values.put(prefix + SUMMARY, summary==null ? 0 : 1);
      if(summary!=null) {
         summary.write(prefix + SUMMARY, values);
      }
      writeAdapter(permissions, prefix + PERMISSIONS, values, 13);
      writeAdapter(isExternal, prefix + ISEXTERNAL, values, 14);
      values.put(prefix + LIBRARYSIZE, librarySize);
      values.put(prefix + LIBRARYQUOTA, libraryQuota);
   }


   /**
    * @see com.ibm.lotus.connections.mobile.model.Entry#setId(String)
    */
   @Override
   @XmlBind(paths ="td:uuid")
   public void setId(String id) {
      // Overridden only to bind td:uuid; the value is stored by the superclass setter.
      super.setId(id);
   }

   private Person modifier;
   public ModelObject createModifier() {
      return new Person();
   }
   @XmlBind(paths ="td:modifier")
   public void setModifier(Person modifier) {
      this.modifier = modifier;
   }
   public Person getModifier() {
      return modifier;
   }

   private Date created;
   @XmlBind(paths ="td:created")
   public void setCreated(String created) {
      // Parses the XML text with the DateConverter at FIELDS index 10; getCreated uses the same
      // converter's toKey for the string form, while the AsDate accessors skip conversion.
      this.created = (Date)((StorableColumn)getFields()[10][1]).fromKey(created);
   }
   public void setCreatedAsDate(Date created) {
      this.created = created;
   }
   public String getCreated() {
      return ((StorableColumn)getFields()[10][1]).toKey(created);
   }
   public Date getCreatedAsDate() {
      return created;
   }

   private Date modified;
   @XmlBind(paths ="td:modified")
   public void setModified(String modified) {
      // Uses the converter at index 11, paired with getModified, in the same way as created.
      this.modified = (Date)((StorableColumn)getFields()[11][1]).fromKey(modified);
   }
   public void setModifiedAsDate(Date modified) {
      this.modified = modified;
   }
   public String getModified() {
      return ((StorableColumn)getFields()[11][1]).toKey(modified);
   }
   public Date getModifiedAsDate() {
      return modified;
   }

   private Text summary;
   public ModelObject createSummary() {
      return new Text();
   }
   @XmlBind(paths ="summary")
   public void setSummary(Text summary) {
      this.summary = summary;
   }
   public Text getSummary() {
      return summary;
   }

   private String permissions;
   @XmlBind(paths ="td:permissions")
   public void setPermissions(String permissions) {
      // Passes the raw text through the converter at index 13; setPermissionsAsString and
      // getPermissionsAsString bypass it.
      this.permissions = (String)((StorableColumn)getFields()[13][1]).fromKey(permissions);
   }
   public void setPermissionsAsString(String permissions) {
      this.permissions = permissions;
   }
   public String getPermissions() {
      return ((StorableColumn)getFields()[13][1]).toKey(permissions);
   }
   public String getPermissionsAsString() {
      return permissions;
   }

   private Boolean isExternal;
   @XmlBind(paths ="snx:isExternal")
   public void setIsExternal(String isExternal) {
      // The converter at index 14 turns the XML text into a Boolean, and getIsExternal turns it
      // back into text.
      this.isExternal = (Boolean)((StorableColumn)getFields()[14][1]).fromKey(isExternal);
   }
   public void setIsExternalAsBoolean(Boolean isExternal) {
      this.isExternal = isExternal;
   }
   public String getIsExternal() {
      return ((StorableColumn)getFields()[14][1]).toKey(isExternal);
   }
   public Boolean getIsExternalAsBoolean() {
      return isExternal;
   }

   private long librarySize;
   @XmlBind(paths ="td:librarySize")
   public void setLibrarySize(String librarySize) {
      // A null or empty string yields 0; any other value must be a decimal long or Long.parseLong
      // throws NumberFormatException, so "1048576" becomes 1048576L while "1 MB" fails.
      this.librarySize = (librarySize==null || librarySize.length()==0) ? 0L : Long.parseLong(librarySize);
   }
   public void setLibrarySize(long librarySize) {
      this.librarySize = librarySize;
   }
   // Returns "0" both for an explicit zero and for a size that was never set, since the field is a
   // primitive.
   public String getLibrarySize() {
      return Long.toString(librarySize);
   }
   public long getLibrarySizeAsLong() {
      return librarySize;
   }

   private long libraryQuota;
   @XmlBind(paths ="td:libraryQuota")
   public void setLibraryQuota(String libraryQuota) {
      // Same rule as the size: null or empty text becomes 0, and anything not a decimal long
      // throws NumberFormatException.
      this.libraryQuota = (libraryQuota==null || libraryQuota.length()==0) ? 0L : Long.parseLong(libraryQuota);
   }
   public void setLibraryQuota(long libraryQuota) {
      this.libraryQuota = libraryQuota;
   }
   public String getLibraryQuota() {
      return Long.toString(libraryQuota);
   }
   public long getLibraryQuotaAsLong() {
      return libraryQuota;
   }

   public static final Parcelable.Creator<Library> CREATOR =
   new Parcelable.Creator<Library>() {
      // Reads one string from the parcel and parses it into a new Library.
      public Library createFromParcel(Parcel in) {
         Library instance = new Library();
         instance.parse(in.readString());
         return instance;
      }
      public Library[] newArray(int size) {
         return new Library[size];
      }
   };
}
