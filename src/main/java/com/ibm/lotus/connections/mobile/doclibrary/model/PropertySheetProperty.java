package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Model of a property on the Property Sheet inside a property sheet template.
 */
@XmlNamespaces(namespaces = {
    @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix = "meta", uri = "http://metadata.model.xsd.clb.content.ibm.com/1.0"),
    @XmlNamespace(prefix = "xsi", uri = "http://www.w3.org/2001/XMLSchema-instance") })
public class PropertySheetProperty extends StorableModelObject {

	/** The meta:option elements fragment. */
	public static final String OPTIONS = "OPTIONS";
	
	/** The meta:dataType attribute fragment. */
	public static final String DATATYPE = "DATATYPE";
    //Encrypted converter

	/** The property id column. */
	public static final String PROPERTYID = "PROPERTYID";
    //Encrypted converter

	/** The meta:propertyName attribute fragment. */
	public static final String PROPERTYNAME = "PROPERTYNAME";
    //Encrypted converter

	/** The meta:label element fragment. */
	public static final String LABEL = "LABEL";

	/** The meta:maxLength attribute fragment. */
	public static final String MAXLENGTH = "MAXLENGTH";

	/** The meta:indexable attribute fragment. */
	public static final String INDEXABLE = "INDEXABLE";
    //Boolean
    
	/** The meta:multiple attribute fragment. */
	public static final String MULTIPLE = "MULTIPLE";
    //Boolean
    
	/** The meta:readonly attribute fragment. */
	public static final String READONLY = "READONLY";
    //Boolean
    
	/** The meta:required attribute fragment. */
	public static final String REQUIRED = "REQUIRED";
    //Boolean
    
	/** The meta:exactMatch attribute fragment. */
	public static final String EXACTMATCH = "EXACTMATCH";
    //Boolean

	/** The meta:seedlist attribute fragment. */
	public static final String SEEDLIST = "SEEDLIST";
    //Boolean

	/** The fields of this model object. */
	@SuppressWarnings("hiding")
	public static final Object[][] FIELDS = {
		{OPTIONS, null},
		{DATATYPE, EncryptedStringConverter.INSTANCE},
		{PROPERTYID, EncryptedStringConverter.INSTANCE},
		{PROPERTYNAME, EncryptedStringConverter.INSTANCE},
		{LABEL, null},
		{MAXLENGTH, null},
		{INDEXABLE, BooleanConverter.INSTANCE},
		{MULTIPLE, BooleanConverter.INSTANCE},
		{READONLY, BooleanConverter.INSTANCE},
		{REQUIRED, BooleanConverter.INSTANCE},
		{EXACTMATCH, BooleanConverter.INSTANCE},
		{SEEDLIST, BooleanConverter.INSTANCE}
	};
	
	// Empty, so no column of this table is listed as required to be non-null.
	public static String[] NOTNULL = new String[] {
	};

	/** The creator for Parcelable interface. **/
	public static final Parcelable.Creator<PropertySheetProperty> CREATOR = 
			new Parcelable.Creator<PropertySheetProperty>() {
		// Rebuilds the object by parsing the single string read from the parcel, so the parcel
		// must hold exactly one string that parse accepts.
		@Override
		public PropertySheetProperty createFromParcel(Parcel in) {
			PropertySheetProperty result = new PropertySheetProperty();

			result.parse(in.readString());
			return result;
		}
		// Slots in the returned array are all null.
		@Override
		public PropertySheetProperty[] newArray(int count) {
			return new PropertySheetProperty[count];
		}
	};

	/** dataType */
	private String dataType;
	/** propertyName */
	private String propertyName;
	/** label element */
	private String label;
    /** maxLength attribute */
    private int maxLength;
	/** indexable attribute */
	private Boolean indexable;
	/** multiple attribute */
	private Boolean multiple;
	/** readonly attribute */
	private Boolean readonly;
	/** required attribute */
	private Boolean required;
	/** exactMatch attribute */
	private Boolean exactMatch;
	/** seedlist attribute */
	private Boolean seedlist;

    /** List of PropertySheetOption options */
    private List<PropertySheetOption> options;

