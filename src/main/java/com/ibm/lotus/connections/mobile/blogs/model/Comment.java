/*
 * Models a blog comment entry that is parsed from Atom XML and persisted as one database row.
 * Several values are kept in stored form and converted through the converter in their FIELDS row:
 * fromKey when XML is bound and toKey in the plain getters. The AsString and AsBoolean accessors
 * skip that conversion. read and write walk the columns after the superclass's columns in FIELDS
 * order, using the same row numbers the accessors use. A comment's app:collection children are
 * kept in a map keyed by category and stored as one serialized column.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.HashMap;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
	namespaces = {
	    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
	    @XmlNamespace(prefix="thr", uri="http://purl.org/syndication/thread/1.0"),
	    @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn"),
	    @XmlNamespace(prefix="app", uri="http://www.w3.org/2007/app")
	}
)
public class Comment extends com.ibm.lotus.connections.mobile.model.Entry {
	/*
	 * Column definitions - the order must match the indices used by read, write and the converter lookups below
	 */ 
	public static final String MARKED="MARKED", TRANSACTIONSTATE="TRANSACTIONSTATE", ID="ID", AUTHOR="AUTHOR_", ACCESSED="ACCESSED", UPDATED="UPDATED", PUBLISHED="PUBLISHED", CONTENT="CONTENT_", TITLE="TITLE_", LIKES="LIKES", BLOGHANDLE="BLOGHANDLE", POSTID="POSTID", IN_REPLY_TO="IN_REPLY_TO", CANDELETECOMMENT="CANDELETECOMMENT", CANEDITCOMMENT="CANEDITCOMMENT", COLLECTION="COLLECTION";
	// Row positions matter: IN_REPLY_TO is 9, BLOGHANDLE 10, POSTID 11, LIKES 12, COLLECTION 13,
	// CANDELETECOMMENT 14 and CANEDITCOMMENT 15. Those numbers are hard-coded in read, write and
	// the accessors. Inserting or reordering a row here without updating them would apply the
	// wrong converter. AUTHOR, CONTENT and TITLE carry nested FIELDS arrays instead of converters.
	public static final Object[][] FIELDS=
		{
			{MARKED,null},
			{TRANSACTIONSTATE,null},
			{ID,com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter.INSTANCE},
			{AUTHOR,com.ibm.lotus.connections.mobile.model.Person.FIELDS}, //entry author for db storage
			{ACCESSED,com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
			{UPDATED,com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
			{PUBLISHED,com.ibm.lotus.connections.mobile.model.adapter.DateConverter.INSTANCE},
			{CONTENT,com.ibm.lotus.connections.mobile.model.EncryptedText.FIELDS}, //entry content for db storage
			{TITLE,com.ibm.lotus.connections.mobile.model.Text.FIELDS},
			{IN_REPLY_TO,com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter.INSTANCE},
			{BLOGHANDLE,com.ibm.lotus.connections.mobile.model.adapter.EntryParentConverter.INSTANCE},
			{POSTID,com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter.INSTANCE},
			{LIKES,null},
			//collection is a Map<String, Collection> 
			{COLLECTION,null},
			{CANDELETECOMMENT,com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter.INSTANCE},
			{CANEDITCOMMENT,com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter.INSTANCE}
		};
	public static String[] NOTNULL= new String[]{
	};
	
	public Object[][] getFields(){
		return FIELDS;
	}

    public static void createTable(SQLiteDatabase db, String tableName) {
        com.pelrara.android.common.model.StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }


    public static void createTable(SQLiteDatabase db, String tableName, String keyColumn) {
        com.pelrara.android.common.model.StorableModelObject.createTable(db, tableName, FIELDS, keyColumn, NOTNULL);
    }

    public int read(Cursor cursor, int[] map, int index) {
        index = super.read(cursor, map, index);
        // The last argument is the FIELDS row whose converter decodes the column, so it must match
        // the column being read at this index.
        in_reply_to = (String)readAdapter(cursor, map, index++, 9);
        blogHandle = (String)readAdapter(cursor, map, index++, 10);
        postId = (String)readAdapter(cursor, map, index++, 11);
        // LIKES has no converter, so it is read as a plain int.
        likes = readInt(cursor, map, index++, 12);

        // COLLECTION column
        readXml(cursor, map, index++);
        // Index 13, COLLECTION, is consumed by readXml just above. That keeps these two reads
        // lined up with rows 14 and 15.
        canDeleteComment = (Boolean)readAdapter(cursor, map, index++, 14);
        canEditComment = (Boolean)readAdapter(cursor, map, index++, 15);

        return index;
    }
	public void write(String tableName, ContentValues values) {
        super.write(tableName, values);
    	writeAdapter(this.in_reply_to, tableName+IN_REPLY_TO, values, 9);
    	writeAdapter(this.blogHandle, tableName+BLOGHANDLE, values, 10);
    	writeAdapter(this.postId, tableName+POSTID, values, 11);
    	values.put(tableName+LIKES, this.likes);

        // The whole collection map is serialized into one column, and null stays SQL null.
        values.put(tableName+COLLECTION, this.collection==null?null:toString(collection));
        
        writeAdapter(this.canDeleteComment, tableName+CANDELETECOMMENT, values, 14);
        writeAdapter(this.canEditComment, tableName+CANEDITCOMMENT, values, 15);
    }
	
    @XmlBind(paths ="thr:in-reply-to/@thr:ref")
    public void setIn_reply_to(String value) {
    	// UuidSuffixConverter.fromKey turns the XML ref into the stored form. getIn_reply_to
    	// reverses it with toKey, while the AsString pair reads and writes the stored form
    	// unchanged.
    	this.in_reply_to=(String) ((com.pelrara.android.common.model.StorableColumn)(getFields()[9][1])).fromKey(value);
    }
    public void setIn_reply_toAsString(String in_reply_to) {
    	this.in_reply_to=in_reply_to;
    }
    public String getIn_reply_to(){
    	return ((com.pelrara.android.common.model.StorableColumn)(getFields()[9][1])).toKey(this.in_reply_to);
    }
    public String getIn_reply_toAsString(){
    	return this.in_reply_to;
    }
    private String in_reply_to;

    @XmlBind(paths ="link[@rel='alternate']/@href")
    public void setBlogHandle(String value) {
    	// The blog handle is derived from the alternate link href by EntryParentConverter. Only
    	// the converted value is kept.
    	this.blogHandle=(String) ((com.pelrara.android.common.model.StorableColumn)(getFields()[10][1])).fromKey(value);
    }
    public void setBlogHandleAsString(String blogHandle){
    	this.blogHandle=blogHandle;
    }
    public String getBlogHandle(){
    	return ((com.pelrara.android.common.model.StorableColumn)(getFields()[10][1])).toKey(this.blogHandle);
    }
    public String getBlogHandleAsString(){
    	return this.blogHandle;
    }
    private String blogHandle;
    
    @XmlBind(paths ="@postId")
    public void setPostId(String value) {
    	this.postId=(String) ((com.pelrara.android.common.model.StorableColumn)(getFields()[11][1])).fromKey(value);
    }
    public void setPostIdAsString(String postId){
    	this.postId=postId;
    }
    public String getPostId(){
    	return ((com.pelrara.android.common.model.StorableColumn)(getFields()[11][1])).toKey(this.postId);
    }
    public String getPostIdAsString(){
    	return this.postId;
    }
    private String postId;
    
    @XmlBind(paths ="snx:rank[@snx:scheme='http://www.ibm.com/xmlns/prod/sn/recommendations']")
    public void setLikes(String value) {
    	// A null or empty value gives 0, and "5" gives 5. A non-numeric value throws
    	// NumberFormatException from Integer.parseInt.
    	this.likes=value!=null&&value.length()!=0?Integer.parseInt(value):0;
    }
    public void setLikes(int likes){
    	this.likes=likes;
    }
    // Always returns a decimal string, "0" when no rank was parsed or set.
    public String getLikes(){
    	return Integer.toString(likes);
    }
    public int getLikesAsInt(){
    	return this.likes;
    }
    private int likes;

    public com.pelrara.android.common.model.ModelObject createCollection(){
    	return new Collection();
    }
    @XmlBind(paths ="app:collection")
    public void addCollection(Collection collection){
    	// Keyed by getCategory, so a later collection with the same category replaces the earlier
    	// one.
    	if(this.collection==null) this.collection=new HashMap<String, Collection>();
    	this.collection.put(collection.getCategory(), collection);
    }
    private Map<String, Collection> collection;
    public Map<String, Collection> getCollection(){
    	return collection;
    }
    // Returns null both when no collection was ever added and when the category is absent.
    public Collection getCollection(String type){
    	return collection!=null?collection.get(type):null;
    }

    
    @XmlBind(paths ="snx:canDeleteComment")
    public void setCanDeleteComment(String value) {
    	// BooleanConverter decides how the text maps to a Boolean. The AsBoolean setter stores a
    	// Boolean directly, and may store null.
    	this.canDeleteComment=(Boolean) ((com.pelrara.android.common.model.StorableColumn)(getFields()[14][1])).fromKey(value);
    }
    public void setCanDeleteCommentAsBoolean(Boolean canDeleteComment){
    	this.canDeleteComment=canDeleteComment;
    }
    public String getCanDeleteComment(){
    	return ((com.pelrara.android.common.model.StorableColumn)(getFields()[14][1])).toKey(this.canDeleteComment);
    }
    public Boolean getCanDeleteCommentAsBoolean(){
    	return this.canDeleteComment;
    }
    private Boolean canDeleteComment;
    
    @XmlBind(paths ="snx:canEditComment")
    public void setCanEditComment(String value) {
    	this.canEditComment=(Boolean) ((com.pelrara.android.common.model.StorableColumn)(getFields()[15][1])).fromKey(value);
    }
    public void setCanEditCommentAsBoolean(Boolean canEditComment){
    	this.canEditComment=canEditComment;
    }
    public String getCanEditComment(){
    	return ((com.pelrara.android.common.model.StorableColumn)(getFields()[15][1])).toKey(this.canEditComment);
    }
    public Boolean getCanEditCommentAsBoolean(){
    	return this.canEditComment;
    }
    private Boolean canEditComment;

    public static final android.os.Parcelable.Creator<Comment> CREATOR = new android.os.Parcelable.Creator<Comment>()
	    {
	        public Comment createFromParcel(Parcel in)
	        {
	            // The comment is restored solely by parsing the parceled string.
	            Comment ec = new Comment();
	            ec.parse(in.readString());
	            return ec;
	        }
	
	        public Comment[] newArray(int size)
	        {
	            return new Comment[size];
	        }
	    };
}
