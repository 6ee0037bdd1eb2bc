/*
 * Maps a bookmark entry between Atom XML, a flat row of SQLite columns and an Android parcel. The
 * FIELDS table fixes the column order and the converter for each column. read and write walk the
 * same order after the inherited entry columns, so the two must change together. The keyed setters
 * and getters find their converter by its row index in FIELDS. Sender and receiver are nested
 * Person column groups, each behind a 0/1 presence flag.
 */
package com.ibm.lotus.connections.mobile.bookmarks.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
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

/**
 * The unprefixed Atom namespace and the snx prefix are what the snx: steps in the XmlBind paths
 * below resolve against.
 */
@XmlNamespaces(namespaces =
	{
		@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")
	}
)
public class Bookmark extends Entry
{
	
	// Names ending in an underscore are used as prefixes for nested column groups; for SENDER and
	// RECEIVER the bare prefixed name is also the presence-flag column written by write.
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	public static final String VISIBILITY = "VISIBILITY";
	public static final String MYBOOKMARK = "MYBOOKMARK";
	public static final String PUBLICBOOKMARKS = "PUBLICBOOKMARKS";
	public static final String WATCHLIST = "WATCHLIST";
	public static final String NOTIFYSENT = "NOTIFYSENT";
	public static final String NOTIFYRECEIVED = "NOTIFYRECEIVED";
	public static final String LINK = "LINK";
	public static final String LINKID = "LINKID";
	public static final String COMMUNITYID = "COMMUNITYID";
	public static final String CATEGORIES = "CATEGORIES";
	public static final String SENDER = "SENDER_";
	public static final String RECEIVER = "RECEIVER_";
	public static final String NOTIFIEDDATE = "NOTIFIEDDATE";
	
	// Each row pairs a column name with a converter, a nested field table, or null for a plain
	// value. Row indices are hard-coded elsewhere: 10–14 are the booleans, 15–17 are link, linkId
	// and communityId, 19 and 20 are sender and receiver, and 21 is notifiedDate. Inserting or
	// reordering a row shifts every one of those lookups.
	public static final Object[][] FIELDS =
		{
			{MARKED, null},
			{TRANSACTIONSTATE, null},
			{ID, UuidSuffixConverter.INSTANCE},
			{AUTHOR, Person.FIELDS},
			{ACCESSED, DateConverter.INSTANCE},
			{UPDATED, DateConverter.INSTANCE},
			{PUBLISHED, DateConverter.INSTANCE},
			{CONTENT, EncryptedText.FIELDS},
			{TITLE, Text.FIELDS},
			{VISIBILITY, null},
			{MYBOOKMARK, BooleanConverter.INSTANCE},
			{PUBLICBOOKMARKS, BooleanConverter.INSTANCE},
			{WATCHLIST, BooleanConverter.INSTANCE},
			{NOTIFYSENT, BooleanConverter.INSTANCE},
			{NOTIFYRECEIVED, BooleanConverter.INSTANCE},
			{LINK, EncryptedStringConverter.INSTANCE},
			{LINKID, EncryptedStringConverter.INSTANCE},
			{COMMUNITYID, NullableTextConverter.INSTANCE},
			{CATEGORIES, null},
			{SENDER, Person.FIELDS},
			{RECEIVER, Person.FIELDS},
			{NOTIFIEDDATE, DateConverter.INSTANCE}
		};
	
	// All the index-based converter lookups in this class go through this override, so they
	// resolve against this class's table.
	@Override
	public Object[][] getFields()
	{
		return FIELDS;
	}
	
	// The array is empty, so neither createTable overload marks any column as not-null.
	public static String[] NOTNULL = new String[0];
	
	public static void createTable(
		final SQLiteDatabase db,
		final String table)
	{
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}
	
	// Same schema as the two-argument overload; the extra dependency table name is passed straight
	// through.
	public static void createTable(
		final SQLiteDatabase db,
		final String table,
		final String dependencyTable)
	{
		StorableModelObject.createTable(db, table, FIELDS, dependencyTable, NOTNULL);
	}
	
