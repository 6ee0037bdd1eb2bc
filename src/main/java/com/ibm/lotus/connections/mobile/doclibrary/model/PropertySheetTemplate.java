/*
 * Models a property sheet template as a list of PropertySheetProperty objects, stored in the
 * single PROPERTIES column. While XML is bound, each meta:property element is passed to
 * addProperties, and createProperties supplies a fresh PropertySheetProperty for it. write
 * serializes the whole list into PROPERTIES with toString, and read hands that column's position
 * to readXml. createFromParcel rebuilds an instance by parsing a string read from the parcel.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Model of a property sheet template holding a list of properties.
 */
@XmlNamespaces(namespaces = {
    @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix = "meta", uri = "http://metadata.model.xsd.clb.content.ibm.com/1.0"),
    @XmlNamespace(prefix = "xsi", uri = "http://www.w3.org/2001/XMLSchema-instance") })
public class PropertySheetTemplate extends StorableModelObject {

	/** The meta:property elements fragment. */
	public static final String PROPERTIES = "PROPERTIES";

	/** The fields of this model object. */
	@SuppressWarnings("hiding")
	public static final Object[][] FIELDS = {
		{PROPERTIES, null}
	};
	
	// The array is empty, so createTable marks no column of this table as NOT NULL.
	public static String[] NOTNULL = new String[] {
	};

	/** The creator for Parcelable interface. **/
	public static final Parcelable.Creator<PropertySheetTemplate> CREATOR = 
			new Parcelable.Creator<PropertySheetTemplate>() {
		@Override
		public PropertySheetTemplate createFromParcel(Parcel in) {
			PropertySheetTemplate result = new PropertySheetTemplate();

			result.parse(in.readString());
			return result;
		}
		@Override
		public PropertySheetTemplate[] newArray(int count) {
			return new PropertySheetTemplate[count];
		}
	};

    /** List of PropertySheetProperty properties */
    private List<PropertySheetProperty> properties;

	@Override
	public Object[][] getFields() {
	    return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String tableName) {
	    StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}

	public static void createTable(SQLiteDatabase db, String tableName, String primaryKey) {
	    StorableModelObject.createTable(db, tableName, FIELDS, primaryKey, NOTNULL);
	}

	@Override
	public int read(Cursor c, int[] offsets, int offset) {
		int current = super.read(c, offsets, offset);
		// readXml gets the position of the PROPERTIES column. The following increment makes the
		// returned index point past that column: if super.read returns 4, this method returns 5.
		readXml(c, offsets, current);

		current++;
		return current;
	}

	@Override
	public void write(String tablePrefix, ContentValues values){
		super.write(tablePrefix, values);
		// A null list is written as a null column, not as an empty serialized list.
		values.put(tablePrefix + PropertySheetTemplate.PROPERTIES, properties == null ? null : toString(properties));
	}

    // Returns an empty PropertySheetProperty, the type that addProperties takes as its argument.
    public ModelObject createProperties() {
        return new PropertySheetProperty();
    }

    @XmlBind(paths = "meta:property")
    public void addProperties(PropertySheetProperty object) {
        // The list is created on the first added property, so getProperties returns null for a
        // template with no meta:property elements.
        if (this.properties == null)
            this.properties = new ArrayList<PropertySheetProperty>();
        this.properties.add(object);
    }

	/**
	 * Returns the value of the {@link #properties} property.
	 * @return The properties.
	 */
	public List<PropertySheetProperty> getProperties() {
		return this.properties;
	}

	/**
	 * Sets the value of the {@link #properties} property.
	 * @param properties The properties to set.
	 */
	public void setProperties(List<PropertySheetProperty> properties) {
		// The given list is stored as it is, so later changes to it show through getProperties.
		this.properties = properties;
	}
	
}
