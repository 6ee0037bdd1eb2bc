package com.ibm.lotus.connections.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The local store: a new store gets the account tables, an account gets its own set of tables
 * from every schema, and a store written by an old release is upgraded in place (new account
 * columns added, saved passwords cleared, the accounts' tables built).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreHelperTest {


    /** Account columns the upgrades add for stores older than release 6. */
    private static final java.util.List<String> ADDED_SINCE_5 = java.util.Arrays.asList("ORGID", "ORGNAME", "USEBASICAUTH",
            "EDITABLEPROFILEFIELDS", "KEY", "CANADDTAGS", "ACTUALSERVERAUTHORITY", "ACTUALSERVERSCHEME",
            "CANREMOVEINACTIVEACCOUNT", "MDMACCOUNTID", "QUEUEFORDELETE", "ADVANCEDAUTHCOOKIESAVE", "MIGFROMVERSION");

    @Before
    public void plainStore() {
        // Whole-store encryption (flag 4) runs in the SQLite bindings' native library, which this
        // host doesn't have; the store stays plain SQLite.
        FeatureFlags.disableFlag(4);
    }

    private static boolean hasTable(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(1))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    @Test
    public void newStoreThenAccountTables() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("localStore.db");
        file.getParentFile().mkdirs();
        LocalStoreHelper helper = new LocalStoreHelper(context, file.getPath(), null, 6061);

        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(hasTable(db, "accounts"));
        assertTrue(hasTable(db, "passcode_policies"));
        assertFalse(hasTable(db, "files_account7"));

        helper.createTables(7);
        assertTrue(hasTable(db, "files_account7"));
        assertTrue(hasTable(db, "events_account7"));
        assertTrue(hasTable(db, "editTransactions_account7"));
        assertTrue(hasColumn(db, "events_account7", "APPALARMPERIOD"));

        helper.refreshTables(7);
        assertFalse(hasTable(db, "files_account7"));
        assertTrue(hasTable(db, "accounts"));
        helper.close();
    }

    @Test
    public void storeOfAnOldReleaseIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("localStore.db");
        file.getParentFile().mkdirs();

        // What release 5 left behind: the account table without the columns later releases add,
        // one account with a saved password.
        SQLiteDatabase scratch = SQLiteDatabase.create(null);
        Account.createTable(scratch, "accounts");
        StringBuilder columns = new StringBuilder();
        Cursor info = scratch.rawQuery("PRAGMA table_info(accounts)", null);
        while (info.moveToNext()) {
            String column = info.getString(1);
            if (!ADDED_SINCE_5.contains(column)) {
                columns.append(columns.length() == 0 ? "" : ", ").append(column).append(' ').append(info.getString(2));
            }
        }
        info.close();
        scratch.close();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE accounts (" + columns + ")");
        old.execSQL("INSERT INTO accounts (ID, URL, USERNAME, PASSWORD) VALUES ('3', 'http://127.0.0.1/', 'ann', 'secret')");
        old.setVersion(5);
        old.close();

        LocalStoreHelper helper = new LocalStoreHelper(context, file.getPath(), null, 6061);
        SQLiteDatabase db = helper.getWritableDatabase();

        assertTrue(hasColumn(db, "accounts", "KEY"));
        assertTrue(hasColumn(db, "accounts", "EDITABLEPROFILEFIELDS"));
        assertTrue(hasTable(db, "passcode_policies"));
        assertTrue(hasTable(db, "files_account3"));
        Cursor c = db.rawQuery("SELECT USERNAME, PASSWORD FROM accounts", null);
        assertTrue(c.moveToFirst());
        assertEquals("ann", c.getString(0));
        assertTrue(c.isNull(1));
        c.close();
        helper.close();
    }
}
