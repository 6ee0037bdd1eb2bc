/*
 * Models a document-type Atom entry whose values arrive three ways: XML elements bound to setters
 * through XmlBind paths, SQLite columns described by FIELDS, and an Android Parcel carrying one
 * string. read and write first let the parent handle its columns, then walk this class's columns
 * in FIELDS order. Rows 11, 12, 13 and 17 of FIELDS hold converters that the String getters and
 * setters use to move between stored keys and typed values. The As-typed accessors skip those
 * converters.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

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
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td"),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class DocLibraryDocType extends Entry {

    public final static String LINK = "LINK", VERSIONING = "VERSIONING", APPROVALENABLED = "APPROVALENABLED", APPROVALTYPE = "APPROVALTYPE",
            SUPPORTSPAGES = "SUPPORTSPAGES", PROPERTYSHEETS = "PROPERTYSHEETS", SUMMARY = "SUMMARY", LABEL = "LABEL", LOCKED = "LOCKED";

    public final static String ID = "ID", AUTHOR = "AUTHOR_", CONTENT = "CONTENT_", ACCESSED = "ACCESSED", UPDATED = "UPDATED", PUBLISHED = "PUBLISHED",
            MARKED = "MARKED", TITLE = "TITLE_", TRANSACTIONSTATE = "TRANSACTIONSTATE";

    // Row order is load-bearing. The hard-coded indices 11 (APPROVALENABLED), 12 (APPROVALTYPE),
    // 13 (SUPPORTSPAGES) and 17 (LOCKED) in read, write and the accessors pick converters from
    // here. Inserting a row before LOCKED would make them use the wrong converter. A null second
    // element marks a column with no converter.
    public static final Object[][] FIELDS = { { MARKED, null }, { TRANSACTIONSTATE, null }, { ID, OaUrnConverter.INSTANCE }, { AUTHOR, Person.FIELDS },
            { ACCESSED, DateConverter.INSTANCE }, { UPDATED, DateConverter.INSTANCE }, { PUBLISHED, DateConverter.INSTANCE }, { CONTENT, EncryptedText.FIELDS },
            { TITLE, Text.FIELDS }, { LINK, null }, { VERSIONING, null }, { APPROVALENABLED, BooleanConverter.INSTANCE },
            { APPROVALTYPE, EncryptedStringConverter.INSTANCE }, { SUPPORTSPAGES, BooleanConverter.INSTANCE }, { PROPERTYSHEETS, null }, { SUMMARY, null },
            { LABEL, null }, { LOCKED, BooleanConverter.INSTANCE } };

    // Empty, so createTable is given no columns to declare non-null.
    public static String[] NOTNULL = {};

    public static void createTable(SQLiteDatabase db, String tableName) {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    // Same table as the two-argument form, with the foreign argument passed through to
    // StorableModelObject.
    public static void createTable(SQLiteDatabase db, String tableName, String foreign) {
        StorableModelObject.createTable(db, tableName, FIELDS, foreign, NOTNULL);
    }

    @Override
    public int read(Cursor c, int[] map, int off) {
        // super.read returns the cursor offset just past the parent's columns. Each line below
        // consumes exactly one slot in FIELDS order. The returned offset points past LOCKED, so a
        // caller reading further columns continues from there.
        off = super.read(c, map, off);
        link = readString(c, map, off++);
        versioning = readString(c, map, off++);
        // Index 11 selects the BooleanConverter row, so the stored key comes back as a Boolean.
        approvalEnabled = (Boolean) readAdapter(c, map, off++, 11);
        approvalType = (String) readAdapter(c, map, off++, 12);
        supportsPages = (Boolean) readAdapter(c, map, off++, 13);
        // The PROPERTYSHEETS slot goes to readXml rather than being assigned here. It still
        // advances the offset, which keeps SUMMARY, LABEL and LOCKED aligned.
        readXml(c, map, off++);
        summary = readString(c, map, off++);
        label = readString(c, map, off++);
        locked = (Boolean) readAdapter(c, map, off++, 17);
        return off;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + LINK, null == link ? null : link.toString());
        values.put(prefix + VERSIONING, null == versioning ? null : versioning.toString());
        writeAdapter(approvalEnabled, prefix + APPROVALENABLED, values, 11);
        writeAdapter(approvalType, prefix + APPROVALTYPE, values, 12);
        writeAdapter(supportsPages, prefix + SUPPORTSPAGES, values, 13);
        // The list is stored as one string through the toString helper, the counterpart of the
        // readXml step in read.
        values.put(prefix + PROPERTYSHEETS, null == propertySheets ? null : toString(propertySheets));
        values.put(prefix + SUMMARY, null == summary ? null : summary.toString());
        values.put(prefix + LABEL, null == label ? null : label.toString());
        writeAdapter(locked, prefix + LOCKED, values, 17);
    }

    @Override
    protected String getTag() {
        return "entry";
    }

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    private String link;

    // Only the href of the link whose rel is self is kept. Other links are ignored.
    @XmlBind(paths = "link[@rel='self']/@href")
    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    @XmlBind(paths = "td:uuid")
    public void setId(String id) {
        super.setId(id);
    }

    private String versioning;

    @XmlBind(paths = "td:versioning")
    public void setVersioning(String versioning) {
        this.versioning = versioning;
    }

    public String getVersioning() {
        return versioning;
    }

    private Boolean approvalEnabled;

    // The XML text passes through the row 11 converter's fromKey, so the field holds whatever
    // Boolean that converter yields for the text.
    @XmlBind(paths = "td:approvalEnabled")
    public void setApprovalEnabled(String approvalEnabled) {
        this.approvalEnabled = (Boolean) ((StorableColumn) getFields()[11][1]).fromKey(approvalEnabled);
    }

    // Stores the value as given, without the converter.
    public void setApprovalEnabledAsBoolean(Boolean approvalEnabled) {
        this.approvalEnabled = approvalEnabled;
    }

    public String getApprovalEnabled() {
        // Converts back to the stored key form. getApprovalEnabledAsBoolean returns the raw field
        // instead.
        return ((StorableColumn) getFields()[11][1]).toKey(approvalEnabled);
    }

    public Boolean getApprovalEnabledAsBoolean() {
        return approvalEnabled;
    }

    private String approvalType;

    @XmlBind(paths = "td:approvalType")
    public void setApprovalType(String approvalType) {
        // Row 12 holds EncryptedStringConverter, so the field keeps the result of its fromKey
        // rather than the raw XML text.
        this.approvalType = (String) ((StorableColumn) getFields()[12][1]).fromKey(approvalType);
    }

    // Bypasses the converter. Use this when the value is already in field form.
    public void setApprovalTypeAsString(String approvalType) {
        this.approvalType = approvalType;
    }

    public String getApprovalType() {
        // Passes the field through the row 12 converter's toKey. Use getApprovalTypeAsString for
        // the field as held.
        return ((StorableColumn) getFields()[12][1]).toKey(approvalType);
    }

    public String getApprovalTypeAsString() {
        return approvalType;
    }

    private Boolean supportsPages;

    @XmlBind(paths = "td:supportsPages")
    public void setSupportsPages(String supportsPages) {
        // Same conversion pattern as approvalEnabled, using row 13.
        this.supportsPages = (Boolean) ((StorableColumn) getFields()[13][1]).fromKey(supportsPages);
    }

    public void setSupportsPagesAsBoolean(Boolean supportsPages) {
        this.supportsPages = supportsPages;
    }

    public String getSupportsPages() {
        return ((StorableColumn) getFields()[13][1]).toKey(supportsPages);
    }

    public Boolean getSupportsPagesAsBoolean() {
        return supportsPages;
    }

    private List<PropertySheet> propertySheets;

    // Returns a new, empty PropertySheet on each call. It is the factory that matches
    // addPropertySheets.
    public ModelObject createPropertySheets() {
        return new PropertySheet();
    }

    @XmlBind(paths = "td:propertySheetType/entry/")
    public void addPropertySheets(PropertySheet obj) {
        // The list is created lazily, so getPropertySheets returns null until something is added
        // or set. Duplicates are appended, not merged.
        if (null == propertySheets) {
            propertySheets = new ArrayList<PropertySheet>();
        }
        propertySheets.add(obj);
    }

    public List<PropertySheet> getPropertySheets() {
        return propertySheets;
    }

    public void setPropertySheets(List<PropertySheet> list) {
        // Keeps the given list reference itself. Later changes to the caller's list show up here.
        this.propertySheets = list;
    }

    private String summary;

    @XmlBind(paths = "summary")
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    private String label;

    @XmlBind(paths = "td:label")
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    private Boolean locked;

    @XmlBind(paths = "td:locked")
    public void setLocked(String locked) {
        // Uses the row 17 BooleanConverter, like the other Boolean setters.
        this.locked = (Boolean) ((StorableColumn) getFields()[17][1]).fromKey(locked);
    }

    public void setLockedAsBoolean(Boolean locked) {
        this.locked = locked;
    }

    public String getLocked() {
        return ((StorableColumn) getFields()[17][1]).toKey(locked);
    }

    public Boolean getLockedAsBoolean() {
        return locked;
    }

    // A parcel holds a single string. Each instance is rebuilt by parsing that string into a fresh
    // DocLibraryDocType.
    public static final Parcelable.Creator<DocLibraryDocType> CREATOR = new Parcelable.Creator<DocLibraryDocType>() {
        public DocLibraryDocType createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public DocLibraryDocType[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return newArrayOfDocTypes(size);
        }

        public DocLibraryDocType readFromParcel(Parcel in) {
            DocLibraryDocType datatype = new DocLibraryDocType();
            datatype.parse(in.readString());
            return datatype;
        }

        public DocLibraryDocType[] newArrayOfDocTypes(int size) {
            return new DocLibraryDocType[size];
        }
    };

}
