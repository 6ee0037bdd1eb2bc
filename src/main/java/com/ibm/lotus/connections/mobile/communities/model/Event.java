/*
 * Models a calendar event that is filled from Atom feed XML and stored as a SQLite row. The
 * XmlBind annotations route feed elements and attributes to string setters, which turn text into
 * typed values through the converter in the matching FIELDS row. The AsDate, AsInteger and
 * AsBoolean accessors skip that conversion. FIELDS also drives table creation, and read and write
 * walk this class's columns in FIELDS order after the columns the superclass handles. A parcel
 * carries the event as one string that parse turns back into fields.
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
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.IntegerConverter;
import com.ibm.lotus.connections.mobile.model.adapter.RecurrenceTypeConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The XmlBind paths use the snx prefix for the second namespace, while the first is declared
 * without a prefix.
 */
@XmlNamespaces( namespaces = {
		@XmlNamespace(uri="http://www.w3.org/2005/Atom"),
		@XmlNamespace(prefix="snx",uri="http://www.ibm.com/xmlns/prod/sn")
	} )
public class Event extends Entry {
	
	// These are the names of FIELDS rows 0 to 8. AUTHOR_, CONTENT_ and TITLE_ name rows whose
	// second cell is another FIELDS table (Person, EncryptedText, Text) rather than a single
	// converter.
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	public static final String AUTHOR = "AUTHOR_";
	public static final String ACCESSED = "ACCESSED";
	public static final String UPDATED = "UPDATED";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	
	// These are FIELDS rows 9 to 18. A null adapter in a row means the value is put and read as a
	// plain string, or as a boolean for REPEATS, with no converter.
	public static final String UUID = "UUID";
	public static final String INSTANCEUUID = "INSTANCEUUID";
	public static final String STARTDATE = "STARTDATE";
	public static final String ENDDATE = "ENDDATE";
	public static final String REPEATS = "REPEATS";
	public static final String LOCATION = "LOCATION";
	public static final String ALLDAY = "ALLDAY";
	public static final String SUMMARY = "SUMMARY";
	public static final String PARENTEVENTUUID = "PARENTEVENTUUID";
	public static final String COMMUNITYUUID = "COMMUNITYUUID";
	
	// These are rows 19 to 22, the alarm settings; their XmlBind paths are unprefixed names rather
	// than snx elements.
	public static final String APPALARMPERIOD = "APPALARMPERIOD";
	public static final String APPALARMALLDAYTIME = "APPALARMALLDAYTIME";
	public static final String APPALARMNOTIFIED = "APPALARMNOTIFIED";
	public static final String APPALARMNOTIFYCLEARED = "APPALARMNOTIFYCLEARED";
	
	// These are rows 23 to 29. ATTENDING and FOLLOWING go through RecurrenceTypeConverter and are
	// held as Integer, the IS* flags go through BooleanConverter, and ALTERNATE is a plain string.
	public static final String ATTENDING = "ATTENDING";
	public static final String FOLLOWING = "FOLLOWING";
	public static final String ISATTENDING = "ISATTENDING";
	public static final String ISFOLLOWING = "ISFOLLOWING";
	public static final String ISENTRY = "ISENTRY";
	public static final String ISALL = "ISALL";
	public static final String ALTERNATE = "ALTERNATE";

	// Column name and value adapter per stored field; the row index is used by read, write and the accessors.
	public static final Object[][] FIELDS = new Object[][] {
		{ MARKED, null },
		{ TRANSACTIONSTATE, null },
		{ ID, UuidSuffixConverter.INSTANCE },
		{ AUTHOR, Person.FIELDS },
		{ ACCESSED, DateConverter.INSTANCE },
		{ UPDATED, DateConverter.INSTANCE },
		{ PUBLISHED, DateConverter.INSTANCE },
		{ CONTENT, EncryptedText.FIELDS },
		{ TITLE, Text.FIELDS },
		{ UUID, null },
		{ INSTANCEUUID, null },
		{ STARTDATE, DateConverter.INSTANCE },
		{ ENDDATE, DateConverter.INSTANCE },
		{ REPEATS, null },
		{ LOCATION, null },
		{ ALLDAY, IntegerConverter.INSTANCE },
		{ SUMMARY, null },
		{ PARENTEVENTUUID, null },
		{ COMMUNITYUUID, null },
		{ APPALARMPERIOD, IntegerConverter.INSTANCE },
		{ APPALARMALLDAYTIME, DateConverter.INSTANCE },
		{ APPALARMNOTIFIED, BooleanConverter.INSTANCE },
		{ APPALARMNOTIFYCLEARED, BooleanConverter.INSTANCE },
		{ ATTENDING, RecurrenceTypeConverter.INSTANCE },
		{ FOLLOWING, RecurrenceTypeConverter.INSTANCE },
		{ ISATTENDING, BooleanConverter.INSTANCE },
		{ ISFOLLOWING, BooleanConverter.INSTANCE },
		{ ISENTRY, BooleanConverter.INSTANCE },
		{ ISALL, BooleanConverter.INSTANCE },
		{ ALTERNATE, null },
	};
	
