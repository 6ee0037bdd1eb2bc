/*
 * Holds an id and an upload time that can be bound from XML, written to and read from a SQLite
 * row, and rebuilt from a parcel string. read and write handle ID and then UPLOADTIME, after the
 * columns covered by super. The upload time is kept as a long, with both string and long
 * accessors.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
   namespaces = {@XmlNamespace(
   uri = ""
)}
)
public class FilesProviderData extends Base {
   // Unlike the entry models, ID here has no converter.
   public static final Object[][] FIELDS = new Object[][]{{"MARKED", null}, {"TRANSACTIONSTATE", null}, {"ID", null}, {"UPLOADTIME", null}};
   public static String[] NOTNULL = new String[0];
   public static final String ID = "ID";
   public static final String MARKED = "MARKED";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   private long uploadTime;
   public static final String UPLOADTIME = "UPLOADTIME";
   public static final Parcelable.Creator<FilesProviderData> CREATOR = new Parcelable.Creator() {
      @Override
      public Object createFromParcel(Parcel source) {
         return parseFromParcel(source);
      }

      @Override
      public Object[] newArray(int size) {
         return newTypedArray(size);
      }

      public FilesProviderData parseFromParcel(Parcel source) {
         FilesProviderData o = new FilesProviderData();
         o.parse(source.readString());
         return o;
      }

      public FilesProviderData[] newTypedArray(int size) {
         return new FilesProviderData[size];
      }
   };
   private String id;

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
      int pos = super.read(cursor, columns, offset);
      this.id = this.readString(cursor, columns, pos++);
      // 3 is UPLOADTIME's row in FIELDS.
      this.uploadTime = this.readLong(cursor, columns, pos++, 3);
      return pos;
   }

   @Override
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
      values.put(prefix + "ID", this.id == null?null:this.id.toString());
      // uploadTime is a primitive long, so this column is always written, as 0 when no time was
      // set.
      values.put(prefix + "UPLOADTIME", Long.valueOf(this.uploadTime));
   }

   @XmlBind(
      paths = {"id"}
   )
   public void setId(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   @XmlBind(
      paths = {""}
   )
   public void setUploadTime(String uploadTime) {
      // Null or empty text gives 0. Otherwise the text must be a decimal long: "1500" gives 1500L,
      // and anything else makes Long.parseLong throw NumberFormatException.
      this.uploadTime = uploadTime != null && uploadTime.length() != 0?Long.parseLong(uploadTime):0L;
   }

   public void setUploadTime(long uploadTime) {
      this.uploadTime = uploadTime;
   }

   public String getUploadTime() {
      // Returns the decimal form, "0" when unset, and never null.
      return Long.toString(this.uploadTime);
   }

   public long getUploadTimeAsLong() {
      return this.uploadTime;
   }
}
