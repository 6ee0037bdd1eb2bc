/*
 * Models a survey entry that is filled from an Atom and nitro XML feed through the XmlBind
 * setters, stored in SQLite through the FIELDS column table, and moved between components as a
 * Parcel. FIELDS lists every column with its converter or nested field table, and read, write and
 * the string-based setters look converters up by row index in that table. read and write call the
 * superclass first and then handle rows 9 to 21 in table order, so the column order of FIELDS and
 * the order of those calls must stay in step. Date and in-progress values arrive as strings and
 * pass through the same converter used for storage.
 */
package com.ibm.lotus.connections.mobile.surveys;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * 
 * Survey
 */
@XmlNamespaces(namespaces = {
		@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix = "nitro", uri = "http://www.ibm.com/xmlns/prod/forms/nitro/feed/1.0") })
public class Survey extends Entry {

	/**
	 * ID
	 */
	public static final String ID = "ID";

	/**
	 * AUTHOR
	 */
	public static final String AUTHOR = "AUTHOR_";

	/**
	 * ACCESSED
	 */
	public static final String ACCESSED = "ACCESSED";

	/**
	 * UPDATED
	 */
	public static final String UPDATED = "UPDATED";

	/**
	 * PUBLISHED
	 */
	public static final String PUBLISHED = "PUBLISHED";

	/**
	 * CONTENT
	 */
	public static final String CONTENT = "CONTENT_";

	/**
	 * TITLE
	 */
	public static final String TITLE = "TITLE_";

	/**
	 * CREATED
	 */
	public static final String CREATED = "CREATED";

	/**
	 * CLOSEDATE
	 */
	public static final String CLOSEDATE = "CLOSEDATE";

	/**
	 * COMPLETED
	 */
	public static final String COMPLETED = "COMPLETED";

	/**
	 * ENDDATE
	 */
	public static final String ENDDATE = "ENDDATE";

	/**
	 * ANONYMOUSSUBMIT
	 */
	public static final String ANONYMOUSSUBMIT = "ANONYMOUSSUBMIT";

	/**
	 * DEFAULTFORM
	 */
	public static final String DEFAULTFORM = "DEFAULTFORM";

	/**
	 * ONEITEMPERUSER
	 */
	public static final String ONEITEMPERUSER = "ONEITEMPERUSER";

	/**
	 * STATUS
	 */
	public static final String STATUS = "STATUS";

	/**
	 * WHENCANVIEW
	 */
	public static final String WHENCANVIEW = "WHENCANVIEW";

	/**
	 * WHOCANVIEW
	 */
	public static final String WHOCANVIEW = "WHOCANVIEW";

	/**
	 * SUMMARY
	 */
	public static final String SUMMARY = "SUMMARY";

	/**
	 * COMMUNITYID
	 */
	public static final String COMMUNITYID = "COMMUNITYID";

	/**
	 * INPROGRESS
	 */
	public static final String INPROGRESS = "INPROGRESS";

	/**
	 * TRANSACTIONSTATE
	 */
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

	/**
	 * MARKED
	 */
	public static final String MARKED = "MARKED";

	// Each row pairs a column name with a converter, a nested field table for composite values
	// (author, content, title), or null for plain columns. Row positions matter: read, write and
	// the string setters address converters by index (CREATED is 9, CLOSEDATE 10, COMPLETED 11,
	// ENDDATE 12, INPROGRESS 21), so inserting or reordering rows shifts those indices and the
	// expected cursor column order.
	public static final Object[][] FIELDS = {
			{ MARKED, null },
			{ TRANSACTIONSTATE, null },
			{ ID, OaUrnConverter.INSTANCE },
			{ AUTHOR, Person.FIELDS },
			{ ACCESSED, DateConverter.INSTANCE },
			{ UPDATED, DateConverter.INSTANCE },
			{ PUBLISHED, DateConverter.INSTANCE },
			{ CONTENT, EncryptedText.FIELDS },
			{ TITLE, Text.FIELDS },
			{ CREATED, DateConverter.INSTANCE },
			{ CLOSEDATE, DateConverter.INSTANCE },
			{ COMPLETED, DateConverter.INSTANCE },
			{ ENDDATE, DateConverter.INSTANCE },
			{ ANONYMOUSSUBMIT, null },
			{ DEFAULTFORM, null },
			{ ONEITEMPERUSER, null },
			{ STATUS, null },
			{ WHENCANVIEW, null },
			{ WHOCANVIEW, null },
			{ SUMMARY, null },
			{ COMMUNITYID, null },
			{ INPROGRESS, BooleanConverter.INSTANCE } };

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	// Empty, so createTable declares no column as not-null.
	public static String[] NOTNULL = {};

