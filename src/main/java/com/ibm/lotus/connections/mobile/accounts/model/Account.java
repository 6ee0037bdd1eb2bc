/*
 * Holds one stored account: server URL, credentials, organisation details, permission flags and
 * migration data. FIELDS lists the database columns in a fixed order. createTable builds a table
 * from it, read fills the fields from consecutive cursor positions in that order, and write puts
 * them back into ContentValues under a name prefix. Setters marked with XmlBind take string values
 * from parsed XML, the password goes through the converter stored in FIELDS, and CREATOR rebuilds
 * an instance from a single parcel string.
 */
package com.ibm.lotus.connections.mobile.accounts.model;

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

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.w3.org/2005/Atom")
})
public class Account extends StorableModelObject {

    // Column-name constants; each equals the name in the matching FIELDS row.
    public static final String ID = "ID";

    public static final String KEY = "KEY";

    public static final String URL = "URL";

    public static final String USERNAME = "USERNAME";

    public static final String PASSWORD = "PASSWORD";

    public static final String ACCOUNTNAME = "ACCOUNTNAME";

    public static final String ISACTIVE = "ISACTIVE";

    public static final String ORGID = "ORGID";

    public static final String ORGNAME = "ORGNAME";

    public static final String CANADDTAGS = "CANADDTAGS";

    public static final String CANREMOVEINACTIVEACCOUNT = "CANREMOVEINACTIVEACCOUNT";

    public static final String REMEMBERPASSWORD = "REMEMBERPASSWORD";

    public static final String REALUSERNAME = "REALUSERNAME";

    public static final String USERID = "USERID";

    public static final String PROFILEPICURL = "PROFILEPICURL";

    public static final String ACCOUNTTYPEID = "ACCOUNTTYPEID";

    public static final String USEBASICAUTH = "USEBASICAUTH";

    public static final String EDITABLEPROFILEFIELDS = "EDITABLEPROFILEFIELDS";

    public static final String ACTUALSERVERAUTHORITY = "ACTUALSERVERAUTHORITY";

    public static final String ACTUALSERVERSCHEME = "ACTUALSERVERSCHEME";

    public static final String MIGFROMVERSION = "MIGFROMVERSION";

    public static final String MDMACCOUNTID = "MDMACCOUNTID";

    public static final String QUEUEFORDELETE = "QUEUEFORDELETE";

    public static final String ADVANCEDAUTHCOOKIESAVE = "ADVANCEDAUTHCOOKIESAVE";

    // Each row holds a column name and an optional converter. The row index is the number read
    // passes to readLong, readBoolean, readInt and readAdapter, and the number the password
    // accessors use through getFields()[4][1]: PASSWORD is row 4, ISACTIVE row 6, MIGFROMVERSION
    // row 20. Reordering or inserting rows means updating those numbers, the order of reads in
    // read and the writeAdapter index in write.
    public static final Object[][] FIELDS = {
            {
                    "ID", null
            }, {
                    "KEY", null
            }, {
                    "URL", null
            }, {
                    "USERNAME", null
            }, {
                    "PASSWORD", EncryptedStringConverter.INSTANCE
            }, {
                    "ACCOUNTNAME", null
            }, {
                    "ISACTIVE", null
            }, {
                    "ORGID", null
            }, {
                    "ORGNAME", null
            }, {
                    "CANADDTAGS", null
            }, {
                    "CANREMOVEINACTIVEACCOUNT", null
            }, {
                    "REMEMBERPASSWORD", null
            }, {
                    "REALUSERNAME", null
            }, {
                    "USERID", null
            }, {
                    "PROFILEPICURL", null
            }, {
                    "ACCOUNTTYPEID", null
            }, {
                    "USEBASICAUTH", null
            }, {
                    "EDITABLEPROFILEFIELDS", null
            }, {
                    "ACTUALSERVERAUTHORITY", null
            }, {
                    "ACTUALSERVERSCHEME", null
            }, {
                    "MIGFROMVERSION", null
            }, {
                    "MDMACCOUNTID", null
            }, {
                    "QUEUEFORDELETE", null
            }, {
                    "ADVANCEDAUTHCOOKIESAVE", null
            }
    };

