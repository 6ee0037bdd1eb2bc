/*
 * Stores one name and value pair, bound from the name and value attributes of an item element in
 * the widgets-config namespace, as a two-column SQLite row, and parcels it as serialized text.
 * Unlike the entry models it extends StorableModelObject directly, so its NAME and VALUE columns
 * follow whatever super.read consumes. getTag reports the tag name item.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={
        @XmlNamespace(uri="http://www.ibm.com/widgets-config")
    })
public class Item extends StorableModelObject {
    public static final String NAME = "NAME";
    public static final String VALUE = "VALUE";

    public static final Object [][] FIELDS = {
        { NAME, null },
        { VALUE, null }
    };
    // Empty, so neither column is declared not-null.
    public static String[] NOTNULL = new String [] {};
    
    @Override
    public Object[][] getFields() {
    	return FIELDS;
    }
    
    public static void createTable(final SQLiteDatabase db, final String tableName) {
    	StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }
    
    public static void createTable(final SQLiteDatabase db, final String tableName, final String constraint) {
    	StorableModelObject.createTable(db, tableName, FIELDS, constraint, NOTNULL);
    }
    
    @Override
    public int read(final Cursor c, final int [] index, final int fieldIndex) {
        // Columns are read in FIELDS order, name then value, starting at the position super.read
        // returns; the returned i points just past the value column.
        int i = super.read(c, index, fieldIndex);
        
        this.name = this.readString(c, index, i++);
        this.value = this.readString(c, index, i++);
        
        return i;
    }
    
    @Override
    public void write(final String prefix, final android.content.ContentValues values) {
        super.write(prefix, values);
        
        // A null name or value is written as SQL NULL instead of calling toString on it.
        values.put(prefix + NAME, name == null ? null : name.toString());
        values.put(prefix + VALUE, value == null ? null : value.toString());
    }
    
    @XmlBind(paths= { "@name" })
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    @XmlBind(paths= { "@value" })
    public void setValue(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
    private String name;
    
    private String value;

    @Override
    protected String getTag() {
        return "item";
    }
    
    public static final Parcelable.Creator<Item> CREATOR
    = new Parcelable.Creator<Item>() {
    	
        // Expects the parcel to hold one string that parse can turn back into an item.
        public Item createFromParcel(Parcel in) {
            Item item = new Item();
            item.parse(in.readString());
            
            return item; 
        }
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
