/*
 * Models a forum entry from an Atom feed and its row in a SQLite table. FIELDS fixes the column
 * order; read and write first let the superclass handle the inherited columns, then process the
 * forum's own columns in the order of rows 9 to 16. Each boolean flag arrives as attribute text
 * and is converted by the StorableColumn in its FIELDS row, so getIsMember and its siblings return
 * that text form while the AsBoolean accessors expose the Boolean. Categories without a scheme
 * collect in a list, and a category with the term "locked" sets isLocked.
 */
package com.ibm.lotus.connections.mobile.forums.model;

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
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces( namespaces = {
	@XmlNamespace( uri = "http://www.w3.org/2005/Atom" ),
	@XmlNamespace( prefix = "sn", uri = "http://www.ibm.com/xmlns/prod/sn" )
} )
public class Forum extends Entry {
	public static final String ISMEMBER = "ISMEMBER";
	public static final String ISOWNER = "ISOWNER";
	public static final String ISPUBLIC = "ISPUBLIC";
	public static final String ISENTRY = "ISENTRY";
	public static final String ISFOLLOWING = "ISFOLLOWING";
	public static final String CATEGORIES = "CATEGORIES";
	public static final String ISLOCKED = "ISLOCKED";
	public static final String COMMUNITYUID = "COMMUNITYUID";
	
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

	public static final String ID = "ID";

	public static final String AUTHOR = "AUTHOR_";

	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	
	
	// Boxed, so a flag can stay null until something sets it.
	private Boolean isMember;
	
	private Boolean isOwner;
	
	private Boolean isPublic;

	private Boolean isEntry;

	private Boolean isFollowing;

	private List<Category> categories;
	
	// Holds the literal term "locked" when the locked category is present; otherwise it stays
	// null.
	private String isLocked;

	private String communityUid;
	
	// Rows 0 to 8 are the inherited Entry columns and rows 9 to 13 are the boolean flags. The flag
	// setters, getters, read and write all refer to rows 9 to 13 by number, so inserting a row
	// before them shifts every one of those lookups.
	public static final Object[][] FIELDS = new Object[][] {
		new Object[]{ MARKED, null }, 
		new Object[]{ TRANSACTIONSTATE, null }, 
		new Object[]{ ID, UuidSuffixConverter.INSTANCE }, 
		new Object[]{ AUTHOR, Person.FIELDS }, 
		new Object[]{ ACCESSED, DateConverter.INSTANCE }, 
		new Object[]{ UPDATED, DateConverter.INSTANCE },
		new Object[]{ PUBLISHED, DateConverter.INSTANCE },
		new Object[]{ CONTENT, EncryptedText.FIELDS },
		new Object[]{ TITLE, Text.FIELDS },
		new Object[]{ ISMEMBER, BooleanConverter.INSTANCE }, 
		new Object[]{ ISOWNER, BooleanConverter.INSTANCE }, 
		new Object[]{ ISPUBLIC, BooleanConverter.INSTANCE }, 
		new Object[]{ ISENTRY, BooleanConverter.INSTANCE }, 
		new Object[]{ ISFOLLOWING, BooleanConverter.INSTANCE },
		new Object[]{ CATEGORIES, null },
		new Object[]{ ISLOCKED, null },
		new Object[]{ COMMUNITYUID, null }
	};

	public static String[] NOTNULL = new String[] {};

	public Forum() {
	}

	public static final Parcelable.Creator<Forum> CREATOR = new Parcelable.Creator<Forum>() {
		public Forum createFromParcel(Parcel in) {
			return readForum(in);
		}

		public Forum readForum(Parcel in) {
			Forum forum = new Forum();
			String xml = in.readString();
			forum.parse(xml);
		    return forum;
		}
	        
		public Forum[] newArray(int size) {
			return newForumArray(size);
		}
	    
		public Forum[] newForumArray(int size) {
			return new Forum[size];
		}
	};

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	public static void createTable(SQLiteDatabase db, String tableName) {
		StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String tableName, String columnPrefix) {
		StorableModelObject.createTable(db, tableName, FIELDS, columnPrefix, NOTNULL);
	}
	
	@Override
	public int read(Cursor cursor, int[] columns, int columnIndex) {
		columnIndex = super.read(cursor, columns, columnIndex);
		// columnIndex++ reads the current column and then advances. The last argument is the
		// FIELDS row whose converter decodes the value; row 9 is ISMEMBER.
		isMember = (Boolean)readAdapter(cursor, columns, columnIndex++, 9);
		isOwner = (Boolean)readAdapter(cursor, columns, columnIndex++, 10);
		isPublic = (Boolean)readAdapter(cursor, columns, columnIndex++, 11);
		isEntry = (Boolean)readAdapter(cursor, columns, columnIndex++, 12);
		isFollowing = (Boolean)readAdapter(cursor, columns, columnIndex++, 13);
		// The CATEGORIES column is passed to readXml rather than assigned here. The index still
		// advances by one, so ISLOCKED and COMMUNITYUID stay aligned.
		readXml(cursor, columns, columnIndex++);
		isLocked = readString(cursor, columns, columnIndex++);
		communityUid = readString(cursor, columns, columnIndex++);
		// Returns the index just past COMMUNITYUID, so a caller reading further columns continues
		// from there.
		return columnIndex;
	}

