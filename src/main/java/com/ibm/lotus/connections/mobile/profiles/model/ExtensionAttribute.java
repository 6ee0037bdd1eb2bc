package com.ibm.lotus.connections.mobile.profiles.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Bound from XHTML markup. Each property is the text of a div chosen by its class attribute.
 */
@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.w3.org/1999/xhtml"))
public class ExtensionAttribute extends StorableModelObject
{

	public static final String EXTENSIONKEY = "EXTENSIONKEY";
	public static final String EXTENSIONPROPERTYID = "EXTENSIONPROPERTYID";
	public static final String EXTENSIONVALUE = "EXTENSIONVALUE";
	public static final String EXTENSIONDATATYPE = "EXTENSIONDATATYPE";

	/**
	 * Positions matter. Rows 1 to 3 carry the converters that the setters and getters fetch as
	 * getFields()[n][1], and the same numbers are passed to readAdapter and writeAdapter, so
	 * reordering rows means updating every index. EXTENSIONKEY has no converter and is stored as
	 * plain text.
	 */
	public static final Object[][] FIELDS = new Object[][] { { EXTENSIONKEY, null }, { EXTENSIONPROPERTYID, EncryptedStringConverter.INSTANCE },
			{ EXTENSIONVALUE, EncryptedStringConverter.INSTANCE }, { EXTENSIONDATATYPE, EncryptedStringConverter.INSTANCE } };

	public static String[] NOTNULL =
	{};

	@Override
	public Object[][] getFields()
	{
		return FIELDS;
	}

	// Creates SQL database table
	public static void createTable(SQLiteDatabase db, String name)
	{
		StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
	}

	// Create SQL database table with index
	public static void createTable(SQLiteDatabase db, String name, String index)
	{
		StorableModelObject.createTable(db, name, FIELDS, index, NOTNULL);
	}

	@Override
	public int read(Cursor c, int[] cols, int idx)
	{
		// After super's columns come the key, then the three converted columns, in FIELDS order.
		idx = super.read(c, cols, idx);
		extensionKey = readString(c, cols, idx++);
		extensionPropertyId = (String) readAdapter(c, cols, idx++, 1);
		extensionValue = (String) readAdapter(c, cols, idx++, 2);
		extensionDataType = (String) readAdapter(c, cols, idx++, 3);
		return idx;
	}

	@Override
	public void write(String prefix, ContentValues cv)
	{
		super.write(prefix, cv);
		cv.put(prefix + EXTENSIONKEY, extensionKey == null ? null : extensionKey.toString());
		writeAdapter(extensionPropertyId, prefix + EXTENSIONPROPERTYID, cv, 1);
		writeAdapter(extensionValue, prefix + EXTENSIONVALUE, cv, 2);
		writeAdapter(extensionDataType, prefix + EXTENSIONDATATYPE, cv, 3);
	}

	/**
	 * Defines field to bind to XML element
	 * 
	 * @param name
	 */
	@XmlBind(paths = "div[@class='x-extension-key']")
	public void setExtensionKey(String name)
	{
		this.extensionKey = name;
	}

	/**
	 * @return key of the extension attribute
	 */
	public String getExtensionKey()
	{
		return this.extensionKey;
	}

	/**
	 * Defines field to bind to XML element
	 * 
	 * @param text
	 */
	@XmlBind(paths = "div[@class='x-extension-property-id']")
	public void setExtensionPropertyId(String text)
	{
		// The field holds the fromKey result, and getExtensionPropertyId reverses it with toKey.
		// The AsString pair reads and writes the held form, so a value taken from one pair must
		// not be passed to the other.
		this.extensionPropertyId = (String) ((StorableColumn) getFields()[1][1]).fromKey(text);
	}

	/**
	 * Sets the stored value directly, without conversion
	 * 
	 * @param str
	 */
	public void setExtensionPropertyIdAsString(String str)
	{
		this.extensionPropertyId = str;
	}

	/**
	 * @return extension ID
	 */

	public String getExtensionPropertyId()
	{
		// The cast needs row 1 to hold a StorableColumn. Row 0 has a null converter and would fail
		// here.
		return ((StorableColumn) getFields()[1][1]).toKey(extensionPropertyId);
	}

	/**
	 * @return extension ID as string
	 */
	public String getExtensionPropertyIdAsString()
	{
		return this.extensionPropertyId;
	}

	/**
	 * Defines field to bind to XML element
	 * 
	 * @param text
	 */
	@XmlBind(paths = "div[@class='x-extension-value']")
	public void setExtensionValue(String text)
	{
		// Same conversion as the property ID, through row 2.
		this.extensionValue = (String) ((StorableColumn) getFields()[2][1]).fromKey(text);
	}

	/**
	 * Sets the stored value directly, without conversion
	 * 
	 * @param str
	 */
	public void setExtensionValueAsString(String str)
	{
		this.extensionValue = str;
	}

	/**
	 * @return extension value
	 */

	public String getExtensionValue()
	{
		return ((StorableColumn) getFields()[2][1]).toKey(extensionValue);
	}

	/**
	 * @return extension value as string
	 */
	public String getExtensionValueAsString()
	{
		return this.extensionValue;
	}

	/**
	 * Defines field to bind to XML element
	 * 
	 * @param text
	 */
	@XmlBind(paths = "div[@class='x-extension-data-type']")
	public void setExtensionDataType(String text)
	{
		// Same conversion again, through row 3.
		this.extensionDataType = (String) ((StorableColumn) getFields()[3][1]).fromKey(text);
	}

	/**
	 * Sets the stored value directly, without conversion
	 * 
	 * @param str
	 */
	public void setExtensionDataTypeAsString(String str)
	{
		this.extensionDataType = str;
	}

	/**
	 * @return extension DataType
	 */

	public String getExtensionDataType()
	{
		return ((StorableColumn) getFields()[3][1]).toKey(extensionDataType);
	}

	/**
	 * @return extension DataType as String
	 */
	public String getExtensionDataTypeAsString()
	{
		return this.extensionDataType;
	}

	// Defines Creator
	public static final Parcelable.Creator<ExtensionAttribute> CREATOR = new Parcelable.Creator<ExtensionAttribute>()
	{
		@Override
		public ExtensionAttribute createFromParcel(Parcel source)
		{
			// Rebuilt by parse from the single string read from the parcel.
			final ExtensionAttribute extensionField = new ExtensionAttribute();
			extensionField.parse(source.readString());
			return extensionField;
		}

		@Override
		public ExtensionAttribute[] newArray(int size)
		{
			return new ExtensionAttribute[size];
		}
	};

	private String extensionKey;
	private String extensionPropertyId;
	private String extensionValue;
	private String extensionDataType;

}
