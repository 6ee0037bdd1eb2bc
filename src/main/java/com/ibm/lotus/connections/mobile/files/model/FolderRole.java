/*
 * Maps a role element of an Atom entry onto a role type string and a list of FolderMember objects,
 * and stores both in SQLite columns named by FIELDS. The XML binder fills it through the XmlBind
 * setters, write copies the state into ContentValues, read restores it from a Cursor in the same
 * column order, and CREATOR parses a Parcel string into a new instance.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces ={
@XmlNamespace(uri ="http://www.w3.org/2005/Atom"), 
@XmlNamespace(prefix ="ca", uri ="http://www.ibm.com/xmlns/prod/composite-applications/v1.0")})
public class FolderRole extends Base {

   public static final String MARKED = "MARKED";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   public static final String ROLE = "ROLE";
   public static final String MEMBERS = "MEMBERS";

   public static final Object[][] FIELDS = new Object[][] {
      {MARKED, null},
      {TRANSACTIONSTATE, null},
      {ROLE, null},
      {MEMBERS, null}
   };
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

   public FolderRole() {}

   // Returns the first column it did not consume: if the superclass stops at 2, ROLE comes from 2,
   // column 3 goes to readXml rather than straight into members, and 4 is returned.
   public int read(Cursor cursor, int[] indices, int columnIndex) {
      columnIndex = super.read(cursor, indices, columnIndex);
      role = readString(cursor, indices, columnIndex++);
      {
         readXml(cursor, indices, columnIndex++);
      }
      return columnIndex;
   }

   // The prefix lets an enclosing object store these columns under its own names; a null role or
   // member list becomes SQL null.
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
      values.put(prefix + ROLE, role==null ? null : role.toString());
      values.put(prefix + MEMBERS, members==null ? null : toString(members));
   }
   private String role;
   @XmlBind(paths ="content/ca:role/@ca:type")
   public void setRole(String role) {
      this.role = role;
   }
   public String getRole() {
      return role;
   }
   private List<FolderMember> members;
   public ModelObject createMembers() {
      return new FolderMember();
   }
   @XmlBind(paths ="content/ca:role/ca:member")
   public void addMembers(FolderMember o) {
      if(members==null) {
         members = new ArrayList<FolderMember>();
      }
      members.add(o);
   }
   public List<FolderMember> getMembers() {
      return members;
   }
   public void setMembers(List<FolderMember> members) {
      this.members = members;
   }

   // Reads one string from the parcel and parses it into a new instance.
   public static final Parcelable.Creator<FolderRole> CREATOR =
   new Parcelable.Creator<FolderRole>() {
      public FolderRole createFromParcel(Parcel in) {
         FolderRole instance = new FolderRole();
         instance.parse(in.readString());
         return instance;
      }
      public FolderRole[] newArray(int size) {
         return new FolderRole[size];
      }
   };
}