	// Returns the class-level table, so every getFields()[n][1] lookup in the accessors below
	// resolves against these rows. Inserting or reordering a row shifts n and breaks those
	// hard-coded indices as well as the ones in read and write.
	@Override
	public Object[][] getFields() { return FIELDS; };
	
	// This is empty, so createTable marks no column NOT NULL. It is a public non-final static, so
	// assigning it elsewhere changes every table created afterwards.
	public static String[] NOTNULL = new String[] { };
	
	public static void createTable(SQLiteDatabase db, String table) {
		StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
	}
	
	// This does the same as the two-argument overload, but passes the caller's indicies string
	// straight through to StorableModelObject.createTable.
	public static void createTable(SQLiteDatabase db, String table, String indicies) {
		StorableModelObject.createTable(db, table, FIELDS, indicies, NOTNULL);
	}
	
	// Starts at the position super.read returns, and each qx++ moves one slot along columns. The
	// statements must therefore follow FIELDS order from UUID to ALTERNATE. The last argument of
	// readAdapter is that column's FIELDS row, for example 11 for STARTDATE. Returns the position
	// after ALTERNATE, which lets a caller read more columns behind these.
	@Override
	public int read(Cursor cur, int[] columns, int base) {
		int qx = super.read(cur, columns, base);
		uuid = readString(cur, columns, qx++);
		instanceUuid = readString(cur, columns, qx++);
		startDate = (Date)readAdapter(cur, columns, qx++, 11);
		endDate = (Date)readAdapter(cur, columns, qx++, 12);
		// REPEATS has no converter in FIELDS, so it is read with readBoolean; 13 is its row.
		repeats = readBoolean(cur, columns, qx++, 13);
		location = readString(cur, columns, qx++);
		allDay = (Integer)readAdapter(cur, columns, qx++, 15);
		summary = readString(cur, columns, qx++);
		parentEventUuid = readString(cur, columns, qx++);
		communityUuid = readString(cur, columns, qx++);
		appAlarmPeriod = (Integer)readAdapter(cur, columns, qx++, 19);
		appAlarmAllDayTime = (Date)readAdapter(cur, columns, qx++, 20);
		appAlarmNotified = (Boolean)readAdapter(cur, columns, qx++, 21);
		appAlarmNotifyCleared = (Boolean)readAdapter(cur, columns, qx++, 22);
		// The value from the row 23 and row 24 adapter is cast to Integer. A converter yielding
		// any other type would throw ClassCastException here.
		attending = (Integer)readAdapter(cur, columns, qx++, 23);
		following = (Integer)readAdapter(cur, columns, qx++, 24);
		isAttending = (Boolean)readAdapter(cur, columns, qx++, 25);
		isFollowing = (Boolean)readAdapter(cur, columns, qx++, 26);
		isEntry = (Boolean)readAdapter(cur, columns, qx++, 27);
		isAll = (Boolean)readAdapter(cur, columns, qx++, 28);
		alternate = readString(cur, columns, qx++);
		return qx;
	}
	
