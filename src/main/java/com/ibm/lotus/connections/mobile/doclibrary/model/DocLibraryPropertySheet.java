package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Each instance is stored as a flat row whose columns follow FIELDS. The namespaces let the td:
 * prefix in the XmlBind paths resolve against the feed XML.
 */
@XmlNamespaces(namespaces = {
  @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
  @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td"),
  @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class DocLibraryPropertySheet extends StorableModelObject {

  /** SUMMARY_ */
  public static final String SUMMARY = "SUMMARY_";

  /** TITLE_ */
  public static final String TITLE = "TITLE_";

  /** ID */
  public static final String ID = "ID";

  /** LABEL */
  public static final String LABEL = "LABEL";

  /** AVERAGERATING */
  public static final String AVERAGERATING = "AVERAGERATING";

  /** RATINGCOUNT */
  public static final String RATINGCOUNT = "RATINGCOUNT";

  /** CREATED */
  public static final String CREATED = "CREATED";

  /** MODIFIED */
  public static final String MODIFIED = "MODIFIED";

  /** LOCKED */
  public static final String LOCKED = "LOCKED";

  /** FIELDS */
  public static final Object[][] FIELDS = new Object[][] {
    { TITLE, Text.FIELDS },
    { SUMMARY, Text.FIELDS },
    { ID, null },
    { LABEL, null },
    { AVERAGERATING, EncryptedStringConverter.INSTANCE },
    { RATINGCOUNT, EncryptedStringConverter.INSTANCE },
    { CREATED, DateConverter.INSTANCE },
    { MODIFIED, DateConverter.INSTANCE },
    { LOCKED, BooleanConverter.INSTANCE },
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public Object[][] getFields() {
    // The row positions in FIELDS are the converter indices used below: 4 to 8 in read and write,
    // and [n][1] in the accessors. Reordering FIELDS means updating every one of those numbers.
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
    // NOTNULL is empty, so no column of this table is declared not null.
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
    // super.read consumes the base columns first and returns the position of this class's first
    // own column, the TITLE flag.
    int next = super.read(cursor, indices, offset);
    // A nested Text is stored as a presence flag followed by its own columns. Only a flag of
    // exactly 1 restores a title; any other value leaves the title field unchanged.
    if (readInt(cursor, indices, next++) == 1) {
      this.title = (Text) createTitle();
      next = this.title.read(cursor, indices, next);
    } else {
      // Skip the absent title's columns so later columns stay aligned. With the flag at n and k
      // Text columns, the SUMMARY flag is at n+1+k whichever branch runs.
      next += getFieldCount((Object[][]) getFields()[0][1]);
    }
    if (readInt(cursor, indices, next++) == 1) {
      this.summary = (Text) createSummary();
      next = this.summary.read(cursor, indices, next);
    } else {
      // Row 1 of FIELDS holds Text.FIELDS for SUMMARY and is skipped the same way.
      next += getFieldCount((Object[][]) getFields()[1][1]);
    }
    this.id = readString(cursor, indices, next++);
    this.label = readString(cursor, indices, next++);
    // The last argument is the FIELDS row whose converter decodes this column, and it must match
    // that column's row.
    this.averageRating = (String) readAdapter(cursor, indices, next++, 4);
    this.ratingCount = (String) readAdapter(cursor, indices, next++, 5);
    this.created = (Date) readAdapter(cursor, indices, next++, 6);
    this.modified = (Date) readAdapter(cursor, indices, next++, 7);
    this.locked = (Boolean) readAdapter(cursor, indices, next++, 8);
    // next now points one past LOCKED, so a caller can carry on reading the following columns.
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
    // A null title writes flag 0 and no nested values, and read then skips those columns.
    values.put(prefix + TITLE, this.title == null ? 0 : 1);
    if (this.title != null) {
      // Nested columns are keyed under prefix + TITLE, so title and summary Text columns get
      // distinct names.
      this.title.write(prefix + TITLE, values);
    }
    values.put(prefix + SUMMARY, this.summary == null ? 0 : 1);
    if (this.summary != null) {
      this.summary.write(prefix + SUMMARY, values);
    }
    values.put(prefix + ID, this.id == null ? null : this.id.toString());
    values.put(prefix + LABEL, this.label == null ? null : this.label.toString());
    // Indices 4 to 8 are the FIELDS rows of these columns, and writeAdapter encodes with that
    // row's converter.
    writeAdapter(this.averageRating, prefix + AVERAGERATING, values, 4);
    writeAdapter(this.ratingCount, prefix + RATINGCOUNT, values, 5);
    writeAdapter(this.created, prefix + CREATED, values, 6);
    writeAdapter(this.modified, prefix + MODIFIED, values, 7);
    writeAdapter(this.locked, prefix + LOCKED, values, 8);
  }

  /** TITLE */
  private Text title;

  /**
   * Creates a new title object
   *
   * @return the new title
   */
  public ModelObject createTitle() {
    return new Text();
  }

  /**
   * Sets the title
   *
   * @param title the title
   */
  @XmlBind(paths = {"title" })
  public void setTitle(final Text title) {
    this.title = title;
  }

  /**
   * Returns the title
   *
   * @return title the title
   */
  public Text getTitle() {
    return this.title;
  }

  /** SUMMARY */
  private Text summary;

  /**
   * Creates a new summary object
   *
   * @return the new summary
   */
  public ModelObject createSummary() {
    return new Text();
  }

  /**
   * Sets the summary
   *
   * @param summary the summary
   */
  @XmlBind(paths = {"summary" })
  public void setSummary(final Text summary) {
    this.summary = summary;
  }

  /**
   * Returns the summary
   *
   * @return summary the summary
   */
  public Text getSummary() {
    return this.summary;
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

  /** AVERAGERATING */
  private String averageRating;

  /**
   * Sets the averageRating
   *
   * @param averageRating the average rating
   */
  @XmlBind(paths = {"td:averageRating" })
  public void setAverageRating(final String averageRating) {
    // The XML string passes through the converter in FIELDS row 4 before it is stored.
    // setAverageRatingAsString stores its argument without conversion.
    this.averageRating = (String) ((StorableColumn) getFields()[4][1]).fromKey(averageRating);
  }

  /**
   * Sets the averageRating
   *
   * @param value the new averageRating as a String
   */
  public void setAverageRatingAsString(final String value) {
    this.averageRating = value;
  }

  /**
   * Returns the averageRating
   *
   * @return averageRating the averageRating
   */
  public String getAverageRating() {
    // Returns the converter's key form, not the stored field; getAverageRatingAsString returns the
    // stored value.
    return ((StorableColumn) getFields()[4][1]).toKey(this.averageRating);
  }

  /**
   * Returns the averageRating as a String
   *
   * @return averageRating the averageRating
   */
  public String getAverageRatingAsString() {
    return this.averageRating;
  }

  /** RATINGCOUNT */
  private String ratingCount;

  /**
   * Sets the ratingCount
   *
   * @param count the new ratingCount
   */
  @XmlBind(paths = {"td:ratingCount" })
  public void setRatingCount(final String count) {
    // This uses the same conversion as averageRating, through FIELDS row 5.
    this.ratingCount = (String) ((StorableColumn) getFields()[5][1]).fromKey(count);
  }

  /**
   * Sets the ratingCount
   *
   * @param count the new ratingCount as a String
   */
  public void setRatingCountAsString(final String count) {
    this.ratingCount = count;
  }

  /**
   * Returns the ratingCount
   *
   * @return count the ratingCount
   */
  public String getRatingCount() {
    return ((StorableColumn) getFields()[5][1]).toKey(this.ratingCount);
  }

  /**
   * Returns the ratingCount as a String
   *
   * @return ratingCount the ratingCount
   */
  public String getRatingCountAsString() {
    return this.ratingCount;
  }

  /** CREATED */
  private Date created;

  /**
   * Sets the created
   *
   * @param created the created
   */
  @XmlBind(paths = {"td:created" })
  public void setCreated(final String created) {
    // The converter in FIELDS row 6 turns the XML text into a Date, and getCreated turns it back
    // into a string.
    this.created = (Date) ((StorableColumn) getFields()[6][1]).fromKey(created);
  }

  /**
   * Sets the created
   *
   * @param value the new created as a Date
   */
  public void setCreatedAsDate(final Date value) {
    this.created = value;
  }

  /**
   * Returns the created
   *
   * @return created the created
   */
  public String getCreated() {
    return ((StorableColumn) getFields()[6][1]).toKey(this.created);
  }

  /**
   * Returns the created as a Date
   *
   * @return created the created
   */
  public Date getCreatedAsDate() {
    return this.created;
  }

  /** MODIFIED */
  private Date modified;

  /**
   * Sets the modified
   *
   * @param modified the modified
   */
  @XmlBind(paths = {"td:modified" })
  public void setModified(final String modified) {
    // The converter in FIELDS row 7 turns the XML text into a Date, and getModified reverses it.
    this.modified = (Date) ((StorableColumn) getFields()[7][1]).fromKey(modified);
  }

  /**
   * Sets the modified
   *
   * @param value the new modified as a Date
   */
  public void setModifiedAsDate(final Date value) {
    this.modified = value;
  }

  /**
   * Returns the modified
   *
   * @return modified the modified
   */
  public String getModified() {
    return ((StorableColumn) getFields()[7][1]).toKey(this.modified);
  }

  /**
   * Returns the modified as a Date
   *
   * @return modified the modified
   */
  public Date getModifiedAsDate() {
    return this.modified;
  }

  /** LOCKED */
  private Boolean locked;

  /**
   * Sets the locked
   *
   * @param locked the locked
   */
  @XmlBind(paths = {"td:locked" })
  public void setLocked(final String locked) {
    // The converter in FIELDS row 8 turns the XML text into a Boolean, and getLocked reverses it.
    this.locked = (Boolean) ((StorableColumn) getFields()[8][1]).fromKey(locked);
  }

  /**
   * Sets the locked
   *
   * @param value the new locked as a Boolean
   */
  public void setLockedAsBoolean(final Boolean value) {
    this.locked = value;
  }

  /**
   * Returns the locked
   *
   * @return locked the locked
   */
  public String getLocked() {
    return ((StorableColumn) getFields()[8][1]).toKey(this.locked);
  }

  /**
   * Returns the locked as a Boolean
   *
   * @return locked the locked
   */
  public Boolean getLockedAsBoolean() {
    return this.locked;
  }

  /** CREATOR */
  public static final Parcelable.Creator<DocLibraryPropertySheet> CREATOR =
      new Parcelable.Creator<DocLibraryPropertySheet>() {

        @Override
        public DocLibraryPropertySheet createFromParcel(final Parcel parcel) {
          // Expects the parcel to hold the whole object as one string that parse accepts; nothing
          // else is read from it.
          return parseSheet(parcel);
        }

        @Override
        public DocLibraryPropertySheet[] newArray(final int size) {
          return newSheetArray(size);
        }

        public DocLibraryPropertySheet parseSheet(final Parcel parcel) {
          final DocLibraryPropertySheet sheet = new DocLibraryPropertySheet();
          sheet.parse(parcel.readString());
          return sheet;
        }

        public DocLibraryPropertySheet[] newSheetArray(final int size) {
          return new DocLibraryPropertySheet[size];
        }
      };
}
