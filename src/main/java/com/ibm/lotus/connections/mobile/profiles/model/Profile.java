/*
 * Maps a full user profile between three forms: an SQLite row, Atom/XHTML XML and an Android
 * Parcel. Reading and writing start with ProfileLight's columns and then handle six more:
 * assistant key, about-me, background, family name, given name and blog URL. The static FIELDS
 * table defines the table schema through createTable. It also supplies, by row position, the
 * converter that read, write and the keyed getters and setters use. The @XmlBind setters store
 * values through the converter's fromKey, which read and write then move to and from the database,
 * while the AsString accessors bypass the converter.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.ibm.lotus.connections.mobile.model.adapter.QueryKeyConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "x", uri = "http://www.w3.org/1999/xhtml"), @XmlNamespace(prefix = "s", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class Profile extends ProfileLight {
   public static final String ABOUTME = "ABOUTME";
   public static final String ACCESSED = "ACCESSED";
   public static final String ALTERNATEEMAILADDRESS = "ALTERNATEEMAILADDRESS";
   public static final String ASSISTANTKEY = "ASSISTANTKEY";
   // The trailing underscore on AUTHOR_, CONTENT_ and TITLE_ matches the FIELDS rows whose second
   // element is another class's FIELDS table instead of a converter or null.
   public static final String AUTHOR = "AUTHOR_";
   public static final String BACKGROUND = "BACKGROUND";
   public static final String BLOGURL = "BLOGURL";
   public static final String BUILDING = "BUILDING";
   public static final String CONTENT = "CONTENT_";
   public static final String COUNTRYCODE = "COUNTRYCODE";
   public static final String COUNTRYNAME = "COUNTRYNAME";
   public static final String EMAILADDRESS = "EMAILADDRESS";
   public static final String EXTENDEDSTREETADDRESS = "EXTENDEDSTREETADDRESS";
   public static final String EXTENSIONATTRIBUTES = "EXTENSIONATTRIBUTES";
   public static final String FAMILYNAME = "FAMILYNAME";
   public static final String FLOOR = "FLOOR";
   public static final String GIVENNAME = "GIVENNAME";
   public static final String ID = "ID";
   public static final String IMAGELINK = "IMAGELINK";
   public static final String ISEXTERNAL = "ISEXTERNAL";
   public static final String ISMANAGER = "ISMANAGER";
   public static final String JOBTITLE = "JOBTITLE";
   public static final String KEY = "KEY";
   public static final String LOCALITY = "LOCALITY";
   public static final String MANAGERUID = "MANAGERUID";
   public static final String MARKED = "MARKED";
   public static final String OFFICENUMBER = "OFFICENUMBER";
   public static final String ORG = "ORG";
   public static final String PHONENUMBERS = "PHONENUMBERS";
   public static final String POSTALCODE = "POSTALCODE";
   public static final String PUBLISHED = "PUBLISHED";
   public static final String REGION = "REGION";
   public static final String ROLE = "ROLE";
   public static final String STREETADDRESS = "STREETADDRESS";
   public static final String TITLE = "TITLE_";
   public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
   public static final String UID = "UID";
   public static final String UPDATED = "UPDATED";
   public static final String USERSTATE = "USERSTATE";
   // Each row is a column name paired with a converter, a nested FIELDS table or null. Read, write
   // and the accessors reach rows 33 to 37 by number, so reordering rows or inserting one before
   // those positions would make them use the wrong converter.
   public static final Object[][] FIELDS;
   // Left empty, so createTable receives no column names from this class to mark as required.
   public static String[] NOTNULL;
   public static final Parcelable.Creator<Profile> CREATOR;
   // Every field except blogUrl holds the value in the form its converter's fromKey produced,
   // which need not be the text that arrived from XML.
   private String aboutMe;
   private String assistantKey;
   private String background;
   private String blogUrl;
   private String familyName;
   private String givenName;

   public Profile() {
   }

   @Override
   public Object[][] getFields() {
      return FIELDS;
   }

   // Builds the table from every FIELDS row, using NOTNULL for the required columns.
   public static void createTable(SQLiteDatabase database, String tableName) {
      StorableModelObject.createTable(database, tableName, FIELDS, NOTNULL);
   }

   // Same as the two-argument form, with the extra string handed through to
   // StorableModelObject.createTable unchanged.
   public static void createTable(SQLiteDatabase database, String tableName, String extra) {
      StorableModelObject.createTable(database, tableName, FIELDS, extra, NOTNULL);
   }

   // The last argument of readAdapter/writeAdapter is the row index in FIELDS holding the column's converter.
   @Override
   public int read(Cursor cursor, int[] columnIndexes, int start) {
      // super.read returns the first cursor position it did not consume. The six columns below
      // then take that position and the five after it, alternating between column and next. For
      // example, if super.read returns 10, assistantKey reads 10, aboutMe 11, background 12,
      // familyName 13, givenName 14, blogUrl 15, and 16 is returned.
      int column = super.read(cursor, columnIndexes, start);
      int next = column + 1;
      this.assistantKey = (String)this.readAdapter(cursor, columnIndexes, column, 33);
      column = next + 1;
      this.aboutMe = (String)this.readAdapter(cursor, columnIndexes, next, 34);
      next = column + 1;
      this.background = (String)this.readAdapter(cursor, columnIndexes, column, 35);
      column = next + 1;
      this.familyName = (String)this.readAdapter(cursor, columnIndexes, next, 36);
      next = column + 1;
      this.givenName = (String)this.readAdapter(cursor, columnIndexes, column, 37);
      column = next + 1;
      // BLOGURL has a null converter, so it is read as a plain string and not through readAdapter.
      this.blogUrl = this.readString(cursor, columnIndexes, next);
      // Returning one past the last column read lets a caller or subclass keep reading further
      // columns from the same cursor row.
      return column;
   }

   @Override
   public void write(String prefix, ContentValues values) {
      // The parent's columns go into the same ContentValues first, and the prefix is applied to
      // every key so the same profile can be stored under a column-name prefix.
      super.write(prefix, values);
      this.writeAdapter(this.assistantKey, prefix + "ASSISTANTKEY", values, 33);
      this.writeAdapter(this.aboutMe, prefix + "ABOUTME", values, 34);
      this.writeAdapter(this.background, prefix + "BACKGROUND", values, 35);
      this.writeAdapter(this.familyName, prefix + "FAMILYNAME", values, 36);
      this.writeAdapter(this.givenName, prefix + "GIVENNAME", values, 37);
      // A null blogUrl is stored as a null value, not as the text "null".
      values.put(prefix + "BLOGURL", this.blogUrl == null?null:this.blogUrl.toString());
   }

   public String getAboutMe() {
      // Converts the stored value back through the ABOUTME row's converter; getAboutMeAsString
      // returns the stored form untouched.
      return ((StorableColumn)this.getFields()[34][1]).toKey(this.aboutMe);
   }

   public String getAboutMeAsString() {
      return this.aboutMe;
   }

   public String getAssistantKey() {
      // Uses the ASSISTANTKEY row's converter, QueryKeyConverter, unlike the other keyed getters,
      // which use EncryptedStringConverter.
      return ((StorableColumn)this.getFields()[33][1]).toKey(this.assistantKey);
   }

   public String getAssistantKeyAsString() {
      return this.assistantKey;
   }

   public String getBackground() {
      return ((StorableColumn)this.getFields()[35][1]).toKey(this.background);
   }

   public String getBackgroundAsString() {
      return this.background;
   }

   public String getBlogUrl() {
      return this.blogUrl;
   }

   public String getFamilyName() {
      return ((StorableColumn)this.getFields()[36][1]).toKey(this.familyName);
   }

   public String getFamilyNameAsString() {
      return this.familyName;
   }

   public String getGivenName() {
      return ((StorableColumn)this.getFields()[37][1]).toKey(this.givenName);
   }

   public String getGivenNameAsString() {
      return this.givenName;
   }

   @XmlBind(
      paths = "content/x:div/x:span/x:div[@x:class=\'x-description\']"
   )
   public void setAboutMe(String aboutMe) {
      // The XML text passes through the converter's fromKey before storage, so the field and
      // getAboutMe do not necessarily hold the same form.
      this.aboutMe = (String)((StorableColumn)this.getFields()[34][1]).fromKey(aboutMe);
   }

   public void setAboutMeAsString(String aboutMe) {
      this.aboutMe = aboutMe;
   }

   @XmlBind(
      paths = "content/x:div/x:span/x:a[@x:class=\'agent url\']/@x:href"
   )
   public void setAssistantKey(String assistantKey) {
      // Bound to the href of the agent url link, then converted with QueryKeyConverter.
      this.assistantKey = (String)((StorableColumn)this.getFields()[33][1]).fromKey(assistantKey);
   }

   public void setAssistantKeyAsString(String assistantKey) {
      // Stores the value as given; it must already be in the form fromKey would produce, or
      // getAssistantKey will convert the wrong thing.
      this.assistantKey = assistantKey;
   }

   @XmlBind(
      paths = "content/x:div/x:span/x:div[@x:class=\'x-experience\']"
   )
   public void setBackground(String background) {
      this.background = (String)((StorableColumn)this.getFields()[35][1]).fromKey(background);
   }

   public void setBackgroundAsString(String background) {
      this.background = background;
   }

   @XmlBind(
      paths = "content/x:div/x:span/x:div/x:a[@x:class=\'x-blog-url url\']/@x:href"
   )
   public void setBlogUrl(String blogUrl) {
      // Blog URL is the only added field with no converter, so the XML text is stored as is.
      this.blogUrl = blogUrl;
   }

   @XmlBind(
      paths = "content/x:div/x:span/x:div[@x:class=\'n\']/x:div/x:div[@x:class=\'family-name\']"
   )
   public void setFamilyName(String familyName) {
      this.familyName = (String)((StorableColumn)this.getFields()[36][1]).fromKey(familyName);
   }

   public void setFamilyNameAsString(String familyName) {
      this.familyName = familyName;
   }

   @XmlBind(
      paths = "content/x:div/x:span/x:div[@x:class=\'n\']/x:div/x:div[@x:class=\'given-name\']"
   )
   public void setGivenName(String givenName) {
      // Uses row 37, the GIVENNAME converter; the row number must stay in step with FIELDS and
      // with read and write.
      this.givenName = (String)((StorableColumn)this.getFields()[37][1]).fromKey(givenName);
   }

   public void setGivenNameAsString(String givenName) {
      this.givenName = givenName;
   }

   static {
      // Rows 33 to 38 are the columns added here, in the order read consumes them. BLOGURL is the
      // last of the 39 rows and has no converter.
      FIELDS = new Object[][]{{"MARKED", (Object)null}, {"TRANSACTIONSTATE", (Object)null}, {"ID", OaUrnConverter.INSTANCE}, {"AUTHOR_", Person.FIELDS}, {"ACCESSED", DateConverter.INSTANCE}, {"UPDATED", DateConverter.INSTANCE}, {"PUBLISHED", DateConverter.INSTANCE}, {"CONTENT_", EncryptedText.FIELDS}, {"TITLE_", Text.FIELDS}, {"UID", (Object)null}, {"KEY", (Object)null}, {"IMAGELINK", (Object)null}, {"ROLE", EncryptedStringConverter.INSTANCE}, {"JOBTITLE", EncryptedStringConverter.INSTANCE}, {"ORG", EncryptedStringConverter.INSTANCE}, {"EMAILADDRESS", (Object)null}, {"ALTERNATEEMAILADDRESS", EncryptedStringConverter.INSTANCE}, {"PHONENUMBERS", (Object)null}, {"MANAGERUID", (Object)null}, {"ISMANAGER", (Object)null}, {"STREETADDRESS", EncryptedStringConverter.INSTANCE}, {"EXTENDEDSTREETADDRESS", EncryptedStringConverter.INSTANCE}, {"LOCALITY", EncryptedStringConverter.INSTANCE}, {"REGION", EncryptedStringConverter.INSTANCE}, {"POSTALCODE", EncryptedStringConverter.INSTANCE}, {"COUNTRYNAME", EncryptedStringConverter.INSTANCE}, {"COUNTRYCODE", EncryptedStringConverter.INSTANCE}, {"BUILDING", EncryptedStringConverter.INSTANCE}, {"FLOOR", EncryptedStringConverter.INSTANCE}, {"OFFICENUMBER", EncryptedStringConverter.INSTANCE}, {"ISEXTERNAL", (Object)null}, {"USERSTATE", EncryptedStringConverter.INSTANCE}, {"EXTENSIONATTRIBUTES", (Object)null}, {"ASSISTANTKEY", QueryKeyConverter.INSTANCE}, {"ABOUTME", EncryptedStringConverter.INSTANCE}, {"BACKGROUND", EncryptedStringConverter.INSTANCE}, {"FAMILYNAME", EncryptedStringConverter.INSTANCE}, {"GIVENNAME", EncryptedStringConverter.INSTANCE}, {"BLOGURL", null}};
      NOTNULL = new String[0];
      CREATOR = new Parcelable.Creator<Profile>() {
         public Profile createProfile(Parcel parcel) {
            Profile profile = new Profile();
            // Expects the parcel to hold one string, which parse turns back into the profile's
            // field values.
            profile.parse(parcel.readString());
            return profile;
         }

         public Profile[] createArray(int size) {
            return new Profile[size];
         }

         @Override
         public Profile createFromParcel(Parcel parcel) {
            // Delegates to createProfile, so a new empty Profile is filled from the parcel's
            // single string.
            return this.createProfile(parcel);
         }

         @Override
         public Profile[] newArray(int size) {
            // Delegates to createArray, which returns an array whose elements are all null.
            return this.createArray(size);
         }
      };
   }
}