	@Override
	public void write(String columnPrefix, ContentValues values) {
		super.write(columnPrefix, values);
		writeAdapter(isMember, columnPrefix + ISMEMBER, values, 9);
		writeAdapter(isOwner, columnPrefix + ISOWNER, values, 10);
		writeAdapter(isPublic, columnPrefix + ISPUBLIC, values, 11);
		writeAdapter(isEntry , columnPrefix + ISENTRY, values, 12);
		writeAdapter(isFollowing , columnPrefix + ISFOLLOWING, values, 13);
		// The whole category list is written as one text column via toString; a null list stays
		// SQL null.
		values.put(columnPrefix + CATEGORIES, (categories == null) ? null : toString(categories));
		values.put(columnPrefix + ISLOCKED, (isLocked == null) ? null : isLocked.toString());
		values.put(columnPrefix + COMMUNITYUID, (communityUid == null) ? null : communityUid.toString());
	}

	/**
	 * Sets isMember
	 * 
	 * @param isMember
	 */
	@XmlBind(paths = "@isMember")
	public void setIsMember(String isMember) {
		// fromKey on the row 9 converter turns the attribute text into a Boolean. getIsMember
		// turns it back with toKey from the same converter, so the string and Boolean accessors
		// share one representation.
		this.isMember = (Boolean)((StorableColumn)getFields()[9][1]).fromKey(isMember);
	}
	
	public void setIsMemberAsBoolean(Boolean isMember) {
		this.isMember = isMember;
	}
	
	public String getIsMember() {
		return ((StorableColumn)getFields()[9][1]).toKey(isMember);
	}
	
	public Boolean getIsMemberAsBoolean() {
		return isMember;
	}
	
	@XmlBind(paths = "@isOwner")
	public void setIsOwner(String isOwner) {
		this.isOwner = (Boolean)((StorableColumn)getFields()[10][1]).fromKey(isOwner);
	}
	
	public void setIsOwnerAsBoolean(Boolean isOwner) {
		this.isOwner = isOwner;
	}
	
	public String getIsOwner() {
		return ((StorableColumn)getFields()[10][1]).toKey(isOwner);
	}
	
	public Boolean getIsOwnerAsBoolean() {
		return isOwner;
	}
	
	@XmlBind(paths = "@isPublic")
	public void setIsPublic(String isPublic) {
		this.isPublic = (Boolean)((StorableColumn)getFields()[11][1]).fromKey(isPublic);
	}
	
	public void setIsPublicAsBoolean(Boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public String getIsPublic() {
		return ((StorableColumn)getFields()[11][1]).toKey(isPublic);
	}
	
	public Boolean getIsPublicAsBoolean() {
		return isPublic;
	}
	
	@XmlBind(paths = "@isEntry")
	public void setIsEntry(String isEntry) {
		this.isEntry = (Boolean)((StorableColumn)getFields()[12][1]).fromKey(isEntry);
	}
	
	public void setIsEntryAsBoolean(Boolean isEntry) {
		this.isEntry = isEntry;
	}
	
	public String getIsEntry() {
		return ((StorableColumn)getFields()[12][1]).toKey(isEntry);
	}
	
	public Boolean getIsEntryAsBoolean() {
		return isEntry;
	}
	
	@XmlBind(paths = "@following")
	public void setIsFollowing(String isFollowing) {
		// The binding reads the attribute named "following", not "isFollowing". The value is
		// converted by row 13.
		this.isFollowing = (Boolean)((StorableColumn)getFields()[13][1]).fromKey(isFollowing);
	}
	
	public void setIsFollowingAsBoolean(Boolean isFollowing) {
		this.isFollowing = isFollowing;
	}
	
	public String getIsFollowing() {
		return ((StorableColumn)getFields()[13][1]).toKey(isFollowing);
	}
	
	public Boolean getIsFollowingAsBoolean() {
		return isFollowing;
	}
	
	public ModelObject createCategories() {
		return new Category();
	}

	@XmlBind(paths = { "category[not(@scheme)]" })
	public void addCategories(Category category) {
		// The list is created on the first category, so getCategories returns null when no
		// category without a scheme was parsed.
		if (categories == null) {
			categories = new ArrayList<Category>();
		}
		// Called once for each matching category; duplicates are kept in document order.
		categories.add(category);
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
	
	/**
	 *  
	 * @param isLocked
	 */
	@XmlBind(paths={ "category[@term='locked']/@term" })
	public void setIsLocked(String isLocked) {
		// Only a category whose term equals "locked" matches the binding, so this is either that
		// literal term or never set.
		this.isLocked = isLocked;
	}
	
	
	/**
	 * Get isLocked
	 * 
	 * @return isLocked
	 */
	public String getIsLocked() {
		return isLocked;
	}

	/**
	 * Parses sn:communityUuid
	 */
	@XmlBind(paths="sn:communityUuid")
	public void setCommunityUid(String communityUid) {
		this.communityUid = communityUid;
	}
	
	/**
	 * Get communityUid
	 * @return communityUid
	 */
	public String getCommunityUid() {
		return communityUid;
	}
}