	// Consumes columns starting at pos in FIELDS order, after super.read has taken the inherited
	// ones. It returns the index just past the last column used, so an enclosing reader can
	// continue from there. Each readAdapter call names its FIELDS row so the matching converter
	// decodes the cell.
	@Override
	public int read(
		final Cursor cursor,
		final int[] columns,
		final int pos)
	{
		int position = pos;
		position = super.read(cursor, columns, position);
		
		visibility = readString(cursor, columns, position++);
		myBookmark = (Boolean)readAdapter(cursor, columns, position++, 10);
		publicBookmarks = (Boolean)readAdapter(cursor, columns, position++, 11);
		watchlist = (Boolean)readAdapter(cursor, columns, position++, 12);
		notifySent = (Boolean)readAdapter(cursor, columns, position++, 13);
		notifyReceived = (Boolean)readAdapter(cursor, columns, position++, 14);
		link = (String)readAdapter(cursor, columns, position++, 15);
		linkId = (String)readAdapter(cursor, columns, position++, 16);
		communityId = (String)readAdapter(cursor, columns, position++, 17);
		
		// The CATEGORIES cell takes exactly one column position, matching the single string value
		// that write stores.
		readXml(cursor, columns, position++);
		
		// A flag column tells whether the nested sender columns hold a value
		if (readInt(cursor, columns, position++) == 1)
		{
			// A fresh Person reads its own columns and returns the position after them. When the
			// flag is not 1, the group is skipped by its Person.FIELDS column count. For example,
			// a group of n columns advances the position by n, so later columns stay aligned.
			sender = (Person)createSender();
			
			position = sender.read(cursor, columns, position);
		}
		else position += getFieldCount((Object[][])(getFields()[19][1]));
		
		// The receiver uses the same flag-then-group layout as the sender, with its column count
		// taken from FIELDS row 20.
		if (readInt(cursor, columns, position++) == 1)
		{
			receiver = (Person)createReceiver();
			
			position = receiver.read(cursor, columns, position);
		}
		else position += getFieldCount((Object[][])(getFields()[20][1]));
		
		// notifiedDate is the last column in the row, so the position returned points just past
		// the whole bookmark.
		notifiedDate = (Date)readAdapter(cursor, columns, position++, 21);
		
		return position;
	}
	
	// Puts values under prefix plus column name, in the same order that read expects. A null
	// visibility or a null category list is stored as a SQL null.
	@Override
	public void write(
		final String prefix,
		final ContentValues values)
	{
		super.write(prefix, values);
		
		values.put(prefix + VISIBILITY, visibility == null? null : visibility.toString());
		writeAdapter(myBookmark, prefix + MYBOOKMARK, values, 10);
		writeAdapter(publicBookmarks, prefix + PUBLICBOOKMARKS, values, 11);
		writeAdapter(watchlist, prefix + WATCHLIST, values, 12);
		writeAdapter(notifySent, prefix + NOTIFYSENT, values, 13);
		writeAdapter(notifyReceived, prefix + NOTIFYRECEIVED, values, 14);
		writeAdapter(link, prefix + LINK, values, 15);
		writeAdapter(linkId, prefix + LINKID, values, 16);
		writeAdapter(communityId, prefix + COMMUNITYID, values, 17);
		
		values.put(prefix + CATEGORIES, categories != null? toString(categories) : null);
		
		// The 0/1 flag is written even when the sender is null. Its nested columns are then left
		// out, and read skips them by count whatever they hold.
		values.put(prefix + SENDER, sender == null? 0 : 1);
		
		if (sender != null)
			sender.write(prefix + SENDER, values);
		
		values.put(prefix + RECEIVER, receiver == null? 0 : 1);
		
		if (receiver != null)
			receiver.write(prefix + RECEIVER, values);
		
		writeAdapter(notifiedDate, prefix + NOTIFIEDDATE, values, 21);
	}
	
	// Only the term of the category whose scheme is the flags URI becomes the visibility; plain
	// categories go to addCategories instead.
	@XmlBind(paths = {"category[@scheme='http://www.ibm.com/xmlns/prod/sn/flags']/@term"})
	public void setVisibility(final String visibility)
	{
		this.visibility = visibility;
	}
	
	public String getVisibility()
	{
		return visibility;
	}
	
