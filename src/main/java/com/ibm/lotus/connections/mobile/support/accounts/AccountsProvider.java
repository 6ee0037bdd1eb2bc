/*
 * Serves four tables under the accounts authority through the DataProvider base: passcode history,
 * passcode policies, system values and accounts, where accounts is the fallback. Each URI_MATCHER
 * code puts the table in bits 4–7 and adds SINGLE_OFFSET for a single-item URI. The overrides
 * decode those codes to choose the table, the id selection and item detection. The static helpers
 * read, write and delete system values through the application's ContentResolver, using the key as
 * the last path segment. Only account URIs raise change notifications.
 */
package com.ibm.lotus.connections.mobile.support.accounts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.SystemValue;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;

public class AccountsProvider extends DataProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    // Common constants
    public static final String AUTHORITY = ProviderAuthorities.accountsAuthority;
    /**
     * Account URIs are this base with no segment, or with one extra segment.
     */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    // Table paths
    public static final String PASSCODE_HISTORY_PATH = "passcode_history";
    public static final Uri PASSCODE_HISTORY_URI = Uri.withAppendedPath(BASE_URI, PASSCODE_HISTORY_PATH);

    public static final String PASSCODE_POLICIES_PATH = "passcode_policies";
    public static final Uri PASSCODE_POLICIES_URI = Uri.withAppendedPath(BASE_URI, PASSCODE_POLICIES_PATH);

    public static final String SYSTEM_VALUES_PATH = "system_values";
    public static final Uri SYSTEM_VALUES_URI = Uri.withAppendedPath(BASE_URI, SYSTEM_VALUES_PATH);

    // URI Matching
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // Must be multiples of 16 as the table is matched on bits 4-7.
    private static final int PASSCODE_HISTORY_BASE = 0x0020;
    /**
     * These three values and ACCOUNT_BASE differ only in bits 4–7, the nibble that the 0x00F0
     * masks below extract.
     */
    private static final int PASSCODE_POLICIES_BASE = 0x0030;
    private static final int SYSTEM_VALUES_BASE = 0x0040;
    private static final int ACCOUNT_BASE = 0x0010;

    /**
     * Sits above bits 4–7, so masking with 0x00F0 removes it; for example 0x1020 & 0x00F0 =
     * 0x0020.
     */
    private static final int SINGLE_OFFSET = 0x1000;

    static {
        URI_MATCHER.addURI(AUTHORITY, PASSCODE_HISTORY_PATH, PASSCODE_HISTORY_BASE);
        URI_MATCHER.addURI(AUTHORITY, PASSCODE_HISTORY_PATH + "/*", PASSCODE_HISTORY_BASE + SINGLE_OFFSET);
        URI_MATCHER.addURI(AUTHORITY, PASSCODE_POLICIES_PATH, PASSCODE_POLICIES_BASE);
        URI_MATCHER.addURI(AUTHORITY, PASSCODE_POLICIES_PATH + "/*", PASSCODE_POLICIES_BASE + SINGLE_OFFSET);
        URI_MATCHER.addURI(AUTHORITY, SYSTEM_VALUES_PATH, SYSTEM_VALUES_BASE);
        URI_MATCHER.addURI(AUTHORITY, SYSTEM_VALUES_PATH + "/*", SYSTEM_VALUES_BASE + SINGLE_OFFSET);
        // A null path matches the bare authority, which means the whole accounts collection.
        URI_MATCHER.addURI(AUTHORITY, null, ACCOUNT_BASE);
        // Any other single segment, such as an account id, maps to the accounts table.
        URI_MATCHER.addURI(AUTHORITY, "*", ACCOUNT_BASE);
    }

    @Override
    protected String getTable(Uri uri) {
        return tableNameForUri(uri);
    }

    public static String tableNameForUri(Uri uri) {
        String tableName;
        // Example: system_values/foo matches 0x1040, and 0x1040 & 0x00F0 = 0x0040, so the table is
        // system_values. An unmatched URI gives -1 & 0x00F0 = 0x00F0, which falls to the default
        // branch and yields accounts.
        int code = URI_MATCHER.match(uri) & 0x00F0;
        switch (code) {
            case PASSCODE_HISTORY_BASE:
                tableName = PASSCODE_HISTORY_PATH;
                break;
            case PASSCODE_POLICIES_BASE:
                tableName = PASSCODE_POLICIES_PATH;
                break;
            case SYSTEM_VALUES_BASE:
                tableName = SYSTEM_VALUES_PATH;
                break;
            case ACCOUNT_BASE:
            default:
                tableName = "accounts";
                break;
        }
        return tableName;
    }

    @Override
    protected void notifyChange(Uri uri, ContentValues values) {
        // Passcode and system-value changes send no notification; only URIs whose masked code is
        // 0x0010 notify observers.
        if ((URI_MATCHER.match(uri) & 0x00f0) == ACCOUNT_BASE) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    protected boolean isItemUri(Uri uri) {
        // Single-item URIs of the three tables carry SINGLE_OFFSET. Account items share
        // ACCOUNT_BASE with the collection, so they are told apart by having at least one path
        // segment.
        return (URI_MATCHER.match(uri) & SINGLE_OFFSET) != 0 || URI_MATCHER.match(uri) == ACCOUNT_BASE && uri.getPathSegments().size() > 0;
    }

    @Override
    protected boolean hasAccount(Uri uri) {
        // Every URI handled here is treated as account-scoped.
        return true;
    }

    @Override
    protected String getIdSelection(Uri uri) {
        String idSelection;
        // Matches the full code, SINGLE_OFFSET included, so a collection URI of these tables falls
        // through to the base class.
        switch (URI_MATCHER.match(uri)) {
            case PASSCODE_HISTORY_BASE + SINGLE_OFFSET:
                // Passcode history rows are identified by the passcode itself.
                idSelection = PASSCODE_HISTORY_PATH + "." + "PASSCODE" + " = ?";
                break;
            case PASSCODE_POLICIES_BASE + SINGLE_OFFSET:
                // Policy rows are keyed by account id, the same value passcodePolicyUri puts in
                // the path.
                idSelection = PASSCODE_POLICIES_PATH + "." + "ACCOUNTID" + " = ?";
                break;
            case SYSTEM_VALUES_BASE + SINGLE_OFFSET:
                // System values are keyed by their KEY column, the segment the static helpers
                // append.
                idSelection = SYSTEM_VALUES_PATH + "." + "KEY" + " = ?";
                break;
            default:
                idSelection = super.getIdSelection(uri);
        }
        return idSelection;
    }

    @Override
    protected Uri getItemUri(Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            // An insert into the policies collection returns a URI built from the row's ACCOUNTID.
            // The values must contain ACCOUNTID, because a missing entry unboxes null and throws.
            case PASSCODE_POLICIES_BASE:
                return passcodePolicyUri(values.getAsLong("ACCOUNTID"));
            default:
                return super.getItemUri(uri, values);
        }
    }

    public static Uri passcodePolicyUri(long policyId) {
        return Uri.withAppendedPath(PASSCODE_POLICIES_URI, Long.toString(policyId));
    }

    public static Uri passcodeHistoryUri(String passcode) {
        return Uri.withAppendedPath(PASSCODE_HISTORY_URI, passcode);
    }

    /**
     * Returns null when the query returns no cursor or no row; otherwise returns the row's value.
     * The finally block closes the cursor on every path.
     */
    public static String readSystemValue(String key) {
        Cursor c = null;
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        try {
            c = resolver.query(Uri.withAppendedPath(SYSTEM_VALUES_URI, key), null, null, null, null);
            if (c == null) {
                return null;
            }
            if (!c.moveToFirst()) {
                return null;
            }

            SystemValue value = new SystemValue();
            value.read(c);

            return value.getValue();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static boolean writeSystemValue(String key, String value) {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        boolean success = false;
        // Decides between update and insert by attempting a read first. A key whose stored value
        // reads back as null is treated as absent and goes down the insert path.
        boolean exists = readSystemValue(key) != null;
        SystemValue sysValue = new SystemValue();
        sysValue.setKey(key);
        sysValue.setValue(value);
        if (exists) {
            // Success means at least one row was updated; for an insert, it means a non-null row
            // URI came back.
            success = resolver.update(Uri.withAppendedPath(SYSTEM_VALUES_URI, key), sysValue.getContentValues(), null, null) > 0;
        }
        else {
            success = resolver.insert(Uri.withAppendedPath(SYSTEM_VALUES_URI, key), sysValue.getContentValues()) != null;
        }
        return success;
    }

    public static void deleteSystemValue(String key) {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        // No selection is passed; the provider limits the delete through the key in the item URI.
        resolver.delete(Uri.withAppendedPath(SYSTEM_VALUES_URI, key), null, null);
    }
}
