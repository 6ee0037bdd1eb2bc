/*
 * Links an item to a parent and a collection and records when the link was added. It extends
 * StorableModelObject directly, so FIELDS starts with ITEMID rather than the MARKED and
 * TRANSACTIONSTATE rows the Base-derived models carry. The values bound by the setters, the cursor
 * columns read in FIELDS order and the keys written by write all cover the same four fields. The
 * added date is kept as a Date and turned into text by the converter in FIELDS row 3.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class FileLink extends StorableModelObject {

    // Parcel restore reruns parse on one string instead of reading fields one by one.
    public static final Parcelable.Creator<FileLink> CREATOR = new Parcelable.Creator<FileLink>() {

        @Override
        public FileLink[] newArray(int size) {
            return new FileLink[size];
        }

        @Override
        public FileLink createFromParcel(Parcel in) {
            FileLink item = new FileLink();
            item.parse(in.readString());
            return item;
        }

    };

    public static final String ITEMID = "ITEMID";
    public static final String PARENTID = "PARENTID";
    public static final String COLLECTIONID = "COLLECTIONID";
    public static final String ADDED = "ADDED";

    // Row 3 must stay the ADDED row, because read, write, setAdded and getAdded all fetch its
    // converter by that index.
    public static final Object[][] FIELDS = new Object[][] {{
            ITEMID, null}, {
            PARENTID, null}, {
            COLLECTIONID, null}, {
            ADDED, DateConverter.INSTANCE}};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    public static String[] NOTNULL = new String[] {};

    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table,
            String postfix) {
        StorableModelObject.createTable(db, table, FIELDS, postfix, NOTNULL);
    }

    private String itemId;
    private String parentId;
    private String collectionId;
    private Date added;

    // Reads four columns from the index super.read returns. If 0 is returned, itemId comes from 0,
    // parentId from 1 and collectionId from 2, added comes from 3 through the row-3 converter, and
    // 4 is returned.
    @Override
    public int read(Cursor c, int[] ci, int i) {
        i = super.read(c, ci, i);
        itemId = readString(c, ci, i++);
        parentId = readString(c, ci, i++);
        collectionId = readString(c, ci, i++);
        added = (Date) readAdapter(c, ci, i++, 3);
        return i;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + ITEMID, itemId == null ? null : itemId.toString());
        values.put(prefix + PARENTID, parentId == null ? null : parentId
                .toString());
        values.put(prefix + COLLECTIONID,
                collectionId == null ? null : collectionId.toString());
        // Stores added through the row-3 converter instead of a plain put, so the column holds the
        // converter's form of the Date.
        writeAdapter(added, prefix + ADDED, values, 3);
    }

    @XmlBind(paths = "@itemId")
    public void setItemId(String value) {
        this.itemId = value;
    }

    public String getItemId() {
        return this.itemId;
    }

    @XmlBind(paths = "@parentId")
    public void setParentId(String value) {
        this.parentId = value;
    }

    public String getParentId() {
        return this.parentId;
    }

    @XmlBind(paths = "@collectionId")
    public void setCollectionId(String value) {
        this.collectionId = value;
    }

    public String getCollectionId() {
        return this.collectionId;
    }

    @XmlBind(paths = "@added")
    public void setAdded(String value) {
        // Converts the bound text with the DateConverter held in FIELDS row 3. getAdded uses the
        // same converter in reverse, so the two stay consistent.
        this.added = (Date) ((StorableColumn) getFields()[3][1])
                .fromKey(value);
    }

    public void setAddedAsDate(Date value) {
        this.added = value;
    }

    public String getAdded() {
        return ((StorableColumn) getFields()[3][1])
                .toKey(added);
    }

    public Date getAddedAsDate() {
        return this.added;
    }

}
