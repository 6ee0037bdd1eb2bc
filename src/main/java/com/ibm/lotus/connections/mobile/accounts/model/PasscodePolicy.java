/*
 * Holds an account's passcode rules: minimum length, required counts of character kinds, auto-lock
 * period, expiration, history and failure counts, and three permission flags. It moves them
 * between three forms. Setters marked with XmlBind take string values from the paths they name,
 * read and write map the object to and from a database row whose columns are listed in FIELDS, and
 * CREATOR rebuilds it from a parcel. Numbers and flags are kept as primitives, each with a String
 * getter and setter for the XML side and a typed pair for application code. FIELDS, read and write
 * must list the columns in the same order.
 */
package com.ibm.lotus.connections.mobile.accounts.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Represents a passcode policy for an account.
 */
@XmlNamespaces (
    namespaces = {
        @XmlNamespace(uri="")
    }
)
public class PasscodePolicy extends StorableModelObject {

    // Fields
    private String serverAuthority;
    private String actualServerAuthority;
    
    // Kept exactly as received; unlike the numeric fields, no parsing or default is applied.
    private String passcodeType;
    private int minPasscodeLength;
    private int minUpperCase;
    private int minLowerCase;
    private int minSymbols;
    private int minNonLetters;
    private int minLetters;
    private int minNumeric;
    private int autoLockPeriod;
    private int expiration;
    private int historyCount;
    // Filled from the WipeFailures path, not from a path named after the field.
    private int failCount;
    private boolean allowSequences;
    private boolean allowTouchId;
    private boolean allowFingerprintAuthentication;
        
    // Unlike the int fields, parsed with Long.parseLong, so it accepts values beyond the int
    // range.
    private long accountId;

    // Fields Metadata
    public static final String SERVERAUTHORITY = "SERVERAUTHORITY";
    public static final String ACTUALSERVERAUTHORITY = "ACTUALSERVERAUTHORITY";
    
    public static final String PASSCODETYPE = "PASSCODETYPE";
    public static final String MINPASSCODELENGTH = "MINPASSCODELENGTH";
    public static final String MINUPPERCASE = "MINUPPERCASE";
    public static final String MINLOWERCASE = "MINLOWERCASE";
    public static final String MINSYMBOLS = "MINSYMBOLS";
    public static final String MINNONLETTERS = "MINNONLETTERS";
    public static final String MINLETTERS = "MINLETTERS";
    public static final String MINNUMERIC = "MINNUMERIC";
    public static final String AUTOLOCKPERIOD = "AUTOLOCKPERIOD";
    public static final String EXPIRATION = "EXPIRATION";
    public static final String HISTORYCOUNT = "HISTORYCOUNT";
    public static final String FAILCOUNT = "FAILCOUNT";
    public static final String ALLOWSEQUENCES = "ALLOWSEQUENCES";
    public static final String ALLOWTOUCHID = "ALLOWTOUCHID";
    public static final String ALLOWFINGERPRINTAUTHENTICATION = "ALLOWFINGERPRINTAUTHENTICATION";
    
    public static final String ACCOUNTID = "ACCOUNTID";


    @Override
    protected String getTag() {
        return "PasscodePolicy";
    }
    
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
            
    // Each row pairs a column name with an adapter, and null means the value is stored without
    // one. The 18 rows are numbered 0 to 17, and that row number is the last argument of each
    // typed read in read, so ACCOUNTID is row 17.
    public static final Object[][] FIELDS = {
        // FieldName,       Field Adaptor Class
        {SERVERAUTHORITY, null},
        {ACTUALSERVERAUTHORITY, null},
        
        {PASSCODETYPE, null}, 
        {MINPASSCODELENGTH, null},
        {MINUPPERCASE, null},
        {MINLOWERCASE, null},
        {MINSYMBOLS, null},
        {MINNONLETTERS, null},
        {MINLETTERS, null},
        {MINNUMERIC, null},
        {AUTOLOCKPERIOD, null},
        {EXPIRATION, null},
        {HISTORYCOUNT, null},
        {FAILCOUNT, null},
        {ALLOWSEQUENCES, null},
        {ALLOWTOUCHID, null},
        {ALLOWFINGERPRINTAUTHENTICATION, null},

        {ACCOUNTID, null}
    };


