/*
 * Models a survey form entry that is filled from an XML feed, stored in a SQLite table and rebuilt
 * from a Parcel. The @XmlBind setters take text from the bound element or attribute paths and
 * convert dates, answers and flags as they store them. write copies the fields into ContentValues
 * under prefixed column names, and read pulls them back from a Cursor in the same sequence. FIELDS
 * drives all three: it pairs each column name with a converter or nested field set, its row
 * indexes are hard-coded in read, write and the converting accessors, and its row order must match
 * the order in which read consumes columns.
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
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Unprefixed path steps such as summary resolve in the Atom namespace, none: steps match names
 * with no namespace, and nitro: steps match the forms feed extension elements.
 */
@XmlNamespaces(
		namespaces = {
				@XmlNamespace(
						uri = "http://www.w3.org/2005/Atom"),
				@XmlNamespace(
						prefix = "none",
						uri = ""),
				@XmlNamespace(
						prefix = "nitro",
						uri = "http://www.ibm.com/xmlns/prod/forms/nitro/feed/1.0")
		})
@SuppressWarnings("all")
public class SurveyQuestions extends Entry {

	// Each constant names exactly one row of FIELDS, 25 in all; the first nine rows come before
	// SUMMARY, the first column this class reads and writes itself.
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	public static final String SUMMARY = "SUMMARY";
	public static final String METADATA = "METADATA";
	public static final String RULES = "RULES";
	public static final String FORMID = "FORMID";
	public static final String ANSWERS = "ANSWERS";
	public static final String CREATED = "CREATED";
	public static final String CLOSEDATE = "CLOSEDATE";
	public static final String COMPLETED = "COMPLETED";
	public static final String ENDDATE = "ENDDATE";
	public static final String ANONYMOUSSUBMIT = "ANONYMOUSSUBMIT";
	public static final String DEFAULTFORM = "DEFAULTFORM";
	public static final String ONEITEMPERUSER = "ONEITEMPERUSER";
	public static final String STATUS = "STATUS";
	public static final String WHENCANVIEW = "WHENCANVIEW";
	public static final String WHOCANVIEW = "WHOCANVIEW";
	public static final String SURVEYCHANGED = "SURVEYCHANGED";
	
	// Builds the table from FIELDS; NOTNULL is empty, so no column is declared not-null here.
	public static void createTable(SQLiteDatabase db, String tableName) {
		StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}
	
	// Hands a column prefix to StorableModelObject.createTable; write also takes a prefix and
	// prepends it to each column name.
	public static void createTable(SQLiteDatabase db, String tableName, String prefix) {
		StorableModelObject.createTable(db, tableName, FIELDS, prefix, NOTNULL);
	}
	
