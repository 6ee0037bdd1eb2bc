/*
 * Describes a folder as a kind of File that inherits File's XML binding and its row reading and
 * writing, but carries its own column table. read and write delegate entirely to File. getFields,
 * createTable and CREATOR use this class's FIELDS, NOTNULL and type. So a folder table is built
 * from Folder's FIELDS, while the values are produced and consumed by File's read and write. Any
 * change to FIELDS here must stay in step with File's read and write.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BraceStrippingConverter;
import com.ibm.lotus.connections.mobile.model.adapter.CommunityUuidExtractor;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DecimalConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
   namespaces = {@XmlNamespace(
   uri = "http://www.w3.org/2005/Atom"
)}
)
public class Folder extends File {
   // Each row pairs a column name with null, a converter, or a nested field table. Rows ending in
   // an underscore (AUTHOR_, CONTENT_, TITLE_, MODIFIER_, SUMMARY_, LOCK_, SHAREDBY_) carry a
   // child object's field table. The first nine rows match FileVersion's, so the shared entry
   // columns sit at the same positions in both tables. Version labels use DecimalConverter, and
   // flag-like columns such as ISEXTERNAL, ISMANAGED and PINNED use BooleanConverter.
   public static final Object[][] FIELDS = new Object[][]{{"MARKED", null}, {"TRANSACTIONSTATE", null}, {"ID", BraceStrippingConverter.INSTANCE}, {"AUTHOR_", Person.FIELDS}, {"ACCESSED", DateConverter.INSTANCE}, {"UPDATED", DateConverter.INSTANCE}, {"PUBLISHED", DateConverter.INSTANCE}, {"CONTENT_", EncryptedText.FIELDS}, {"TITLE_", Text.FIELDS}, {"MODIFIER_", Person.FIELDS}, {"CREATED", DateConverter.INSTANCE}, {"MODIFIED", DateConverter.INSTANCE}, {"SIZE", null}, {"RECOMMENDATIONS", null}, {"COMMENTS", null}, {"DOWNLOADS", null}, {"CATEGORY", null}, {"CATEGORIES", null}, {"SUMMARY_", EncryptedText.FIELDS}, {"TYPE", null}, {"VERSIONLABEL", DecimalConverter.INSTANCE}, {"LABEL", null}, {"PERMISSIONS", NullableTextConverter.INSTANCE}, {"ENTRYPERMISSIONS", NullableTextConverter.INSTANCE}, {"MEDIANOTIFICATION", null}, {"COMMENTNOTIFICATION", null}, {"LIBRARYID", NullableTextConverter.INSTANCE}, {"RECOMMENDATIONLINK", NullableTextConverter.INSTANCE}, {"VERSIONID", null}, {"VERSIONS", null}, {"ISEXTERNAL", BooleanConverter.INSTANCE}, {"LOCALVERSIONID", null}, {"LOCALVERSIONLABEL", DecimalConverter.INSTANCE}, {"LOCALLASTMODIFIEDTIME", DateConverter.INSTANCE}, {"ISCOMPLETE", null}, {"ISCANCELLED", null}, {"ISEXCEPTION", null}, {"ISMANAGED", BooleanConverter.INSTANCE}, {"DEVICEIDS", null}, {"LOCALMEDIAPATH", null}, {"LOCALMEDIASIZE", null}, {"BYTESTRANSFERRED", null}, {"TRANSFERTRANSACTIONSTATE", null}, {"TRANSFERVERSIONLABEL", DecimalConverter.INSTANCE}, {"ADDED", DateConverter.INSTANCE}, {"VISIBILITY", null}, {"LIBRARYTYPE", null}, {"SHARES", null}, {"COLLECTIONS", null}, {"ROLE", null}, {"COLLECTIONTYPE", NullableTextConverter.INSTANCE}, {"ITEMS", null}, {"DOCUMENTS", null}, {"REFERENCED", null}, {"LOCK_", FileLock.FIELDS}, {"SHARED", DateConverter.INSTANCE}, {"SHAREDBY_", Person.FIELDS}, {"DELETEDWHEN", DateConverter.INSTANCE}, {"COMMUNITYID", CommunityUuidExtractor.INSTANCE4}, {"OBJECTTYPENAME", null}, {"OBJECTTYPEID", null}, {"PINNED", BooleanConverter.INSTANCE}, {"ANCESTORS", null}, {"PARENT", null}};
   // Unlike the other models in this package, this list is not empty. Both createTable overloads
   // pass it on together with FIELDS.
   public static String[] NOTNULL = new String[]{"ID", "TITLE"};
   // These constants only spell out the column names used in FIELDS, so they must change together
   // with it.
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
   public static final String SIZE = "SIZE";
   public static final String RECOMMENDATIONS = "RECOMMENDATIONS";
   public static final String COMMENTS = "COMMENTS";
   public static final String DOWNLOADS = "DOWNLOADS";
   public static final String CATEGORY = "CATEGORY";
   public static final String CATEGORIES = "CATEGORIES";
   public static final String SUMMARY = "SUMMARY_";
   public static final String TYPE = "TYPE";
   public static final String VERSIONLABEL = "VERSIONLABEL";
   public static final String LABEL = "LABEL";
   public static final String PERMISSIONS = "PERMISSIONS";
   public static final String ENTRYPERMISSIONS = "ENTRYPERMISSIONS";
   public static final String MEDIANOTIFICATION = "MEDIANOTIFICATION";
   public static final String COMMENTNOTIFICATION = "COMMENTNOTIFICATION";
   public static final String LIBRARYID = "LIBRARYID";
   public static final String RECOMMENDATIONLINK = "RECOMMENDATIONLINK";
   public static final String VERSIONID = "VERSIONID";
   public static final String VERSIONS = "VERSIONS";
   public static final String ISEXTERNAL = "ISEXTERNAL";
   public static final String LOCALVERSIONID = "LOCALVERSIONID";
   public static final String LOCALVERSIONLABEL = "LOCALVERSIONLABEL";
   public static final String LOCALLASTMODIFIEDTIME = "LOCALLASTMODIFIEDTIME";
   public static final String ISCOMPLETE = "ISCOMPLETE";
   public static final String ISCANCELLED = "ISCANCELLED";
   public static final String ISEXCEPTION = "ISEXCEPTION";
   public static final String ISMANAGED = "ISMANAGED";
   public static final String DEVICEIDS = "DEVICEIDS";
   public static final String LOCALMEDIAPATH = "LOCALMEDIAPATH";
   public static final String LOCALMEDIASIZE = "LOCALMEDIASIZE";
   public static final String BYTESTRANSFERRED = "BYTESTRANSFERRED";
   public static final String TRANSFERTRANSACTIONSTATE = "TRANSFERTRANSACTIONSTATE";
   public static final String TRANSFERVERSIONLABEL = "TRANSFERVERSIONLABEL";
   public static final String ADDED = "ADDED";
   public static final String VISIBILITY = "VISIBILITY";
   public static final String LIBRARYTYPE = "LIBRARYTYPE";
   public static final String SHARES = "SHARES";
   public static final String COLLECTIONS = "COLLECTIONS";
   public static final String ROLE = "ROLE";
   public static final String COLLECTIONTYPE = "COLLECTIONTYPE";
   public static final String ITEMS = "ITEMS";
   public static final String DOCUMENTS = "DOCUMENTS";
   public static final String REFERENCED = "REFERENCED";
   public static final String LOCK = "LOCK_";
   public static final String SHARED = "SHARED";
   public static final String SHAREDBY = "SHAREDBY_";
   public static final String DELETEDWHEN = "DELETEDWHEN";
   public static final String COMMUNITYID = "COMMUNITYID";
   public static final String OBJECTTYPENAME = "OBJECTTYPENAME";
   public static final String OBJECTTYPEID = "OBJECTTYPEID";
   public static final String PINNED = "PINNED";
   public static final String ANCESTORS = "ANCESTORS";
   public static final String PARENT = "PARENT";
   public static final String MARKED = "MARKED";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   // Creates Folder instances, not File ones, from the single string in the parcel, so
   // unparcelling keeps the subclass type.
   public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator() {
      @Override
      public Object createFromParcel(Parcel source) {
         return parseFromParcel(source);
      }

      @Override
      public Object[] newArray(int size) {
         return newTypedArray(size);
      }

      public Folder parseFromParcel(Parcel source) {
         Folder o = new Folder();
         o.parse(source.readString());
         return o;
      }

      public Folder[] newTypedArray(int size) {
         return new Folder[size];
      }
   };

   // Returning Folder's table means any code that indexes getFields() by position, whether in this
   // class or a parent, gets Folder's rows.
   @Override
   public Object[][] getFields() {
      return FIELDS;
   }

   // Builds a table from Folder's FIELDS and NOTNULL. The second overload also forwards a name
   // argument.
   public static void createTable(SQLiteDatabase db, String table) {
      StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
   }

   public static void createTable(SQLiteDatabase db, String table, String name) {
      StorableModelObject.createTable(db, table, FIELDS, name, NOTNULL);
   }

   // Returns File's result unchanged, so every column is read by File.
   @Override
   public int read(Cursor cursor, int[] columns, int offset) {
      return super.read(cursor, columns, offset);
   }

   // Also pure delegation, so a Folder writes exactly the values File writes.
   @Override
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
   }
}