	// Puts each own column under the key p plus its name. For example, p "EV_" gives
	// "EV_STARTDATE", and an empty p gives "STARTDATE". Adapter-backed fields pass the same FIELDS
	// row index that read uses for them.
	@Override
	public void write(String p, ContentValues values) {
		super.write(p, values);
		values.put(p + UUID, uuid == null ? null : uuid);
		values.put(p + INSTANCEUUID, instanceUuid == null ? null : instanceUuid);
		writeAdapter(startDate, p + STARTDATE, values, 11);
		writeAdapter(endDate, p + ENDDATE, values, 12);
		// repeats is a primitive, so this column always gets true or false. It is never null, even
		// for an event whose feed had no repeats element.
		values.put(p + REPEATS, repeats);
		values.put(p + LOCATION, location == null ? null : location);
		writeAdapter(allDay, p + ALLDAY, values, 15);
		values.put(p + SUMMARY, summary == null ? null : summary);
		values.put(p + PARENTEVENTUUID, parentEventUuid == null ? null : parentEventUuid);
		values.put(p + COMMUNITYUUID, communityUuid == null ? null : communityUuid);
		writeAdapter(appAlarmPeriod, p + APPALARMPERIOD, values, 19);
		writeAdapter(appAlarmAllDayTime, p + APPALARMALLDAYTIME, values, 20);
		writeAdapter(appAlarmNotified, p + APPALARMNOTIFIED, values, 21);
		writeAdapter(appAlarmNotifyCleared, p + APPALARMNOTIFYCLEARED, values, 22);
		writeAdapter(attending, p + ATTENDING, values, 23);
		writeAdapter(following, p + FOLLOWING, values, 24);
		writeAdapter(isAttending, p + ISATTENDING, values, 25);
		writeAdapter(isFollowing, p + ISFOLLOWING, values, 26);
		writeAdapter(isEntry, p + ISENTRY, values, 27);
		writeAdapter(isAll, p + ISALL, values, 28);
		values.put(p + ALTERNATE, alternate == null ? null : alternate);
	}

	// Bound from snx:eventUuid and stored unchanged, with no converter.
	private String uuid;
	@XmlBind(paths={"snx:eventUuid"})
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getUuid() { return uuid; }

	private String instanceUuid;
	@XmlBind(paths={"snx:eventInstUuid"})
	public void setInstanceUuid(String instanceUuid) { this.instanceUuid = instanceUuid; }
	public String getInstanceUuid() { return instanceUuid; }
	
	// The String setter and getter convert through the adapter in FIELDS row 11, so feed text and
	// getStartDate share one converter. setStartDateAsDate and getStartDateAsDate pass the Date
	// through untouched. Row 11 must hold a non-null StorableColumn, or the cast or the fromKey
	// call fails.
	private Date startDate;
	@XmlBind(paths={"snx:startDate"})
	public void setStartDate(String startDate) { this.startDate = (Date)((StorableColumn) getFields()[11][1]).fromKey(startDate); }
	public void setStartDateAsDate(Date startDate) { this.startDate = startDate; }
	public String getStartDate() { return ((StorableColumn) getFields()[11][1]).toKey(startDate); }
	public Date getStartDateAsDate() { return startDate; }
	
	// This uses the same scheme as startDate, with FIELDS row 12.
	private Date endDate;
	@XmlBind(paths={"snx:endDate"})
	public void setEndDate(String endDate) { this.endDate = (Date)((StorableColumn) getFields()[12][1]).fromKey(endDate); }
	public void setEndDateAsDate(Date endDate) { this.endDate = endDate; }
	public String getEndDate() { return ((StorableColumn) getFields()[12][1]).toKey(endDate);
	}
	public Date getEndDateAsDate() { return endDate; }
	
	private boolean repeats;
	@XmlBind(paths={"snx:repeats"})
	public void setRepeats(String repeats) { this.repeats = Boolean.parseBoolean(repeats); }
	public void setRepeats(boolean repeats) { this.repeats = repeats; }
	// Always returns "true" or "false", never null.
	public String getRepeats() { return Boolean.toString(repeats); }
	public boolean getRepeatsAsBoolean() { return repeats; }
	
	private String location;
	@XmlBind(paths={"snx:location"})
	public void setLocation(String location) { this.location = location;
	}
	public String getLocation() { return location; }
	
