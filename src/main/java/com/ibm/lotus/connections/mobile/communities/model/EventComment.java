/*
 * Maps a community event comment between an Atom entry, a SQLite row and an Android Parcel, adding
 * an event id and a community UUID to the columns inherited from Entry. FIELDS lists the columns
 * in storage order. createTable builds the table from it, write fills ContentValues under a
 * caller-given prefix, and read walks the cursor columns in that same order and returns the
 * position after its own. The event id is kept in the form the EVENTID column adapter produces, so
 * setEventId and getEventId convert through that adapter while the AsString variants bypass it.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={
        @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
        @XmlNamespace(uri="http://www.ibm.com/xmlns/prod/sn", prefix="snx")})
public class EventComment extends Entry {
    public static final String ACCESSED = "ACCESSED";
    public static final String AUTHOR = "AUTHOR_";
    public static final String COMMUNITYUUID = "COMMUNITYUUID";
    public static final String CONTENT = "CONTENT_";
    public static final String EVENTID = "EVENTID";
    public static final String ID = "ID";
    public static final String MARKED = "MARKED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String TITLE = "TITLE_";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String UPDATED = "UPDATED";

    // Column order here is relied on: the row at position 9 must stay EVENTID because read, write,
    // setEventId and getEventId reach its adapter by that number, and the last two rows must match
    // the order read consumes them in.
    public static final Object [][] FIELDS = {
        { MARKED, null},
        { TRANSACTIONSTATE, null},
        { ID, UuidSuffixConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },
        { EVENTID, UuidSuffixConverter.INSTANCE },
        { COMMUNITYUUID, null }
    };
    // Empty, so no column of this table is declared not-null.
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
        // i is the cursor position just after the inherited columns; each read below consumes one
        // column and advances it, so the returned i tells a caller where any further columns
        // begin.
        int i = super.read(c, index, fieldIndex);
        
        // 9 is the position of EVENTID in FIELDS, whose adapter converts the stored value
        eventId = (String) this.readAdapter(c, index, i++, 9);
        
        communityUuid = this.readString(c, index, i++);
        
        return i;
    }
    
    @Override
    public void write(final String prefix, final ContentValues values) {
        super.write(prefix, values);
        this.writeAdapter(eventId, prefix + EVENTID, values, 9);
        // A null community UUID is stored as SQL NULL instead of calling toString on it.
        values.put(prefix + COMMUNITYUUID, (communityUuid == null) ? null : communityUuid.toString());
    }
    
    
    
    // The event id is kept in the form produced by the EVENTID column adapter
    @XmlBind(paths={ "source/id" })
    public void setEventId(final String eventId) {
        // Converts the raw source id from the XML through the EVENTID adapter's fromKey, so the
        // field holds the stored form; getEventId applies toKey to give the raw form back, while
        // setEventIdAsString and getEventIdAsString skip the conversion.
        this.eventId = (String) ((StorableColumn) getFields()[9][1]).fromKey(eventId);
    };
    
    public void setEventIdAsString(final String eventId) {
        this.eventId = eventId;
    }
    
    public String getEventId() {
    	return ((StorableColumn) getFields()[9][1]).toKey(eventId);
    }

    public String getEventIdAsString() {
        return eventId;
    }
    
    @XmlBind(paths={ "snx:communityUuid" })
    public void setCommunityUuid(final String communityUuid) {
        this.communityUuid = communityUuid;
    }
    
    public String getCommunityUuid() {
        return communityUuid;
    }
    private String eventId;
    private String communityUuid;
    
    public static final Parcelable.Creator<EventComment> CREATOR
    = new Parcelable.Creator<EventComment>() {
    	
        // Rebuilds the comment by parsing the single string read from the parcel, so the parcel
        // must carry a serialized form that parse accepts.
        public EventComment createFromParcel(Parcel in) {
            EventComment  cm = new EventComment();
            cm.parse(in.readString());
            
            return cm; 
        }
        
        public EventComment[] newArray(int size) {
            return new EventComment[size];
        }
    };
}