    // Empty, so this class marks none of its columns as not-null when a table is created.
    public static String NOTNULL[] = new String[]{
    };
    
    // Builds the table columns from FIELDS under the given prefix, with no extra constraints.
    public static void createTable(SQLiteDatabase db, String tablePrefix) {
        StorableModelObject.createTable(db, tablePrefix, PasscodePolicy.FIELDS, PasscodePolicy.NOTNULL);
    }
    
    // Same as the two-argument form, but passes the constraints string through to the table
    // definition.
    public static void createTable(SQLiteDatabase db, String tablePrefix, String constraints) {
        StorableModelObject.createTable(db, tablePrefix, PasscodePolicy.FIELDS, constraints, PasscodePolicy.NOTNULL);
    }
    
    @Override
    public int read(Cursor cursor, int[] columns, int start) {
        int i = start;
        // The base class reads its own columns first and returns the index where this class's
        // columns begin.
        i = super.read(cursor, columns, i);

        // Reads run in FIELDS order and each one advances i by one, so adding or moving a column
        // means changing FIELDS, this method and write together.
        serverAuthority = readString(cursor, columns, i++);
        actualServerAuthority = readString(cursor, columns, i++);

        passcodeType = readString(cursor, columns, i++);
        // The 3 is the row of MINPASSCODELENGTH in FIELDS; each later read passes the next row
        // number, up to 17 for ACCOUNTID.
        minPasscodeLength = readInt(cursor, columns, i++, 3);
        minUpperCase = readInt(cursor, columns, i++, 4);
        minLowerCase = readInt(cursor, columns, i++, 5);
        minSymbols = readInt(cursor, columns, i++, 6);
        minNonLetters = readInt(cursor, columns, i++, 7);
        minLetters = readInt(cursor, columns, i++, 8);
        minNumeric = readInt(cursor, columns, i++, 9);
        autoLockPeriod = readInt(cursor, columns, i++, 10);
        expiration = readInt(cursor, columns, i++, 11);
        historyCount = readInt(cursor, columns, i++, 12);
        failCount = readInt(cursor, columns, i++, 13);
        allowSequences = readBoolean(cursor, columns, i++, 14);
        allowTouchId = readBoolean(cursor, columns, i++, 15);
        allowFingerprintAuthentication = readBoolean(cursor, columns, i++, 16);

        accountId = readLong(cursor, columns, i++, 17);
        
        // Returns the index just past the last column used, so if the base read returns 4 this
        // returns 22 and a caller can go on reading from there.
        return i;
    }
    
    @Override
    public void write(String tablePrefix, ContentValues values) {
        // Base columns go in first, then each field under tablePrefix plus its column name.
        super.write(tablePrefix, values);
        
        // A null string is stored as a null column value rather than being left out of values.
        values.put(tablePrefix + SERVERAUTHORITY, serverAuthority == null ? null : serverAuthority.toString());
        values.put(tablePrefix + ACTUALSERVERAUTHORITY, actualServerAuthority == null ? null : actualServerAuthority.toString());

        values.put(tablePrefix + PASSCODETYPE, passcodeType == null ? null : passcodeType.toString());
        values.put(tablePrefix + MINPASSCODELENGTH, minPasscodeLength);
        values.put(tablePrefix + MINUPPERCASE, minUpperCase);
        values.put(tablePrefix + MINLOWERCASE, minLowerCase);
        values.put(tablePrefix + MINSYMBOLS, minSymbols);
        values.put(tablePrefix + MINNONLETTERS, minNonLetters);
        values.put(tablePrefix + MINLETTERS, minLetters);
        values.put(tablePrefix + MINNUMERIC, minNumeric);
        values.put(tablePrefix + AUTOLOCKPERIOD, autoLockPeriod);
        values.put(tablePrefix + EXPIRATION, expiration);
        values.put(tablePrefix + HISTORYCOUNT, historyCount);
        values.put(tablePrefix + FAILCOUNT, failCount);
        // The flags are put as Boolean values; read turns them back with readBoolean.
        values.put(tablePrefix + ALLOWSEQUENCES, allowSequences);
        values.put(tablePrefix + ALLOWTOUCHID, allowTouchId);
        values.put(tablePrefix + ALLOWFINGERPRINTAUTHENTICATION, allowFingerprintAuthentication);

        values.put(tablePrefix + ACCOUNTID, accountId);
    }

