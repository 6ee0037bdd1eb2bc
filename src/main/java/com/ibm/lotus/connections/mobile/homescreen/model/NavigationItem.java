package com.ibm.lotus.connections.mobile.homescreen.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Represents a single navigation item
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class NavigationItem extends Base {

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


    /**
     * Array of field-name, field-adapter pairs. Maps directly to database structure.
     * The adapter is null if the column is stored as is.
     */
    public static final Object[][] FIELDS = {
        {MARKED, null},
        {TRANSACTIONSTATE, null},
        {LABEL, EncryptedStringConverter.INSTANCE},
        {IMAGE, null},
        {BADGECOUNT, NullableTextConverter.INSTANCE}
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
        // Subclasses override this, so setLabel and setBadgeCount look up rows 2 and 4 in the
        // subclass table. Those rows must keep their place there.
        return FIELDS;
    }

    public NavigationItem() {
        super();
    }

    // Always creates a plain NavigationItem. A subclass needs its own CREATOR, as
    // ConnectionsService has.
    public static final Parcelable.Creator<NavigationItem> CREATOR =
                new Parcelable.Creator<NavigationItem>() {
                        public NavigationItem createFromParcel(Parcel in) {
                                NavigationItem p = new NavigationItem();
                p.parse(in.readString());
                return p;
                        }
                        public NavigationItem[] newArray(int size) {
                                return new NavigationItem[size];
                        }
        };

    /**
     * Stores the label of the entity
     */
    private String label;
    /**
     * Stores the image for the entity
     */
    private String image;
    /**
     * Stores the badge count for this object.  
     */
    private String badgeCount;
	
	// Empty, so createTable adds no not-null constraint to any column.
	public static String[] NOTNULL = new String[] {};


    @SuppressWarnings("unchecked")
    /**
     * Read the cursor values into the given object.
     * 
     * @see com.ibm.lotus.connections.mobile.model.Base#read(android.database.Cursor, int[], int)
     */
    @Override
    public int read(Cursor cursor, int[] cols, int startIndex) {
        // Base reads its own columns first and returns the next cursor position. The three reads
        // below consume one column each, in FIELDS order.
        int previousIndex = super.read(cursor, cols, startIndex);

        // Row 2 is LABEL, which uses EncryptedStringConverter.
        label = (String) readAdapter(cursor, cols, previousIndex++, 2);
        // IMAGE has no converter and is read as plain text.
        image = readString(cursor, cols, previousIndex++);
        badgeCount = (String) readAdapter(cursor, cols, previousIndex++, 4);
        // For a Base return of n this returns n + 3, the position where a subclass continues.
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

        writeAdapter(label, prefix + LABEL, values, 2);
        // A null image is stored as a null column value.
        values.put(prefix + IMAGE, image == null ? null : image.toString());
        // Row 4 is BADGECOUNT, which uses NullableTextConverter.
        writeAdapter(badgeCount, prefix + BADGECOUNT, values, 4);
    }

    /**
     * Sets the label of the entity.
     *
     * @param label A String used representing the title of the entity.
     */
    @XmlBind(paths = "label")
    public void setLabel(String label) {
        // Stores the converter's fromKey result, which getLabel reverses with toKey. The AsString
        // accessors skip the conversion, so use them only as a matching pair.
        this.label = (String) ((StorableColumn) getFields()[2][1]).fromKey(label);
    }

    /**
     * Sets the label of the entity.
     *
     * @param label A String used representing the title of the entity.
     */
    public void setLabelAsString(String label) {
        // Stores the value as given and bypasses the converter.
        this.label = label;
    }

    /**
     * Gets the label associated with the entity.
     *
     * @return A String representing the label.
     */
    public String getLabel() {
        return ((StorableColumn) getFields()[2][1]).toKey(label);
    }

    /**
     * Gets the label associated with the entity.
     *
     * @return A String representing the label.
     */
    public String getLabelAsString() {
        return label;
    }

    /**
     * Sets the image associated with the entity.
     *
     * @param image A String representing the image.
     */
    @XmlBind(paths = "image")
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Gets the image associated with the entity.
     *
     * @return A String representing the image.
     */
    public String getImage() {
        return image;
    }

    /**
     * Sets the badge count of the entity.
     *
     * @param badgeCount A String representing the badgeCount.
     */
    @XmlBind(paths = "badgeCount")
    public void setBadgeCount(String badgeCount) {
        // Same pattern as setLabel, through row 4.
        this.badgeCount = (String) ((StorableColumn) getFields()[4][1]).fromKey(badgeCount);
    }

    /**
     * Sets the badge count of the entity.
     *
     * @param badgeCount A String representing the badgeCount.
     */
    public void setBadgeCountAsString(String badgeCount) {
        this.badgeCount = badgeCount;
    }

    /**
     * Gets the badge count associated with the entity.
     *
     * @return A String representing the badge count
     */
    public String getBadgeCount() {
        return ((StorableColumn) getFields()[4][1]).toKey(badgeCount);
    }

    /**
     * Gets the badge count associated with the entity.
     *
     * @return A String representing the badge count
     */
    public String getBadgeCountAsString() {
        return badgeCount;
    }
}
