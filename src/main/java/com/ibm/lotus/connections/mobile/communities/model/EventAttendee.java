/*
 * Models an attendee entry of an event, parsed from Atom XML and stored as a SQLite row. FIELDS
 * pairs each column name with its converter. read and write walk this class's four columns after
 * the superclass's, in FIELDS order, and the string accessors convert through the converter in the
 * matching row. The entry's id element feeds attendeeUuid, setId is re-bound to the author's
 * snx:userid, and source/id supplies the event id.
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
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces( namespaces = {
		@XmlNamespace(uri="http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix="snx",uri="http://www.ibm.com/xmlns/prod/sn")
	} )
public class EventAttendee extends Entry {
	
	// These name FIELDS rows 0 to 8. ID here is paired with OaUrnConverter rather than
	// UuidSuffixConverter.
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	
	// These are rows 9 to 12. ATTENDEEUUID and EVENTID go through UuidSuffixConverter, while ROLE
	// and COMMUNITYUUID are plain strings.
	public static final String ATTENDEEUUID = "ATTENDEEUUID";
	public static final String ROLE = "ROLE";
	public static final String EVENTID = "EVENTID";
	public static final String COMMUNITYUUID = "COMMUNITYUUID";
	
	// Column name and value adapter per stored field; the row index is used by read, write and the accessors.
	public static final Object[][] FIELDS = new Object[][] {
		{ MARKED, null },
		{ TRANSACTIONSTATE, null },
		{ ID, OaUrnConverter.INSTANCE },
		{ AUTHOR, Person.FIELDS },
		{ ACCESSED, DateConverter.INSTANCE },
		{ UPDATED, DateConverter.INSTANCE },
		{ PUBLISHED, DateConverter.INSTANCE },
		{ CONTENT, EncryptedText.FIELDS },
		{ TITLE, Text.FIELDS },
		{ ATTENDEEUUID, UuidSuffixConverter.INSTANCE },
		{ ROLE, null },
		{ EVENTID, UuidSuffixConverter.INSTANCE },
		{ COMMUNITYUUID, null }
	};
	
	// Every getFields()[9][1] and getFields()[11][1] lookup below resolves against this table, so
	// those rows must keep their converters.
	@Override
	public Object[][] getFields() { return FIELDS; };
	
	// This is empty, so no column is declared NOT NULL.
	public static String[] NOTNULL = new String[] { };
	
	public static void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String table, String indicies) {
		StorableModelObject.createTable(db, table, FIELDS, indicies, NOTNULL);
	}
	
	// Continues from the position super.read returns, in FIELDS order. Rows 9 and 11 decode
	// through their converter, rows 10 and 12 are read as strings, and the returned position
	// follows COMMUNITYUUID.
	@Override
	public int read(Cursor cur, int[] columns, int base) {
		int qx = super.read(cur, columns, base);
		attendeeUuid = (String)readAdapter(cur, columns, qx++, 9);
		role = readString(cur, columns, qx++);
		eventId = (String)readAdapter(cur, columns, qx++, 11);
		communityUuid = readString(cur, columns, qx++);
		return qx;
	}
	
	// Keys are p plus the column name. Only rows 9 and 11 pass through writeAdapter.
	@Override
	public void write(String p, ContentValues values) {
		super.write(p, values);
		writeAdapter(attendeeUuid, p + ATTENDEEUUID, values, 9);
		values.put(p + ROLE, role == null ? null : role);
		writeAdapter(eventId, p + EVENTID, values, 11);
		values.put(p + COMMUNITYUUID, communityUuid == null ? null : communityUuid);
	}
	
	// Overridden only to change the binding: ID is filled from author/snx:userid, while the
	// entry's id element goes to attendeeUuid. The value still passes through super.setId.
	@Override
	@XmlBind(paths={"author/snx:userid"})
	public void setId(String id) { super.setId(id); };
	
	private String attendeeUuid;
	// The String setter and getter convert through row 9, while the AsString pair skips
	// conversion.
	@XmlBind(paths={"id"})
	public void setAttendeeUuid(String attendeeUuid) { this.attendeeUuid = (String)((StorableColumn) getFields()[9][1]).fromKey(attendeeUuid); }
	public void setAttendeeUuidAsString(String attendeeUuid) { this.attendeeUuid = attendeeUuid; }
	public String getAttendeeUuid() { return ((StorableColumn) getFields()[9][1]).toKey(attendeeUuid); }
	public String getAttendeeUuidAsString() { return attendeeUuid; }
	
	private String role;
	@XmlBind(paths={"snx:role"})
	public void setRole(String role) { this.role = role; }
	public String getRole() { return role; }

	private String eventId;
	// Takes the id inside the entry's source element and converts it through row 11.
	@XmlBind(paths={"source/id"})
	public void setEventId(String eventId) { this.eventId = (String)((StorableColumn) getFields()[11][1]).fromKey(eventId); }
	public void setEventIdAsString(String eventId) { this.eventId = eventId; }
	public String getEventId() { return ((StorableColumn) getFields()[11][1]).toKey(eventId); }
	public String getEventIdAsString() { return eventId; }
	
	private String communityUuid;
	@XmlBind(paths={"snx:communityUuid"})
	public void setCommunityUuid(String communityUuid) { this.communityUuid = communityUuid; }
	public String getCommunityUuid() { return communityUuid; }
	
	// Rebuilds an attendee from a single parcel string given to parse. Fields parse does not set
	// stay null.
	public static final Parcelable.Creator<EventAttendee> CREATOR = new Parcelable.Creator<EventAttendee>() {
        @Override
        public EventAttendee createFromParcel(Parcel source) {
            return parseAttendeeFromParcel(source);
        }

        @Override
        public EventAttendee[] newArray(int size) {
            return newAttendeeArray(size);
        }

		public EventAttendee parseAttendeeFromParcel(Parcel source) {
			EventAttendee ret = new EventAttendee();
			ret.parse(source.readString());
			return ret;
		}
		
		// Returns an array of the requested size whose slots are all null.
		public EventAttendee[] newAttendeeArray(int size) {
			return new EventAttendee[size];
		}
    };
}