    // Empty, so createTable receives no column names in its not-null list.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        // Returns the shared static array itself, so a change to one of its rows is seen by every
        // Account.
        return FIELDS;
    }

    @Override
    protected String getTag() {
        return "Account";
    }

    // Builds a table called name from FIELDS and NOTNULL through the shared StorableModelObject
    // helper.
    public static void createTable(SQLiteDatabase database, String name) {
        StorableModelObject.createTable(database, name, FIELDS, NOTNULL);
    }

    // Forwards both names to the helper overload that takes a second name between FIELDS and
    // NOTNULL.
    public static void createTable(SQLiteDatabase database, String name1, String name2) {
        StorableModelObject.createTable(database, name1, FIELDS, name2, NOTNULL);
    }

    // Reads the base fields first, then this class's 24 columns from consecutive positions,
    // starting at the index the base returns; i and k take turns holding the next position. If
    // super.read returns 3, id is read at 3, key at 4 and advancedAuthCookieSave at 26. It then
    // returns 27, so a caller can continue after the last column.
    @Override
    public int read(Cursor cursor, int[] references, int initialIndex) {
        int i = super.read(cursor, references, initialIndex);
        int k = i + 1;
        id = readLong(cursor, references, i, 0);
        i = k + 1;
        key = readString(cursor, references, k);
        k = i + 1;
        url = readString(cursor, references, i);
        i = k + 1;
        username = readString(cursor, references, k);
        k = i + 1;
        // The password is read through the converter in FIELDS row 4 rather than as a plain
        // string.
        password = (String)readAdapter(cursor, references, i, 4);
        i = k + 1;
        accountName = readString(cursor, references, k);
        k = i + 1;
        isActive = readBoolean(cursor, references, i, 6);
        i = k + 1;
        orgId = readString(cursor, references, k);
        k = i + 1;
        orgName = readString(cursor, references, i);
        i = k + 1;
        canAddTags = readString(cursor, references, k);
        k = i + 1;
        canRemoveInactiveAccount = readBoolean(cursor, references, i, 10);
        i = k + 1;
        rememberPassword = readBoolean(cursor, references, k, 11);
        k = i + 1;
        realUserName = readString(cursor, references, i);
        i = k + 1;
        userId = readString(cursor, references, k);
        k = i + 1;
        profilePicUrl = readString(cursor, references, i);
        i = k + 1;
        accountTypeId = readString(cursor, references, k);
        k = i + 1;
        useBasicAuth = readBoolean(cursor, references, i, 16);
        i = k + 1;
        editableProfileFields = readString(cursor, references, k);
        k = i + 1;
        actualServerAuthority = readString(cursor, references, i);
        i = k + 1;
        actualServerScheme = readString(cursor, references, k);
        k = i + 1;
        // migFromVersion is the only int column and is read with row index 20.
        migFromVersion = readInt(cursor, references, i, 20);
        i = k + 1;
        mdmAccountId = readString(cursor, references, k);
        k = i + 1;
        queueForDelete = readBoolean(cursor, references, i, 22);
        i = k + 1;
        advancedAuthCookieSave = readString(cursor, references, k);
        return i;
    }

    // Stores each column under name followed by the column name, so the same object can be written
    // with different prefixes. Null strings are stored as null, and the primitive fields as
    // Boolean, Integer or Long values.
    @Override
    public void write(String name, ContentValues values) {
        super.write(name, values);
        // The id is always written, as 0 when never set.
        values.put(name + "ID", Long.valueOf(id));
        values.put(name + "KEY", key == null ? null : key.toString());
        values.put(name + "URL", url == null ? null : url.toString());
        values.put(name + "USERNAME", username == null ? null : username.toString());
        // Uses the row-4 converter, mirroring readAdapter in read.
        writeAdapter(password, name + "PASSWORD", values, 4);
        values.put(name + "ACCOUNTNAME", accountName == null ? null : accountName.toString());
        // Boolean flags are always written, as false when unset, so these columns never receive
        // null from here.
        values.put(name + "ISACTIVE", Boolean.valueOf(isActive));
        values.put(name + "ORGID", orgId == null ? null : orgId.toString());
        values.put(name + "ORGNAME", orgName == null ? null : orgName.toString());
        values.put(name + "CANADDTAGS", canAddTags == null ? null : canAddTags.toString());
        values.put(name + "CANREMOVEINACTIVEACCOUNT", Boolean.valueOf(canRemoveInactiveAccount));
        values.put(name + "REMEMBERPASSWORD", Boolean.valueOf(rememberPassword));
        values.put(name + "REALUSERNAME", realUserName == null ? null : realUserName.toString());
        values.put(name + "USERID", userId == null ? null : userId.toString());
        values.put(name + "PROFILEPICURL", profilePicUrl == null ? null : profilePicUrl.toString());
        values.put(name + "ACCOUNTTYPEID", accountTypeId == null ? null : accountTypeId.toString());
        values.put(name + "USEBASICAUTH", Boolean.valueOf(useBasicAuth));
        values.put(name + "EDITABLEPROFILEFIELDS", editableProfileFields == null ? null : editableProfileFields.toString());
        values.put(name + "ACTUALSERVERAUTHORITY", actualServerAuthority == null ? null : actualServerAuthority.toString());
        values.put(name + "ACTUALSERVERSCHEME", actualServerScheme == null ? null : actualServerScheme.toString());
        values.put(name + "MIGFROMVERSION", Integer.valueOf(migFromVersion));
        values.put(name + "MDMACCOUNTID", mdmAccountId == null ? null : mdmAccountId.toString());
        values.put(name + "QUEUEFORDELETE", Boolean.valueOf(queueForDelete));
        values.put(name + "ADVANCEDAUTHCOOKIESAVE", advancedAuthCookieSave == null ? null : advancedAuthCookieSave.toString());
    }

    // Null or empty text gives 0; text that is not a decimal long makes Long.parseLong throw
    // NumberFormatException.
    @XmlBind(paths = "id")
    public void setId(String value) {
        this.id = ((value == null) || (value.length() == 0)) ? 0 : Long.parseLong(value);
    }

    public void setId(long value) {
        this.id = value;
    }

    // Returns the id as decimal text, "0" when never set.
    public String getId() {
        return Long.toString(this.id);
    }

    public long getIdAsLong() {
        return this.id;
    }

    // Primitive, so an unset id is 0 rather than null.
    private long id;

    @XmlBind(paths = "key")
    public void setKey(String value) {
        this.key = value;
    }

    public String getKey() {
        return this.key;
    }

    private String key;

    @XmlBind(paths = "url")
    public void setUrl(String value) {
        this.url = value;
    }

    public String getUrl() {
        return this.url;
    }

    private String url;

    @XmlBind(paths = "username")
    public void setUsername(String value) {
        this.username = value;
    }

    public String getUsername() {
        return this.username;
    }

    private String username;

    // Stores the result of the row-4 converter's fromKey, so the field holds the converted form.
    // getPassword applies toKey on the way out, while setPasswordAsString and getPasswordAsString
    // read and write the field directly with no conversion.
    @XmlBind(paths = "password")
    public void setPassword(String stringValue) {
        // The cast requires the second element of FIELDS row 4 to be a StorableColumn.
        this.password = (String)((StorableColumn)getFields()[4][1]).fromKey(stringValue);
    }

    public void setPasswordAsString(String value) {
        this.password = value;
    }

    public String getPassword() {
        return ((StorableColumn)getFields()[4][1]).toKey(password);
    }

    public String getPasswordAsString() {
        return this.password;
    }

    private String password;

    @XmlBind(paths = "accountName")
    public void setAccountName(String value) {
        this.accountName = value;
    }

    public String getAccountName() {
        return this.accountName;
    }

    private String accountName;

    // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other text
    // gives false. The other string-taking flag setters behave the same way.
    @XmlBind(paths = "isActive")
    public void setIsActive(String value) {
        this.isActive = Boolean.parseBoolean(value);
    }

    public void setIsActive(boolean value) {
        this.isActive = value;
    }

    // Returns "true" or "false"; getIsActiveAsBoolean returns the primitive instead.
    public String getIsActive() {
        return Boolean.toString(this.isActive);
    }

    public boolean getIsActiveAsBoolean() {
        return this.isActive;
    }

    private boolean isActive;

    @XmlBind(paths = "orgId")
    public void setOrgId(String value) {
        this.orgId = value;
    }

    public String getOrgId() {
        return this.orgId;
    }

    private String orgId;

    @XmlBind(paths = "orgName")
    public void setOrgName(String value) {
        this.orgName = value;
    }

    public String getOrgName() {
        return this.orgName;
    }

    private String orgName;

    // Unlike the flag fields, canAddTags is kept as raw text with no boolean parsing.
    @XmlBind(paths = "canAddTags")
    public void setCanAddTags(String value) {
        this.canAddTags = value;
    }

    public String getCanAddTags() {
        return this.canAddTags;
    }

    private String canAddTags;

    @XmlBind(paths = "@canRemoveInactiveAccount")
    public void setCanRemoveInactiveAccount(String value) {
        this.canRemoveInactiveAccount = Boolean.parseBoolean(value);
    }

    public void setCanRemoveInactiveAccount(boolean value) {
        this.canRemoveInactiveAccount = value;
    }

    public String getCanRemoveInactiveAccount() {
        return Boolean.toString(this.canRemoveInactiveAccount);
    }

    public boolean getCanRemoveInactiveAccountAsBoolean() {
        return this.canRemoveInactiveAccount;
    }

    private boolean canRemoveInactiveAccount;

    @XmlBind(paths = "rememberPassword")
    public void setRememberPassword(String value) {
        this.rememberPassword = Boolean.parseBoolean(value);
    }

    public void setRememberPassword(boolean value) {
        this.rememberPassword = value;
    }

    public String getRememberPassword() {
        return Boolean.toString(this.rememberPassword);
    }

    public boolean getRememberPasswordAsBoolean() {
        return this.rememberPassword;
    }

    private boolean rememberPassword;

    @XmlBind(paths = "realUserName")
    public void setRealUserName(String value) {
        this.realUserName = value;
    }

    public String getRealUserName() {
        return this.realUserName;
    }

    private String realUserName;

    @XmlBind(paths = "userId")
    public void setUserId(String value) {
        this.userId = value;
    }

    public String getUserId() {
        return this.userId;
    }

    private String userId;

    @XmlBind(paths = "profilePicUrl")
    public void setProfilePicUrl(String value) {
        this.profilePicUrl = value;
    }

    public String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    private String profilePicUrl;

    @XmlBind(paths = "accountTypeId")
    public void setAccountTypeId(String value) {
        this.accountTypeId = value;
    }

    public String getAccountTypeId() {
        return this.accountTypeId;
    }

    private String accountTypeId;

    @XmlBind(paths = "useBasicAuth")
    public void setUseBasicAuth(String value) {
        this.useBasicAuth = Boolean.parseBoolean(value);
    }

    public void setUseBasicAuth(boolean value) {
        this.useBasicAuth = value;
    }

    public String getUseBasicAuth() {
        return Boolean.toString(this.useBasicAuth);
    }

    public boolean getUseBasicAuthAsBoolean() {
        return this.useBasicAuth;
    }

    private boolean useBasicAuth;

    @XmlBind(paths = "@editableProfileFields")
    public void setEditableProfileFields(String value) {
        this.editableProfileFields = value;
    }

    public String getEditableProfileFields() {
        return this.editableProfileFields;
    }

    private String editableProfileFields;

    @XmlBind(paths = "@actualServerAuthority")
    public void setActualServerAuthority(String value) {
        this.actualServerAuthority = value;
    }

    public String getActualServerAuthority() {
        return this.actualServerAuthority;
    }

    private String actualServerAuthority;

    @XmlBind(paths = "@actualServerScheme")
    public void setActualServerScheme(String value) {
        this.actualServerScheme = value;
    }

    public String getActualServerScheme() {
        return this.actualServerScheme;
    }

    private String actualServerScheme;

    // Null or empty text gives 0; other text that is not an integer makes Integer.parseInt throw
    // NumberFormatException.
    @XmlBind(paths = "@migFromVersion")
    public void setMigFromVersion(String value) {
        this.migFromVersion = ((value == null) || (value.length() == 0)) ? 0 : Integer.parseInt(value);
    }

    public void setMigFromVersion(int value) {
        this.migFromVersion = value;
    }

    public String getMigFromVersion() {
        return Integer.toString(this.migFromVersion);
    }

    public int getMigFromVersionAsInt() {
        return this.migFromVersion;
    }

    // Defaults to 0, the same value the string setter stores for null or empty input.
    private int migFromVersion;

    @XmlBind(paths = "@mdmAccountId")
    public void setMdmAccountId(String value) {
        this.mdmAccountId = value;
    }

    public String getMdmAccountId() {
        return this.mdmAccountId;
    }

    private String mdmAccountId;

    @XmlBind(paths = "@queueForDelete")
    public void setQueueForDelete(String value) {
        this.queueForDelete = Boolean.parseBoolean(value);
    }

    public void setQueueForDelete(boolean value) {
        this.queueForDelete = value;
    }

    public String getQueueForDelete() {
        return Boolean.toString(this.queueForDelete);
    }

    public boolean getQueueForDeleteAsBoolean() {
        return this.queueForDelete;
    }

    private boolean queueForDelete;

    @XmlBind(paths = "advancedAuthCookieSave")
    public void setAdvancedAuthCookieSave(String value) {
        this.advancedAuthCookieSave = value;
    }

    public String getAdvancedAuthCookieSave() {
        return this.advancedAuthCookieSave;
    }

    private String advancedAuthCookieSave;

    // Rebuilds an Account by handing one string read from the parcel to the inherited parse
    // method. newArray returns an array of nulls of the requested size.
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

        @Override
        public Account createFromParcel(Parcel source) {
            Account value = new Account();
            value.parse(source.readString());
            return value;
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