	// The accessors reach the converters through this method, so getFields()[n][1] is always a row
	// of the static FIELDS.
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	// The last argument of readAdapter/readBoolean is the field's row index in FIELDS
	@Override
	public int read(Cursor cursor, int[] array_of_pos, int columnIndex) {
		// super.read consumes the inherited columns and returns the position after them. Each read
		// below advances _i by one, so these lines must follow FIELDS rows 9 to 24 in order, and
		// the returned index lets a caller keep reading from the same row.
		int _i = super.read(cursor, array_of_pos, columnIndex);
		summary = readString(cursor, array_of_pos, _i++);
		metadata = readString(cursor, array_of_pos, _i++);
		rules = readString(cursor, array_of_pos, _i++);
		formId = readString(cursor, array_of_pos, _i++);
		// Rows 13 to 17 hold the NullableTextConverter and four DateConverter instances, so these
		// casts match what those converters return.
		answers = (String) readAdapter(cursor, array_of_pos, _i++, 13);
		created = (java.util.Date) readAdapter(cursor, array_of_pos, _i++, 14);
		closeDate = (java.util.Date) readAdapter(cursor, array_of_pos, _i++, 15);
		completed = (java.util.Date) readAdapter(cursor, array_of_pos, _i++, 16);
		endDate = (java.util.Date) readAdapter(cursor, array_of_pos, _i++, 17);
		// Flags are read with readBoolean rather than a converter, which still needs the row
		// index.
		anonymousSubmit = readBoolean(cursor, array_of_pos, _i++, 18);
		defaultForm = readString(cursor, array_of_pos, _i++);
		oneItemPerUser = readBoolean(cursor, array_of_pos, _i++, 20);
		status = readString(cursor, array_of_pos, _i++);
		whenCanView = readString(cursor, array_of_pos, _i++);
		whoCanView = readString(cursor, array_of_pos, _i++);
		surveyChanged = readBoolean(cursor, array_of_pos, _i++, 24);
		return _i;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		// The inherited columns are written first, under the same prefix.
		super.write(prefix, values);
		// A null field goes in as a null column value, not the text "null"; toString on a String
		// returns the same string.
		values.put(prefix + SurveyQuestions.SUMMARY, summary == null ? null : summary.toString());
		values.put(prefix + SurveyQuestions.METADATA, metadata == null ? null : metadata.toString());
		values.put(prefix + SurveyQuestions.RULES, rules == null ? null : rules.toString());
		values.put(prefix + SurveyQuestions.FORMID, formId == null ? null : formId.toString());
		// writeAdapter turns the value into its stored form through the converter in the given
		// FIELDS row, the reverse of readAdapter in read.
		writeAdapter(answers, prefix + SurveyQuestions.ANSWERS, values, 13);
		writeAdapter(created, prefix + SurveyQuestions.CREATED, values, 14);
		writeAdapter(closeDate, prefix + SurveyQuestions.CLOSEDATE, values, 15);
		writeAdapter(completed, prefix + SurveyQuestions.COMPLETED, values, 16);
		writeAdapter(endDate, prefix + SurveyQuestions.ENDDATE, values, 17);
		// Booleans are stored as Boolean values and can never be null, unlike the string columns.
		values.put(prefix + SurveyQuestions.ANONYMOUSSUBMIT, anonymousSubmit);
		values.put(prefix + SurveyQuestions.DEFAULTFORM, defaultForm == null ? null : defaultForm.toString());
		values.put(prefix + SurveyQuestions.ONEITEMPERUSER, oneItemPerUser);
		values.put(prefix + SurveyQuestions.STATUS, status == null ? null : status.toString());
		values.put(prefix + SurveyQuestions.WHENCANVIEW, whenCanView == null ? null : whenCanView.toString());
		values.put(prefix + SurveyQuestions.WHOCANVIEW, whoCanView == null ? null : whoCanView.toString());
		values.put(prefix + SurveyQuestions.SURVEYCHANGED, surveyChanged);
	}
	
	// Overridden only to attach the XML path; the stored value is whatever Entry.setContent keeps.
	@Override
	@XmlBind(paths = {"content/none:application/none:types"})
	public void setContent(EncryptedText content) {
		super.setContent(content);
	}
	
	
	@XmlBind(paths = {"summary"})
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getSummary() {
		return summary;
	}
	
	
	@XmlBind(paths = {"content/none:application/none:ui"})
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	
	public String getMetadata() {
		return metadata;
	}
	
	
	@XmlBind(paths = {"content/none:application/none:rules"})
	public void setRules(String rules) {
		this.rules = rules;
	}
	
	public String getRules() {
		return rules;
	}
	
	
	// Reads the name attribute of a type element inside the same types element that setContent is
	// bound to.
	@XmlBind(paths = {"content/none:application/none:types/none:type/@none:name"})
	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	public String getFormId() {
		return formId;
	}
	
	
	// Converts through the column adapter stored in FIELDS[13]
	@XmlBind(paths = {"@answers"})
	public void setAnswers(String answers) {
		this.answers = (String) ((StorableColumn) getFields()[13][1]).fromKey(answers);
	}
	
	// Skips the FIELDS[13] converter, so the value must already be in the stored form that
	// getAnswersAsString returns.
	public void setAnswersAsString(String answers) {
		this.answers = answers;
	}
	
	public String getAnswers() {
		// Runs the stored value back through the same converter, so getAnswers is the text form of
		// what setAnswers parsed.
		return ((StorableColumn) getFields()[13][1]).toKey(answers);
	}
	
