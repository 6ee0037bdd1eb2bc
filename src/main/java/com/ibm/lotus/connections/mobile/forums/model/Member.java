/*
 * Models a forum member entry that is filled from Atom XML through the XmlBind setters, saved to
 * and loaded from a SQLite row, and rebuilt from a parcel that holds a single string, which parse
 * turns back into fields. The row order of FIELDS is the column order that read consumes and write
 * produces, and the row index selects the converter for readAdapter, writeAdapter and the
 * key-based accessors. The author is a nested Person stored under the AUTHOR_ prefix, behind a
 * presence flag column.
 */
package com.ibm.lotus.connections.mobile.forums.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
  namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") }
)
public class Member extends StorableModelObject
{
  public static final String ID = "ID";
  public static final String AUTHOR = "AUTHOR_";
  public static final String UPDATED = "UPDATED";
  public static final String PUBLISHED = "PUBLISHED";
  public static final String ROLE = "ROLE";
  public static final String FORUMID = "FORUMID";
  // Each row pairs a column name with one of three things: a converter, null for a plain string,
  // or a nested field table, as for AUTHOR_. The order must match read and write step by step,
  // because read uses rows 0 to 2 for converters and row 3 as the author's field table when
  // skipping.
  public static final Object[][] FIELDS = { { "ID", UuidSuffixConverter.INSTANCE }, { "UPDATED", DateConverter.INSTANCE }, { "PUBLISHED", DateConverter.INSTANCE }, { "AUTHOR_", Person.FIELDS }, { "ROLE", null }, { "FORUMID", null } };
  public static String[] NOTNULL = new String[0];
  public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel parcel)
    {
      return memberFromParcel(parcel);
    }

    public Object[] newArray(int size)
    {
      return newMemberArray(size);
    }

    public Member memberFromParcel(Parcel parcel)
    {
      Member entry = new Member();
      entry.parse(parcel.readString());

      return entry;
    }

    public Member[] newMemberArray(int size)
    {
      return new Member[size];
    }
  };
  private String id;
  private Date updated;
  private Date published;
  private Person author;
  private String role;
  private String forumId;

  public Object[][] getFields()
  {
    return FIELDS;
  }

  public static void createTable(SQLiteDatabase db, String tableName)
  {
    StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
  }

  public static void createTable(SQLiteDatabase db, String tableName, String columns)
  {
    StorableModelObject.createTable(db, tableName, FIELDS, columns, NOTNULL);
  }

  // Starts after the superclass's columns and returns the first position past FORUMID, so a caller
  // can keep reading other objects from the same cursor row.
  public int read(Cursor cursor, int[] columns, int offset)
  {
    offset = super.read(cursor, columns, offset);

    this.id = ((String)readAdapter(cursor, columns, offset++, 0));
    this.updated = ((Date)readAdapter(cursor, columns, offset++, 1));
    this.published = ((Date)readAdapter(cursor, columns, offset++, 2));

    // A value of 1 in the AUTHOR_ flag column means a Person was stored. Any other value skips
    // exactly as many columns as Person.FIELDS describes, so role and forumId are still read from
    // the right positions.
    if (readInt(cursor, columns, offset++) == 1) {
      this.author = ((Person)createAuthor());
      offset = this.author.read(cursor, columns, offset);
    }

    else {
      // no author stored: skip over its columns
      offset += getFieldCount((Object[][])getFields()[3][1]);
    }

    this.role = readString(cursor, columns, offset++);
    this.forumId = readString(cursor, columns, offset++);
    return offset;
  }

  public void write(String prefix, ContentValues values)
  {
    super.write(prefix, values);

    writeAdapter(this.id, prefix + "ID", values, 0);
    writeAdapter(this.updated, prefix + "UPDATED", values, 1);
    writeAdapter(this.published, prefix + "PUBLISHED", values, 2);
    // The flag is written even when there is no author, and the Person columns are added only when
    // one exists. Read relies on this flag to decide whether to parse those columns or skip them.
    values.put(prefix + "AUTHOR_", Integer.valueOf(this.author != null ? 1 : 0));

    if (this.author != null) {
      this.author.write(prefix + "AUTHOR_", values);
    }

    values.put(prefix + "ROLE", this.role == null ? null : this.role.toString());
    values.put(prefix + "FORUMID", this.forumId == null ? null : this.forumId.toString());
  }

  // Key-based accessors pass the value through the ID row's converter, with fromKey on set and
  // toKey on get. The AsString variants read and write the raw stored value unchanged. The date
  // accessors below follow the same pattern with rows 1 and 2.
  @XmlBind(paths={"id"})
  public void setId(String key)
  {
    this.id = ((String)((StorableColumn)getFields()[0][1]).fromKey(key));
  }

  public void setIdAsString(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return ((StorableColumn)getFields()[0][1]).toKey(this.id);
  }

  public String getIdAsString()
  {
    return this.id;
  }

  @XmlBind(paths={"updated"})
  public void setUpdated(String key)
  {
    this.updated = ((Date)((StorableColumn)getFields()[1][1]).fromKey(key));
  }

  public void setUpdatedAsDate(Date updated)
  {
    this.updated = updated;
  }

  public String getUpdated()
  {
    return ((StorableColumn)getFields()[1][1]).toKey(this.updated);
  }

  public Date getUpdatedAsDate()
  {
    return this.updated;
  }

  @XmlBind(paths={"published"})
  public void setPublished(String key)
  {
    this.published = ((Date)((StorableColumn)getFields()[2][1]).fromKey(key));
  }

  public void setPublishedAsDate(Date published)
  {
    this.published = published;
  }

  public String getPublished()
  {
    return ((StorableColumn)getFields()[2][1]).toKey(this.published);
  }

  public Date getPublishedAsDate()
  {
    return this.published;
  }

  public ModelObject createAuthor()
  {
    return new Person();
  }

  @XmlBind(paths={"contributor"})
  public void setAuthor(Person author)
  {
    this.author = author;
  }

  public Person getAuthor()
  {
    return this.author;
  }

  @XmlBind(paths={"snx:role"})
  public void setRole(String role)
  {
    this.role = role;
  }

  public String getRole()
  {
    return this.role;
  }

  @XmlBind(paths={"@forumId"})
  public void setForumId(String forumId)
  {
    this.forumId = forumId;
  }

  public String getForumId()
  {
    return this.forumId;
  }
}
