/*
 * Holds the folders that an XML response lists for one file id and persists them to SQLite. The
 * binder fills fileId and folders through the XmlBind setters, using the default namespace; write
 * copies both into ContentValues, read restores them from a Cursor in FIELDS order, and CREATOR
 * rebuilds an instance by parsing one string from a Parcel.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces ={
@XmlNamespace(uri ="")})
public class FoldersContainingFile extends StorableModelObject {

   public static final String FILEID = "FILEID";
   public static final String FOLDERS = "FOLDERS";

   public static final Object[][] FIELDS = new Object[][] {
      {FILEID, null},
      {FOLDERS, null}
   };
   // Empty, so no column is declared not-null when the table is created.
   public static String[] NOTNULL = new String[]{};

   public Object[][] getFields(){
      return FIELDS;
   }

   public static void createTable(SQLiteDatabase db, String name) {
      createTable(db, name, FIELDS, NOTNULL);
   }

   public static void createTable(SQLiteDatabase db, String name, String primaryKey) {
      createTable(db, name, FIELDS, primaryKey, NOTNULL);
   }

   public FoldersContainingFile() {}

   // Returns the next unconsumed column index; the FOLDERS column goes to readXml rather than
   // straight into folders.
   public int read(Cursor cursor, int[] indices, int columnIndex) {
      columnIndex = super.read(cursor, indices, columnIndex);
      fileId = readString(cursor, indices, columnIndex++);
      {
         readXml(cursor, indices, columnIndex++);
      }
      return columnIndex;
   }

   // A null fileId or folder list becomes SQL null; folders are stored as the single string
   // produced by toString.
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
      values.put(prefix + FILEID, fileId==null ? null : fileId.toString());
      values.put(prefix + FOLDERS, folders==null ? null : toString(folders));
   }
   private String fileId;
   @XmlBind(paths ="fileId")
   public void setFileId(String fileId) {
      this.fileId = fileId;
   }
   public String getFileId() {
      return fileId;
   }
   private List<Folder> folders;
   public ModelObject createFolders() {
      return new Folder();
   }
   // Lazily creates the list, so getFolders returns null until the first folder is added or
   // setFolders is called.
   @XmlBind(paths ="folders")
   public void addFolders(Folder o) {
      if(folders==null) {
         folders = new ArrayList<Folder>();
      }
      folders.add(o);
   }
   public List<Folder> getFolders() {
      return folders;
   }
   public void setFolders(List<Folder> folders) {
      this.folders = folders;
   }

   public static final Parcelable.Creator<FoldersContainingFile> CREATOR =
   new Parcelable.Creator<FoldersContainingFile>() {
      // Reads exactly one string from the parcel and parses it into a new instance.
      public FoldersContainingFile createFromParcel(Parcel in) {
         FoldersContainingFile instance = new FoldersContainingFile();
         instance.parse(in.readString());
         return instance;
      }
      public FoldersContainingFile[] newArray(int size) {
         return new FoldersContainingFile[size];
      }
   };
}