	public String getAnswersAsString() {
		return answers;
	}
	
	
	@XmlBind(paths = {"nitro:created"})
	public void setCreated(String created) {
		// Parses the feed text with the DateConverter in row 14. If a row is inserted above it,
		// this index picks another converter and the cast can fail.
		this.created = (java.util.Date) ((StorableColumn) getFields()[14][1]).fromKey(created);
	}
	
	public void setCreatedAsDate(java.util.Date created) {
		this.created = created;
	}
	
	// Formats the date through the same converter, giving text in the form setCreated accepts.
	public String getCreated() {
		return ((StorableColumn) getFields()[14][1]).toKey(created);
	}
	
	public java.util.Date getCreatedAsDate() {
		return created;
	}
	
	
	@XmlBind(paths = {"nitro:closeDate"})
	public void setCloseDate(String closeDate) {
		this.closeDate = (java.util.Date) ((StorableColumn) getFields()[15][1]).fromKey(closeDate);
	}
	
	public void setCloseDateAsDate(java.util.Date closeDate) {
		this.closeDate = closeDate;
	}
	
	public String getCloseDate() {
		return ((StorableColumn) getFields()[15][1]).toKey(closeDate);
	}
	
	public java.util.Date getCloseDateAsDate() {
		return closeDate;
	}
	
	
	// The field name differs from the feed: completed is bound to nitro:completeDate, and endDate
	// below to nitro:stopDate.
	@XmlBind(paths = {"nitro:completeDate"})
	public void setCompleted(String completed) {
		this.completed = (java.util.Date) ((StorableColumn) getFields()[16][1]).fromKey(completed);
	}
	
	public void setCompletedAsDate(java.util.Date completed) {
		this.completed = completed;
	}
	
	public String getCompleted() {
		return ((StorableColumn) getFields()[16][1]).toKey(completed);
	}
	
	public java.util.Date getCompletedAsDate() {
		return completed;
	}
	
	
	@XmlBind(paths = {"nitro:stopDate"})
	public void setEndDate(String endDate) {
		this.endDate = (java.util.Date) ((StorableColumn) getFields()[17][1]).fromKey(endDate);
	}
	
	public void setEndDateAsDate(java.util.Date endDate) {
		this.endDate = endDate;
	}
	
	public String getEndDate() {
		return ((StorableColumn) getFields()[17][1]).toKey(endDate);
	}
	
	public java.util.Date getEndDateAsDate() {
		return endDate;
	}
	
	
	@XmlBind(paths = {"nitro:anonymousSubmit"})
	public void setAnonymousSubmit(String anonymousSubmit) {
		// parseBoolean gives true only for "true" in any letter case; null, empty or other text
		// gives false, so "TRUE" sets true and "yes" sets false.
		this.anonymousSubmit = Boolean.parseBoolean(anonymousSubmit);
	}
	
	public void setAnonymousSubmit(boolean anonymousSubmit) {
		this.anonymousSubmit = anonymousSubmit;
	}
	
	// Always returns "true" or "false", never null, even if the flag was never set.
	public String getAnonymousSubmit() {
		return Boolean.toString(anonymousSubmit);
	}
	
	public boolean getAnonymousSubmitAsBoolean() {
		return anonymousSubmit;
	}
	
	
	@XmlBind(paths = {"nitro:default-form"})
	public void setDefaultForm(String defaultForm) {
		this.defaultForm = defaultForm;
	}
	
	public String getDefaultForm() {
		return defaultForm;
	}
	
	
	@XmlBind(paths = {"nitro:oneItemPerUser"})
	public void setOneItemPerUser(String oneItemPerUser) {
		// Same parsing as setAnonymousSubmit: anything but "true" in any case leaves the flag
		// false.
		this.oneItemPerUser = Boolean.parseBoolean(oneItemPerUser);
	}
	
	public void setOneItemPerUser(boolean oneItemPerUser) {
		this.oneItemPerUser = oneItemPerUser;
	}
	
	public String getOneItemPerUser() {
		return Boolean.toString(oneItemPerUser);
	}
	
	public boolean getOneItemPerUserAsBoolean() {
		return oneItemPerUser;
	}
	
	
	@XmlBind(paths = {"nitro:status"})
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	
	@XmlBind(paths = {"nitro:whenCanView"})
	public void setWhenCanView(String whenCanView) {
		this.whenCanView = whenCanView;
	}
	
