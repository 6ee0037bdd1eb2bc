/*
 * Holds one share entry as a set of strings and moves it between three forms. From XML, values
 * reach the fields through the @XmlBind setters. In a database row, read and write walk the
 * columns in FIELDS order, each key behind a caller-supplied prefix. In a Parcel, the object
 * travels as one string that parse turns back into a fresh instance.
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

/**
 * Extends Base. Base's read and write run first, and the index Base.read returns is where this
 * class's own columns begin.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class FileShare extends Base {

  public FileShare() {
    super();

  }


  /*****************************************************************
   * DB Columns
   *****************************************************************/

  /** 'MARKED' column. */
  public static final String MARKED = "MARKED"; //$NON-NLS-1$

  /** 'TRANSACTIONSTATE' column. */
  public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE"; //$NON-NLS-1$

  /** 'SOURCEID' column. */
  public static final String SOURCEID = "SOURCEID"; //$NON-NLS-1$

  /** 'COLLECTIONTYPE' column. */
  public static final String COLLECTIONTYPE = "COLLECTIONTYPE"; //$NON-NLS-1$

  /** 'TYPE' column. */
  public static final String TYPE = "TYPE"; //$NON-NLS-1$

  /** 'ID' column. */
  public static final String ID = "ID"; //$NON-NLS-1$

  /** 'ORGID' column. */
  public static final String ORGID = "ORGID"; //$NON-NLS-1$

  /** 'NAME' column. */
  public static final String NAME = "NAME"; //$NON-NLS-1$

  /** 'EMAIL' column. */
  public static final String EMAIL = "EMAIL"; //$NON-NLS-1$

  /** 'TITLE' column. */
  public static final String TITLE = "TITLE"; //$NON-NLS-1$

  /** 'VISIBILITY' column. */
  public static final String VISIBILITY = "VISIBILITY"; //$NON-NLS-1$

  /** 'PERMISSION' column. */
  public static final String PERMISSION = "PERMISSION"; //$NON-NLS-1$

  /** 'SHAREPERMISSION' column. */
  public static final String SHAREPERMISSION = "SHAREPERMISSION"; //$NON-NLS-1$

  /** 'COMMUNITYID' column. */
  public static final String COMMUNITYID = "COMMUNITYID"; //$NON-NLS-1$


  /*****************************************************************
   * DB Fields List
   *****************************************************************/

  public static final Object[][] FIELDS = {
    { MARKED, null },
    { TRANSACTIONSTATE, null },
    { SOURCEID, null },
    { COLLECTIONTYPE, null },
    { TYPE, null },
    { ID, null },
    { ORGID, null },
    { NAME, null },
    { EMAIL, null },
    { TITLE, null },
    { VISIBILITY, null },
    { PERMISSION, null },
    { SHAREPERMISSION, null },
    { COMMUNITYID, null }
  };
  // Empty, so createTable gets no column names for its not-null list. Write relies on that,
  // because it puts explicit nulls for unset fields.
  public static String[] NOTNULL = new String[] {};

  // Returns the shared static array itself, not a copy, so a caller that changes it changes the
  // column list for every FileShare.
  @Override
  public Object[][] getFields() {
    return FIELDS;
  }


  
  // Builds the table from FIELDS and the empty not-null list through the inherited static helper.
  // The overload below does the same but also forwards the server string.
  public static void createTable(SQLiteDatabase db, String tableName) {
    StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
  }

  public static void createTable(SQLiteDatabase db, String tableName, String server) {
    StorableModelObject.createTable(db, tableName, FIELDS, server, NOTNULL);
  }




  // Continues from the index Base.read returns and consumes one position per column. The order
  // matches the FIELDS entries from SOURCEID to COMMUNITYID, so reordering either side mismatches
  // every later value. The returned index tells a caller reading a wider row where the next
  // columns start. Example: if super.read returns 5, sourceId comes from position 5, communityId
  // from 16, and 17 is returned.
  @Override
  public int read(Cursor cursor, int[] columnIndexes, int rowStart) {
    int i = super.read(cursor, columnIndexes, rowStart);

    sourceId = readString(cursor, columnIndexes, i++);
    collectionType = readString(cursor, columnIndexes, i++);
    type = readString(cursor, columnIndexes, i++);
    id = readString(cursor, columnIndexes, i++);
    orgId = readString(cursor, columnIndexes, i++);
    name = readString(cursor, columnIndexes, i++);
    email = readString(cursor, columnIndexes, i++);
    title = readString(cursor, columnIndexes, i++);
    visibility = readString(cursor, columnIndexes, i++);
    permission = readString(cursor, columnIndexes, i++);
    sharePermission = readString(cursor, columnIndexes, i++);
    communityId = readString(cursor, columnIndexes, i++);

    return i;
  }

  // Mirrors read: Base writes first, then each field goes under prefix plus its column name. A
  // null field is put as an explicit null, so the key is present rather than missing from values.
  @Override
  public void write(String prefix, ContentValues values) {
    super.write(prefix, values);

    // toString on a String returns the same text, so the null check is what keeps an unset field
    // from throwing here.
    values.put(prefix + SOURCEID, sourceId == null ? null : sourceId.toString());
    values.put(prefix + COLLECTIONTYPE, collectionType == null ? null : collectionType.toString());
    values.put(prefix + TYPE, type == null ? null : type.toString());
    values.put(prefix + ID, id == null ? null : id.toString());
    values.put(prefix + ORGID, orgId == null ? null : orgId.toString());
    values.put(prefix + NAME, name == null ? null : name.toString());
    values.put(prefix + EMAIL, email == null ? null : email.toString());
    values.put(prefix + TITLE, title == null ? null : title.toString());
    values.put(prefix + VISIBILITY, visibility == null ? null : visibility.toString());
    values.put(prefix + PERMISSION, permission == null ? null : permission.toString());
    values.put(prefix + SHAREPERMISSION, sharePermission == null ? null : sharePermission.toString());
    values.put(prefix + COMMUNITYID, communityId == null ? null : communityId.toString());
  }

  // The path starts with @, unlike the other bindings in this class, which use plain names.
  @XmlBind (paths = "@sourceId")
  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public String getSourceId() {
    return sourceId;
  }

  @XmlBind (paths = "collectionType")
  public void setCollectionType(String collectionType) {
    this.collectionType = collectionType;
  }

  public String getCollectionType() {
    return collectionType;
  }

  @XmlBind (paths = "type")
  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  @XmlBind (paths = "id")
  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  @XmlBind (paths = "orgId")
  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public String getOrgId() {
    return orgId;
  }

  @XmlBind (paths = "name")
  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @XmlBind (paths = "email")
  public void setEmail(String email) {
    this.email = email;
  }

  public String getEmail() {
    return email;
  }

  @XmlBind (paths = "title")
  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  @XmlBind (paths = "visibility")
  public void setVisibility(String visibility) {
    this.visibility = visibility;
  }

  public String getVisibility() {
    return visibility;
  }

  @XmlBind (paths = "permission")
  public void setPermission(String permission) {
    this.permission = permission;
  }

  public String getPermission() {
    return permission;
  }

  @XmlBind (paths = "sharePermission")
  public void setSharePermission(String sharePermission) {
    this.sharePermission = sharePermission;
  }

  public String getSharePermission() {
    return sharePermission;
  }

  // Bound to the externalContainerId path, not communityId, so the XML name and the property name
  // differ here.
  @XmlBind (paths = "externalContainerId")
  public void setCommunityId(String communityId) {
    this.communityId = communityId;
  }

  public String getCommunityId() {
    return communityId;
  }

  private String sourceId;
  private String collectionType;
  private String type;
  private String id;
  private String orgId;
  private String name;
  private String email;
  private String title;
  private String visibility;
  private String permission;
  private String sharePermission;
  private String communityId;

  

  /*****************************************************************
   * Parcelable CREATOR
   *****************************************************************/

  public static final Parcelable.Creator<FileShare> CREATOR = new Parcelable.Creator<FileShare>() {

    @Override
    public FileShare createFromParcel(Parcel in) {
      return readFromParcel(in);
    }

    @Override
    public FileShare[] newArray(int size) {
      return createArray(size);
    }

    // Expects the parcel to hold the object as one string at its current read position. A new,
    // empty FileShare is filled from that string by parse.
    public FileShare readFromParcel(Parcel in) {
      FileShare object = new FileShare();
      object.parse(in.readString());
      return object;
    }

    // Only allocates the array; every slot starts as null.
    public FileShare[] createArray(int size) {
      return new FileShare[size];
    }
  };

}
