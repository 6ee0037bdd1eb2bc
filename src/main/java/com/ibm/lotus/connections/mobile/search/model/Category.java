/*
 * Holds a category's scheme, term and label, bound from the same-named attributes of an XML
 * element and stored as three columns through the StorableModelObject base. FIELDS gives the
 * column order that read and write both follow. The term passes through the converter at
 * FIELDS[1][1] when it is bound, read, written or fetched with getTerm, while scheme and label
 * stay plain strings. A parcel is rebuilt by passing its one string to parse.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.ibm.com/xmlns/ass"))
public class Category extends StorableModelObject {
    public static final String SCHEME = "SCHEME";
    public static final String TERM = "TERM";
    public static final String LABEL = "LABEL";

    /**
     * The order of the rows fixes the column order in read and write. Row 1 pairs TERM with a
     * converter, and readAdapter, writeAdapter, setTerm and getTerm reach it by that index.
     */
    public static final Object[][] FIELDS = new Object[][] {{ SCHEME, null },{ TERM, EncryptedStringConverter.INSTANCE },{ LABEL, null } };
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    /**
     * Empty, so no column in the created table is declared non-null.
     */
    public static String[] NOTNULL = new String[] {};

    public static void createTable(final SQLiteDatabase db, final String alternateType) {
        StorableModelObject.createTable(db, alternateType, FIELDS, NOTNULL);
    }

    /**
     * Same table as above, with indexColumn also handed to the base createTable.
     */
    public static void createTable(final SQLiteDatabase db, final String alternateType, final String indexColumn) {
        StorableModelObject.createTable(db, alternateType, FIELDS, indexColumn, NOTNULL);
    }
    private String scheme;
    private String term;
    private String label;

    @Override
    public int read(final Cursor c, final int[] colIndex, int index) {
         // The base columns come first. The three fields then take the next indices in FIELDS
         // order, and the returned index points past LABEL for any caller reading further columns.
         index = super.read(c, colIndex, index);
         scheme = readString(c, colIndex, index++);
         // Index 1 selects the TERM converter in FIELDS, so the stored term is converted back
         // before being kept.
         term = (String)readAdapter(c, colIndex, index++, 1);
         label = readString(c, colIndex, index++);

        return index;
    }

    @Override
    public void write(final String prefix, final ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + SCHEME, (scheme == null) ? null : scheme.toString());
        writeAdapter(term, prefix + TERM, values, 1);
        values.put(prefix + LABEL, (label == null) ? null : label.toString());
    }

    @XmlBind(paths = { "@scheme" })
    public void setScheme(final String scheme) {
        this.scheme = scheme;
    }
    public String getScheme() {
        return this.scheme;
    }

    @XmlBind(paths ={ "@term" })
    public void setTerm(final String term) {
        // Converts the bound value with the column converter's fromKey; setTermAsString stores the
        // value without conversion.
        this.term =   (String)((StorableColumn)getFields()[1][1]).fromKey(term);
    }
    public void setTermAsString(final String term) {
        this.term = term;
    }
    public String getTerm() {
        // Returns the term through the converter's toKey, whereas getTermAsString returns the
        // stored field as is.
        return ((StorableColumn)getFields()[1][1]).toKey(term);
    }
    public String getTermAsString() {
        return this.term;
    }

    @XmlBind(paths = { "@label" })
    public void setLabel(final String label) {
        this.label = label;
    }
    public String getLabel() {
        return this.label;
    }
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        @Override
        public Category createFromParcel(final Parcel in) {
            return readCategory(in);
        }

        public Category readCategory(final Parcel in) {
            final Category o = new Category();
            // Only one string is read from the parcel, and parse fills the new Category from it.
            o.parse(in.readString());
            return o;
        }

        @Override
        public Category[] newArray(final int size) {
            return newCategoryArray(size);
        }

        public Category[] newCategoryArray(final int size) {
            return new Category[size];
        }
    };
     }
