/*
 * Maps an external feed entry between an Atom entry, a SQLite row and an Android Parcel, adding a
 * list of Link objects to the columns inherited from Entry. Links arrive one at a time through
 * addLinks, bound from each Atom link element. write stores them together as text in the single
 * LINKS column, and read restores them from that column. FIELDS fixes the column order that
 * createTable, read and write share.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Link;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.ReferenceIdExtractor;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={
        @XmlNamespace(uri="http://www.w3.org/2005/Atom") })
public class ExternalFeed extends Entry {
    public static final String ACCESSED = "ACCESSED";
    public static final String AUTHOR = "AUTHOR_";
    public static final String CONTENT = "CONTENT_";
    public static final String ID = "ID";
    public static final String LINKS = "LINKS";
    public static final String MARKED = "MARKED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String TITLE = "TITLE_";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String UPDATED = "UPDATED";

	// LINKS must stay the last row, because read treats the column right after the inherited ones
	// as the links column.
	public static final Object [][] FIELDS = { 
		{ MARKED, null},
		{ TRANSACTIONSTATE, null},
		{ ID, ReferenceIdExtractor.INSTANCE },
		{ AUTHOR, Person.FIELDS },
		{ ACCESSED, DateConverter.INSTANCE },
		{ UPDATED, DateConverter.INSTANCE },
		{ PUBLISHED, DateConverter.INSTANCE },
		{ CONTENT, EncryptedText.FIELDS },
		{ TITLE, Text.FIELDS },
		{ LINKS, null }
    };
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
        int i = super.read(c, index, fieldIndex);
        // The whole link list lives in one column, so readXml rebuilds it from the column at i and
        // the method returns i + 1 to step past just that column.
        this.readXml(c, index, i);
        
        return i + 1;
    }
    
    @Override
    public void write(final String prefix, final android.content.ContentValues values) {
        super.write(prefix, values);
        // A null list is written as SQL NULL; an empty but non-null list is still passed to
        // toString and stored.
        values.put(prefix + LINKS, links == null ? null : toString(links));
    }
    
    @XmlBind(paths={ "link" })
    public void addLinks(Link link){
        // The list is created lazily on the first added link, so getLinks returns null for a feed
        // that never received one and had no setLinks call.
        if (links == null) {
            links = new ArrayList<Link>();
        }
        links.add(link); 
    }
    
    // Returns a new empty Link on each call; the link is not added to the list here.
    public ModelObject createLinks(){
        return new Link();
    }
    
	public List<Link> getLinks() {
        return links;
    }
    
    public void setLinks(List<Link> links) {
        this.links=links;
    }

    private List<Link> links;
    
    public static final Parcelable.Creator<ExternalFeed> CREATOR
    = new Parcelable.Creator<ExternalFeed>() {
    	
        public ExternalFeed createFromParcel(Parcel in) {
        	ExternalFeed efc = new ExternalFeed();
        	efc.parse(in.readString());
        	return efc; 
        }
        
        public ExternalFeed[] newArray(int size) {
            return new ExternalFeed[size];
        }
    };
}
