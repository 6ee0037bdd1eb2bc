/*
 * Holds one node of a wiki site map, bound from XML with an empty namespace URI and stored as six
 * columns after those of StorableModelObject. read and write follow FIELDS order, and CREATOR
 * rebuilds an item from one parcel string. A node keeps its parent as a string and its children
 * only as a count.
 */
package com.ibm.lotus.connections.mobile.wikis.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = @XmlNamespace(uri = ""))
public class WikiSiteMapItem extends StorableModelObject {
    public static final String CHILDREN = "CHILDREN";
    /**
     * Rebuilds an item from a single parcel string through the inherited parse, the same way as
     * WikiPage.
     */
    public static final Parcelable.Creator<WikiSiteMapItem> CREATOR = new Parcelable.Creator<WikiSiteMapItem>() {
        public WikiSiteMapItem createFromParcel(Parcel in) {
            WikiSiteMapItem wikiSiteMapItem = new WikiSiteMapItem();
            String json = in.readString();
            wikiSiteMapItem.parse(json);
            return wikiSiteMapItem;
        }

        public WikiSiteMapItem[] newArray(int size) {
            return new WikiSiteMapItem[size];
        }
    };
    /**
     * No row has a converter, so every column is stored as it is. read passes 4 and 5 as the
     * FIELDS rows of CHILDREN and ROOT.
     */
    public static final Object[][] FIELDS = new Object[][]{new Object[]{"ID", null}, new Object[]{"PARENT", null}, new Object[]{"TITLE", null}, new Object[]{"LABEL", null}, new Object[]{"CHILDREN", null}, new Object[]{"ROOT", null}};
    public static final String ID = "ID";
    public static final String LABEL = "LABEL";
    public static final String PARENT = "PARENT";
    public static final String ROOT = "ROOT";
    public static final String TITLE = "TITLE";
    public static String[] NOTNULL = new String[0];
    private int children;
    private String id;
    private String label;
    private String parent;
    private boolean root;
    private String title;

    public Object[][] getFields() {
        return FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String __table__) {
        StorableModelObject.createTable(db, __table__, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String __table__, String extra) {
        StorableModelObject.createTable(db, __table__, FIELDS, extra, NOTNULL);
    }

    /**
     * Reads six columns after the superclass's and returns the position after ROOT. Example: if
     * super.read returns 3, then ID is at 3, PARENT 4, TITLE 5, LABEL 6, CHILDREN 7 and ROOT 8,
     * and 9 is returned.
     */
    public int read(Cursor cursor, int[] fields, int i) {
        int i2 = super.read(cursor, fields, i);
        i = i2 + 1;
        this.id = readString(cursor, fields, i2);
        i2 = i + 1;
        this.parent = readString(cursor, fields, i);
        i = i2 + 1;
        this.title = readString(cursor, fields, i2);
        int i3 = i + 1;
        this.label = readString(cursor, fields, i);
        i = i3 + 1;
        this.children = readInt(cursor, fields, i3, 4);
        this.root = readBoolean(cursor, fields, i, 5);
        return i + 1;
    }

    /**
     * CHILDREN is put as an Integer and ROOT as a Boolean. Neither is ever null, because both
     * fields are primitives.
     */
    public void write(String prefix, ContentValues values) {
        String str = null;
        super.write(prefix, values);
        values.put(prefix + "ID", this.id == null ? null : this.id.toString());
        values.put(prefix + "PARENT", this.parent == null ? null : this.parent.toString());
        values.put(prefix + "TITLE", this.title == null ? null : this.title.toString());
        String str2 = prefix + "LABEL";
        if (this.label != null) {
            str = this.label.toString();
        }
        values.put(str2, str);
        values.put(prefix + "CHILDREN", Integer.valueOf(this.children));
        values.put(prefix + "ROOT", Boolean.valueOf(this.root));
    }

    @XmlBind(paths = "id")
    public void setId(String value) {
        this.id = value;
    }

    public String getId() {
        return this.id;
    }

    @XmlBind(paths = "parent")
    public void setParent(String value) {
        this.parent = value;
    }

    public String getParent() {
        return this.parent;
    }

    @XmlBind(paths = "title")
    public void setTitle(String value) {
        this.title = value;
    }

    public String getTitle() {
        return this.title;
    }

    @XmlBind(paths = "label")
    public void setLabel(String value) {
        this.label = value;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Bound from childSize. Null or empty gives 0, and non-numeric text makes Integer.parseInt
     * throw NumberFormatException.
     */
    @XmlBind(paths = "childSize")
    public void setChildren(String value) {
        this.children = (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    public void setChildren(int value) {
        this.children = value;
    }

    public String getChildren() {
        return Integer.toString(this.children);
    }

    public int getChildrenAsInt() {
        return this.children;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. Null, empty or any other
     * text gives false, so "yes" is false.
     */
    @XmlBind(paths = "root")
    public void setRoot(String value) {
        this.root = Boolean.parseBoolean(value);
    }

    public void setRoot(boolean value) {
        this.root = value;
    }

    /**
     * Returns "true" or "false", which setRoot(String) reads back to the same value.
     */
    public String getRoot() {
        return Boolean.toString(this.root);
    }

    public boolean getRootAsBoolean() {
        return this.root;
    }
}
