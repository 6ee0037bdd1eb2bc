/*
 * Holds one Atom search result entry and persists it as a row whose columns follow FIELDS, with
 * the author's columns nested in the middle under an AUTHOR_ prefix. XML binding fills the fields
 * through the annotated setters, whose paths pick attributes, ibmsc:field elements by id and link
 * elements by rel. read and write then move the same fields between a Cursor and ContentValues in
 * FIELDS order. The id and the two dates pass through the converters in FIELDS rows 0, 2 and 3
 * whenever they are set from or returned as strings, while the AsString and AsDate accessors
 * bypass them.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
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

@XmlNamespaces(namespaces={
		@XmlNamespace(uri="http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn"),
    @XmlNamespace(prefix = "ibmsc", uri = "http://www.ibm.com/search/content/2010")
	})
public class PublicAPIGlobalSearchEntry extends StorableModelObject {
  public static final String ID = "ID";
  // The trailing underscore matters because write passes this value as the author's prefix, so
  // with an empty outer prefix the nested columns come out as AUTHOR_NAME, AUTHOR_EMAIL and
  // AUTHOR_USERID.
  public static final String AUTHOR = "AUTHOR_";
  public static final String UPDATED = "UPDATED";
  public static final String PUBLISHED = "PUBLISHED";
  public static final String CONTENT = "CONTENT";
  public static final String TITLE = "TITLE";
  public static final String CATEGORIES = "CATEGORIES";
  public static final String COMMUNITYID = "COMMUNITYID";
  public static final String PHOTOLINK = "PHOTOLINK";
  public static final String DOGEARLINK = "DOGEARLINK";
  public static final String BLOGLINK = "BLOGLINK";
  public static final String BLOGID = "BLOGID";
  public static final String FORUMLINK = "FORUMLINK";
  public static final String FORUMID = "FORUMID";
  public static final String WIKILINK = "WIKILINK";
  public static final String ACTIVITYLINK = "ACTIVITYLINK";
  public static final String ACTIVITYID = "ACTIVITYID";
  public static final String ALTERNATELINK = "ALTERNATELINK";
  public static final String LINK = "LINK";
  public static final String VIALINK = "VIALINK";
  // Each row is one column group in read and write order; row 1 nests Person.FIELDS instead of a
  // converter, so the author's columns sit between ID and UPDATED. The getters and setters look
  // converters up by row index, so reordering rows would break their casts.
  public static final Object[][] FIELDS = new Object[][] {
    { ID, OaUrnConverter.INSTANCE }, 
    { AUTHOR, Person.FIELDS },
    { UPDATED, DateConverter.INSTANCE },
    { PUBLISHED, DateConverter.INSTANCE },
    { CONTENT, null },
    { TITLE, null },
    { CATEGORIES, null },
    { COMMUNITYID, null },
    { PHOTOLINK, null },
    { DOGEARLINK, null },
    { BLOGLINK, null },
    { BLOGID, null },
    { FORUMLINK, null },
    { FORUMID, null },
    { WIKILINK, null },
    { ACTIVITYLINK, null },
    { ACTIVITYID, null },
    { ALTERNATELINK, null },
    { LINK, null },
    { VIALINK, null }
    
  };
  public static String[] NOTNULL = new String[] {};
  public static void createTable(SQLiteDatabase db, String prefix) {
		createTable(db, prefix, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String prefix, String additionalFieldsFragment) {
		createTable(db, prefix, FIELDS, additionalFieldsFragment, NOTNULL);
	}
  @Override
  public Object[][] getFields() {
    return FIELDS;
  }
  private String id;
  private Person author;
  private Date updated;
  private Date published;
  private String content;
  private String title;
  private List<Category> categories;
  private String communityID;
  private String photolink;
  private String dogearlink;
  private String bloglink;
  private String blogID;
  private String forumlink;
  private String forumID;
  private String wikilink;
  private String activitylink;
  private String activityID;
  private String alternatelink;
  private String link;
  private String vialink;
  
  @Override
  public int read(Cursor c, int[] columns, int start) {
    int columnIndex = super.read(c, columns, start);
    // Index 0 is the ID row of FIELDS, so the stored column is read through that row's converter.
    id = (String)readAdapter(c, columns, columnIndex, 0);
    columnIndex++;
    
    // The AUTHOR_ column is a presence flag written as 1 or 0; only 1 builds a Person and lets it
    // read its own columns from here on, returning the index just past them.
    if(readInt(c, columns, columnIndex++) == 1) {
    	author = (Person) createAuthor();
    	columnIndex = author.read(c, columns, columnIndex);
    } else {
    	// Without an author the nested columns still occupy the cursor layout, so the index jumps
    	// by as many columns as getFieldCount reports for Person.FIELDS, keeping UPDATED and
    	// everything after it aligned.
    	columnIndex += getFieldCount((Object[][])getFields()[1][1]);
    }
    
    // Rows 2 and 3 hold the date converters, so these reads yield Date objects; the index is
    // advanced on its own line because it is passed unchanged first.
    updated = (Date)readAdapter(c, columns, columnIndex, 2);
    columnIndex++;
    published = (Date)readAdapter(c, columns, columnIndex, 3);
    columnIndex++;
    content = readString(c, columns, columnIndex++);
    title = readString(c, columns, columnIndex++);
    
    // The CATEGORIES column is handed to readXml; the increment moves the index onto COMMUNITYID
    // so the remaining string columns line up.
    readXml(c, columns, columnIndex++);
    communityID = readString(c, columns, columnIndex++);
    photolink = readString(c, columns, columnIndex++);
    dogearlink = readString(c, columns, columnIndex++);
    bloglink = readString(c, columns, columnIndex++);
    blogID = readString(c, columns, columnIndex++);
    forumlink = readString(c, columns, columnIndex++);
    forumID = readString(c, columns, columnIndex++);
    wikilink = readString(c, columns, columnIndex++);
    activitylink = readString(c, columns, columnIndex++);
    activityID = readString(c, columns, columnIndex++);
    alternatelink = readString(c, columns, columnIndex++);
    link = readString(c, columns, columnIndex++);
    vialink = readString(c, columns, columnIndex++);
    // Returns the index just past VIALINK so a caller reading a wider row can continue from there.
    return columnIndex;
  }
  @Override
  public void write(String prefix, ContentValues out) {
    super.write(prefix, out);
    writeAdapter(id, prefix + "ID", out, 0);
    // Writes the presence flag that read checks; when author is null no AUTHOR_ sub-columns are
    // put, which is why read must skip them by count.
    out.put(prefix + "AUTHOR_", (author != null ? 1 : 0));
    if(author != null) {
    	author.write(prefix + "AUTHOR_", out);
    }
    writeAdapter(updated, prefix + "UPDATED", out, 2);
    writeAdapter(published, prefix + "PUBLISHED", out, 3);
    out.put(prefix + CONTENT, content == null ? null : content.toString());
    out.put(prefix + TITLE, title == null ? null : title.toString());
    // The category list is stored as one string built by the inherited toString helper; a null
    // list stays null, while an empty list is still converted.
    out.put(prefix + CATEGORIES, categories == null ? null : toString(categories));
    out.put(prefix + COMMUNITYID, communityID == null ? null : communityID.toString());
    out.put(prefix + PHOTOLINK, photolink == null ? null : photolink.toString());
    out.put(prefix + DOGEARLINK, dogearlink == null ? null : dogearlink.toString());
    out.put(prefix + BLOGLINK, bloglink == null ? null : bloglink.toString());
    out.put(prefix + BLOGID, blogID == null ? null : blogID.toString());
    out.put(prefix + FORUMLINK, forumlink == null ? null : forumlink.toString());
    out.put(prefix + FORUMID, forumID == null ? null : forumID.toString());
    out.put(prefix + WIKILINK, wikilink == null ? null : wikilink.toString());
    out.put(prefix + ACTIVITYLINK, activitylink == null ? null : activitylink.toString());
    out.put(prefix + ACTIVITYID, activityID == null ? null : activityID.toString());
    out.put(prefix + ALTERNATELINK, alternatelink == null ? null : alternatelink.toString());
    out.put(prefix + LINK, link == null ? null : link.toString());
    out.put(prefix + VIALINK, vialink == null ? null : vialink.toString());
  }
  
  public String getId() {
    // Returns the held id after the row 0 converter's toKey; getIdAsString gives the held value
    // without conversion.
    return ((StorableColumn) getFields()[0][1]).toKey(id);
  }
  @XmlBind(paths = "id")
  public void setId(String id) {
    // Text from the id element goes through fromKey before it is kept, so a value already in held
    // form should use setIdAsString.
    this.id = (String) ((StorableColumn) getFields()[0][1]).fromKey(id);
  }
  public String getIdAsString() {
    return id;
  }
  public void setIdAsString(String id) {
    this.id = id;
  }
  // Returns a new Person on each call; read uses it to build the author before reading the nested
  // columns.
  public ModelObject createAuthor() {
    return new Person();
  }
  public Person getAuthor() {
    return author;
  }
  @XmlBind(paths = "author")
  public void setAuthor(Person author) {
    this.author = author;
  }
  public String getUpdated() {
    return ((StorableColumn) getFields()[2][1]).toKey(updated);
  }
  @XmlBind(paths = "updated")
  public void setUpdated(String updated) {
    // Turns the updated text into a Date through the row 2 converter; setUpdatedAsDate stores a
    // Date directly.
    this.updated = (Date) ((StorableColumn) getFields()[2][1]).fromKey(updated);
  }
  public Date getUpdatedAsDate() {
    return updated;
  }
  public void setUpdatedAsDate(Date updated) {
    this.updated = updated;
  }
  public String getPublished() {
    return ((StorableColumn) getFields()[3][1]).toKey(published);
  }
  @XmlBind(paths = "published")
  public void setPublished(String published) {
    this.published = (Date) ((StorableColumn) getFields()[3][1]).fromKey(published);
  }
  public Date getPublishedAsDate() {
    return published;
  }
  public void setPublishedAsDate(Date published) {
    this.published = published;
  }
  public String getContent() {
    return content;
  }
  @XmlBind(paths = "content")
  public void setContent(String content) {
    this.content = content;
  }
  public String getTitle() {
    return title;
  }
  @XmlBind(paths = "title")
  public void setTitle(String title) {
    this.title = title;
  }
  public ModelObject createCategories() {
    return new Category();
  }
  public List<Category> getCategories() {
    return categories;
  }
  // Binds only category elements whose scheme attribute equals the component URI, one call per
  // matching element.
  @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/component']")
  public void addCategories(Category categories) {
    // The list is created lazily on the first category, so getCategories returns null, not an
    // empty list, for an entry that had none.
    if(this.categories == null) {
      this.categories = new ArrayList<Category>();
    }
    this.categories.add(categories);
  }
  public void setCategories(List<Category> categories) {
    this.categories = categories;
  }
  public String getCommunityID() {
    return communityID;
  }
  @XmlBind(paths = "snx:communityUuid")
  public void setCommunityID(String communityID) {
    this.communityID = communityID;
  }
  public String getPhotolink() {
    return photolink;
  }
  @XmlBind(paths = "link[@rel='http://www.ibm.com/xmlns/prod/sn/image']")
  public void setPhotolink(String photolink) {
    this.photolink = photolink;
  }
  public String getDogearlink() {
    return dogearlink;
  }
  // Search-specific values arrive as ibmsc:field elements told apart by their ibmsc:id attribute;
  // each setter from here binds one id.
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='dogearURL']")
  public void setDogearlink(String dogearlink) {
    this.dogearlink = dogearlink;
  }
  public String getBloglink() {
    return bloglink;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='blogURL']")
  public void setBloglink(String bloglink) {
    this.bloglink = bloglink;
  }
  public String getBlogID() {
    return blogID;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='blogID']")
  public void setBlogID(String blogID) {
    this.blogID = blogID;
  }
  public String getForumlink() {
    return forumlink;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='forumURL']")
  public void setForumlink(String forumlink) {
    this.forumlink = forumlink;
  }
  public String getForumID() {
    return forumID;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='forumID']")
  public void setForumID(String forumID) {
    this.forumID = forumID;
  }
  public String getWikilink() {
    return wikilink;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='wikiURL']")
  public void setWikilink(String wikilink) {
    this.wikilink = wikilink;
  }
  public String getActivitylink() {
    return activitylink;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='activityURL']")
  public void setActivitylink(String activitylink) {
    this.activitylink = activitylink;
  }
  public String getActivityID() {
    return activityID;
  }
  @XmlBind(paths = "ibmsc:field[@ibmsc:id='activityID']")
  public void setActivityID(String activityID) {
    this.activityID = activityID;
  }
  public String getAlternatelink() {
    return alternatelink;
  }
  // These three paths split link elements by rel (alternate, no rel at all, and via), each taking
  // the href attribute, while the image link binds without an /@href step.
  @XmlBind(paths = "link[@rel='alternate']/@href")
  public void setAlternatelink(String alternatelink) {
    this.alternatelink = alternatelink;
  }
  public String getLink() {
    return link;
  }
  @XmlBind(paths = "link[not(@rel)]/@href")
  public void setLink(String link) {
    this.link = link;
  }
  public String getVialink() {
    return vialink;
  }
  @XmlBind(paths = "link[@rel='via']/@href")
  public void setVialink(String vialink) {
    this.vialink = vialink;
  }
  @Override
  protected String getTag() {
    // Names the XML element this object maps to, the entry element inside the feed.
    return "entry";
  }
  // Parcelable creator
  public static final Parcelable.Creator<PublicAPIGlobalSearchEntry> CREATOR = new Parcelable.Creator<PublicAPIGlobalSearchEntry>() {
    public PublicAPIGlobalSearchEntry createFromParcel(Parcel in) {
      return parseFromParcel(in);
    }
    public PublicAPIGlobalSearchEntry[] newArray(int size) {
      return createEntryArray(size);
    }
    public PublicAPIGlobalSearchEntry parseFromParcel(Parcel in) {
      PublicAPIGlobalSearchEntry result = new PublicAPIGlobalSearchEntry();
      // Rebuilds the entry from one string read from the parcel, so the nested author and the
      // categories must come back through parse as well.
      result.parse(in.readString());
      return result;
    }
    public PublicAPIGlobalSearchEntry[] createEntryArray(int size) {
      return new PublicAPIGlobalSearchEntry[size];
    }
  };
}