	// The row positions in FIELDS are used as fixed indices by read, write and every converter
	// accessor below. Inserting or reordering a row requires updating all of them.
	@Override
	public Object[][] getFields() {
	    return FIELDS;
	}
	
	// Builds the table from the FIELDS rows, including PROPERTYID, even though no field of this
	// class holds that value.
	public static void createTable(SQLiteDatabase db, String tableName) {
	    StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String tableName, String primaryKey) {
	    StorableModelObject.createTable(db, tableName, FIELDS, primaryKey, NOTNULL);
	}

	// Returns the offset just past the last column consumed, so the caller can continue reading a
	// following object from the same cursor row.
	@Override
	public int read(Cursor c, int[] offsets, int offset) {
		int current = super.read(c, offsets, offset);
		readXml(c, offsets, current);

		// the OPTIONS column (index 0) is handled by readXml
		current++;
		// The trailing numbers 1, 3 and 5 to 11 are the FIELDS row positions of the matching
		// columns.
		dataType = (String)(readAdapter(c, offsets, current++, 1));
		// the PROPERTYID column (index 2) is not read back
		current++;
		propertyName = (String)(readAdapter(c, offsets, current++, 3));
		label = readString(c, offsets, current++);
		maxLength = readInt(c, offsets, current++, 5);
		indexable = (Boolean)readAdapter(c, offsets, current++, 6);
		multiple = (Boolean)readAdapter(c, offsets, current++, 7);
		readonly = (Boolean)readAdapter(c, offsets, current++, 8);
		required = (Boolean)readAdapter(c, offsets, current++, 9);
		exactMatch = (Boolean)readAdapter(c, offsets, current++, 10);
		seedlist = (Boolean)readAdapter(c, offsets, current++, 11);
		return current;
	}

	// PROPERTYID is never put here, so that column keeps whatever other code stores in it.
	@Override
	public void write(String tablePrefix, ContentValues values){
		super.write(tablePrefix, values);
		// An absent option list is stored as null, not as an empty serialization.
		values.put(tablePrefix + PropertySheetProperty.OPTIONS, options == null ? null : toString(options));
		writeAdapter(this.dataType, tablePrefix + PropertySheetProperty.DATATYPE, values, 1);
		writeAdapter(this.propertyName, tablePrefix + PropertySheetProperty.PROPERTYNAME, values, 3);
		values.put(tablePrefix + PropertySheetProperty.LABEL, label != null ? label.toString() : null);	
		// An unset maxLength is written as 0.
		values.put(tablePrefix + PropertySheetProperty.MAXLENGTH, this.maxLength);	
		writeAdapter(this.indexable, tablePrefix + PropertySheetProperty.INDEXABLE, values, 6);
		writeAdapter(this.multiple, tablePrefix + PropertySheetProperty.MULTIPLE, values, 7);
		writeAdapter(this.readonly, tablePrefix + PropertySheetProperty.READONLY, values, 8);
		writeAdapter(this.required, tablePrefix + PropertySheetProperty.REQUIRED, values, 9);
		writeAdapter(this.exactMatch, tablePrefix + PropertySheetProperty.EXACTMATCH, values, 10);
		writeAdapter(this.seedlist, tablePrefix + PropertySheetProperty.SEEDLIST, values, 11);
	}

    // Each call returns a new, unpopulated option.
    public ModelObject createOptions() {
        return new PropertySheetOption();
    }

    // The list is created on the first call, and options keep the order in which they were added.
    @XmlBind(paths = "meta:option")
    public void addOptions(PropertySheetOption object) {
        if (this.options == null)
            this.options = new ArrayList<PropertySheetOption>();
        this.options.add(object);
    }

	/**
	 * Returns the value of the {@link #options} property.
	 * @return The options.
	 */
	public List<PropertySheetOption> getOptions() {
		// Null until an option is added or a list is set. Callers must not assume an empty list.
		return this.options;
	}

	/**
	 * Sets the value of the {@link #options} property.
	 * @param options The options to set.
	 */
	public void setOptions(List<PropertySheetOption> options) {
		// Stores the given list itself without copying it, so later changes made by the caller
		// show through here.
		this.options = options;
	}