    @XmlBind(paths = { "@serverAuthority" })
    public void setServerAuthority(String value) {
        serverAuthority = value;
    }

    public String getServerAuthority() {
        return serverAuthority;
    }

    @XmlBind(paths = { "@actualServerAuthority" })
    public void setActualServerAuthority(String value) {
        actualServerAuthority = value;
    }

    public String getActualServerAuthority() {
        return actualServerAuthority;
    }

    @XmlBind(paths = { "Type" })
    public void setPasscodeType(String value) {
        passcodeType = value;
    }

    public String getPasscodeType() {
        return passcodeType;
    }

    @XmlBind(paths = { "MinLength" })
    public void setMinPasscodeLength(String value) {
        // A null or empty string gives 0, and otherwise Integer.parseInt is used, so "8" gives 8,
        // while "abc" or " 8" throws NumberFormatException and leaves the field unchanged.
        this.minPasscodeLength = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinPasscodeLength(int value) {
        this.minPasscodeLength = value;
    }

    // Always returns a decimal string, so an unset or empty input reads back as "0" rather than
    // null.
    public String getMinPasscodeLength() {
        return Integer.toString(minPasscodeLength);
    }

    // Typed access for callers that compare or count; the String getter exists for the XML side.
    public int getMinPasscodeLengthAsInt() {
        return minPasscodeLength;
    }
    
    @XmlBind(paths = { "MinUpperCase" })
    public void setMinUpperCase(String value) {
        // Same null-or-empty-to-zero rule as the minimum length; the other numeric setters below
        // follow it too.
        this.minUpperCase = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinUpperCase(int value) {
        this.minUpperCase = value;
    }

    public String getMinUpperCase() {
        return Integer.toString(minUpperCase);
    }

    public int getMinUpperCaseAsInt() {
        return minUpperCase;
    }
    
    @XmlBind(paths = { "MinLowerCase" })
    public void setMinLowerCase(String value) {
        this.minLowerCase = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinLowerCase(int value) {
        this.minLowerCase = value;
    }

    public String getMinLowerCase() {
        return Integer.toString(minLowerCase);
    }

    public int getMinLowerCaseAsInt() {
        return minLowerCase;
    }
    
    @XmlBind(paths = { "MinSymbols" })
    public void setMinSymbols(String value) {
        this.minSymbols = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinSymbols(int value) {
        this.minSymbols = value;
    }

    public String getMinSymbols() {
        return Integer.toString(minSymbols);
    }

    public int getMinSymbolsAsInt() {
        return minSymbols;
    }
    
    @XmlBind(paths = { "MinNonLetters" })
    public void setMinNonLetters(String value) {
        this.minNonLetters = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinNonLetters(int value) {
        this.minNonLetters = value;
    }

    public String getMinNonLetters() {
        return Integer.toString(minNonLetters);
    }

    public int getMinNonLettersAsInt() {
        return minNonLetters;
    }
    
    @XmlBind(paths = { "MinLetters" })
    public void setMinLetters(String value) {
        this.minLetters = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinLetters(int value) {
        this.minLetters = value;
    }

    public String getMinLetters() {
        return Integer.toString(minLetters);
    }

    public int getMinLettersAsInt() {
        return minLetters;
    }
    
    @XmlBind(paths = { "MinNumeric" })
    public void setMinNumeric(String value) {
        this.minNumeric = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setMinNumeric(int value) {
        this.minNumeric = value;
    }

    public String getMinNumeric() {
        return Integer.toString(minNumeric);
    }

    public int getMinNumericAsInt() {
        return minNumeric;
    }

    @XmlBind(paths = { "Autolock" })
    public void setAutoLockPeriod(String value) {
        // Bound to the Autolock path, so the XML name and the field name differ.
        this.autoLockPeriod = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setAutoLockPeriod(int value) {
        this.autoLockPeriod = value;
    }

    public String getAutoLockPeriod() {
        return Integer.toString(autoLockPeriod);
    }

    public int getAutoLockPeriodAsInt() {
        return autoLockPeriod;
    }
    
    @XmlBind(paths = { "Expiration" })
    public void setExpiration(String value) {
        this.expiration = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setExpiration(int value) {
        this.expiration = value;
    }

    public String getExpiration() {
        return Integer.toString(expiration);
    }

    public int getExpirationAsInt() {
        return expiration;
    }
    
    @XmlBind(paths = { "History" })
    public void setHistoryCount(String value) {
        // Bound to the History path.
        this.historyCount = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setHistoryCount(int value) {
        this.historyCount = value;
    }

    public String getHistoryCount() {
        return Integer.toString(historyCount);
    }

    public int getHistoryCountAsInt() {
        return historyCount;
    }
    
    @XmlBind(paths = { "WipeFailures" })
    public void setFailCount(String value) {
        // Bound to WipeFailures; a missing element leaves 0.
        this.failCount = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void setFailCount(int value) {
        this.failCount = value;
    }

    public String getFailCount() {
        return Integer.toString(failCount);
    }

    public int getFailCountAsInt() {
        return failCount;
    }

    @XmlBind(paths = { "AllowSequences" })
    public void setAllowSequences(String value) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "1", "yes", an
        // empty string or null all give false.
        this.allowSequences = Boolean.parseBoolean(value);
    }

    public void setAllowSequences(boolean value) {
        this.allowSequences = value;
    }

    public String getAllowSequences() {
        return Boolean.toString(allowSequences);
    }

    public boolean getAllowSequencesAsBoolean() {
        return allowSequences;
    }

    @XmlBind(paths = { "AllowTouchID" })
    public void setAllowTouchId(String value) {
        // Same parsing as AllowSequences, so an absent AllowTouchID leaves the flag false.
        this.allowTouchId = Boolean.parseBoolean(value);
    }

    public void setAllowTouchId(boolean value) {
        this.allowTouchId = value;
    }

    public String getAllowTouchId() {
        return Boolean.toString(allowTouchId);
    }

    public boolean getAllowTouchIdAsBoolean() {
        return allowTouchId;
    }

    @XmlBind(paths = { "AllowFingerprintAuthenication" })
    public void setAllowFingerprintAuthentication(String value) {
        // The bound path must match the incoming element name exactly as written here.
        this.allowFingerprintAuthentication = Boolean.parseBoolean(value);
    }

    public void setAllowFingerprintAuthentication(boolean value) {
        this.allowFingerprintAuthentication = value;
    }

    public String getAllowFingerprintAuthentication() {
        return Boolean.toString(allowFingerprintAuthentication);
    }

    public boolean getAllowFingerprintAuthenticationAsBoolean() {
        return allowFingerprintAuthentication;
    }

    @XmlBind(paths = { "@accountId" })
    public void setAccountId(String value) {
        // Null or empty gives 0, otherwise Long.parseLong, which throws on non-numeric text.
        this.accountId = value == null || value.length() == 0 ? 0 : Long.parseLong(value);
    }

    public void setAccountId(long value) {
        this.accountId = value;
    }

    public String getAccountId() {
        // Returns "0" for an account id that was never set.
        return Long.toString(accountId);
    }

    public long getAccountIdAsLong() {
        return accountId;
    }

    // Lets the object be passed inside a Parcel by rebuilding it from the parcel's contents.
    public static final Parcelable.Creator<PasscodePolicy> CREATOR = new Parcelable.Creator<PasscodePolicy>() {

        @Override
        public PasscodePolicy[] newArray(int size) {
            return new PasscodePolicy[size];
        }

        @Override
        public PasscodePolicy createFromParcel(Parcel in) {
            // A fresh instance is filled by parse from one string read from the parcel, so the
            // whole object travels as a single string.
            PasscodePolicy object = new PasscodePolicy();
            object.parse(in.readString());
            return object;
        }
    };

}