	public String getWhenCanView() {
		return whenCanView;
	}
	
	
	@XmlBind(paths = {"nitro:whoCanView"})
	public void setWhoCanView(String whoCanView) {
		this.whoCanView = whoCanView;
	}
	
	public String getWhoCanView() {
		return whoCanView;
	}
	
	
	// Bound to an attribute named surveyChanged, not to an element.
	@XmlBind(paths = {"@surveyChanged"})
	public void setSurveyChanged(String surveyChanged) {
		this.surveyChanged = Boolean.parseBoolean(surveyChanged);
	}
	
	public void setSurveyChanged(boolean surveyChanged) {
		this.surveyChanged = surveyChanged;
	}
	
	public String getSurveyChanged() {
		return Boolean.toString(surveyChanged);
	}
	
	public boolean getSurveyChangedAsBoolean() {
		return surveyChanged;
	}
	

	/* Basic mapping */
	private String summary;
	private String metadata;
	private String rules;
	private String formId;
	private String answers;
	// The date fields stay null until set; the AsDate getters return them unchanged, null
	// included.
	private java.util.Date created;
	private java.util.Date closeDate;
	private java.util.Date completed;
	private java.util.Date endDate;
	// The primitive flags default to false when neither the feed nor a setter supplies a value.
	private boolean anonymousSubmit;
	private String defaultForm;
	private boolean oneItemPerUser;
	private String status;
	private String whenCanView;
	private String whoCanView;
	private boolean surveyChanged;

	public static String[] NOTNULL = {}; 

	// The second cell of each row is null for a plain column, a converter instance for a converted
	// column, or another class's FIELDS for nested columns. Row indexes are hard-coded elsewhere,
	// so rows must not be reordered without updating read, write and the accessors.
	public static final Object[][] FIELDS = {
		{ SurveyQuestions.MARKED, null},
		{ SurveyQuestions.TRANSACTIONSTATE, null},
		{ SurveyQuestions.ID, OaUrnConverter.INSTANCE},
		{ SurveyQuestions.AUTHOR, Person.FIELDS},
		{ SurveyQuestions.ACCESSED, DateConverter.INSTANCE},
		{ SurveyQuestions.UPDATED, DateConverter.INSTANCE},
		{ SurveyQuestions.PUBLISHED, DateConverter.INSTANCE},
		{ SurveyQuestions.CONTENT, EncryptedText.FIELDS},
		{ SurveyQuestions.TITLE, Text.FIELDS},
		{ SurveyQuestions.SUMMARY, null},
		{ SurveyQuestions.METADATA, null},
		{ SurveyQuestions.RULES, null},
		{ SurveyQuestions.FORMID, null},
		{ SurveyQuestions.ANSWERS, NullableTextConverter.INSTANCE},
		{ SurveyQuestions.CREATED, DateConverter.INSTANCE},
		{ SurveyQuestions.CLOSEDATE, DateConverter.INSTANCE},
		{ SurveyQuestions.COMPLETED, DateConverter.INSTANCE},
		{ SurveyQuestions.ENDDATE, DateConverter.INSTANCE},
		{ SurveyQuestions.ANONYMOUSSUBMIT, null},
		{ SurveyQuestions.DEFAULTFORM, null},
		{ SurveyQuestions.ONEITEMPERUSER, null},
		{ SurveyQuestions.STATUS, null},
		{ SurveyQuestions.WHENCANVIEW, null},
		{ SurveyQuestions.WHOCANVIEW, null},
		{ SurveyQuestions.SURVEYCHANGED, null},
	};
	
	public static final Parcelable.Creator<SurveyQuestions> CREATOR = new Parcelable.Creator<SurveyQuestions> () {

		@Override
		public SurveyQuestions createFromParcel(Parcel in) {
			SurveyQuestions object = new SurveyQuestions();
			// Rebuilds the object from a single string read from the parcel, so the parcel must
			// hold, at its current position, a string that parse accepts.
			object.parse(in.readString());
			return object;
		}

		@Override
		public SurveyQuestions[] newArray(int size) {
			// The array holds only nulls; the Parcel machinery fills it.
			return new SurveyQuestions[size];
		}
	};

}
