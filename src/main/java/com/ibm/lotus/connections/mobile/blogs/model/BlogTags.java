/*
 * Models a set of blog tags that is filled from an XML categories element and kept as one database
 * row. During XML parsing, each atom:category node becomes a BlogTag added through addTags, and
 * the homepageHandle attribute fills its own field. read and write map the object to the columns
 * in FIELDS, after whatever columns the superclass handles. The tag list is stored as one text
 * column produced by toString. CREATOR rebuilds an instance by parsing a single string read from
 * the parcel.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
	@XmlNamespace(uri="http://www.w3.org/2007/app"),
	@XmlNamespace(prefix="atom",uri="http://www.w3.org/2005/Atom")
})
public class BlogTags extends com.ibm.lotus.connections.mobile.model.Base {
	/*
	 * Column definitions - the order must match the indices used by read and write
	 */ 
	public static final String MARKED="MARKED", TRANSACTIONSTATE="TRANSACTIONSTATE";
	public static final String
		TAGS="TAGS", HOMEPAGEHANDLE="HOMEPAGEHANDLE";
	// Each row pairs a column name with its converter, and null means the value is stored as is.
	// TAGS holds the whole tag list in one column, so the list never gets child rows of its own.
	public static final Object[][] FIELDS=
		{
			{MARKED,null},
			{TRANSACTIONSTATE,null},
			{TAGS,null}, //this is a List<BlogTag> that will be serialized
			{HOMEPAGEHANDLE,null}
		};
	public static String[] NOTNULL= new String[]{
	};
	
	public Object[][] getFields(){
		return FIELDS;
	}
	protected String getTag(){
		return "categories";
	}
    /*
     * Entry methods that use above constants
     */
    public static void createTable(SQLiteDatabase db, String tableName) {
        com.pelrara.android.common.model.StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }


    public static void createTable(SQLiteDatabase db, String tableName, String keyColumn) {
        com.pelrara.android.common.model.StorableModelObject.createTable(db, tableName, FIELDS, keyColumn, NOTNULL);
    }
    
    
    // super.read returns the index of the next unread column. From there, each index++ must follow
    // the order of the remaining FIELDS rows, or HOMEPAGEHANDLE would read the TAGS value.
    public int read(Cursor cursor, int[] map, int index) {
        index = super.read(cursor, map, index);
        // TAGS column
        readXml(cursor, map, index++);
        homepageHandle = readString(cursor, map, index++);

        return index;
    }

	public void write(String tableName, ContentValues values) {
        super.write(tableName, values);
    	// Column keys are the table name plus the column name. A null list is written as SQL null
    	// rather than as serialized empty text.
    	values.put(tableName+TAGS, this.tags==null?null:toString(tags));
        values.put(tableName+HOMEPAGEHANDLE, this.homepageHandle==null?null:homepageHandle);
    }
    
    public com.pelrara.android.common.model.ModelObject createTags(){
    	return new BlogTag();
    }
    @XmlBind(paths ="atom:category")
    public void addTags(BlogTag tagNode){
    	// The list is created on the first tag, so getTags stays null for an element with no
    	// atom:category children.
    	if(tags==null) tags=new ArrayList<BlogTag>();
    	tags.add(tagNode);
    }
    
    private List<BlogTag> tags;
    public List<BlogTag> getTags(){
    	return tags;
    }
    public void setTags(List<BlogTag> tags){
    	this.tags=tags;
    }
    
    @XmlBind(paths ="@homepageHandle")
    public void setHomepageHandle(String homepageHandle) {
    	this.homepageHandle=homepageHandle;
    }
    private String homepageHandle;
    public String getHomepageHandle(){
    	return homepageHandle;
    }

    public static final android.os.Parcelable.Creator<BlogTags> CREATOR = new android.os.Parcelable.Creator<BlogTags>()
	    {
	        // The parcel carries only one string, which parse turns back into the full object.
	        public BlogTags createFromParcel(Parcel in)
	        {
	            BlogTags ec = new BlogTags();
	            ec.parse(in.readString());
	            return ec;
	        }
	
	        public BlogTags[] newArray(int size)
	        {
	            return new BlogTags[size];
	        }
	    };
    
}
