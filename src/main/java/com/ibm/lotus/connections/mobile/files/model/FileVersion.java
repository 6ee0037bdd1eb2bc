/*
 * Models one version of a file as an Atom entry that can be filled from XML, stored in and
 * restored from a SQLite row, and rebuilt from a Parcel. FIELDS lists every column in order, each
 * with a converter or a nested field table. read and write walk the same rows, starting at
 * SOURCEID, after whatever super covers. The summary is an optional nested object stored behind a
 * 0/1 flag column. The modified date goes through the converter at row 17 of FIELDS, both for
 * storage and for the string accessors.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
   namespaces = {@XmlNamespace(
   uri = "http://www.w3.org/2005/Atom"
), @XmlNamespace(
   prefix = "td",
   uri = "urn:ibm.com/td"
)}
)
public class FileVersion extends Entry {
   private String Label;
   // Null means there is no summary. write records that as 0 in the SUMMARY_ flag column, and read
   // then skips the nested columns.
   private EncryptedText summary;
   private String permissions;
   private String size;
   private String type;
   private String libraryId;
   private String versionLabel;
   private String sourceId;
   // Order matters: read and write visit the rows from SOURCEID onward in exactly this sequence.
   // Other code here looks rows up by position: 12 for SUMMARY_ and 17 for MODIFIED. Each row
   // pairs a column name with null, a converter instance, or a child object's field table.
   // Inserting or moving a row shifts those indexes.
   public static final Object[][] FIELDS = new Object[][]{{"MARKED", null}, {"TRANSACTIONSTATE", null}, {"ID", BraceStrippingConverter.INSTANCE}, {"AUTHOR_", Person.FIELDS}, {"ACCESSED", DateConverter.INSTANCE}, {"UPDATED", DateConverter.INSTANCE}, {"PUBLISHED", DateConverter.INSTANCE}, {"CONTENT_", EncryptedText.FIELDS}, {"TITLE_", Text.FIELDS}, {"SOURCEID", null}, {"LABEL", null}, {"VERSIONLABEL", null}, {"SUMMARY_", EncryptedText.FIELDS}, {"PERMISSIONS", null}, {"SIZE", null}, {"TYPE", null}, {"LIBRARYID", null}, {"MODIFIED", DateConverter.INSTANCE}};
   // Empty, so neither createTable overload passes any column name in the not-null list.
   public static String[] NOTNULL = new String[0];
   public static final String ID = "ID";
   public static final String AUTHOR = "AUTHOR_";
   public static final String ACCESSED = "ACCESSED";
   public static final String UPDATED = "UPDATED";
   public static final String PUBLISHED = "PUBLISHED";
   public static final String CONTENT = "CONTENT_";
   public static final String TITLE = "TITLE_";
   public static final String SOURCEID = "SOURCEID";
   public static final String LABEL = "LABEL";
   public static final String VERSIONLABEL = "VERSIONLABEL";
   public static final String SUMMARY = "SUMMARY_";
   public static final String PERMISSIONS = "PERMISSIONS";
   public static final String SIZE = "SIZE";
   public static final String TYPE = "TYPE";
   public static final String LIBRARYID = "LIBRARYID";
   public static final String MARKED = "MARKED";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   private Date modified;
   public static final String MODIFIED = "MODIFIED";
   // Rebuilds a version by handing one string read from the parcel to parse. No other parcel data
   // is read.
   public static final Parcelable.Creator<FileVersion> CREATOR = new Parcelable.Creator() {
      @Override
      public Object createFromParcel(Parcel source) {
         return parseFromParcel(source);
      }

      @Override
      public Object[] newArray(int size) {
         return newTypedArray(size);
      }

      public FileVersion parseFromParcel(Parcel source) {
         FileVersion o = new FileVersion();
         o.parse(source.readString());
         return o;
      }

      public FileVersion[] newTypedArray(int size) {
         return new FileVersion[size];
      }
   };

   @Override
   public Object[][] getFields() {
      return FIELDS;
   }

   public static void createTable(SQLiteDatabase db, String table) {
      StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
   }

   public static void createTable(SQLiteDatabase db, String table, String name) {
      StorableModelObject.createTable(db, table, FIELDS, name, NOTNULL);
   }

   @Override
   public int read(Cursor cursor, int[] columns, int offset) {
      // super.read consumes the inherited columns and returns the position of the first column
      // this class owns, which must be SOURCEID.
      int pos = super.read(cursor, columns, offset);
      this.sourceId = this.readString(cursor, columns, pos++);
      this.Label = this.readString(cursor, columns, pos++);
      this.versionLabel = this.readString(cursor, columns, pos++);
      // SUMMARY_ holds a presence flag. A value of 1 means a nested summary follows; EncryptedText
      // reads it and returns the position after its own columns.
      if(this.readInt(cursor, columns, pos++) == 1) {
         this.summary = (EncryptedText)this.createSummary();
         pos = this.summary.read(cursor, columns, pos);
      } else {
         // With no summary, pos must still move past the nested summary columns so that
         // PERMISSIONS lines up. For example, if the flag sat at position p and
         // EncryptedText.FIELDS had three rows, the next read starts at p + 1 + 3.
         pos += StorableModelObject.getFieldCount((Object[][])this.getFields()[12][1]);
      }

      this.permissions = this.readString(cursor, columns, pos++);
      this.size = this.readString(cursor, columns, pos++);
      this.type = this.readString(cursor, columns, pos++);
      this.libraryId = this.readString(cursor, columns, pos++);
      // Index 17 selects the DateConverter row of FIELDS, so the value comes back as a Date.
      this.modified = (Date)this.readAdapter(cursor, columns, pos++, 17);
      return pos;
   }

   @Override
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
      values.put(prefix + "SOURCEID", this.sourceId == null?null:this.sourceId.toString());
      values.put(prefix + "LABEL", this.Label == null?null:this.Label.toString());
      values.put(prefix + "VERSIONLABEL", this.versionLabel == null?null:this.versionLabel.toString());
      // The flag is written first, under SUMMARY_ itself. The nested fields then use SUMMARY_ as
      // their prefix, so the flag and the child columns share that prefix, mirroring read.
      values.put(prefix + "SUMMARY_", Integer.valueOf(this.summary == null?0:1));
      if(this.summary != null) {
         this.summary.write(prefix + "SUMMARY_", values);
      }

      values.put(prefix + "PERMISSIONS", this.permissions == null?null:this.permissions.toString());
      values.put(prefix + "SIZE", this.size == null?null:this.size.toString());
      values.put(prefix + "TYPE", this.type == null?null:this.type.toString());
      values.put(prefix + "LIBRARYID", this.libraryId == null?null:this.libraryId.toString());
      // Uses the same row-17 converter as read, so MODIFIED is written in the form read expects.
      this.writeAdapter(this.modified, prefix + "MODIFIED", values, 17);
   }

   @Override
   @XmlBind(
      paths = {"td:uuid"}
   )
   public void setId(String id) {
      // Overridden only to attach the td:uuid binding; storage of the id stays with the parent.
      super.setId(id);
   }

   @XmlBind(
      paths = {"@sourceId"}
   )
   public void setSourceId(String sourceId) {
      this.sourceId = sourceId;
   }

   public String getSourceId() {
      return this.sourceId;
   }

   @XmlBind(
      paths = {"td:label"}
   )
   public void setLabel(String label) {
      this.Label = label;
   }

   public String getLabel() {
      return this.Label;
   }

   @XmlBind(
      paths = {"td:versionLabel"}
   )
   public void setVersionLabel(String versionLabel) {
      this.versionLabel = versionLabel;
   }

   public String getVersionLabel() {
      return this.versionLabel;
   }

   // read casts this result to EncryptedText, so an override must return one or the cast fails.
   public ModelObject createSummary() {
      return new EncryptedText();
   }

   @XmlBind(
      paths = {"summary"}
   )
   public void setSummary(EncryptedText summary) {
      this.summary = summary;
   }

   public EncryptedText getSummary() {
      return this.summary;
   }

   @XmlBind(
      paths = {"td:permissions"}
   )
   public void setPermissions(String permissions) {
      this.permissions = permissions;
   }

   public String getPermissions() {
      return this.permissions;
   }

   // Size and type both come from attributes of the link whose rel is enclosure, not from td
   // elements. Size is kept as raw text.
   @XmlBind(
      paths = {"link[@rel='enclosure']/@length"}
   )
   public void setSize(String size) {
      this.size = size;
   }

   public String getSize() {
      return this.size;
   }

   @XmlBind(
      paths = {"link[@rel='enclosure']/@type"}
   )
   public void setType(String type) {
      this.type = type;
   }

   public String getType() {
      return this.type;
   }

   @XmlBind(
      paths = {"td:libraryId"}
   )
   public void setLibraryId(String libraryId) {
      this.libraryId = libraryId;
   }

   public String getLibraryId() {
      return this.libraryId;
   }

   @XmlBind(
      paths = {"td:modified"}
   )
   public void setModified(String modified) {
      // Parses the text with the converter at FIELDS row 17 and casts the result to Date, so that
      // row must keep a converter that yields a Date.
      this.modified = (Date)((StorableColumn)this.getFields()[17][1]).fromKey(modified);
   }

   public void setModifiedAsDate(Date modified) {
      this.modified = modified;
   }

   public String getModified() {
      // Formats the stored Date with the same row-17 converter that setModified uses to parse.
      return ((StorableColumn)this.getFields()[17][1]).toKey(this.modified);
   }

   public Date getModifiedAsDate() {
      return this.modified;
   }
}