	// Builds the table columns from FIELDS without naming a key column.
	static public void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}

	// Same as the two-argument form but passes key on to name the table key.
	static public void createTable(SQLiteDatabase db, String table, String key) {
		StorableModelObject.createTable(db, table, FIELDS, key, NOTNULL);
	}

	private Date created;

	private Date closeDate;

	private Date completed;

	private Date endDate;

	// Primitive, so a survey that never received this value reads as false rather than unknown.
	private boolean anonymousSubmit;

	private String defaultForm;

	private boolean oneItemPerUser;

	private String status;

	private String whenCanView;

	private String whoCanView;

	private String summary;

	private String communityId;

	// Boxed so it can hold null, keeping an absent in-progress value distinct from false.
	private Boolean inProgress;

	@Override
	public int read(Cursor cursor, int[] columns, int offset) {
		// The superclass reads its columns first and returns the next unread offset; each line
		// below consumes exactly one column and advances offset by one.
		offset = super.read(cursor, columns, offset);
		// The last argument is the FIELDS row whose converter decodes the column, here the
		// DateConverter in row 9.
		created = (Date) readAdapter(cursor, columns, offset++, 9);
		closeDate = (Date) readAdapter(cursor, columns, offset++, 10);
		completed = (Date) readAdapter(cursor, columns, offset++, 11);
		endDate = (Date) readAdapter(cursor, columns, offset++, 12);
		anonymousSubmit = readBoolean(cursor, columns, offset++, 13);
		// Plain string columns need no converter, so no row index is passed.
		defaultForm = readString(cursor, columns, offset++);
		oneItemPerUser = readBoolean(cursor, columns, offset++, 15);
		status = readString(cursor, columns, offset++);
		whenCanView = readString(cursor, columns, offset++);
		whoCanView = readString(cursor, columns, offset++);
		summary = readString(cursor, columns, offset++);
		communityId = readString(cursor, columns, offset++);
		inProgress = (Boolean) readAdapter(cursor, columns, offset++, 21);
		// Returns the next unread offset so a caller can keep reading; if the superclass returned
		// 20, this reads columns 20 to 32 and returns 33.
		return offset;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		// Each column name is prefix plus the constant, letting a survey be written under a prefix
		// inside a larger row.
		super.write(prefix, values);
		writeAdapter(created, prefix + CREATED, values, 9);
		writeAdapter(closeDate, prefix + CLOSEDATE, values, 10);
		writeAdapter(completed, prefix + COMPLETED, values, 11);
		writeAdapter(endDate, prefix + ENDDATE, values, 12);
		values.put(prefix + ANONYMOUSSUBMIT, anonymousSubmit);
		// toString on a String yields the same text, so the ternary only carries null through as a
		// null value.
		values.put(prefix + DEFAULTFORM, defaultForm == null ? null
				: defaultForm.toString());
		values.put(prefix + ONEITEMPERUSER, oneItemPerUser);
		values.put(prefix + STATUS, status == null ? null : status.toString());
		values.put(prefix + WHENCANVIEW, whenCanView == null ? null
				: whenCanView.toString());
		values.put(prefix + WHOCANVIEW, whoCanView == null ? null : whoCanView
				.toString());
		values.put(prefix + SUMMARY, summary == null ? null : summary
				.toString());
		values.put(prefix + COMMUNITYID, communityId == null ? null
				: communityId.toString());
		// Row 21 holds the BooleanConverter, matching the index read uses for this column.
		writeAdapter(inProgress, prefix + INPROGRESS, values, 21);
	}

	@Override
	@XmlBind(paths = "summary")
	public void setContent(/* @Nullable */EncryptedText content) {
		// Overridden only to attach the summary XML path; the value itself is kept by the
		// superclass.
		super.setContent(content);
	}

	@XmlBind(paths = "nitro:created")
	public void setCreated(/* @Nullable */String created) {
		// Converts the feed text with the DateConverter in FIELDS row 9, the same converter used
		// to store the column, so getCreated turns it back with toKey.
		this.created = (Date) ((StorableColumn) getFields()[9][1])
				.fromKey(created);

	}

	// Sets the date directly without parsing a string.
	public void setCreatedAsDate(/* @Nullable */Date created) {
		this.created = created;
	}

	/* @Nullable */
	public String getCreated() {
		return ((StorableColumn) getFields()[9][1]).toKey(created);
	}

	/* @Nullable */
	public Date getCreatedAsDate() {
		return created;
	}

	@XmlBind(paths = "nitro:closeDate")
	public void setCloseDate(/* @Nullable */String closeDate) {
		this.closeDate = (Date) ((StorableColumn) getFields()[10][1])
				.fromKey(closeDate);

	}

	public void setCloseDateAsDate(/* @Nullable */Date closeDate) {
		this.closeDate = closeDate;
	}

	/* @Nullable */
	public String getCloseDate() {
		return ((StorableColumn) getFields()[10][1]).toKey(closeDate);
	}

	/* @Nullable */
	public Date getCloseDateAsDate() {
		return closeDate;
	}

	// Fed from nitro:completeDate, which differs from the field name.
	@XmlBind(paths = "nitro:completeDate")
	public void setCompleted(/* @Nullable */String completed) {
		this.completed = (Date) ((StorableColumn) getFields()[11][1])
				.fromKey(completed);

	}

	public void setCompletedAsDate(/* @Nullable */Date completed) {
		this.completed = completed;
	}

	/* @Nullable */
	public String getCompleted() {
		return ((StorableColumn) getFields()[11][1]).toKey(completed);
	}

	/* @Nullable */
	public Date getCompletedAsDate() {
		return completed;
	}

	// Fed from nitro:stopDate, not an element named after endDate.
	@XmlBind(paths = "nitro:stopDate")
	public void setEndDate(/* @Nullable */String endDate) {
		this.endDate = (Date) ((StorableColumn) getFields()[12][1])
				.fromKey(endDate);

	}

	public void setEndDateAsDate(/* @Nullable */Date endDate) {
		this.endDate = endDate;
	}

	/* @Nullable */
	public String getEndDate() {
		return ((StorableColumn) getFields()[12][1]).toKey(endDate);
	}

	/* @Nullable */
	public Date getEndDateAsDate() {
		return endDate;
	}

	@XmlBind(paths = "nitro:anonymousSubmit")
	public void setAnonymousSubmit(/* @Nullable */String anonymousSubmit) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; null, "yes" or "1"
		// all give false.
		this.anonymousSubmit = Boolean.parseBoolean(anonymousSubmit);
	}

	public void setAnonymousSubmit(boolean anonymousSubmit) {
		this.anonymousSubmit = anonymousSubmit;
	}

	// Always returns "true" or "false", never null.
	public String getAnonymousSubmit() {
		return Boolean.toString(anonymousSubmit);
	}

	public boolean getAnonymousSubmitAsBoolean() {
		return anonymousSubmit;
	}

	@XmlBind(paths = "nitro:default-form")
	public void setDefaultForm(/* @Nullable */String defaultForm) {
		this.defaultForm = defaultForm;
	}

	/* @Nullable */
	public String getDefaultForm() {
		return defaultForm;
	}

	@XmlBind(paths = "nitro:oneItemPerUser")
	public void setOneItemPerUser(/* @Nullable */String oneItemPerUser) {
		// Same parsing as setAnonymousSubmit: "TRUE" gives true, null or any other text gives
		// false.
		this.oneItemPerUser = Boolean.parseBoolean(oneItemPerUser);
	}

	public void setOneItemPerUser(boolean oneItemPerUser) {
		this.oneItemPerUser = oneItemPerUser;
	}

	// Renders the primitive, so the result is always "true" or "false".
	public String getOneItemPerUser() {
		return Boolean.toString(oneItemPerUser);
	}

	public boolean getOneItemPerUserAsBoolean() {
		return oneItemPerUser;
	}

	@XmlBind(paths = "nitro:status")
	public void setStatus(/* @Nullable */String status) {
		this.status = status;
	}

	/* @Nullable */
	public String getStatus() {
		return status;
	}

	@XmlBind(paths = "nitro:whenCanView")
	public void setWhenCanView(/* @Nullable */String whenCanView) {
		this.whenCanView = whenCanView;
	}

	/* @Nullable */
	public String getWhenCanView() {
		return whenCanView;
	}

	@XmlBind(paths = "nitro:whoCanView")
	public void setWhoCanView(/* @Nullable */String whoCanView) {
		this.whoCanView = whoCanView;
	}

	/* @Nullable */
	public String getWhoCanView() {
		return whoCanView;
	}

	/**
	 * Survey summary.
	 * 
	 * @param summary
	 *            {@link String} to set as the summary for this object.
	 */
	@XmlBind(paths = "summary")
	public void setSummary(/* @Nullable */String summary) {
		// The feed summary text is also bound to setContent through the same path.
		this.summary = summary;
	}

	/**
	 * Returns the summary associated with this Survey.
	 * 
	 * @return The summary for this object
	 */
	/* @Nullable */
	public String getSummary() {
		return summary;
	}

	// Bound to an @-prefixed path, unlike the nitro element paths above.
	@XmlBind(paths = "@communityId")
	public void setCommunityId(/* @Nullable */String communityId) {
		this.communityId = communityId;
	}

	/* @Nullable */
	public String getCommunityId() {
		return communityId;
	}

	@XmlBind(paths = "@inProgress")
	public void setInProgress(/* @Nullable */String inProgress) {
		// Parses through the BooleanConverter in row 21 instead of Boolean.parseBoolean, so the
		// result is a Boolean object rather than a primitive.
		this.inProgress = (Boolean) ((StorableColumn) getFields()[21][1])
				.fromKey(inProgress);

	}

	public void setInProgressAsBoolean(/* @Nullable */Boolean inProgress) {
		this.inProgress = inProgress;
	}

	/* @Nullable */
	public String getInProgress() {
		// Converts back with the same row 21 converter used by setInProgress.
		return ((StorableColumn) getFields()[21][1]).toKey(inProgress);
	}

	/* @Nullable */
	public Boolean getInProgressAsBoolean() {
		return inProgress;
	}

	/**
	 * {@link Parcelable.Creator} to create {@link Survey} objects from {@link Parcel}s.
	 */
	public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
		/**
		 * Returns a new {@link Survey} instance
		 * 
		 * @param source
		 *            The {@link Parcel} from which to read the data.
		 * @return {@link Survey} instance with the data from the
		 *         {@link Parcel}
		 */
		@Override
		public Survey createFromParcel(Parcel source) {
			// The parcel is expected to hold one string, which parse turns back into the survey's
			// fields.
			Survey survey = new Survey();
			survey.parse(source.readString());
			return survey;
		}

		/**
		 * Creates and returns an array of {@link Survey}s of the desired size.
		 * The <code>size</code> is determined by the number of
		 * <code>Survey</code> objects that are represented in the
		 * {@link Parcelable}.
		 * 
		 * @param size
		 *            The number of <code>Survey</code>s that will be in the
		 *            array
		 * @return The array of {@link Survey} objects
		 */
		@Override
		public Survey[] newArray(int size) {
			// Elements start as null; the caller fills them.
			return new Survey[size];
		}
	};
}