	// String setters decode through the converter at their FIELDS row, and the matching getters
	// encode back with toKey. The AsBoolean, AsString and AsDate variants read or set the field
	// directly with no conversion.
	@XmlBind(paths = {"@mybookmark"})
	public void setMyBookmark(final String myBookmark)
	{
		this.myBookmark = (Boolean)(((StorableColumn)(getFields()[10][1])).fromKey(myBookmark));
	}
	
	public void setMyBookmarkAsBoolean(final Boolean myBookmark)
	{
		this.myBookmark = myBookmark;
	}
	
	public String getMyBookmark()
	{
		return ((StorableColumn)getFields()[10][1]).toKey(myBookmark);
	}
	
	public Boolean getMyBookmarkAsBoolean()
	{
		return myBookmark;
	}
	
	@XmlBind(paths = {"@publicbookmarks"})
	public void setPublicBookmarks(final String publicBookmarks)
	{
		this.publicBookmarks = (Boolean)(((StorableColumn)(getFields()[11][1])).fromKey(publicBookmarks));
	}
	
	public void setPublicBookmarksAsBoolean(final Boolean publicBookmarks)
	{
		this.publicBookmarks = publicBookmarks;
	}
	
	public String getPublicBookmarks()
	{
		return ((StorableColumn)getFields()[11][1]).toKey(publicBookmarks);
	}
	
	public Boolean getPublicBookmarksAsBoolean()
	{
		return publicBookmarks;
	}
	
	@XmlBind(paths = {"@watchlist"})
	public void setWatchlist(final String watchlist)
	{
		this.watchlist = (Boolean)(((StorableColumn)(getFields()[12][1])).fromKey(watchlist));
	}
	
	public void setWatchlistAsBoolean(final Boolean watchlist)
	{
		this.watchlist = watchlist;
	}
	
	public String getWatchlist()
	{
		return ((StorableColumn)getFields()[12][1]).toKey(watchlist);
	}
	
	public Boolean getWatchlistAsBoolean()
	{
		return watchlist;
	}
	
	@XmlBind(paths = {"@sent"})
	public void setNotifySent(final String notifySent)
	{
		this.notifySent = (Boolean)(((StorableColumn)(getFields()[13][1])).fromKey(notifySent));
	}
	
	public void setNotifySentAsBoolean(final Boolean notifySent)
	{
		this.notifySent = notifySent;
	}
	
	public String getNotifySent()
	{
		return ((StorableColumn)getFields()[13][1]).toKey(notifySent);
	}
	
	public Boolean getNotifySentAsBoolean()
	{
		return notifySent;
	}
	
	@XmlBind(paths = {"@received"})
	public void setNotifyReceived(final String notifyReceived)
	{
		this.notifyReceived = (Boolean)(((StorableColumn)(getFields()[14][1])).fromKey(notifyReceived));
	}
	
	public void setNotifyReceivedAsBoolean(final Boolean notifyReceived)
	{
		this.notifyReceived = notifyReceived;
	}
	
	public String getNotifyReceived()
	{
		return ((StorableColumn)getFields()[14][1]).toKey(notifyReceived);
	}
	
	public Boolean getNotifyReceivedAsBoolean()
	{
		return notifyReceived;
	}
	
	// Only a link element without a rel attribute supplies this value, which passes through the
	// converter in FIELDS row 15.
	@XmlBind(paths = {"link[not(@rel)]/@href"})
	public void setLink(final String link)
	{
		this.link = (String)(((StorableColumn)(getFields()[15][1])).fromKey(link));
	}
	
	public void setLinkAsString(final String link)
	{
		this.link = link;
	}
	
	public String getLink()
	{
		return ((StorableColumn)getFields()[15][1]).toKey(link);
	}
	
	public String getLinkAsString()
	{
		return link;
	}
	
	// The value comes from the snx:linkid attribute of the snx:link element, converted through
	// FIELDS row 16.
	@XmlBind(paths = {"snx:link/@snx:linkid"})
	public void setLinkId(final String linkId)
	{
		this.linkId = (String)(((StorableColumn)(getFields()[16][1])).fromKey(linkId));
	}
	
	public void setLinkIdAsString(final String linkId)
	{
		this.linkId = linkId;
	}
	