	/** StorableColumn dataType */
	@XmlBind(paths = {"@meta:dataType"})
	public void setDataType(String value) {
		// Stores the converter's fromKey form. getDataType reverses it with toKey, while the
		// AsString accessors bypass the converter. Mixing the two styles on one value yields a
		// different representation.
		this.dataType = (String)((StorableColumn)getFields()[1][1]).fromKey(value);
	}
	
	/**
	 * Sets the value of the {@link #dataType} property without going through the StorableColumn converter.
	 */
	public void setDataTypeAsString(String value) {
		this.dataType = value;
	}
	
	/**
	 * Returns the value of the {@link #dataType} property.
	 * @return the dataType
	 */
	public String getDataType() {
		return ((StorableColumn)getFields()[1][1]).toKey(this.dataType);
	}
	
	/**
	 * Returns the value of the {@link #dataType} property without going through the StorableColumn converter.
	 * @return the dataType
	 */
	public String getDataTypeAsString() {
		return dataType;
	}
	
	/** StorableColumn propertyName */
	@XmlBind(paths = {"@meta:propertyName"})
	public void setPropertyName(String value) {
		// Same converter rule as dataType, using FIELDS row 3.
		this.propertyName = (String)((StorableColumn)getFields()[3][1]).fromKey(value);
	}
	
	/**
	 * Sets the value of the {@link #propertyName} property without going through the StorableColumn converter.
	 */
	public void setPropertyNameAsString(String value) {
		this.propertyName = value;
	}
	
	/**
	 * Returns the value of the {@link #propertyName} property.
	 * @return the propertyName
	 */
	public String getPropertyName() {
		return ((StorableColumn)getFields()[3][1]).toKey(this.propertyName);
	}
	
	/**
	 * Returns the value of the {@link #propertyName} property without going through the StorableColumn converter.
	 * @return the propertyName
	 */
	public String getPropertyNameAsString() {
		return propertyName;
	}
	
	/** String label */
	@XmlBind(paths = {"meta:label/@meta:label"})
	public void setLabel(String value) {
		this.label = value;
	}
	
	/**
	 * Returns the value of the {@link #label} property.
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/** String maxLength */
	@XmlBind(paths = {"@meta:maxLength"})
	public void setMaxLength(String value) {
        // A null or empty attribute becomes 0. Any other non-numeric text throws
        // NumberFormatException.
        this.maxLength = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}
	
    /** int maxLength */
    public void setMaxLength(int value) {
        this.maxLength = value;
    }
    
	/**
	 * Returns String value of the {@link #maxLength} property.
	 * @return the maxLength
	 */
	public String getMaxLength() {
		// Returns "0" both when the attribute was absent and when it was explicitly 0, so the two
		// cases cannot be told apart.
		return Integer.toString(this.maxLength);
	}

    /** int maxLength */
    public int getMaxLengthAsInt() {
        return this.maxLength;
    }

	/** StorableColumn indexable */
	@XmlBind(paths = {"@meta:indexable"})
	public void setIndexable(String value) {
		// A null Boolean here means the value was never set, and toKey receives that null in
		// getIndexable. The other flag setters follow the same rule using their own FIELDS rows.
		this.indexable = (Boolean)((StorableColumn)getFields()[6][1]).fromKey(value);
	}
	
	/**
	 * Set indexable as a Boolean object instead of the String
	 * @param indexable
	 */
	public void setIndexableAsBoolean(Boolean indexable) {
		this.indexable = indexable;
	}

	/**
	 * Returns the value of the {@link #indexable} property.
	 * @return the indexable
	 */
	public String getIndexable() {
		return ((StorableColumn)getFields()[6][1]).toKey(this.indexable);
	}

	/**
	 * Returns the value of the {@link #indexable} property.
	 * @return the indexable
	 */
	public Boolean getIndexableAsBoolean() {
		return this.indexable;
	}

	/** StorableColumn multiple */
	@XmlBind(paths = {"@meta:multiple"})
	public void setMultiple(String value) {
		this.multiple = (Boolean)((StorableColumn)getFields()[7][1]).fromKey(value);
	}
	
