/*
 * Wraps a list of FileShare entries together with a private flag, for binding from XML and for
 * storage in a row of two columns. The flag is kept as a primitive boolean but offered both as a
 * string and as a boolean. The list is stored as one text column built with the inherited toString
 * and is restored through readXml. A Parcel carries the whole object as one string that parse
 * reads back.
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

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class FileShareList extends StorableModelObject {

  public FileShareList() {
    super();

  }


  /*****************************************************************
   * DB Columns
   *****************************************************************/

  /** 'ISPRIVATE' column. */
  public static final String ISPRIVATE = "ISPRIVATE"; //$NON-NLS-1$

  /** 'SHARES' column. */
  public static final String SHARES = "SHARES"; //$NON-NLS-1$


  /*****************************************************************
   * DB Fields List
   *****************************************************************/

  public static final Object[][] FIELDS = {
    { ISPRIVATE, null },
    { SHARES, null }
  };
  public static String[] NOTNULL = new String[] {};

  @Override
  public Object[][] getFields() {
    return FIELDS;
  }


  
  public static void createTable(SQLiteDatabase db, String tableName) {
    StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
  }

  public static void createTable(SQLiteDatabase db, String tableName, String server) {
    StorableModelObject.createTable(db, tableName, FIELDS, server, NOTNULL);
  }




  // After the inherited columns, reads the flag from the next position and hands the following
  // SHARES position to readXml instead of assigning shares here. Two positions are consumed, so
  // the result is super's index plus 2. The final 0 passed to readBoolean equals ISPRIVATE's
  // position in FIELDS.
  @Override
  public int read(Cursor cursor, int[] columnIndexes, int rowStart) {
    int i = super.read(cursor, columnIndexes, rowStart);

    isPrivate = readBoolean(cursor, columnIndexes, i++, 0);
    readXml(cursor, columnIndexes, i++);

    return i;
  }

  @Override
  public void write(String prefix, ContentValues values) {
    super.write(prefix, values);

    values.put(prefix + ISPRIVATE, isPrivate);
    // A null list becomes a null column. Otherwise the inherited toString turns the whole list
    // into one text value.
    values.put(prefix + SHARES, shares == null ? null : toString(shares));
  }

  @XmlBind (paths = "isPrivate")
  public void setIsPrivate(String isPrivate) {
    // Boolean.parseBoolean gives true only for "true", ignoring case. Null, "", "1" or "yes" all
    // leave the flag false.
    this.isPrivate = Boolean.parseBoolean(isPrivate);
  }

  public void setIsPrivate(boolean isPrivate) {
    this.isPrivate = isPrivate;
  }

  // Returns "true" or "false", never null, since the field is a primitive defaulting to false.
  public String getIsPrivate() {
    return Boolean.toString(isPrivate);
  }

  public boolean getIsPrivateAsBoolean() {
    return isPrivate;
  }

  // Returns a new, empty FileShare typed as ModelObject. Only FileShare instances can enter the
  // list through addShares.
  public ModelObject createShares() {
    return new FileShare();
  }

  // Creates the list on first use, so getShares returns null until a share is added or setShares
  // is called. Duplicates are kept, and entries stay in call order.
  @XmlBind (paths = "shares")
  public void addShares(FileShare shares) {
    if (this.shares == null) {
      this.shares = new ArrayList<FileShare>();
    }
    this.shares.add(shares);
  }

  public List<FileShare> getShares() {
    return shares;
  }

  // Keeps the caller's list itself, not a copy, so later addShares calls append to that same list.
  public void setShares(List<FileShare> shares) {
    this.shares = shares;
  }

  private boolean isPrivate;
  private List<FileShare> shares;

  

  /*****************************************************************
   * Parcelable CREATOR
   *****************************************************************/

  public static final Parcelable.Creator<FileShareList> CREATOR = new Parcelable.Creator<FileShareList>() {

    @Override
    public FileShareList createFromParcel(Parcel in) {
      return readFromParcel(in);
    }

    @Override
    public FileShareList[] newArray(int size) {
      return createArray(size);
    }

    public FileShareList readFromParcel(Parcel in) {
      FileShareList object = new FileShareList();
      object.parse(in.readString());
      return object;
    }

    public FileShareList[] createArray(int size) {
      return new FileShareList[size];
    }
  };

}
