/*
 * Holds a list of FileTransferBase entries, bound from repeated "entries" XML elements. The whole
 * list is stored in a single ENTRIES column. write turns the list into one string, and read passes
 * that column to readXml instead of assigning a field directly. A parcel is rebuilt the same way
 * as the other models, by parsing one string.
 */
package com.ibm.lotus.connections.mobile.filetransfer.model;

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

@XmlNamespaces(namespaces={@XmlNamespace(uri="")})
public class FileTransferFeed extends StorableModelObject {
	
	public static final String ENTRIES = "ENTRIES";

	// Only one column, so the whole entry list lives in a single cell.
	public static final Object[][] FIELDS = { 
			{ENTRIES, null}
			};

	// Empty, so the ENTRIES column may be null.
	public static String[] NOTNULL = new String[] {};
	
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}
	
    public static void createTable(SQLiteDatabase db, String table) {
        createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table, String foreignKey) {
        createTable(db, table, FIELDS, foreignKey, NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] idx, int i) {
        int current = super.read(c, idx, i);
        // The ENTRIES column is handed to readXml; the returned position is one past it.
        readXml(c, idx, current++);
        return current;
    }

    @Override
    public void write(String prefix, ContentValues cv) {
        super.write(prefix, cv);
        // A null list stores null; otherwise the list is serialized to one string by toString.
        cv.put(prefix + ENTRIES, (entries == null) ? null : toString(entries)); 
    }
    
    private List<FileTransferBase> entries;
    
    // Returns a fresh FileTransferBase, the element type that addEntries accepts.
    public ModelObject createEntries() {
        return new FileTransferBase();
    }
    
    @XmlBind(paths="entries")
    public void addEntries(FileTransferBase entries) {
        // The list is created on the first add, so getEntries returns null, not an empty list,
        // until the first add or setEntries.
        if( this.entries == null ) {
            this.entries = new ArrayList<FileTransferBase>();
        }
        this.entries.add(entries);
    }
    
    public List<FileTransferBase> getEntries() {
        return this.entries;
    }

    public void setEntries(List<FileTransferBase> entries) {
        // Keeps the caller's list itself, so later addEntries calls append to that same list.
        this.entries = entries;
    }
    
    // Implementing Parcelable
    
    public static final Parcelable.Creator<FileTransferFeed> CREATOR = new Parcelable.Creator<FileTransferFeed>() {

        @Override
        public FileTransferFeed createFromParcel(Parcel src) {
            // Rebuilds the feed, entries included, by parsing the one string read from the parcel.
            FileTransferFeed feed = new FileTransferFeed();
            feed.parse(src.readString());
            return feed;
        }

        @Override
        public FileTransferFeed[] newArray(int size) {
            return new FileTransferFeed[size];
        }    
    };

}
