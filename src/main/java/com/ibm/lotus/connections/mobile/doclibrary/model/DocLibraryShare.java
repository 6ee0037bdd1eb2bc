package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.Text;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * FIELDS starts with MARKED and TRANSACTIONSTATE, which read and write here never touch
 * themselves, so ID is row 2 and TITLE is row 3.
 */
@XmlNamespaces(namespaces = { 
		@XmlNamespace(uri = "http://www.w3.org/2005/Atom"), 
		@XmlNamespace(prefix = "td", uri = "urn:ibm.com/td") })

public class DocLibraryShare extends Base {

	/** ID */
	public static final String ID = "ID";

	/** TITLE_ */
	public static final String TITLE = "TITLE_";
	
	/** NAME */
	public static final String NAME = "NAME";

	/** EMAIL */
	public static final String EMAIL = "EMAIL";
	
	/** ROLE */
	public static final String ROLE = "ROLE";
	
	/** MEMBERTYPE */
	public static final String MEMBERTYPE = "MEMBERTYPE";
	
	/** SOURCEID */
	public static final String SOURCEID = "SOURCEID";

	/** MARKED */
	public static final String MARKED = "MARKED";

	/** TRANSACTIONSTATE */
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

	/** FIELDS */
	public static final Object[][] FIELDS = new Object[][] {
	  { MARKED, null },
	  { TRANSACTIONSTATE, null },
	  { ID, null },
	  { TITLE, Text.FIELDS },
	  { NAME, null },
	  { EMAIL, null },
	  { ROLE, null },
	  { MEMBERTYPE, null },
	  { SOURCEID, null } };
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTag() {
	  // Each share maps to one Atom entry element.
	  return "entry";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[][] getFields() {
	  return FIELDS;
	}

	/** NOTNULL */
	public static String[] NOTNULL = new String[0];

	/**
	 * Creates the table in the specified database
	 *
	 * @param database the database
	 * @param table the table name
	 */
	public static void createTable(
			final SQLiteDatabase database,
			final String table) {
	  // NOTNULL is empty, so no column is declared not null.
	  StorableModelObject.createTable(database, table, FIELDS, NOTNULL);
	}

	/**
	 * Creates the table in the specified database
	 *
	 * @param database the database
	 * @param table the table name
	 * @param ifNotExists passed on to the base implementation
	 */
	public static void createTable(
			final SQLiteDatabase database,
			final String table,
			final String ifNotExists) {
	  StorableModelObject.createTable(database, table, FIELDS, ifNotExists, NOTNULL);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(
			final Cursor cursor,
			final int[] indices,
			final int offset) {
	  // super.read returns the position of this class's first own column, ID.
	  int next = super.read(cursor, indices, offset);
	  this.id = readString(cursor, indices, next++);
	  // TITLE is a presence flag followed by the Text columns. Only 1 restores a title; any other
	  // value leaves the title field unchanged.
	  if (readInt(cursor, indices, next++) == 1) {
	    this.title = (Text) createTitle();
	    next = this.title.read(cursor, indices, next);
	  } else {
	    // Row 3 is TITLE. Skipping its Text columns keeps NAME and the later columns aligned, and
	    // the index must follow any reordering of FIELDS.
	    next += getFieldCount((Object[][]) getFields()[3][1]);
	  }
	  this.name = readString(cursor, indices, next++);
	  this.email = readString(cursor, indices, next++);
	  this.role = readString(cursor, indices, next++);
	  this.memberType = readString(cursor, indices, next++);
	  this.sourceId = readString(cursor, indices, next++);
	  // Points one past SOURCEID.
	  return next;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(
			final String prefix,
			final ContentValues values) {
	  super.write(prefix, values);
	  values.put(prefix + ID, this.id == null ? null : this.id.toString());
	  // A null title writes flag 0 and no nested values, which read then skips.
	  values.put(prefix + TITLE, this.title == null ? 0 : 1);
	  if (this.title != null) {
	    this.title.write(prefix + TITLE, values);
	  }
	  values.put(prefix + NAME, this.name == null ? null : this.name.toString());
	  values.put(prefix + EMAIL, this.email == null ? null : this.email.toString());
	  values.put(prefix + ROLE, this.role == null ? null : this.role.toString());
	  values.put(prefix + MEMBERTYPE, this.memberType == null ? null : this.memberType.toString());
	  values.put(prefix + SOURCEID, this.sourceId == null ? null : this.sourceId.toString());
	}

	/** ID */
	private String id;

	/**
	 * Sets the id
	 *
	 * @param id the id
	 */
	@XmlBind(paths = {"td:uid" })
	public void setId(final String id) {
	  this.id = id;
	}

	/**
	 * Returns the id
	 *
	 * @return id the id
	 */
	public String getId() {
	  return this.id;
	}

	/** TITLE */
	private Text title;

	/**
	 * Creates a new title object
	 *
	 * @return the new title
	 */
	public ModelObject createTitle() {
	  return new Text();
	}

	/**
	 * Sets the title
	 *
	 * @param title the title
	 */
	@XmlBind(paths = {"title" })
	public void setTitle(final Text title) {
	  this.title = title;
	}

	/**
	 * Returns the title
	 *
	 * @return title the title
	 */
	public Text getTitle() {
	  return this.title;
	}

	/** NAME */
	private String name;
	
	/**
	 * Sets the name, bound to the entry summary
	 *
	 * @param name the name
	 */
	@XmlBind(paths = {"summary" })
	public void setName(final String name) {
	  this.name = name;
	}

	/**
	 * Returns the name
	 *
	 * @return name the name
	 */
	public String getName() {
	  return this.name;
	}

	/** EMAIL */
	private String email;
	
	/**
	 * Sets the email
	 *
	 * @param email the email
	 */
	@XmlBind(paths = {"td:email" })
	public void setEmail(final String email) {
	  this.email = email;
	}

	/**
	 * Returns the email
	 *
	 * @return email the email
	 */
	public String getEmail() {
	  return this.email;
	}

	/** ROLE */
	private String role;
	
	/**
	 * Sets the role
	 *
	 * @param role the role
	 */
	@XmlBind(paths = {"td:role" })
	public void setRole(final String role) {
	  this.role = role;
	}

	/**
	 * Returns the role
	 *
	 * @return role the role
	 */
	public String getRole() {
	  return this.role;
	}
	
	/** MEMBERTYPE */
	private String memberType;
	
	/**
	 * Sets the memberType
	 *
	 * @param memberType the memberType
	 */
	@XmlBind(paths = {"td:memberType" })
	public void setMemberType(final String memberType) {
	  this.memberType = memberType;
	}

	/**
	 * Returns the memberType
	 *
	 * @return memberType the memberType
	 */
	public String getMemberType() {
	  return this.memberType;
	}
	
	/** SOURCEID */
	private String sourceId;
	
	/**
	 * Sets the sourceId
	 *
	 * @param sourceId the sourceId
	 */
	@XmlBind(paths = {"@sourceId" })
	public void setSourceId(final String sourceId) {
	  // Taken from the sourceId attribute of the entry element, not from a child element.
	  this.sourceId = sourceId;
	}

	/**
	 * Returns the sourceId
	 *
	 * @return sourceId the sourceId
	 */
	public String getSourceId() {
	  return this.sourceId;
	}

	/** CREATOR */
	public static final Parcelable.Creator<DocLibraryShare> CREATOR =
	    new Parcelable.Creator<DocLibraryShare>() {

	      @Override
	      public DocLibraryShare createFromParcel(final Parcel parcel) {
	        // Expects the parcel to hold the whole object as one string that parse accepts.
	        return parseShare(parcel);
	      }

	      @Override
	      public DocLibraryShare[] newArray(final int size) {
	        return newShareArray(size);
	      }

	      public DocLibraryShare parseShare(final Parcel parcel) {
	        final DocLibraryShare share = new DocLibraryShare();
	        share.parse(parcel.readString());
	        return share;
	      }

	      public DocLibraryShare[] newShareArray(final int size) {
	        return new DocLibraryShare[size];
	      }
	    };
	
}
