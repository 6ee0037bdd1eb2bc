/*
 * Holds a list of Attachment objects. The list binds from repeated "attachment" XML elements and
 * is stored in a single ATTACHMENTS column as the list's text form. read hands that column to
 * readXml, and parcels carry the object as one string that is fed to parse.
 */
package com.ibm.lotus.connections.mobile.editing.model;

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

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class AttachmentList extends StorableModelObject {

	public static final String ATTACHMENTS = "ATTACHMENTS";
	
	public static final Object[][] FIELDS = new Object[][] {
		{ ATTACHMENTS, null },
	};
	
	public static String[] NOTNULL = new String[] {
	};

	@Override public Object[][] getFields() {
		return FIELDS;
	}
	
	public static void createTable(SQLiteDatabase db, String prefix) {
		StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	}

	
	public static void createTable(SQLiteDatabase db, String prefix, String indexName) {
		StorableModelObject.createTable(db, prefix, FIELDS, indexName, NOTNULL);
	}
	
	// Null until addAttachments or setAttachments runs; a null list is written as a null column.
	private List<Attachment> attachments;
	
	@Override public int read(Cursor cursor, int[] columns, int index) {
		index = super.read(cursor, columns, index);
		readXml(cursor, columns, index);
		// One column follows the superclass columns, hence index + 1 instead of the index that
		// readXml was given.
		return index + 1;
	}
	
	@Override public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		values.put(prefix + ATTACHMENTS, attachments == null ? null : toString(attachments));
	}
	
	public ModelObject createAttachments() {
        return new Attachment();
    }
    @XmlBind(paths = "attachment")
    public void addAttachments(Attachment value) {
        // The list is created on the first add; later adds append in order and keep duplicates.
        if(attachments == null) {
            attachments = new ArrayList<Attachment>();
        }
        attachments.add(value);
    }
    // Returns the stored list itself, not a copy, and may be null.
    public List<Attachment> getAttachments() {
        return attachments;
    }
    // Stores the given list as it is, so later changes by the caller show up here.
    public void setAttachments(List<Attachment> value) {
        attachments = value;
    }
	
	public static final Parcelable.Creator<AttachmentList> CREATOR =  new Parcelable.Creator<AttachmentList>() {			
			public AttachmentList readFromParcel(Parcel parcel) {
				AttachmentList persistedData = new AttachmentList();
				persistedData.parse(parcel.readString());
	
				return persistedData;
			}
	
			public AttachmentList[] newArrayOf(int size) {
				return new AttachmentList[size];
			}
	
			@Override
			public AttachmentList createFromParcel(Parcel source) {
				return readFromParcel(source);
			}
	
			@Override
			public AttachmentList[] newArray(int size) {
				return newArrayOf(size);
			}
	
	};
}
