/*
 * Models one like on a blog post: the post id, when it was updated, and the name and user id of
 * the contributor who liked it. XML binding fills the fields from an entry element. read and write
 * map them to database columns in FIELDS order after the superclass's columns. Only UPDATED goes
 * through a converter, so its accessors come in a string form and a Date form. CREATOR restores a
 * like from a parceled string.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn")
})
public class Like extends com.ibm.lotus.connections.mobile.model.Base {
	/*
	 * Column definitions - the order must match the indices used by read, write and the converter lookups below
	 */ 
	public static final String MARKED="MARKED", TRANSACTIONSTATE="TRANSACTIONSTATE", LIKERNAME="LIKERNAME", LIKERID="LIKERID", POSTID="POSTID", UPDATED="UPDATED";
	// UPDATED must stay at row 3, because read, write, setUpdated and getUpdated look up
	// DateConverter by that number. The rows after MARKED and TRANSACTIONSTATE also fix the order
	// in which read consumes columns.
	public static final Object[][] FIELDS=
		{
			{MARKED,null},
			{TRANSACTIONSTATE,null},
			{POSTID,null},
			{UPDATED,com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
			{LIKERNAME,null},
			{LIKERID,null}
		};
	public static String[] NOTNULL= new String[]{
	};

	public Object[][] getFields(){
		return FIELDS;
	}
	protected String getTag(){
		return "entry";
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

    // Columns are read in FIELDS order: POSTID, UPDATED, LIKERNAME, LIKERID. Each index++ moves to
    // the next one, so the assignments must keep this sequence.
    public int read(Cursor cursor, int[] map, int index) {
        index = super.read(cursor, map, index);
        postId = readString(cursor, map, index++);
        // readAdapter uses the converter in row 3 to turn the stored column back into a Date.
        updated = (Date)readAdapter(cursor, map, index++, 3);
        likerName = readString(cursor, map, index++);
        likerId = readString(cursor, map, index++);

        return index;
    }
    
	public void write(String tableName, ContentValues values) {
        super.write(tableName, values);
        // Each value is stored under the table name plus the column name. The null checks write
        // SQL null for missing values.
        values.put(tableName+POSTID, this.postId==null?null:postId);
        // The Date goes through the same row-3 converter that read uses, so writing and reading
        // agree on format.
        writeAdapter(this.updated, tableName+UPDATED, values, 3);
        values.put(tableName+LIKERNAME, this.likerName==null?null:likerName);
        values.put(tableName+LIKERID, this.likerId==null?null:likerId);
    }

	 @XmlBind(paths ="@postId")
     public void setPostId(String value) {
    	 this.postId=value;
     }
     private String postId;
     public String getPostId(){
    	 return this.postId;
     }

     @XmlBind(paths ="updated")
     public void setUpdated(String value) {
     	// The updated text is parsed by DateConverter.fromKey. getUpdated formats it back with
     	// toKey, while the AsDate accessors hold the Date unchanged.
     	this.updated=(Date) ((com.pelrara.android.common.model.StorableColumn)(getFields()[3][1])).fromKey(value);
     }
     public void setUpdatedAsDate(Date updated){
     	this.updated=updated;
     }
     public String getUpdated(){
     	return ((com.pelrara.android.common.model.StorableColumn)(getFields()[3][1])).toKey(this.updated);
     }
     public Date getUpdatedAsDate(){
     	return this.updated;
     }
     private Date updated;
     
     // The liker's name and id come from the contributor element, not from an author element.
     @XmlBind(paths ="contributor/name")
     public void setLikerName(String value) {
     	this.likerName = value;
     }
     private String likerName;
     public String getLikerName(){
     	return this.likerName;
     }

     @XmlBind(paths ="contributor/snx:userid")
     public void setLikerId(String value) {
     	this.likerId = value;
     }
     private String likerId;
     public String getLikerId(){
     	return this.likerId;
     }
	 
     public static final android.os.Parcelable.Creator<Like> CREATOR = new android.os.Parcelable.Creator<Like>()
 	    {
 	        public Like createFromParcel(Parcel in)
 	        {
 	            // The parcel holds a single string, and parse rebuilds every field from it.
 	            Like obj = new Like();
 	            obj.parse(in.readString());
 	            return obj;
 	        }
 	
 	        public Like[] newArray(int size)
 	        {
 	            return new Like[size];
 	        }
 	    };
}
