/*
 * Models a survey result set made of an id, metadata text, a record count and record text; it is
 * filled from XML, stored in SQLite and rebuilt from a Parcel. It follows the same FIELDS-driven
 * scheme: read continues after the Base columns in FIELDS order, write stores each field under the
 * prefix plus its column name, and the id accessors convert through the converter in FIELDS row 2.
 */
package com.ibm.lotus.connections.mobile.surveys;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Both declarations map to an empty URI, so every bound path here is a name with no namespace.
 */
@XmlNamespaces(
		namespaces = {
				@XmlNamespace(
						uri = ""),
				@XmlNamespace(
						prefix = "none",
						uri = "")
		})
@SuppressWarnings("all")
public class SurveyResults extends Base {

	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String METADATA = "METADATA";
	public static final String RECORDCOUNT = "RECORDCOUNT";
	public static final String RECORDS = "RECORDS";
	
	public static void createTable(SQLiteDatabase db, String tableName) {
		StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String tableName, String prefix) {
		StorableModelObject.createTable(db, tableName, FIELDS, prefix, NOTNULL);
	}
	
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	// The last argument of readAdapter/readInt is the field's row index in FIELDS
	@Override
	public int read(Cursor cursor, int[] array_of_pos, int columnIndex) {
		// super.read covers rows 0 and 1, so this class reads ID itself, starting at row 2, and
		// then the other columns in FIELDS order.
		int _i = super.read(cursor, array_of_pos, columnIndex);
		id = (String) readAdapter(cursor, array_of_pos, _i++, 2);
		metadata = readString(cursor, array_of_pos, _i++);
		recordCount = readInt(cursor, array_of_pos, _i++, 4);
		records = readString(cursor, array_of_pos, _i++);
		return _i;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		writeAdapter(id, prefix + SurveyResults.ID, values, 2);
		values.put(prefix + SurveyResults.METADATA, metadata == null ? null : metadata.toString());
		// recordCount is stored as an Integer and is never null; an unset count is written as 0.
		values.put(prefix + SurveyResults.RECORDCOUNT, recordCount);
		values.put(prefix + SurveyResults.RECORDS, records == null ? null : records.toString());
	}
	
	
	// Converts through the column adapter stored in FIELDS[2]
	@XmlBind(paths = {"id"})
	public void setId(String id) {
		this.id = (String) ((StorableColumn) getFields()[2][1]).fromKey(id);
	}
	
	// Skips the OaUrnConverter in row 2, so the value must already be in the stored form that
	// getIdAsString returns.
	public void setIdAsString(String id) {
		this.id = id;
	}
	
	public String getId() {
		return ((StorableColumn) getFields()[2][1]).toKey(id);
	}
	
	public String getIdAsString() {
		return id;
	}
	
	
	@XmlBind(paths = {"metadata"})
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	
	public String getMetadata() {
		return metadata;
	}
	
	
	@XmlBind(paths = {"recordCount"})
	public void setRecordCount(String recordCount) {
		// Null or empty text gives 0; any other text goes to Integer.parseInt, so "12" gives 12,
		// while "abc" or " 12" throws NumberFormatException.
		this.recordCount = (recordCount == null || recordCount.length() == 0 ? 0 : Integer.parseInt(recordCount));
	}
	
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	
	// Returns the decimal text of the count, "0" when it was never set.
	public String getRecordCount() {
		return Integer.toString(recordCount);
	}
	
	public int getRecordCountAsInt() {
		return recordCount;
	}
	
	
	@XmlBind(paths = {"records"})
	public void setRecords(String records) {
		this.records = records;
	}
	
	public String getRecords() {
		return records;
	}
	

	/* Basic mapping */
	private String id;
	private String metadata;
	private int recordCount;
	private String records;

	public static String[] NOTNULL = {}; 

	// Each row pairs a column name with its converter or null; rows 0 to 1 come before ID, and
	// index 2 is hard-coded in read, write and the id accessors.
	public static final Object[][] FIELDS = {
		{ SurveyResults.MARKED, null},
		{ SurveyResults.TRANSACTIONSTATE, null},
		{ SurveyResults.ID, OaUrnConverter.INSTANCE},
		{ SurveyResults.METADATA, null},
		{ SurveyResults.RECORDCOUNT, null},
		{ SurveyResults.RECORDS, null},
	};
	
	public static final Parcelable.Creator<SurveyResults> CREATOR = new Parcelable.Creator<SurveyResults> () {

		@Override
		public SurveyResults createFromParcel(Parcel in) {
			SurveyResults object = new SurveyResults();
			// Rebuilds the object from a single string read from the parcel, which must hold a
			// string that parse accepts at its current position.
			object.parse(in.readString());
			return object;
		}

		@Override
		public SurveyResults[] newArray(int size) {
			return new SurveyResults[size];
		}
	};

}