	// Held as an Integer, not a boolean, and converted through IntegerConverter in row 15. Unlike
	// repeats, it stays null until one of its setters runs.
	private Integer allDay;
	@XmlBind(paths={"snx:allday"})
	public void setAllDay(String allDay) { this.allDay = (Integer)((StorableColumn) getFields()[15][1]).fromKey(allDay); }
	public void setAllDayAsInteger(Integer allDay) { this.allDay = allDay; }
	public String getAllDay() { return ((StorableColumn) getFields()[15][1]).toKey(allDay); }
	public Integer getAllDayAsInteger() { return allDay; }
	
	// Bound from an unprefixed summary element and stored as plain text.
	private String summary;
	@XmlBind(paths={"summary"})
	public void setSummary(String summary) { this.summary = summary; }
	public String getSummary() { return summary; }
	
	// Filled from the snx:parentEvent element; the field and column carry a different name from
	// the element.
	private String parentEventUuid;
	@XmlBind(paths={"snx:parentEvent"})
	public void setParentEventUuid(String parentEventUuid) { this.parentEventUuid = parentEventUuid; }
	public String getParentEventUuid() { return parentEventUuid; }
	
	private String communityUuid;
	@XmlBind(paths={"snx:communityUuid"})
	public void setCommunityUuid(String communityUuid) { this.communityUuid = communityUuid; }
	public String getCommunityUuid() { return communityUuid; }
	
	// Converted through row 19; null until set, and written through writeAdapter with that same
	// row.
	private Integer appAlarmPeriod;
	@XmlBind(paths={"appAlarmPeriod"})
	public void setAppAlarmPeriod(String appAlarmPeriod) { this.appAlarmPeriod = (Integer)((StorableColumn) getFields()[19][1]).fromKey(appAlarmPeriod); }
	public void setAppAlarmPeriodAsInteger(Integer appAlarmPeriod) { this.appAlarmPeriod = appAlarmPeriod; }
	public String getAppAlarmPeriod() { return ((StorableColumn) getFields()[19][1]).toKey(appAlarmPeriod); }
	public Integer getAppAlarmPeriodAsInteger() { return appAlarmPeriod; }
	
	// Converted through the DateConverter in row 20.
	private Date appAlarmAllDayTime;
	@XmlBind(paths={"appAlarmAllDayTime"})
	public void setAppAlarmAllDayTime(String appAlarmAllDayTime) { this.appAlarmAllDayTime = (Date)((StorableColumn) getFields()[20][1]).fromKey(appAlarmAllDayTime); }
	public void setAppAlarmAllDayTimeAsDate(Date appAlarmAllDayTime) { this.appAlarmAllDayTime = appAlarmAllDayTime; }
	public String getAppAlarmAllDayTime() { return ((StorableColumn) getFields()[20][1]).toKey(appAlarmAllDayTime); }
	public Date getAppAlarmAllDayTimeAsDate() { return appAlarmAllDayTime; }
	
	// Both alarm flags below use BooleanConverter, in rows 21 and 22, and stay null, not false,
	// until set.
	private Boolean appAlarmNotified;
	@XmlBind(paths={"appAlarmNotified"})
	public void setAppAlarmNotified(String appAlarmNotified) { this.appAlarmNotified = (Boolean)((StorableColumn) getFields()[21][1]).fromKey(appAlarmNotified); }
	public void setAppAlarmNotifiedAsBoolean(Boolean appAlarmNotified) { this.appAlarmNotified = appAlarmNotified; }
	public String getAppAlarmNotified() { return ((StorableColumn) getFields()[21][1]).toKey(appAlarmNotified); }
	public Boolean getAppAlarmNotifiedAsBoolean() { return appAlarmNotified; }
	
	private Boolean appAlarmNotifyCleared;
	@XmlBind(paths={"appAlarmNotifyCleared"})
	public void setAppAlarmNotifyCleared(String appAlarmNotifyCleared) { this.appAlarmNotifyCleared = (Boolean)((StorableColumn) getFields()[22][1]).fromKey(appAlarmNotifyCleared); }
	public void setAppAlarmNotifyClearedAsBoolean(Boolean appAlarmNotifyCleared) { this.appAlarmNotifyCleared = appAlarmNotifyCleared; }
	public String getAppAlarmNotifyCleared() { return ((StorableColumn) getFields()[22][1]).toKey(appAlarmNotifyCleared); }
	public Boolean getAppAlarmNotifyClearedAsBoolean() { return appAlarmNotifyCleared; }
	
