package com.ibm.lotus.connections.mobile.doclibrary.model;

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

/**
 * Label and lang both come from attributes of the same meta:label element, and value comes from
 * meta:value.
 */
@XmlNamespaces(namespaces = {
  @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
  @XmlNamespace(prefix = "meta", uri = "http://metadata.model.xsd.clb.content.ibm.com/1.0"),
  @XmlNamespace(prefix = "xsi", uri = "http://www.w3.org/2001/XMLSchema-instance")
})
public class PropertySheetOption extends StorableModelObject {

  /** LABEL */
  public static final String LABEL = "LABEL";

  /** LANG */
  public static final String LANG = "LANG";

  /** VALUE */
  public static final String VALUE = "VALUE";

  /** FIELDS */
  public static final Object[][] FIELDS = new Object[][] {
    { LABEL, null },
    { LANG, EncryptedStringConverter.INSTANCE },
    { VALUE, EncryptedStringConverter.INSTANCE },
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public Object[][] getFields() {
    // Rows 1 and 2 are LANG and VALUE; read, write and the accessors use these numbers as
    // converter indices.
    return FIELDS;
  }

  /** NOTNULL */
  public static String[] NOTNULL = new String[0];

  /**
   * Creates the table in the specified database
   *
   * @param database the database
   * @param table the table name
   */
  public static void createTable(
      final SQLiteDatabase database,
      final String table) {
    // NOTNULL is empty, so no column is declared not null.
    createTable(database, table, FIELDS, NOTNULL);
  }

  /**
   * Creates the table in the specified database
   *
   * @param database the database
   * @param table the table name
   * @param ifNotExists passed on to the base implementation
   */
  public static void createTable(
      final SQLiteDatabase database,
      final String table,
      final String ifNotExists) {
    createTable(database, table, FIELDS, ifNotExists, NOTNULL);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int read(
      final Cursor cursor,
      final int[] indices,
      final int offset) {
    int next = super.read(cursor, indices, offset);
    this.label = readString(cursor, indices, next++);
    // The converter indices 1 and 2 must match the FIELDS rows of LANG and VALUE.
    this.lang = (String) readAdapter(cursor, indices, next++, 1);
    this.value = (String) readAdapter(cursor, indices, next++, 2);
    return next;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(
      final String prefix,
      final ContentValues values) {
    super.write(prefix, values);
    values.put(prefix + LABEL, this.label == null ? null : this.label.toString());
    // LABEL is stored as is, while lang and value are encoded by their row's converter.
    writeAdapter(this.lang, prefix + LANG, values, 1);
    writeAdapter(this.value, prefix + VALUE, values, 2);
  }

  /** LABEL */
  private String label;

  /**
   * Sets the label
   *
   * @param label the label
   */
  @XmlBind(paths = {"meta:label/@meta:label" })
  public void setLabel(final String label) {
    this.label = label;
  }

  /**
   * Returns the label
   *
   * @return label the label
   */
  public String getLabel() {
    return this.label;
  }

  /** LANG */
  private String lang;

  /**
   * Sets the lang
   *
   * @param lang the lang
   */
  @XmlBind(paths = {"meta:label/@meta:lang" })
  public void setLang(final String lang) {
    // The XML attribute passes through the converter in FIELDS row 1. setLangAsString stores its
    // argument without conversion.
    this.lang = (String) ((StorableColumn) getFields()[1][1]).fromKey(lang);
  }

  /**
   * Sets the lang
   *
   * @param value the new lang as a String
   */
  public void setLangAsString(final String value) {
    this.lang = value;
  }

  /**
   * Returns the lang
   *
   * @return lang the lang
   */
  public String getLang() {
    // Returns the converter's key form; getLangAsString returns the stored value.
    return ((StorableColumn) getFields()[1][1]).toKey(this.lang);
  }

  /**
   * Returns the lang as a String
   *
   * @return lang the lang
   */
  public String getLangAsString() {
    return this.lang;
  }

  /** VALUE */
  private String value;

  /**
   * Sets the value
   *
   * @param value the value
   */
  @XmlBind(paths = {"meta:value" })
  public void setValue(final String value) {
    // The XML value passes through the converter in FIELDS row 2. setValueAsString stores its
    // argument without conversion.
    this.value = (String) ((StorableColumn) getFields()[2][1]).fromKey(value);
  }

  /**
   * Sets the value
   *
   * @param value the new value as a String
   */
  public void setValueAsString(final String value) {
    this.value = value;
  }

  /**
   * Returns the value
   *
   * @return value the value
   */
  public String getValue() {
    // Returns the converter's key form; getValueAsString returns the stored value.
    return ((StorableColumn) getFields()[2][1]).toKey(this.value);
  }

  /**
   * Returns the value as a String
   *
   * @return value the value
   */
  public String getValueAsString() {
    return this.value;
  }

  /** CREATOR */
  public static final Parcelable.Creator<PropertySheetOption> CREATOR =
      new Parcelable.Creator<PropertySheetOption>() {

        @Override
        public PropertySheetOption createFromParcel(final Parcel parcel) {
          // Expects the parcel to hold the whole object as one string that parse accepts.
          return parseOption(parcel);
        }

        @Override
        public PropertySheetOption[] newArray(final int size) {
          return newOptionArray(size);
        }

        public PropertySheetOption parseOption(final Parcel parcel) {
          final PropertySheetOption sheet = new PropertySheetOption();
          sheet.parse(parcel.readString());
          return sheet;
        }

        public PropertySheetOption[] newOptionArray(final int size) {
          return new PropertySheetOption[size];
        }
      };
}
