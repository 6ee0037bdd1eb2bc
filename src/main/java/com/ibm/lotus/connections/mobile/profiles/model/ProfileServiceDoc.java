/*
 * Maps an Atom service document onto an object that is filled from XML through the XmlBind paths
 * on its setters and can be stored as a SQLite row. FIELDS fixes the column names and their order:
 * createTable builds the table from it, read takes cursor columns in that same order, and write
 * puts each value under prefix plus column name. Editable fields build up one at a time through
 * addEditableFields. CREATOR rebuilds an instance from a parcel by parsing a single string.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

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

@XmlNamespaces(namespaces = {
	@XmlNamespace(uri = "http://www.w3.org/2007/app"),
	@XmlNamespace(prefix = "atom", uri = "http://www.w3.org/2005/Atom"),
	@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class ProfileServiceDoc extends StorableModelObject {
	
	public static final String STATUS = "STATUS";
	public static final String NAME = "NAME";
	public static final String EDITABLEFIELDS = "EDITABLEFIELDS";
	public static final String TAGS = "TAGS";

	// Column list given to createTable; its order matters because read takes cursor columns in
	// this same sequence. The second slot is null for every entry here, while ProfileTag puts a
	// converter or another class's FIELDS array there.
	public static final Object[][] FIELDS = {
		{STATUS, null},
		{NAME, null},
		{EDITABLEFIELDS, null},
		{TAGS, null}
	};
	// Passed to createTable as the not-null list; it is empty here.
	public static String[] NOTNULL = new String[] {};

	@Override
	protected String getTag() {
		// Root element name for this document.
		return "service";
	}
	
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}
	public static void createTable(SQLiteDatabase db, String table, String unique) {
		StorableModelObject.createTable(db, table, FIELDS, unique, NOTNULL);
	}
	

    // Starts at the index returned by super.read; each step reads at the previous index, so the
    // returned index4 points one past the TAGS column, e.g. super.read returning 3 reads columns 3
    // to 6 and returns 7. The EDITABLEFIELDS column goes through readXml rather than being
    // assigned to editableFields directly.
    @Override
    public int read(Cursor cursor, int[] columns, int i) {
        int index0 = super.read(cursor, columns, i);
	    int index1 = index0 + 1; status = readString(cursor, columns, index0);
	    int index2 = index1 + 1; name = readString(cursor, columns, index1);
	    int index3 = index2 + 1; readXml(cursor, columns, index2);
	    int index4 = index3 + 1; tags = readString(cursor, columns, index3);
        return index4;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // Each key is prefix plus column name, e.g. prefix "svc_" gives "svc_STATUS"; a null field
        // is put as a null value rather than left out.
        values.put(prefix + STATUS, status == null ? null : status.toString());
        values.put(prefix + NAME, name == null ? null : name.toString());
        // The list is flattened to one string by the inherited toString(list) helper.
        values.put(prefix + EDITABLEFIELDS, editableFields == null ? null : toString(editableFields));
        values.put(prefix + TAGS, tags == null ? null : tags.toString());
    }

    private String status;
    @XmlBind(paths="workspace/atom:link[@atom:rel='http://www.ibm.com/xmlns/prod/sn/status']/@atom:href")
    public void setStatus(String status) {this.status = status;}
    public String getStatus() {return status;}

    private String name;
    @XmlBind(paths="workspace/atom:title")
    public void setName(String name) {this.name = name;}
    public String getName() {return name;}
    
    // Returns an empty EditableField, the element type that addEditableFields accepts.
    public ModelObject createEditableFields() {return new EditableField();}
    private List<EditableField> editableFields;
    // Called once per matching editableField element; the list is created on first use, so
    // getEditableFields returns null until an add or a setEditableFields call.
    @XmlBind(paths="workspace/collection/snx:editableFields/snx:editableField")
    public void addEditableFields(EditableField ef) {
    	if (editableFields == null) {
    		editableFields = new ArrayList<EditableField>();
    	}
    	editableFields.add(ef); 
    }
    public List<EditableField> getEditableFields() {return editableFields;}
    public void setEditableFields(List<EditableField> fields) {editableFields = fields;}
    
    private String tags;
    @XmlBind(paths="workspace/atom:link[@atom:rel='http://www.ibm.com/xmlns/prod/sn/tag-cloud']/@atom:href")
    public void setTags(String tag) {this.tags = tag;}
    public String getTags() {return tags;}
    
    public static final Parcelable.Creator<ProfileServiceDoc> CREATOR = new Parcelable.Creator<ProfileServiceDoc>() {

		@Override
		public ProfileServiceDoc createFromParcel(Parcel source) {
			// The parcel holds the object as one string, which readDoc feeds back through parse.
			return readDoc(source);
		}

		@Override
		public ProfileServiceDoc[] newArray(int size) {
			return createDocArray(size);
		}

		/**
		 * A convenience method for creating a ProfileServiceDoc instance from a Parcel.
		 *
		 * @param source A Parcel used to construct ProfileServiceDoc
		 * @return will be non-null
		 */
		public ProfileServiceDoc readDoc(Parcel source)
		{
			ProfileServiceDoc doc = new ProfileServiceDoc();
			doc.parse( source.readString());
			return doc;
		}
		
		/**
		 * Creates a new Array of ProfileServiceDoc.
		 * @param size size of the array
		 * @return Array of ProfileServiceDoc
		 */
		public ProfileServiceDoc[] createDocArray(int size)
		{
		return new ProfileServiceDoc[size];
		}
	};
}
