/*
 * Maps one activity-stream entry between bound XML text, a flat SQLite row and a Parcel. FIELDS
 * lists every column in row order, each with an optional converter or a nested LinkedText field
 * table. read walks a Cursor in exactly that order and write emits ContentValues keyed by the same
 * names, so FIELDS, read, write and the numeric row indices used by the converter-backed accessors
 * must change together. Content, title and short title are nested LinkedText records, each stored
 * as a 0/1 presence column followed by its own columns under a prefixed name.
 */
package com.ibm.lotus.connections.mobile.activitystreams.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.IntegerConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class ActivityStreamEntry extends Base {
	// Columns for table ActivityStreamEntry
	public static final String MARKED = "MARKED";
	public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
	public static final String ID = "ID";
	// These three names serve both as the presence-flag column and as the prefix handed to the
	// nested LinkedText.write, so the nested columns are named after them.
	public static final String CONTENT = "CONTENT_";
	public static final String TITLE = "TITLE_";
	public static final String SHORTTITLE = "SHORTTITLE_";
	public static final String PUBLISHED = "PUBLISHED";
	public static final String TARGETID = "TARGETID";
	public static final String OBJECTID = "OBJECTID";
	public static final String GENERATORID = "GENERATORID";
	public static final String COMMUNITYID = "COMMUNITYID";
	public static final String CONTAINERNAME = "CONTAINERNAME";
	public static final String ROLLUPID = "ROLLUPID";
	public static final String STACKID = "STACKID";
	public static final String STACKTYPE = "STACKTYPE";
	public static final String STACKTITLE = "STACKTITLE";
	public static final String TIMEBOX = "TIMEBOX";
	public static final String TIMEBOXINDEX = "TIMEBOXINDEX";
	public static final String ACTORID = "ACTORID";
	public static final String ACTORNAME = "ACTORNAME";
	public static final String ACTORSTATE = "ACTORSTATE";
	public static final String VERB = "VERB";
	public static final String EMBED = "EMBED";
	public static final String SAVED = "SAVED";
	public static final String ACTIONABLE = "ACTIONABLE";
	public static final String ISPUBLIC = "ISPUBLIC";
	
	// Row position is the Cursor order for read and the index passed to readAdapter, writeAdapter
	// and the converter accessors: ID is row 2, PUBLISHED 6, TIMEBOX 16, TIMEBOXINDEX 17, and
	// SAVED, ACTIONABLE and ISPUBLIC are 23 to 25. Rows 3 to 5 carry LinkedText.FIELDS instead of
	// a converter. In this class's own read and write, rows with a null second element are handled
	// as plain strings.
	public static final Object[][] FIELDS = {
			{MARKED, null},
			{TRANSACTIONSTATE, null},
			{ID, OaUrnConverter.INSTANCE},
			{CONTENT, LinkedText.FIELDS},
			{TITLE, LinkedText.FIELDS},
			{SHORTTITLE, LinkedText.FIELDS},
			{PUBLISHED, DateConverter.INSTANCE},
			{TARGETID, null},
			{OBJECTID, null},
			{GENERATORID, null},
			{COMMUNITYID, null},
			{CONTAINERNAME, null},
			{ROLLUPID,null},
			{STACKID, null},
			{STACKTYPE, null},
			{STACKTITLE, null},
			{TIMEBOX, DateConverter.INSTANCE},
			{TIMEBOXINDEX, IntegerConverter.INSTANCE},
			{ACTORID, null},
			{ACTORNAME, null},
			{ACTORSTATE, null},
			{VERB, null},
			{EMBED, null},
			{SAVED, BooleanConverter.INSTANCE},
			{ACTIONABLE, BooleanConverter.INSTANCE},
			{ISPUBLIC, BooleanConverter.INSTANCE},
	};
	// Empty, so createTable is given no column that must be non-null.
	public static String[] NOTNULL = {
	};	
	
	/** Parcelable Creator */
	public static final Parcelable.Creator<ActivityStreamEntry> CREATOR = new Parcelable.Creator<ActivityStreamEntry>() {
		@Override
		public ActivityStreamEntry createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		@Override
		public ActivityStreamEntry[] newArray(int size) {
			return newEntryArray(size);
		}
		
		public ActivityStreamEntry readFromParcel(Parcel in) {
			ActivityStreamEntry entry = new ActivityStreamEntry();
			// Exactly one string is consumed, so the parcel must hold the whole entry as a single
			// string at its current position.
			String parcelData = in.readString();
			
			// parse/re-initialize data 
			entry.parse(parcelData);	
			
			return entry;
		}
		
		public ActivityStreamEntry[] newEntryArray(int size) {
			return new ActivityStreamEntry[size];
		}
	};
	
	@Override
	public Object[][] getFields() {
		return FIELDS;
	}
	
	// Both overloads delegate to StorableModelObject.createTable with FIELDS and the empty NOTNULL
	// list, so the table's columns follow FIELDS; this one passes no suffix.
	public static void createTable(SQLiteDatabase db, String prefix) {
		StorableModelObject.createTable(db, prefix, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String prefix, String suffix) {
		StorableModelObject.createTable(db, prefix, FIELDS, suffix, NOTNULL);
	}
	
	// Reads this entry's columns starting at pos and returns the position just past them, so a
	// caller can keep reading further columns. Each pos++ consumes one FIELDS row, and each nested
	// LinkedText consumes a flag plus its own columns. Example: if super.read returns 2, ID is
	// read at 2 and the content flag at 3. When that flag is 1, the LinkedText columns start at 4.
	@Override
	public int read(Cursor cursor, int[] index, int pos) {
		pos = super.read(cursor, index, pos);
		// The last argument is the FIELDS row whose converter applies, here row 2 for ID.
		id = (String)readAdapter(cursor, index, pos++, 2);
		
		// Only a flag of 1 creates and reads a LinkedText. Any other value, including 0, leaves
		// content untouched and only skips the columns.
		int isset = readInt(cursor, index, pos++);
		if (isset == 1) {
			content = (LinkedText)createContent();
			pos = content.read(cursor, index, pos);
		} else {
			// Skips the absent record's columns by the size of its nested field table. Without
			// this skip, PUBLISHED and every later field would be read from LinkedText columns.
			pos += getFieldCount((Object[][]) getFields()[3][1]);
		}
		
		isset = readInt(cursor, index, pos++);
		if (isset == 1) {
			title = (LinkedText)createTitle();
			pos = title.read(cursor, index, pos);
		} else {
			pos += getFieldCount((Object[][]) getFields()[4][1]);
		}
		
		isset = readInt(cursor, index, pos++);
		if (isset == 1) {
			shortTitle = (LinkedText)createShortTitle();
			pos = shortTitle.read(cursor, index, pos);
		} else {
			pos += getFieldCount((Object[][]) getFields()[5][1]);
		}
		// From here on, each FIELDS row is one column, read in row order.
		published = (Date)readAdapter(cursor, index, pos++, 6);
		targetId = readString(cursor, index, pos++);
		objectId = readString(cursor, index, pos++);
		generatorId = readString(cursor, index, pos++);
		communityId = readString(cursor, index, pos++);
		containerName = readString(cursor, index, pos++);
		rollupId = readString(cursor, index, pos++);
		stackId = readString(cursor, index, pos++);
		stackType = readString(cursor, index, pos++);
		stackTitle = readString(cursor, index, pos++);
		timebox = (Date)readAdapter(cursor, index, pos++, 16);
		// This cast relies on row 17 holding IntegerConverter; reordering FIELDS would make these
		// casts fail at run time.
		timeboxIndex = (Integer)readAdapter(cursor, index, pos++, 17);
		actorId = readString(cursor, index, pos++);
		actorName = readString(cursor, index, pos++);
		actorState = readString(cursor, index, pos++);
		verb = readString(cursor, index, pos++);
		embed = readString(cursor, index, pos++);
		saved = (Boolean)readAdapter(cursor, index, pos++, 23);
		actionable = (Boolean)readAdapter(cursor, index, pos++, 24);
		isPublic = (Boolean)readAdapter(cursor, index, pos++, 25);
		
		// Position just after ISPUBLIC, the last FIELDS row.
		return pos;
	}
	
	// Writes the same columns that read consumes, each keyed as path plus the FIELDS name, so an
	// enclosing object's prefix keeps keys distinct. Example: with an empty path, content's own
	// columns are written under the prefix CONTENT_.
	@Override
	public void write(String path, ContentValues values) {
		super.write(path, values);
		writeAdapter(id, path + ID, values, 2);
		// The 0/1 flag is written on every call, even for a null record, so read can tell whether
		// the following LinkedText columns hold data. For a null record, none of its nested
		// columns are put.
		values.put(path + CONTENT, content == null ? 0 : 1);
		if(content != null){ content.write(path + CONTENT, values); }
		values.put(path + TITLE, title == null ? 0 : 1);
		if(title != null){ title.write(path + TITLE, values); }
		values.put(path + SHORTTITLE, shortTitle == null ? 0 : 1);
		if(shortTitle != null){ shortTitle.write(path + SHORTTITLE, values); }
		writeAdapter(published, path + PUBLISHED, values, 6);
		// Null strings are put as null rather than as text.
		values.put(path + TARGETID, targetId == null ? null : targetId.toString());
		values.put(path + OBJECTID, objectId == null ? null : objectId.toString());
		values.put(path + GENERATORID, generatorId == null ? null : generatorId.toString());
		values.put(path + COMMUNITYID, communityId == null ? null : communityId.toString());
		values.put(path + CONTAINERNAME, containerName == null ? null : containerName.toString());
		values.put(path + ROLLUPID, rollupId == null ? null : rollupId.toString());
		values.put(path + STACKID, stackId == null ? null : stackId.toString());
		values.put(path + STACKTYPE, stackType == null ? null : stackType.toString());
		values.put(path + STACKTITLE, stackTitle == null ? null : stackTitle.toString());
		// The converter-backed rows use the same indices as the matching readAdapter calls, so
		// stored and read forms stay symmetric.
		writeAdapter(timebox, path + TIMEBOX, values, 16);
		writeAdapter(timeboxIndex, path + TIMEBOXINDEX, values, 17);
		values.put(path + ACTORID, actorId == null ? null : actorId.toString());
		values.put(path + ACTORNAME, actorName == null ? null : actorName.toString());
		values.put(path + ACTORSTATE, actorState == null ? null : actorState.toString());
		values.put(path + VERB, verb == null ? null : verb.toString());
		values.put(path + EMBED, embed == null ? null : embed.toString());
		writeAdapter(saved, path + SAVED, values, 23);
		writeAdapter(actionable, path + ACTIONABLE, values, 24);
		writeAdapter(isPublic, path + ISPUBLIC, values, 25);
	}
	
	// Field : id
	private String id;
	
	// The bound text goes through the row 2 converter's fromKey before being kept, and getId
	// applies toKey on the way out. The AsString pair stores and returns the value without either
	// conversion.
	@XmlBind(paths = {"id"})
	public void setId(String value) {
		Object[][] fields = getFields();
		StorableColumn converter = (StorableColumn) fields[2][1];
		
		this.id = (String) converter.fromKey(value);
	}
	
	// Stores the value as given, skipping the converter; pair it with getIdAsString.
	public void setIdAsString(String value) {
		this.id = value;
	}
	
	public String getId() {
		Object[][] fields = getFields();
		StorableColumn converter = (StorableColumn) fields[2][1];
		
		return converter.toKey(this.id);
	}
	
	public String getIdAsString() {
		return this.id;
	}
	
	// Field : content
	private LinkedText content;
	
	// Factory that read calls when the content flag is 1. The title and short-title factories
	// likewise return a fresh LinkedText.
	public ModelObject createContent() {
		return new LinkedText();
	}
	
	@XmlBind(paths = { "content" })
	public void setContent(LinkedText content) {
		this.content = content;
	}
	
	public LinkedText getContent() {
		return content;
	}
	
	// Field : title
	private LinkedText title;
	
	public ModelObject createTitle() {
		return new LinkedText();
	}

	@XmlBind(paths={"title"})
	public void setTitle(LinkedText title) {
		this.title = title;
	}

	public LinkedText getTitle() {
		return title;
	}
	
	// Field : shortTitle
	private LinkedText shortTitle;
		
	public ModelObject createShortTitle() {
		return new LinkedText();
	}
		
	// Bound under connections/shortTitle, while title and content are bound directly by name.
	@XmlBind(paths={"connections/shortTitle"})
	public void setShortTitle(LinkedText shortTitle) {
		this.shortTitle = shortTitle;
	}
		
	public LinkedText getShortTitle() {
		return shortTitle;
	}	
	
	// Field : published
	private Date published;
	
	// Parses the bound text with the row 6 DateConverter; setPublishedAsDate stores a Date without
	// parsing.
	@XmlBind(paths = { "published" })
	public void setPublished(String value) {
		this.published = (Date) ((StorableColumn) getFields()[6][1]).fromKey(value);
	}
	
	public void setPublishedAsDate(Date value) {
		this.published = value;
	}
	
	// Formats the stored Date through row 6's toKey.
	public String getPublished() {
		return ((StorableColumn) getFields()[6][1]).toKey(this.published);
	}
	
	public Date getPublishedAsDate() {
		return this.published;
	}
	
	// Field : targetId
	private String targetId;
	
	@XmlBind(paths = { "target/id" })
	public void setTargetId(String value) {
		this.targetId = value;
	}
	
	public String getTargetId() {
		return targetId;
	}
	
	// Field : objectId
	private String objectId;
	
	@XmlBind(paths = { "object/id" })
	public void setObjectId(String value) {
		this.objectId = value;
	}
	
	public String getObjectId() {
		return objectId;
	}
	
	// Field : generatorId
	private String generatorId;
	
	@XmlBind(paths = { "generator/id" })
	public void setGeneratorId(String value) {
		this.generatorId = value;
	}
	
	public String getGeneratorId() {
		return generatorId;
	}
	
	// Field : communityId
	private String communityId;
	
	@XmlBind(paths = { "connections/communityid" })
	public void setCommunityId(String value) {
		this.communityId = value;
	}
	
	public String getCommunityId() {
		return communityId;
	}
	
	// Field : containerName
	private String containerName;
	
	@XmlBind(paths = { "connections/containerName" })
	public void setContainerName(String value) {
		this.containerName = value;
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	// Field: rollupId
	private String rollupId;
	
	@XmlBind(paths = {"connections/rollupid"})
	public void setRollupId(String rollupId) {
		this.rollupId = rollupId;
	}

	public String getRollupId() {
		return this.rollupId;
	}
	
	// Field : stackId
	private String stackId;
	
	// The stack and timebox values are bound to paths starting with @, unlike the plain element
	// paths used elsewhere.
	@XmlBind(paths = { "@stackId" })
	public void setStackId(String value) {
		this.stackId = value;
	}
	
	public String getStackId() {
		return this.stackId;
	}
	
	// Field : stackType
	private String stackType;
	
	@XmlBind(paths = { "@stackType" })
	public void setStackType(String value) {
		this.stackType = value;
	}
	
	public String getStackType() {
		return this.stackType;
	}
	
	// Field : stackTitle
	private String stackTitle;
	
	@XmlBind(paths = { "@stackTitle" })
	public void setStackTitle(String value) {
		this.stackTitle = value;
	}
	
	public String getStackTitle() {
		return this.stackTitle;
	}
	
	// Field : timebox
	private Date timebox;
	
	// Row 16's converter parses the text, and the Date result is what read and write store.
	@XmlBind(paths = { "@timebox" })
	public void setTimebox(String value) {
		this.timebox = (Date) ((StorableColumn) getFields()[16][1]).fromKey(value);
	}
	
	public void setTimeboxAsDate(Date value) {
		this.timebox = value;
	}
	
	public String getTimebox() {
		return ((StorableColumn) getFields()[16][1]).toKey(this.timebox);
	}
	
	public Date getTimeboxAsDate() {
		return this.timebox;
	}
	
	// Field : timeboxIndex
	private Integer timeboxIndex;
	
	// Row 17's IntegerConverter parses the index text; setTimeboxIndexAsInteger skips parsing.
	@XmlBind(paths = { "@timeboxIndex" })
	public void setTimeboxIndex(String value) {
		this.timeboxIndex = (Integer) ((StorableColumn) getFields()[17][1]).fromKey(value);
	}
	
	public void setTimeboxIndexAsInteger(Integer value) {
		this.timeboxIndex = value;
	}
	
	public String getTimeboxIndex() {
		return ((StorableColumn) getFields()[17][1]).toKey(this.timeboxIndex);
	}
	
	public Integer getTimeboxIndexAsInteger() {
		return this.timeboxIndex;
	}
	
	// actorId
	private String actorId;
	
	@XmlBind(paths = { "actor/id" })
	public void setActorId(String value) {
		this.actorId = value;
	}
	
	public String getActorId() {
		return actorId;
	}
	
	// actorName
	private String actorName;
	
	@XmlBind(paths = { "actor/displayName" })
	public void setActorName(String value) {
		this.actorName = value;
	}
	
	public String getActorName() {
		return actorName;
	}
	
	// actorState
	private String actorState;
	
	@XmlBind(paths = { "actor/connections/state" })
	public void setActorState(String value) {
		this.actorState = value;
	}
	
	public String getActorState() {
		return actorState;
	}
	
	// verb
	private String verb;
	@XmlBind(paths = { "verb" })
	public void setVerb(String value) {
		this.verb = value;
	}
	
	public String getVerb() {
		return verb;
	}
	
	// embed
	private String embed;
	@XmlBind(paths = { "openSocial/embed" })
	public void setEmbed(String value) {
		this.embed = value;
	}

	public String getEmbed() {
		return embed;
	}

	// saved
	private Boolean saved;
	// The three booleans arrive as text and go through the BooleanConverter in rows 23 to 25. The
	// AsBoolean accessors bypass that conversion.
	@XmlBind(paths = { "connections/saved" })
	public void setSaved(String value) {
		this.saved = (Boolean)((StorableColumn) getFields()[23][1]).fromKey(value);
	}
	
	public void setSavedAsBoolean(Boolean value) {
		this.saved = value;
	}
	
	public String getSaved() {
		return ((StorableColumn) getFields()[23][1]).toKey(this.saved);
	}
	
	public Boolean getSavedAsBoolean() {
		return this.saved;
	}
	
	// Converted through FIELDS row 24 in the String-based accessors.
	private Boolean actionable;
	@XmlBind(paths={"connections/actionable"})
	public void setActionable(String actionable) {
		this.actionable = (Boolean)((StorableColumn) getFields()[24][1]).fromKey(actionable);
	}
	
	public void setActionableAsBoolean(Boolean actionable) {
		this.actionable = actionable;
	}
	
	public String getActionable() {
		return ((StorableColumn) getFields()[24][1]).toKey(this.actionable);
	}
	
	public Boolean getActionableAsBoolean() {
		return this.actionable;
	}
	
	// isPublic
	private Boolean isPublic;
	// Row 25 is the final FIELDS row, so moving it requires changing the last readAdapter and
	// writeAdapter calls as well.
	@XmlBind(paths={"connections/isPublic"})
	public void setIsPublic(String isPublic) {
		this.isPublic = (Boolean)((StorableColumn) getFields()[25][1]).fromKey(isPublic);
	}
	
	public void setIsPublicAsBoolean(Boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public String getIsPublic() {
		return ((StorableColumn) getFields()[25][1]).toKey(this.isPublic);
	}
	
	public Boolean getIsPublicAsBoolean() {
		return this.isPublic;
	}	
	
}
