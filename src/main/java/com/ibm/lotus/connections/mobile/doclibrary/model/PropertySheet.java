package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.PropertySheetTemplateConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * No field is a nested object, so each FIELDS row is exactly one column and read advances by one
 * per field.
 */
@XmlNamespaces(namespaces = {
  @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
  @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td") })
public class PropertySheet extends StorableModelObject {

  /** TITLE */
  public static final String TITLE = "TITLE";

  /** ID */
  public static final String ID = "ID";

  /** LABEL */
  public static final String LABEL = "LABEL";

  /** LINK */
  public static final String LINK = "LINK";

  /** CONTENT */
  public static final String CONTENT = "CONTENT";

  /** TEMPLATE */
  public static final String TEMPLATE = "TEMPLATE";

  /** FIELDS */
  public static final Object[][] FIELDS = new Object[][] {
    { TITLE, null },
    { ID, null },
    { LABEL, null },
    { LINK, null },
    { CONTENT, EncryptedStringConverter.INSTANCE },
    { TEMPLATE, PropertySheetTemplateConverter.INSTANCE },
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public Object[][] getFields() {
    // Row order fixes the column order and the converter indices 4 and 5 used below.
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
    this.title = readString(cursor, indices, next++);
    this.id = readString(cursor, indices, next++);
    this.label = readString(cursor, indices, next++);
    this.link = readString(cursor, indices, next++);
    this.content = (String) readAdapter(cursor, indices, next++, 4);
    // The converter in FIELDS row 5 rebuilds a PropertySheetTemplate from the stored column.
    this.template = (PropertySheetTemplate) readAdapter(cursor, indices, next++, 5);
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
    values.put(prefix + TITLE, this.title == null ? null : this.title.toString());
    values.put(prefix + ID, this.id == null ? null : this.id.toString());
    values.put(prefix + LABEL, this.label == null ? null : this.label.toString());
    values.put(prefix + LINK, this.link == null ? null : this.link.toString());
    // Only content and template go through converters. The other columns store the string as is,
    // and a null stays null.
    writeAdapter(this.content, prefix + CONTENT, values, 4);
    writeAdapter(this.template, prefix + TEMPLATE, values, 5);
  }

  /** TITLE */
  private String title;

  /**
   * Sets the title
   *
   * @param title the title
   */
  @XmlBind(paths = {"title" })
  public void setTitle(final String title) {
    this.title = title;
  }

  /**
   * Returns the title
   *
   * @return title the title
   */
  public String getTitle() {
    return this.title;
  }

  /** ID */
  private String id;

  /**
   * Sets the id
   *
   * @param id the id
   */
  @XmlBind(paths = {"td:uuid" })
  public void setId(final String id) {
    this.id = id;
  }

  /**
   * Returns the id
   *
   * @return id the id
   */
  public String getId() {
    return this.id;
  }

  /** LABEL */
  private String label;

  /**
   * Sets the label
   *
   * @param label the label
   */
  @XmlBind(paths = {"td:label" })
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

  /** LINK */
  private String link;

  /**
   * Sets the link
   *
   * @param link the link
   */
  @XmlBind(paths = {"link[@rel='self']/@href" })
  public void setLink(final String link) {
    // Only the href of the link whose rel is self is bound; other links are ignored.
    this.link = link;
  }

  /**
   * Returns the link
   *
   * @return link the link
   */
  public String getLink() {
    return this.link;
  }

  /** CONTENT */
  private String content;

  /**
   * Sets the content
   *
   * @param content the content
   */
  @XmlBind(paths = {"content" })
  public void setContent(final String content) {
    // The XML content passes through the converter in FIELDS row 4 before it is stored.
    // setContentAsString stores its argument as given.
    this.content = (String) ((StorableColumn) getFields()[4][1]).fromKey(content);
  }

  /**
   * Sets the content
   *
   * @param value the new content as a String
   */
  public void setContentAsString(final String value) {
    this.content = value;
  }

  /**
   * Returns the content
   *
   * @return content the content
   */
  public String getContent() {
    // Returns the converter's key form; getContentAsString returns the stored value.
    return ((StorableColumn) getFields()[4][1]).toKey(this.content);
  }

  /**
   * Returns the content as a String
   *
   * @return content the content
   */
  public String getContentAsString() {
    return this.content;
  }

  /** TEMPLATE */
  private PropertySheetTemplate template;

  /**
   * Sets the template
   *
   * @param template the template
   */
  @XmlBind(paths = {"@template" })
  public void setTemplate(final String template) {
    // The template attribute string is converted into a PropertySheetTemplate by the converter in
    // FIELDS row 5.
    this.template = (PropertySheetTemplate) ((StorableColumn) getFields()[5][1]).fromKey(template);
  }

  /**
   * Sets the template
   *
   * @param value the new template as a PropertySheetTemplate
   */
  public void setTemplateAsPropertySheetTemplate(final PropertySheetTemplate value) {
    this.template = value;
  }

  /**
   * Returns the template
   *
   * @return template the template
   */
  public String getTemplate() {
    // The converter in row 5 turns the template back into its string key form.
    return ((StorableColumn) getFields()[5][1]).toKey(this.template);
  }

  /**
   * Returns the template as a PropertySheetTemplate
   *
   * @return template the template
   */
  public PropertySheetTemplate getTemplateAsPropertySheetTemplate() {
    return this.template;
  }

  /** CREATOR */
  public static final Parcelable.Creator<PropertySheet> CREATOR =
      new Parcelable.Creator<PropertySheet>() {

        @Override
        public PropertySheet createFromParcel(final Parcel parcel) {
          // Expects the parcel to hold the whole object as one string that parse accepts.
          return parseSheet(parcel);
        }

        @Override
        public PropertySheet[] newArray(final int size) {
          return newSheetArray(size);
        }

        public PropertySheet parseSheet(final Parcel parcel) {
          final PropertySheet sheet = new PropertySheet();
          sheet.parse(parcel.readString());
          return sheet;
        }

        public PropertySheet[] newSheetArray(final int size) {
          return new PropertySheet[size];
        }
      };
}
