package com.ibm.lotus.connections.mobile.homescreen.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Represents a single Connections service item
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class ConnectionsService extends NavigationItem {

    // constant for the MARKED column
    public static final String MARKED = "MARKED";
    // constant for the TRANSACTIONSTATE column
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    // constant for the LABEL column
    public static final String LABEL = "LABEL";
    // constant for the IMAGE column
    public static final String IMAGE = "IMAGE";
    // constant for the BADGECOUNT column
    public static final String BADGECOUNT = "BADGECOUNT";
	// constant for the SERVER column
    public static final String SERVER = "SERVER";
    // constant for the ABSOLUTESERVERURI column
    public static final String ABSOLUTESERVERURI = "ABSOLUTESERVERURI";
    // constant for the LABEL_SINGULAR column
    public static final String LABEL_SINGULAR = "LABEL_SINGULAR";
    // constant for the LINK column
    public static final String LINK = "LINK";
    // constant for the NAME column
    public static final String NAME = "NAME";
    // constant for the DISPLAYINLAUNCHER column
    public static final String DISPLAYINLAUNCHER = "DISPLAYINLAUNCHER";

    /**
     * Stores the various fields for this class. Each entry holds the column name
     * and its value adapter, or null if the column is stored as is.
     */
    public static final Object[][] FIELDS = {
        {MARKED, null},
		{TRANSACTIONSTATE, null},
        {LABEL, EncryptedStringConverter.INSTANCE},
        {IMAGE, null},
        {BADGECOUNT, NullableTextConverter.INSTANCE},
        {SERVER, EncryptedStringConverter.INSTANCE},
        {ABSOLUTESERVERURI, EncryptedStringConverter.INSTANCE},
        {LABEL_SINGULAR, EncryptedStringConverter.INSTANCE},
        {LINK, EncryptedStringConverter.INSTANCE},
        {NAME, null},
        {DISPLAYINLAUNCHER, null}
    };
	
	// create the table in the given database using the given tablename
    public static void createTable(SQLiteDatabase database, String tablename) {
        // no fields are marked not null, so an empty string array is given
        StorableModelObject.createTable(database, tablename, FIELDS, NOTNULL);
    }
	
	// create the table in the given database using the given tablename
    public static void createTable(SQLiteDatabase database, String tablename, String extraStuff) {
        // no fields are marked not null, so an empty string array is given
        StorableModelObject.createTable(database, tablename, FIELDS, extraStuff, NOTNULL);
    }
	
    /**
     * Return all the fields in the object.
     * 
     * @see com.ibm.lotus.connections.mobile.model.Base#getFields()
     */
    @Override
    public Object[][] getFields() {
        // Returns this class's table, so the converter lookups in NavigationItem's setters and in
        // read and write resolve against it. Its first five rows must stay identical to
        // NavigationItem.FIELDS so that rows 2 and 4 keep the same converters.
        return FIELDS;
    }
	
	// Defaults to false until it is set from XML, from a cursor or through a setter.
	private boolean displayInLauncher;
	
    // Empty, so createTable adds no not-null constraint. It hides NavigationItem.NOTNULL for this
    // class.
    public static String[] NOTNULL = new String[] {};
	
	public ConnectionsService() {
    	super();
    }
	
    // The parcel carries a single string, and the object is rebuilt only through parse.
    public static final Parcelable.Creator<ConnectionsService> CREATOR =
        new Parcelable.Creator<ConnectionsService>() {
        public ConnectionsService createFromParcel(Parcel in) {
			ConnectionsService p = new ConnectionsService();
            p.parse(in.readString());
            return p;
        }
        public ConnectionsService[] newArray(int size) {
            return new ConnectionsService[size];
        }
    };
	
    /**
     * Stores the absolute server URI.  
     */
    private String absoluteServerUri;
	
	/**
     * Stores the server
     */
    private String server;
	
	/**
     * Stores the singular label
     */
    private String label_singular;
	
	/**
     * Stores the link
     */
    private String link;
	
	/**
     * Stores the name
     */
    private String name;
	
    @SuppressWarnings("unchecked")
    /**
     * Read the cursor values into the given object.
     * 
     * @see com.ibm.lotus.connections.mobile.model.Base#read(android.database.Cursor, int[], int)
     */
    @Override
    public int read(Cursor cursor, int[] cols, int startIndex) {
        // The parent reads LABEL, IMAGE and BADGECOUNT first and returns the next cursor position.
        // The reads below must therefore follow FIELDS order from row 5 on.
        int previousIndex = super.read(cursor, cols, startIndex);
		
		// The last argument is the FIELDS row whose converter applies: 5 is SERVER, 6
		// ABSOLUTESERVERURI, 7 LABEL_SINGULAR and 8 LINK.
		server = (String) readAdapter(cursor, cols, previousIndex++, 5);
		absoluteServerUri = (String) readAdapter(cursor, cols, previousIndex++, 6);
		label_singular = (String) readAdapter(cursor, cols, previousIndex++, 7);
		link = (String) readAdapter(cursor, cols, previousIndex++, 8);
		// NAME (row 9) has no converter, so it is read as a plain string.
		name = readString(cursor, cols, previousIndex++);
		displayInLauncher = readBoolean(cursor, cols, previousIndex++, 10);
        // Six columns are consumed here, so a parent return of n gives n + 6.
        return previousIndex;
    }
	
    /**
     * Write the values for the object to be inserted or updated in the database.
     * 
     * @see com.ibm.lotus.connections.mobile.model.Base#write(java.lang.String, android.content.ContentValues)
     */
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        writeAdapter(server, prefix + SERVER, values, 5);
        writeAdapter(absoluteServerUri, prefix + ABSOLUTESERVERURI, values, 6);
        writeAdapter(label_singular, prefix + LABEL_SINGULAR, values, 7);
        writeAdapter(link, prefix + LINK, values, 8);
		// A null name is stored as a null column value.
		values.put(prefix + NAME, name == null ? null : name.toString());
		// Stored as a boolean and read back with readBoolean against row 10.
		values.put(prefix + DISPLAYINLAUNCHER, displayInLauncher);
    }
	
	@XmlBind(paths = "server")
    public void setServer(String server) {
        // The value passes through the SERVER row's converter, and the field holds the converted
        // form, which getServer turns back with toKey. Index 5 must name a row with a non-null
        // converter, or the cast call fails.
        this.server = (String) ((StorableColumn) getFields()[5][1]).fromKey(server);
    }

    // Stores the value as given and skips the converter. Pair it with getServerAsString rather
    // than getServer.
    public void setServerAsString(String server) {
        this.server = server;
    }

    public String getServer() {
        return ((StorableColumn) getFields()[5][1]).toKey(server);
    }

    public String getServerAsString() {
        return server;
    }
	
	@XmlBind(paths = "absoluteServerUri")
    public void setAbsoluteServerUri(String absoluteServerUri) {
        // Same pattern as setServer, through row 6.
        this.absoluteServerUri = (String) ((StorableColumn) getFields()[6][1]).fromKey(absoluteServerUri);
    }

    public void setAbsoluteServerUriAsString(String absoluteServerUri) {
        this.absoluteServerUri = absoluteServerUri;
    }

    public String getAbsoluteServerUri() {
        return ((StorableColumn) getFields()[6][1]).toKey(absoluteServerUri);
    }

    public String getAbsoluteServerUriAsString() {
        return absoluteServerUri;
    }
	
	@XmlBind(paths = "label_singular")
    public void setLabel_singular(String label_singular) {
        // Same pattern, through row 7.
        this.label_singular = (String) ((StorableColumn) getFields()[7][1]).fromKey(label_singular);
    }

    public void setLabel_singularAsString(String label_singular) {
        this.label_singular = label_singular;
    }

    public String getLabel_singular() {
        return ((StorableColumn) getFields()[7][1]).toKey(label_singular);
    }

    public String getLabel_singularAsString() {
        return label_singular;
    }
	
	@XmlBind(paths = "link")
    public void setLink(String link) {
        // Same pattern, through row 8.
        this.link = (String) ((StorableColumn) getFields()[8][1]).fromKey(link);
    }

    public void setLinkAsString(String link) {
        this.link = link;
    }

    public String getLink() {
        return ((StorableColumn) getFields()[8][1]).toKey(link);
    }

    public String getLinkAsString() {
        return link;
    }
	
	@XmlBind(paths = "name")
    public void setName(String name) {
		// NAME has no converter, so the name is kept exactly as given.
		this.name = name;
    }

    public String getName() {
		return this.name;
    }
	
	@XmlBind(paths = "displayInLauncher")
    public void setDisplayInLauncher(String displayInLauncher) {
		// parseBoolean yields true only for "true" in any letter case. Null or any other text
		// gives false.
		this.displayInLauncher = Boolean.parseBoolean(displayInLauncher);
    }

    public void setDisplayInLauncher(boolean displayInLauncher) {
		this.displayInLauncher = displayInLauncher;
    }

    // Always "true" or "false", never null.
    public String getDisplayInLauncher() {
		return Boolean.toString(this.displayInLauncher);
    }
	
	public boolean getDisplayInLauncherAsBoolean() {
		return this.displayInLauncher;
	}
	
}
