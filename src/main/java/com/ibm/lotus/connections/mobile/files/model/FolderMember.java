/*
 * Holds one folder member as six plain strings and moves them between XML attributes, a SQLite row
 * and a parcel string. read and write handle the columns in FIELDS order after those covered by
 * super. There are no converters or nested objects, so each field maps to one text column.
 * Identity, type, email and display name come from ca: attributes, while the folder id and role
 * bind to unprefixed attributes of their own. getTag supplies "member" as this model's tag.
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
   uri = "http://www.w3.org/2005/Atom"
), @XmlNamespace(
   prefix = "ca",
   uri = "http://www.ibm.com/xmlns/prod/composite-applications/v1.0"
)}
)
public class FolderMember extends Base {
   private String folderid;
   private String role;
   private String uuid;
   private String type;
   private String email;
   private String displayname;
   // Every row has a null converter. The order from FOLDERID onward is the order read and write
   // use.
   public static final Object[][] FIELDS = new Object[][]{{"MARKED", null}, {"TRANSACTIONSTATE", null}, {"FOLDERID", null}, {"ROLE", null}, {"UUID", null}, {"TYPE", null}, {"EMAIL", null}, {"DISPLAYNAME", null}};
   public static String[] NOTNULL = new String[0];
   public static final String MARKED = "MARKED";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   public static final String FOLDERID = "FOLDERID";
   public static final String ROLE = "ROLE";
   public static final String UUID = "UUID";
   public static final String TYPE = "TYPE";
   public static final String EMAIL = "EMAIL";
   public static final String DISPLAYNAME = "DISPLAYNAME";
   public static final Parcelable.Creator<FolderMember> CREATOR = new Parcelable.Creator() {
      @Override
      public Object createFromParcel(Parcel source) {
         return parseFromParcel(source);
      }

      @Override
      public Object[] newArray(int size) {
         return newTypedArray(size);
      }

      public FolderMember parseFromParcel(Parcel source) {
         // Rebuilds a member by handing one string read from the parcel to parse.
         FolderMember o = new FolderMember();
         o.parse(source.readString());
         return o;
      }

      public FolderMember[] newTypedArray(int size) {
         return new FolderMember[size];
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
      // Positions follow FIELDS rows 2 through 7. Adding a column means extending FIELDS, read and
      // write at the same spot.
      int pos = super.read(cursor, columns, offset);
      this.folderid = this.readString(cursor, columns, pos++);
      this.role = this.readString(cursor, columns, pos++);
      this.uuid = this.readString(cursor, columns, pos++);
      this.type = this.readString(cursor, columns, pos++);
      this.email = this.readString(cursor, columns, pos++);
      this.displayname = this.readString(cursor, columns, pos++);
      return pos;
   }

   @Override
   public void write(String prefix, ContentValues values) {
      super.write(prefix, values);
      // A null field is put as a null value rather than skipped, so each column key is always
      // present in values.
      values.put(prefix + "FOLDERID", this.folderid == null?null:this.folderid.toString());
      values.put(prefix + "ROLE", this.role == null?null:this.role.toString());
      values.put(prefix + "UUID", this.uuid == null?null:this.uuid.toString());
      values.put(prefix + "TYPE", this.type == null?null:this.type.toString());
      values.put(prefix + "EMAIL", this.email == null?null:this.email.toString());
      values.put(prefix + "DISPLAYNAME", this.displayname == null?null:this.displayname.toString());
   }

   // Bound to an unprefixed attribute, not the ca: namespace that the uuid, type, email and
   // display name use.
   @XmlBind(
      paths = {"@dummy-foldermember-folderid"}
   )
   public void setFolderid(String folderid) {
      this.folderid = folderid;
   }

   public String getFolderid() {
      return this.folderid;
   }

   @XmlBind(
      paths = {"@dummy-foldermember-role"}
   )
   public void setRole(String role) {
      this.role = role;
   }

   public String getRole() {
      return this.role;
   }

   // The uuid comes from the ca:id attribute, and the UUID column stores that attribute's value.
   @XmlBind(
      paths = {"@ca:id"}
   )
   public void setUuid(String uuid) {
      this.uuid = uuid;
   }

   public String getUuid() {
      return this.uuid;
   }

   @XmlBind(
      paths = {"@ca:type"}
   )
   public void setType(String type) {
      this.type = type;
   }

   public String getType() {
      return this.type;
   }

   @XmlBind(
      paths = {"@ca:email"}
   )
   public void setEmail(String email) {
      this.email = email;
   }

   public String getEmail() {
      return this.email;
   }

   @XmlBind(
      paths = {"@ca:display-name"}
   )
   public void setDisplayname(String displayname) {
      this.displayname = displayname;
   }

   public String getDisplayname() {
      return this.displayname;
   }

   // Overrides the inherited getTag to return "member".
   @Override
   protected String getTag() {
      return "member";
   }
}