	// Bound from snx:attended and converted through row 23; the getter returns that converter's
	// key form.
	private Integer attending;
	@XmlBind(paths={"snx:attended"})
	public void setAttending(String attending) { this.attending = (Integer)((StorableColumn) getFields()[23][1]).fromKey(attending); }
	public void setAttendingAsInteger(Integer attending) { this.attending = attending; }
	public String getAttending() { return ((StorableColumn) getFields()[23][1]).toKey(attending); }
	public Integer getAttendingAsInteger() { return attending; }
	
	private Integer following;
	@XmlBind(paths={"snx:followed"})
	public void setFollowing(String following) { this.following = (Integer)((StorableColumn) getFields()[24][1]).fromKey(following); }
	public void setFollowingAsInteger(Integer following) { this.following = following; }
	public String getFollowing() { return ((StorableColumn) getFields()[24][1]).toKey(following); }
	public Integer getFollowingAsInteger() { return following; }
	
	// The leading @ binds an attribute named attending, not an element. The IS* fields that follow
	// bind attributes the same way and convert through rows 25 to 28.
	private Boolean isAttending;
	@XmlBind(paths={"@attending"})
	public void setIsAttending(String isAttending) { this.isAttending = (Boolean)((StorableColumn) getFields()[25][1]).fromKey(isAttending); }
	public void setIsAttendingAsBoolean(Boolean isAttending) { this.isAttending = isAttending; }
	public String getIsAttending() { return ((StorableColumn) getFields()[25][1]).toKey(isAttending); }
	public Boolean getIsAttendingAsBoolean() { return isAttending; }
	
	private Boolean isFollowing;
	@XmlBind(paths={"@following"})
	public void setIsFollowing(String isFollowing) { this.isFollowing = (Boolean)((StorableColumn) getFields()[26][1]).fromKey(isFollowing); }
	public void setIsFollowingAsBoolean(Boolean isFollowing) { this.isFollowing = isFollowing; }
	public String getIsFollowing() { return ((StorableColumn) getFields()[26][1]).toKey(isFollowing); }
	public Boolean getIsFollowingAsBoolean() { return isFollowing; }
	
	private Boolean isEntry;
	@XmlBind(paths={"@entry"})
	public void setIsEntry(String isEntry) { this.isEntry = (Boolean)((StorableColumn) getFields()[27][1]).fromKey(isEntry); }
	public void setIsEntryAsBoolean(Boolean isEntry) { this.isEntry = isEntry; }
	public String getIsEntry() { return ((StorableColumn) getFields()[27][1]).toKey(isEntry); }
	public Boolean getIsEntryAsBoolean() { return isEntry; }
	
	private Boolean isAll;
	@XmlBind(paths={"@all"})
	public void setIsAll(String isAll) { this.isAll = (Boolean)((StorableColumn) getFields()[28][1]).fromKey(isAll); }
	public void setIsAllAsBoolean(Boolean isAll) { this.isAll = isAll; }
	public String getIsAll() { return ((StorableColumn) getFields()[28][1]).toKey(isAll); }
	public Boolean getIsAllAsBoolean() { return isAll; }
	
	private String alternate;
	// Takes the href of a link whose rel is alternate, or of a link that has no rel attribute.
	@XmlBind(paths={"link[@rel='alternate']/@href", "link[not(@rel)]/@href"})
	public void setAlternate(String alternate) { this.alternate = alternate; }
	public String getAlternate() { return alternate; }
	
	// Reads a single string from the parcel and hands it to parse. The writing side must therefore
	// put that one string first.
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return parseEventFromParcel(source);
        }

        @Override
        public Event[] newArray(int size) {
            return newEventArray(size);
        }

		// Starts from an empty Event. Any field that parse leaves unset keeps its Java default,
		// for example repeats false and the boxed fields null.
		public Event parseEventFromParcel(Parcel source) {
			Event ret = new Event();
			ret.parse(source.readString());
			return ret;
		}
		
		// Returns an array of the requested size whose slots are all null.
		public Event[] newEventArray(int size) {
			return new Event[size];
		}
    };
}
