/*
 * Models a blog post as an Atom entry that is filled from feed XML through XmlBind-annotated
 * setters, stored in and read back from an SQLite table described by FIELDS, and rebuilt from a
 * Parcel by re-parsing one string. Each FIELDS row pairs a column name with a converter, a nested
 * field table or null. read, write and the String accessors look up those rows by hard-coded
 * position, so reordering or inserting a row requires renumbering all of them together. Most flags
 * and texts have two views: a String form passed through the row's converter (fromKey/toKey) and a
 * raw form stored as is. Nested app:collection elements go into a map keyed by category, and
 * categories without a scheme go into a tag list; write serializes both into text columns.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BlogEntryUrnConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EntryIdConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EntryParentConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.YesNoConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Blog entry POJO (Plain Old Java Object) with inner collection Collection and
 * list Category.
 * 
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn"),
        @XmlNamespace(prefix = "app", uri = "http://www.w3.org/2007/app") })
public class BlogPost extends Entry {
	// Entry fields
	public static final String ACCESSED = "ACCESSED";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ID = "ID";
	public static final String TITLE = "TITLE_";
	public static final String CONTENT = "CONTENT_";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String UPDATED = "UPDATED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String MARKED = "MARKED";

	// DB fields
	public static final String ISRECOMMENDED = "ISRECOMMENDED";
	public static final String ISRECENT = "ISRECENT";
	public static final String ISRECENTCOMMUNITY = "ISRECENTCOMMUNITY";
	public static final String ISRECENTIDEATION = "ISRECENTIDEATION";
	public static final String ISRECENTGENERIC = "ISRECENTGENERIC";
	public static final String ISDEFAULT = "ISDEFAULT";
	public static final String ISENTRY = "ISENTRY";
	public static final String BLOGHANDLE = "BLOGHANDLE";
	public static final String BLOGENTRYANCHOR = "BLOGENTRYANCHOR";
	public static final String RECOMMENDATIONS = "RECOMMENDATIONS";
	public static final String COMMENTS = "COMMENTS";
	public static final String HITS = "HITS";
	public static final String COMMUNITYID = "COMMUNITYID";
	public static final String COLLECTION = "COLLECTION";
	public static final String BLOGTITLE = "BLOGTITLE";
	public static final String BLOGTYPE = "BLOGTYPE";
	public static final String ISGRADUATED = "ISGRADUATED";
	public static final String SUMMARY = "SUMMARY";
	public static final String ISPINNED = "ISPINNED";
	public static final String ISFEATURED = "ISFEATURED";
	public static final String ISDRAFT = "ISDRAFT";
	public static final String TAGS = "TAGS"; // $NON-NLS-1$

	// Row order is the contract every index in this class depends on: rows 0 to 8 are the Entry
	// columns, ISRECOMMENDED is row 9, BLOGHANDLE row 16, ISDRAFT row 29 and TAGS row 30. AUTHOR,
	// CONTENT and TITLE carry another type's FIELDS table in place of a converter, so they expand
	// into several prefixed columns. Null marks a plain column with no conversion.
	public static final Object[][] FIELDS = { { MARKED, null }, { TRANSACTIONSTATE, null }, { ID, BlogEntryUrnConverter.INSTANCE }, { AUTHOR, Person.FIELDS }, { ACCESSED, DateConverter.INSTANCE },
			{ UPDATED, DateConverter.INSTANCE }, { PUBLISHED, DateConverter.INSTANCE }, { CONTENT, EncryptedText.FIELDS }, { TITLE, Text.FIELDS }, { ISRECOMMENDED, BooleanConverter.INSTANCE },
			{ ISRECENT, BooleanConverter.INSTANCE }, { ISRECENTCOMMUNITY, BooleanConverter.INSTANCE }, { ISRECENTIDEATION, BooleanConverter.INSTANCE }, { ISRECENTGENERIC, BooleanConverter.INSTANCE },
			{ ISDEFAULT, BooleanConverter.INSTANCE }, { ISENTRY, BooleanConverter.INSTANCE }, { BLOGHANDLE, EntryParentConverter.INSTANCE },
			{ BLOGENTRYANCHOR, EntryIdConverter.INSTANCE }, { RECOMMENDATIONS, null }, { COMMENTS, null }, { HITS, null }, { COMMUNITYID, null }, { COLLECTION, null },
			{ BLOGTITLE, NullableTextConverter.INSTANCE }, { BLOGTYPE, NullableTextConverter.INSTANCE }, { ISGRADUATED, null }, { SUMMARY, null }, { ISPINNED, BooleanConverter.INSTANCE },
			{ ISFEATURED, BooleanConverter.INSTANCE }, { ISDRAFT, YesNoConverter.INSTANCE3 }, { TAGS, null } };
	// Passed as the not-null column list to both createTable overloads.
	public static String[] NOTNULL = new String[] { ID, "TITLE" };

	/**
	 * Returns the supported fields for the table.
	 * 
	 * @return Storable column fields.
	 */
	@Override
	public Object[][] getFields() {
		// Every String accessor below reaches its converter through this method rather than
		// through FIELDS directly, so a subclass overriding getFields also changes which converter
		// those hard-coded indices select.
		return FIELDS;
	}

	/**
	 * Creates a new table.
	 * 
	 * @param tableName
	 *            Table name.
	 */
	public static void createTable(SQLiteDatabase database, String tableName) {
		// Builds the table from FIELDS, so the column set always matches what read and write use.
		StorableModelObject.createTable(database, tableName, FIELDS, NOTNULL);
	}

	/**
	 * Creates a new table with specified constraints.
	 * 
	 * @param tableName
	 *            Table name.
	 * @param extra
	 *            String containing any additional constraints for table
	 *            creation.
	 */
	public static void createTable(SQLiteDatabase database, String tableName, String extra) {
		// Same as the two-argument form, but the extra constraint text goes to
		// StorableModelObject.createTable ahead of the not-null list.
		StorableModelObject.createTable(database, tableName, FIELDS, extra, NOTNULL);
	}

	@Override
	public int read(Cursor cursor, int[] columnMap, int startIndex) {
		int i = startIndex;
		// The superclass consumes the Entry columns first and returns the next position. The
		// fourth argument of each readAdapter call is the FIELDS row whose converter decodes the
		// value, starting at 9.
		i = super.read(cursor, columnMap, i);
		isRecommended = (Boolean) readAdapter(cursor, columnMap, i++, 9);
		isRecent = (Boolean) readAdapter(cursor, columnMap, i++, 10);
		isRecentCommunity = (Boolean) readAdapter(cursor, columnMap, i++, 11);
		isRecentIdeation = (Boolean) readAdapter(cursor, columnMap, i++, 12);
		isRecentGeneric = (Boolean) readAdapter(cursor, columnMap, i++, 13);
		isDefault = (Boolean) readAdapter(cursor, columnMap, i++, 14);
		isEntry = (Boolean) readAdapter(cursor, columnMap, i++, 15);
		blogHandle = (String) readAdapter(cursor, columnMap, i++, 16);
		blogEntryAnchor = (String) readAdapter(cursor, columnMap, i++, 17);
		// Integer columns are read without a converter even though their FIELDS rows are 18 to 20.
		// Those rows are null, so nothing needs decoding.
		recommendations = readInt(cursor, columnMap, i++, 18);
		comments = readInt(cursor, columnMap, i++, 19);
		hits = readInt(cursor, columnMap, i++, 20);
		// communityId (row 21) has no converter, so it is read as a plain string.
		communityId = readString(cursor, columnMap, i++);
		// The COLLECTION column is passed to readXml instead of being assigned to a field here. i
		// still advances, so every later column stays aligned with its FIELDS row.
		readXml(cursor, columnMap, i++);
		blogTitle = (String) readAdapter(cursor, columnMap, i++, 23);
		blogType = (String) readAdapter(cursor, columnMap, i++, 24);
		// isgraduated and summary (rows 25 and 26) are plain strings and skip readAdapter.
		isgraduated = readString(cursor, columnMap, i++);
		summary = readString(cursor, columnMap, i++);
		isPinned = (Boolean) readAdapter(cursor, columnMap, i++, 27);
		isFeatured = (Boolean) readAdapter(cursor, columnMap, i++, 28);
		isDraft = (Boolean) readAdapter(cursor, columnMap, i++, 29);
		// The TAGS column (row 30) also goes through readXml, like the collection column.
		readXml(cursor, columnMap, i++);
		// Returns the position after the last column read, so a caller reading a wider joined row
		// can continue from there.
		return i;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		// The superclass writes the Entry columns first, under the same prefix. The prefix lets
		// one post occupy prefixed columns of another row, for example "P_" + "HITS" gives the
		// column P_HITS.
		super.write(prefix, values);
		writeAdapter(isRecommended, prefix + ISRECOMMENDED, values, 9);
		writeAdapter(isRecent, prefix + ISRECENT, values, 10);
		writeAdapter(isRecentCommunity, prefix + ISRECENTCOMMUNITY, values, 11);
		writeAdapter(isRecentIdeation, prefix + ISRECENTIDEATION, values, 12);
		writeAdapter(isRecentGeneric, prefix + ISRECENTGENERIC, values, 13);
		writeAdapter(isDefault, prefix + ISDEFAULT, values, 14);
		writeAdapter(isEntry, prefix + ISENTRY, values, 15);
		writeAdapter(blogHandle, prefix + BLOGHANDLE, values, 16);
		writeAdapter(blogEntryAnchor, prefix + BLOGENTRYANCHOR, values, 17);
		// The three counters are always written, because an int has no null. A missing rank and a
		// real zero both store 0.
		values.put(prefix + RECOMMENDATIONS, recommendations);
		values.put(prefix + COMMENTS, comments);
		values.put(prefix + HITS, hits);
		values.put(prefix + COMMUNITYID, communityId == null ? null : communityId.toString());
		// The map and the tag list are turned into text with the inherited toString helper. A null
		// map or list stores SQL NULL rather than an empty value.
		values.put(prefix + COLLECTION, collection == null ? null : toString(collection));
		writeAdapter(blogTitle, prefix + BLOGTITLE, values, 23);
		writeAdapter(blogType, prefix + BLOGTYPE, values, 24);
		values.put(prefix + ISGRADUATED, isgraduated == null ? null : isgraduated.toString());
		values.put(prefix + SUMMARY, summary == null ? null : summary.toString());
		writeAdapter(isPinned, prefix + ISPINNED, values, 27);
		writeAdapter(isFeatured, prefix + ISFEATURED, values, 28);
		writeAdapter(isDraft, prefix + ISDRAFT, values, 29);
		values.put(prefix + TAGS, tags == null ? null : toString(tags));
	}

	// Entry state
	private Boolean isRecommended;
	private Boolean isRecent;
	private Boolean isRecentCommunity;
	private Boolean isRecentIdeation;
	private Boolean isRecentGeneric;
	private Boolean isDefault;
	private Boolean isEntry;
	private String blogHandle;
	private String blogEntryAnchor;
	// Defaults to 0. The String setters also map null or "" to 0, so "absent" and "zero" cannot be
	// told apart.
	private int recommendations;
	private int comments;
	private int hits;
	private String communityId;
	// Created lazily by addCollection and left null until the first collection arrives.
	private Map<String, Collection> collection;
	private String blogTitle;
	private String blogType;
	private String isgraduated;
	private String summary;
	private Boolean isPinned;
	private Boolean isFeatured;
	private Boolean isDraft;
	private List<Category> tags;

	// The String setter decodes the XML attribute through the converter in FIELDS row 9. The
	// AsBoolean variant below stores the value with no conversion.
	@XmlBind(paths = "@isRecommended")
	public void setIsRecommended(String value) {
		isRecommended = (Boolean) ((StorableColumn) getFields()[9][1]).fromKey(value);
	}

	public void setIsRecommendedAsBoolean(Boolean isRecommended) {
		this.isRecommended = isRecommended;
	}

	// Encodes the Boolean back into the converter's key form. The same row 9 is used, so a round
	// trip through setIsRecommended gives back an equivalent key.
	public String getIsRecommended() {
		return ((StorableColumn) getFields()[9][1]).toKey(isRecommended);
	}

	public Boolean getIsRecommendedAsBoolean() {
		return isRecommended;
	}

	// This setter and the ones below follow the same pattern, each tied to its own FIELDS row (10
	// to 15). Changing a row number here without changing FIELDS would decode with the wrong
	// converter.
	@XmlBind(paths = "@isRecent")
	public void setIsRecent(String value) {
		isRecent = (Boolean) ((StorableColumn) getFields()[10][1]).fromKey(value);
	}

	public void setIsRecentAsBoolean(Boolean isRecent) {
		this.isRecent = isRecent;
	}

	public String getIsRecent() {
		return ((StorableColumn) getFields()[10][1]).toKey(isRecent);
	}

	public Boolean getIsRecentAsBoolean() {
		return isRecent;
	}

	@XmlBind(paths = "@isRecentCommunity")
	public void setIsRecentCommunity(String value) {
		isRecentCommunity = (Boolean) ((StorableColumn) getFields()[11][1]).fromKey(value);
	}

	public void setIsRecentCommunityAsBoolean(Boolean isRecentCommunity) {
		this.isRecentCommunity = isRecentCommunity;
	}

	public String getIsRecentCommunity() {
		return ((StorableColumn) getFields()[11][1]).toKey(isRecentCommunity);
	}

	public Boolean getIsRecentCommunityAsBoolean() {
		return isRecentCommunity;
	}

	@XmlBind(paths = "@isRecentIdeation")
	public void setIsRecentIdeation(String value) {
		isRecentIdeation = (Boolean) ((StorableColumn) getFields()[12][1]).fromKey(value);
	}

	public void setIsRecentIdeationAsBoolean(Boolean isRecentIdeation) {
		this.isRecentIdeation = isRecentIdeation;
	}

	public String getIsRecentIdeation() {
		return ((StorableColumn) getFields()[12][1]).toKey(isRecentIdeation);
	}

	public Boolean getIsRecentIdeationAsBoolean() {
		return isRecentIdeation;
	}

	@XmlBind(paths = "@isRecentGeneric")
	public void setIsRecentGeneric(String value) {
		isRecentGeneric = (Boolean) ((StorableColumn) getFields()[13][1]).fromKey(value);
	}

	public void setIsRecentGenericAsBoolean(Boolean isRecentGeneric) {
		this.isRecentGeneric = isRecentGeneric;
	}

	public String getIsRecentGeneric() {
		return ((StorableColumn) getFields()[13][1]).toKey(isRecentGeneric);
	}

	public Boolean getIsRecentGenericAsBoolean() {
		return isRecentGeneric;
	}

	@XmlBind(paths = "@isDefault")
	public void setIsDefault(String value) {
		isDefault = (Boolean) ((StorableColumn) getFields()[14][1]).fromKey(value);
	}

	public void setIsDefaultAsBoolean(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getIsDefault() {
		return ((StorableColumn) getFields()[14][1]).toKey(isDefault);
	}

	public Boolean getIsDefaultAsBoolean() {
		return isDefault;
	}

	@XmlBind(paths = "@isEntry")
	public void setIsEntry(String value) {
		isEntry = (Boolean) ((StorableColumn) getFields()[15][1]).fromKey(value);
	}

	public void setIsEntryAsBoolean(Boolean isEntry) {
		this.isEntry = isEntry;
	}

	public String getIsEntry() {
		return ((StorableColumn) getFields()[15][1]).toKey(isEntry);
	}

	public Boolean getIsEntryAsBoolean() {
		return isEntry;
	}

	// The entry's alternate link (".../<handle>/entry/<anchor>") holds both the blog handle and
	// the post anchor. It is bound once, so that a post written out (handed on in an Intent) gets
	// one link back from which each field takes what its own converter derives: index 16 for the
	// handle, index 17 for the anchor.
	@XmlBind(paths = "link[@rel='alternate']/@href")
	public void setAlternateLink(String href) {
		// Both setters receive the full href, and each field keeps only what its converter
		// extracts.
		setBlogHandle(href);
		setBlogEntryAnchor(href);
	}

	public String getAlternateLink() {
		// Rebuilds the link from the raw fields without passing through toKey. For handle "h" and
		// anchor "a" it returns "/h/entry/a". A null anchor gives "/h/entry/", and a null handle
		// gives null whatever the anchor.
		return blogHandle == null ? null : "/" + blogHandle + "/entry/" + (blogEntryAnchor == null ? "" : blogEntryAnchor);
	}

	public void setBlogHandle(String blogHandle) {
		// Decoded through row 16's converter, so passing an already extracted handle here may not
		// round-trip. setBlogHandleAsString stores the value untouched.
		this.blogHandle = (String) ((StorableColumn) getFields()[16][1]).fromKey(blogHandle);
	}

	public void setBlogHandleAsString(String blogHandle) {
		this.blogHandle = blogHandle;
	}

	// getBlogHandle re-encodes through row 16, while getBlogHandleAsString returns the stored
	// handle as is.
	public String getBlogHandle() {
		return ((StorableColumn) getFields()[16][1]).toKey(blogHandle);
	}

	public String getBlogHandleAsString() {
		return blogHandle;
	}

	// Set from the alternate link (setAlternateLink), decoded through the converter at index 17.
	public void setBlogEntryAnchor(String blogEntryAnchor) {
		this.blogEntryAnchor = (String) ((StorableColumn) getFields()[17][1]).fromKey(blogEntryAnchor);
	}

	public void setBlogEntryAnchorAsString(String blogEntryAnchor) {
		this.blogEntryAnchor = blogEntryAnchor;
	}

	public String getBlogEntryAnchor() {
		// The encoded form comes from row 17's converter, in contrast to getAlternateLink, which
		// uses the raw field.
		return ((StorableColumn) getFields()[17][1]).toKey(blogEntryAnchor);
	}

	public String getBlogEntryAnchorAsString() {
		return blogEntryAnchor;
	}

	@XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/recommendations']")
	public void setRecommendations(String recommendations) {
		// Null or empty text becomes 0. Anything else goes to Integer.parseInt, so "12" gives 12,
		// while "12 " or "n/a" throws NumberFormatException.
		this.recommendations = recommendations == null || recommendations.length() == 0 ? 0 : Integer.parseInt(recommendations);
	}

	public void setRecommendations(int recommendations) {
		this.recommendations = recommendations;
	}

	public String getRecommendations() {
		// Always returns a number string, "0" when the rank was missing, never null.
		return Integer.toString(this.recommendations);
	}

	public int getRecommendationsAsInt() {
		return this.recommendations;
	}

	@XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/comment']")
	public void setComments(String comments) {
		// Same parsing rule as setRecommendations, for the comment rank.
		this.comments = comments == null || comments.length() == 0 ? 0 : Integer.parseInt(comments);
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getComments() {
		return Integer.toString(this.comments);
	}

	public int getCommentsAsInt() {
		return this.comments;
	}

	@XmlBind(paths = "snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/hit']")
	public void setHits(String hits) {
		// Same parsing rule for the hit rank: null or "" gives 0, and non-numeric text throws.
		this.hits = hits == null || hits.length() == 0 ? 0 : Integer.parseInt(hits);
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public String getHits() {
		return Integer.toString(this.hits);
	}

	public int getHitsAsInt() {
		return this.hits;
	}

	@XmlBind(paths = "snx:communityUuid")
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityId() {
		return this.communityId;
	}

	public ModelObject createCollection() {
		// Returns a new, empty Collection on each call.
		return new Collection();
	}

	@XmlBind(paths = "app:collection")
	public void addCollection(Collection collection) {
		if (this.collection == null) {
			this.collection = new HashMap<String, Collection>();
		}
		// The map is keyed by getCategory(). A later collection with the same category replaces
		// the earlier one, and a null category is a valid HashMap key.
		this.collection.put(collection.getCategory(), collection);
	}

	public Map<String, Collection> getCollection() {
		// Returns the live map, or null if no collection was ever added.
		return this.collection;
	}

	public Collection getCollection(String category) {
		// Null-safe: returns null both when no collection exists and when the category is absent.
		return this.collection != null ? this.collection.get(category) : null;
	}

	@XmlBind(paths = "source/title")
	public void setBlogTitle(String blogTitle) {
		// Decoded through row 23's converter, which is the same converter read and write use for
		// BLOGTITLE.
		this.blogTitle = (String) ((StorableColumn) getFields()[23][1]).fromKey(blogTitle);
	}

	public void setBlogTitleAsString(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getBlogTitle() {
		return ((StorableColumn) getFields()[23][1]).toKey(blogTitle);
	}

	public String getBlogTitleAsString() {
		return blogTitle;
	}

	@XmlBind(paths = "source/category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term")
	public void setBlogType(String blogType) {
		// The XPath selects the term of the source category whose scheme is the type scheme. It is
		// decoded through row 24.
		this.blogType = (String) ((StorableColumn) getFields()[24][1]).fromKey(blogType);
	}

	public void setBlogTypeAsString(String blogType) {
		this.blogType = blogType;
	}

	public String getBlogType() {
		return ((StorableColumn) getFields()[24][1]).toKey(blogType);
	}

	public String getBlogTypeAsString() {
		return blogType;
	}

	@XmlBind(paths = "category[@term='graduated']/@term")
	public void setIsgraduated(String ifgraduated) {
		// The XPath only matches a category whose term is "graduated", so a bound value is always
		// the string "graduated".
		this.isgraduated = ifgraduated;
	}

	public String getIsgraduated() {
		return this.isgraduated;
	}

	@XmlBind(paths = "summary")
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return this.summary;
	}

	@XmlBind(paths = "@isPinned")
	public void setIsPinned(String isPinned) {
		this.isPinned = (Boolean) ((StorableColumn) getFields()[27][1]).fromKey(isPinned);
	}

	public void setIsPinnedAsBoolean(Boolean isPinned) {
		this.isPinned = isPinned;
	}

	public String getIsPinned() {
		return ((StorableColumn) getFields()[27][1]).toKey(isPinned);
	}

	public Boolean getIsPinnedAsBoolean() {
		return isPinned;
	}

	@XmlBind(paths = "@isFeatured")
	public void setIsFeatured(String isFeatured) {
		this.isFeatured = (Boolean) ((StorableColumn) getFields()[28][1]).fromKey(isFeatured);
	}

	public void setIsFeaturedAsBoolean(Boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public String getIsFeatured() {
		return ((StorableColumn) getFields()[28][1]).toKey(isFeatured);
	}

	public Boolean getIsFeaturedAsBoolean() {
		return isFeatured;
	}

	@XmlBind(paths = "app:control/app:draft")
	public void setIsDraft(String isDraft) {
		// The draft element's text goes through row 29's converter, a different converter type
		// from the other flags.
		this.isDraft = (Boolean) ((StorableColumn) getFields()[29][1]).fromKey(isDraft);
	}

	public void setIsDraftAsBoolean(Boolean isDraft) {
		this.isDraft = isDraft;
	}

	public String getIsDraft() {
		return ((StorableColumn) getFields()[29][1]).toKey(isDraft);
	}

	public Boolean getIsDraftAsBoolean() {
		return isDraft;
	}

	public ModelObject createTags() {
		// Returns a new, empty Category on each call.
		return new Category();
	}

	@XmlBind(paths = "category[not(@scheme)]")
	public void addTags(Category tag) {
		// The list is created on first use. Tags keep their arrival order, and duplicates are
		// kept.
		if (this.tags == null) {
			this.tags = new ArrayList<Category>();
		}
		this.tags.add(tag);
	}

	public List<Category> getTags() {
		return this.tags;
	}

	public void setTags(List<Category> tags) {
		// Stores the given list itself, so later changes by the caller are visible here, and null
		// clears the tags.
		this.tags = tags;
	}

	/** Parcelable Creator for blog entries. */
	public static final Parcelable.Creator<BlogPost> CREATOR = new Parcelable.Creator<BlogPost>() {
		@Override
		public BlogPost createFromParcel(Parcel parcel) {
			// Rebuilds a post by reading a single string and handing it to parse. Whatever wrote
			// the parcel must have put that string as the next value.
			return readFromParcel(parcel);
		}

		@Override
		public BlogPost[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return newPostArray(size);
		}

		private BlogPost readFromParcel(Parcel parcel) {
			BlogPost obj = new BlogPost();
			obj.parse(parcel.readString());
			return obj;
		}

		private BlogPost[] newPostArray(int size) {
			return new BlogPost[size];
		}
	};
}
