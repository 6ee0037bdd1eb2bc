/*
 * Models one forum reply: an Atom entry extended with thread, moderation-state and attachment
 * data, bound from XML through the XmlBind setters and stored in SQLite through the FIELDS table.
 * Read and write first delegate to the Entry superclass, then handle the reply's own columns from
 * MODIFIEDWHEN onward in FIELDS order, with ATTACHMENTS last. Converter-backed fields have two
 * accessor pairs: key-based ones that go through the row's StorableColumn, and AsString or AsDate
 * ones that hold the raw value. Parceling carries only one string, which parse turns back into a
 * Reply.
 */
package com.ibm.lotus.connections.mobile.forums.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={@XmlNamespace(uri="http://www.w3.org/2005/Atom"), @XmlNamespace(prefix="thr", uri="http://purl.org/syndication/thread/1.0"), @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn")})
public class Reply extends Entry
{
  public static final String ID = "ID";
  public static final String AUTHOR = "AUTHOR_";
  public static final String ACCESSED = "ACCESSED";
  public static final String UPDATED = "UPDATED";
  public static final String PUBLISHED = "PUBLISHED";
  public static final String TITLE = "TITLE_";
  public static final String CONTENT = "CONTENT_";
  public static final String MODIFIEDWHEN = "MODIFIEDWHEN";
  public static final String TOPICID = "TOPICID";
  public static final String IN_REPLY_TO = "IN_REPLY_TO";
  public static final String REPLIES = "REPLIES";
  public static final String ANSWERED = "ANSWERED";
  public static final String PERMISSIONS = "PERMISSIONS";
  public static final String MARKED = "MARKED";
  public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
  public static final String ISLOCKED = "ISLOCKED";
  public static final String ISDELETED = "ISDELETED";
  public static final String INDENTLEVEL = "INDENTLEVEL";
  public static final String SORTINDEX = "SORTINDEX";
  public static final String ATTACHMENTS = "ATTACHMENTS";
  // This class's own read and write start at row 9, and rows 0 to 8 are not touched here. The
  // indexes passed to readAdapter, writeAdapter and getFields() must match these rows: 9 is
  // MODIFIEDWHEN, 10 TOPICID, 11 IN_REPLY_TO, 17 INDENTLEVEL and 18 SORTINDEX. Inserting or
  // reordering a row shifts all of these indexes.
  public static final Object[][] FIELDS = { { "MARKED", null }, { "TRANSACTIONSTATE", null }, { "ID", UuidSuffixConverter.INSTANCE }, { "AUTHOR_", Person.FIELDS }, { "ACCESSED", DateConverter.INSTANCE }, { "UPDATED", DateConverter.INSTANCE }, { "PUBLISHED", DateConverter.INSTANCE }, { "CONTENT_", EncryptedText.FIELDS }, { "TITLE_", Text.FIELDS }, { "MODIFIEDWHEN", DateConverter.INSTANCE }, { "TOPICID", NullableTextConverter.INSTANCE }, { "IN_REPLY_TO", UuidSuffixConverter.INSTANCE }, { "REPLIES", null }, { "ANSWERED", null }, { "PERMISSIONS", null }, { "ISLOCKED", null }, { "ISDELETED", null }, { "INDENTLEVEL", NullableTextConverter.INSTANCE }, { "SORTINDEX", NullableTextConverter.INSTANCE }, { "ATTACHMENTS", null } };
  public static String[] NOTNULL = new String[0];
  public static final Parcelable.Creator<Reply> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel parcel)
    {
      return replyFromParcel(parcel);
    }

    public Object[] newArray(int size)
    {
      return newReplyArray(size);
    }

    public Reply replyFromParcel(Parcel parcel)
    {
      Reply entry = new Reply();
      entry.parse(parcel.readString());

      return entry;
    }

    public Reply[] newReplyArray(int size)
    {
      return new Reply[size];
    }
  };
  private Date modifiedWhen;
  private String topicId;
  private String in_reply_to;
  private String replies;
  private String answered;
  private String permissions;
  private String isLocked;
  private String isDeleted;
  private String indentLevel;
  private String sortIndex;
  private List<Attachment> attachments;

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

  // Consumes ten columns after those of the superclass, plus one for ATTACHMENTS, and returns the
  // next position. For example, if super.read returns 20, MODIFIEDWHEN is read at 20, SORTINDEX at
  // 29 and the attachments column at 30, and 31 is returned.
  public int read(Cursor cursor, int[] columns, int offset)
  {
    offset = super.read(cursor, columns, offset);

    this.modifiedWhen = ((Date)readAdapter(cursor, columns, offset++, 9));
    this.topicId = ((String)readAdapter(cursor, columns, offset++, 10));
    this.in_reply_to = ((String)readAdapter(cursor, columns, offset++, 11));
    this.replies = readString(cursor, columns, offset++);
    this.answered = readString(cursor, columns, offset++);
    this.permissions = readString(cursor, columns, offset++);
    this.isLocked = readString(cursor, columns, offset++);
    this.isDeleted = readString(cursor, columns, offset++);
    this.indentLevel = ((String)readAdapter(cursor, columns, offset++, 17));
    this.sortIndex = ((String)readAdapter(cursor, columns, offset++, 18));

    // The offset is not advanced by readXml here, hence the + 1 on return. This column holds the
    // text that write stores for the attachments.
    readXml(cursor, columns, offset);
    return offset + 1;
  }

  // Mirrors read: the superclass writes first, then the reply's columns follow under the same
  // prefix. Plain string fields are stored as they are, or as null.
  public void write(String prefix, ContentValues values)
  {
    super.write(prefix, values);

    writeAdapter(this.modifiedWhen, prefix + "MODIFIEDWHEN", values, 9);
    writeAdapter(this.topicId, prefix + "TOPICID", values, 10);
    writeAdapter(this.in_reply_to, prefix + "IN_REPLY_TO", values, 11);
    values.put(prefix + "REPLIES", this.replies == null ? null : this.replies.toString());
    values.put(prefix + "ANSWERED", this.answered == null ? null : this.answered.toString());
    values.put(prefix + "PERMISSIONS", this.permissions == null ? null : this.permissions.toString());
    values.put(prefix + "ISLOCKED", this.isLocked == null ? null : this.isLocked.toString());
    values.put(prefix + "ISDELETED", this.isDeleted == null ? null : this.isDeleted.toString());
    writeAdapter(this.indentLevel, prefix + "INDENTLEVEL", values, 17);
    writeAdapter(this.sortIndex, prefix + "SORTINDEX", values, 18);

    // Attachments go into one column as the text that toString builds from the list. A null list
    // stores null, while an empty list is still converted.
    values.put(prefix + "ATTACHMENTS", this.attachments != null ? toString(this.attachments) : null);
  }

  // Dates from the XML go through the MODIFIEDWHEN row's converter, while setModifiedWhenAsDate
  // bypasses it.
  @XmlBind(paths={"snx:contentModifiedWhen"})
  public void setModifiedWhen(String key)
  {
    this.modifiedWhen = ((Date)((StorableColumn)getFields()[9][1]).fromKey(key));
  }

  public void setModifiedWhenAsDate(Date modifiedWhen)
  {
    this.modifiedWhen = modifiedWhen;
  }

  public String getModifiedWhen()
  {
    return ((StorableColumn)getFields()[9][1]).toKey(this.modifiedWhen);
  }

  public Date getModifiedWhenAsDate()
  {
    return this.modifiedWhen;
  }

  // The topic id is taken from the entry's forumId attribute and stored through the TOPICID row's
  // converter.
  @XmlBind(paths={"@forumId"})
  public void setTopicId(String key)
  {
    this.topicId = ((String)((StorableColumn)getFields()[10][1]).fromKey(key));
  }

  public void setTopicIdAsString(String topicId)
  {
    this.topicId = topicId;
  }

  public String getTopicId()
  {
    return ((StorableColumn)getFields()[10][1]).toKey(this.topicId);
  }

  public String getTopicIdAsString()
  {
    return this.topicId;
  }

  @XmlBind(paths={"thr:in-reply-to/@thr:ref"})
  public void setIn_reply_to(String key)
  {
    this.in_reply_to = ((String)((StorableColumn)getFields()[11][1]).fromKey(key));
  }

  public void setIn_reply_toAsString(String in_reply_to)
  {
    this.in_reply_to = in_reply_to;
  }

  public String getIn_reply_to()
  {
    return ((StorableColumn)getFields()[11][1]).toKey(this.in_reply_to);
  }

  public String getIn_reply_toAsString()
  {
    return this.in_reply_to;
  }

  // Stores the reply count as the raw text of the thr:count attribute on the replies link, with no
  // number parsing.
  @XmlBind(paths={"link[@rel='replies']/@thr:count"})
  public void setReplies(String replies)
  {
    this.replies = replies;
  }

  public String getReplies()
  {
    return this.replies;
  }

  // As with the locked and deleted flags below, the path matches only the category whose term is
  // answer. Any bound value therefore equals that literal, and a non-null string acts as a true
  // flag.
  @XmlBind(paths={"category[@term='answer']/@term"})
  public void setAnswered(String answered)
  {
    this.answered = answered;
  }

  public String getAnswered()
  {
    return this.answered;
  }

  @XmlBind(paths={"snx:permissions"})
  public void setPermissions(String permissions)
  {
    this.permissions = permissions;
  }

  public String getPermissions()
  {
    return this.permissions;
  }

  @XmlBind(paths={"category[@term='locked']/@term"})
  public void setIsLocked(String isLocked)
  {
    this.isLocked = isLocked;
  }

  public String getIsLocked()
  {
    return this.isLocked;
  }

  @XmlBind(paths={"category[@term='deleted']/@term"})
  public void setIsDeleted(String isDeleted)
  {
    this.isDeleted = isDeleted;
  }

  public String getIsDeleted()
  {
    return this.isDeleted;
  }

  // Uses the same key and raw accessor split as the id fields, with rows 17 and 18 for indentLevel
  // and sortIndex.
  @XmlBind(paths={"@indentLevel"})
  public void setIndentLevel(String key)
  {
    this.indentLevel = ((String)((StorableColumn)getFields()[17][1]).fromKey(key));
  }

  public void setIndentLevelAsString(String indentLevel)
  {
    this.indentLevel = indentLevel;
  }

  public String getIndentLevel()
  {
    return ((StorableColumn)getFields()[17][1]).toKey(this.indentLevel);
  }

  public String getIndentLevelAsString()
  {
    return this.indentLevel;
  }

  @XmlBind(paths={"@sortIndex"})
  public void setSortIndex(String key)
  {
    this.sortIndex = ((String)((StorableColumn)getFields()[18][1]).fromKey(key));
  }

  public void setSortIndexAsString(String sortIndex)
  {
    this.sortIndex = sortIndex;
  }

  public String getSortIndex()
  {
    return ((StorableColumn)getFields()[18][1]).toKey(this.sortIndex);
  }

  public String getSortIndexAsString()
  {
    return this.sortIndex;
  }

  public ModelObject createAttachments()
  {
    return new Attachment();
  }

  // Each call appends to the list, which is created on the first add. Until then getAttachments
  // returns null, and setAttachments replaces the whole list, null included.
  @XmlBind(paths={"snx:field"})
  public void addAttachments(Attachment object)
  {
    if (this.attachments == null) {
      this.attachments = new ArrayList();
    }

    this.attachments.add(object);
  }

  public List<Attachment> getAttachments()
  {
    return this.attachments;
  }

  public void setAttachments(List<Attachment> attachments)
  {
    this.attachments = attachments;
  }
}