	/**
	 * Set multiple as a Boolean object instead of the String
	 * @param multiple
	 */
	public void setMultipleAsBoolean(Boolean multiple) {
		this.multiple = multiple;
	}

	/**
	 * Returns the value of the {@link #multiple} property.
	 * @return the multiple
	 */
	public String getMultiple() {
		return ((StorableColumn)getFields()[7][1]).toKey(this.multiple);
	}

	/**
	 * Returns the value of the {@link #multiple} property.
	 * @return the multiple
	 */
	public Boolean getMultipleAsBoolean() {
		return this.multiple;
	}

	/** StorableColumn readonly */
	@XmlBind(paths = {"@meta:readonly"})
	public void setReadonly(String value) {
		this.readonly = (Boolean)((StorableColumn)getFields()[8][1]).fromKey(value);
	}
	
	/**
	 * Set readOnly as a Boolean object instead of the String
	 * @param readonly
	 */
	public void setReadonlyAsBoolean(Boolean readonly) {
		this.readonly = readonly;
	}
	
	/**
	 * Returns the value of the {@link #readonly} property.
	 * @return the readonly
	 */
	public String getReadonly() {
		return ((StorableColumn)getFields()[8][1]).toKey(this.readonly);
	}
	
	/**
	 * Returns the value of the {@link #readonly} property.
	 * @return the readonly
	 */
	public Boolean getReadonlyAsBoolean() {
		return this.readonly;
	}

	/** StorableColumn required */
	@XmlBind(paths = {"@meta:required"})
	public void setRequired(String value) {
		this.required = (Boolean)((StorableColumn)getFields()[9][1]).fromKey(value);
	}
	
	/**
	 * Set required as a Boolean object instead of the String
	 * @param required
	 */
	public void setRequiredAsBoolean(Boolean required) {
		this.required = required;
	}

	/**
	 * Returns the value of the {@link #required} property.
	 * @return the required
	 */
	public String getRequired() {
		return ((StorableColumn)getFields()[9][1]).toKey(this.required);
	}

	/**
	 * Returns the value of the {@link #required} property.
	 * @return the required
	 */
	public Boolean getRequiredAsBoolean() {
		return this.required;
	}

	/** StorableColumn exactMatch */
	@XmlBind(paths = {"@meta:exactMatch"})
	public void setExactMatch(String value) {
		this.exactMatch = (Boolean)((StorableColumn)getFields()[10][1]).fromKey(value);
	}
	
	/**
	 * Set exactMatch as a Boolean object instead of the String
	 * @param exactMatch
	 */
	public void setExactMatchAsBoolean(Boolean exactMatch) {
		this.exactMatch = exactMatch;
	}
	
	/**
	 * Returns the value of the {@link #exactMatch} property.
	 * @return the exactMatch
	 */
	public String getExactMatch() {
		return ((StorableColumn)getFields()[10][1]).toKey(this.exactMatch);
	}
	
	/**
	 * Returns the value of the {@link #exactMatch} property.
	 * @return the exactMatch
	 */
	public Boolean getExactMatchAsBoolean() {
		return this.exactMatch;
	}

	/** StorableColumn seedlist */
	@XmlBind(paths = {"@meta:seedlist"})
	public void setSeedlist(String value) {
		this.seedlist = (Boolean)((StorableColumn)getFields()[11][1]).fromKey(value);
	}
	
	/**
	 * Set seedlist as a Boolean object instead of the String
	 * @param seedlist
	 */
	public void setSeedlistAsBoolean(Boolean seedlist) {
		this.seedlist = seedlist;
	}
	
	/**
	 * Returns the value of the {@link #seedlist} property.
	 * @return the seedlist
	 */
	public String getSeedlist() {
		return ((StorableColumn)getFields()[11][1]).toKey(this.seedlist);
	}

	/**
	 * Returns the value of the {@link #seedlist} property.
	 * @return the seedlist
	 */
	public Boolean getSeedlistAsBoolean() {
		return this.seedlist;
	}
}