	public String getLinkId()
	{
		return ((StorableColumn)getFields()[16][1]).toKey(linkId);
	}
	
	public String getLinkIdAsString()
	{
		return linkId;
	}
	
	// communityId is converted through the nullable-text converter in FIELDS row 17.
	@XmlBind(paths = {"@communityId"})
	public void setCommunityId(final String communityId)
	{
		this.communityId = (String)(((StorableColumn)(getFields()[17][1])).fromKey(communityId));
	}
	
	public void setCommunityIdAsString(final String communityId)
	{
		this.communityId = communityId;
	}
	
	public String getCommunityId()
	{
		return ((StorableColumn)getFields()[17][1]).toKey(communityId);
	}
	
	public String getCommunityIdAsString()
	{
		return communityId;
	}
	
	// Returns a new, empty Category on each call.
	public ModelObject createCategories()
	{
		return new Category();
	}
	
	// The list is created on the first add, so getCategories returns null until a category is
	// bound. Repeated categories are all kept, in the order they were added.
	@XmlBind(paths = {"category[not(@scheme)]"})
	public void addCategories(final Category categories)
	{
		if (this.categories == null)
			this.categories = new ArrayList<Category>();
		
		this.categories.add(categories);
	}
	
	public List<Category> getCategories()
	{
		return categories;
	}
	
	// Replaces the list reference itself; a null argument puts the bookmark back in the
	// no-categories state.
	public void setCategories(final List<Category> categories)
	{
		this.categories = categories;
	}
	
	// Used by read to get an empty Person before filling it from the nested sender columns.
	public ModelObject createSender()
	{
		return new Person();
	}
	
	@XmlBind(paths = {"snx:sender"})
	public void setSender(final Person sender)
	{
		this.sender = sender;
	}
	
	public Person getSender()
	{
		return this.sender;
	}
	
	public ModelObject createReceiver()
	{
		return new Person();
	}
	
	@XmlBind(paths = {"snx:receiver"})
	public void setReceiver(final Person receiver)
	{
		this.receiver = receiver;
	}
	
	public Person getReceiver()
	{
		return this.receiver;
	}
	
	// The date text is decoded by the date converter in FIELDS row 21; getNotifiedDate encodes it
	// back the same way.
	@XmlBind(paths = {"snx:notifiedDate"})
	public void setNotifiedDate(final String notifiedDate)
	{
		this.notifiedDate = (Date)(((StorableColumn)(getFields()[21][1])).fromKey(notifiedDate));
	}
	
	public void setNotifiedDateAsDate(final Date notifiedDate)
	{
		this.notifiedDate = notifiedDate;
	}
	
	public String getNotifiedDate()
	{
		return ((StorableColumn)getFields()[21][1]).toKey(notifiedDate);
	}
	
	public Date getNotifiedDateAsDate()
	{
		return notifiedDate;
	}
	
	// A bookmark is rebuilt from one string read from the parcel and handed to parse. The parcel
	// must therefore hold that string at the current read position.
	public static final Parcelable.Creator<Bookmark> CREATOR =
		
		new Parcelable.Creator<Bookmark>()
		{
			
			@Override
			public Bookmark createFromParcel(final Parcel parcel)
			{
				return parseFromParcel(parcel);
			}
			
			@Override
			public Bookmark[] newArray(final int size)
			{
				// Returns an array of nulls of the requested length, as Parcelable.Creator
				// requires.
				return createArray(size);
			}
			
			public Bookmark parseFromParcel(final Parcel parcel)
			{
				final Bookmark bookmark = new Bookmark();
				
				bookmark.parse(parcel.readString());
				
				return bookmark;
			}
			
			public Bookmark[] createArray(final int length)
			{
				return new Bookmark[length];
			}
		};
		
	// Every field is nullable. A null Boolean or Date means the value was never set, and write
	// passes it to its converter as null.
	private String visibility;
	private Boolean myBookmark;
	private Boolean publicBookmarks;
	private Boolean watchlist;
	private Boolean notifySent;
	private Boolean notifyReceived;
	private String link;
	private String linkId;
	private String communityId;
	private List<Category> categories;
	private Person sender;
	private Person receiver;
	private Date notifiedDate;
	
}
