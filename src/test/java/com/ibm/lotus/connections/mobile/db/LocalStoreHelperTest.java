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

    /**
     * Looks the name up in sqlite_master with a bound parameter; moveToFirst is true only when a
     * table with exactly that name exists. The finally block closes the cursor on both outcomes.
     */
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
        // The upgrade test below passes the same arguments, so both tests open the store at the
        // same target version.
        LocalStoreHelper helper = new LocalStoreHelper(context, file.getPath(), null, 6061);

        // The store is created when it is first opened here. At this point only the store-wide
        // tables exist, and no account has any tables yet.
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(hasTable(db, "accounts"));
        assertTrue(hasTable(db, "passcode_policies"));
        assertFalse(hasTable(db, "files_account7"));

        // createTables takes an account id and adds one table per schema with that id as the
        // suffix: 7 gives files_account7, events_account7 and editTransactions_account7. The
        // APPALARMPERIOD check shows the events table gets the current column set.
        helper.createTables(7);
        assertTrue(hasTable(db, "files_account7"));
        assertTrue(hasTable(db, "events_account7"));
        assertTrue(hasTable(db, "editTransactions_account7"));
        assertTrue(hasColumn(db, "events_account7", "APPALARMPERIOD"));

        // After refreshTables(7), that account's files table is gone while the store-wide accounts
        // table stays.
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
        // The current account schema is created in a scratch in-memory database only to read its
        // columns. Every column not in ADDED_SINCE_5 is copied with its declared type into the
        // CREATE statement below, so the old table differs from today's only by the listed
        // columns.
        Account.createTable(scratch, "accounts");
        StringBuilder columns = new StringBuilder();
        Cursor info = scratch.rawQuery("PRAGMA table_info(accounts)", null);
        while (info.moveToNext()) {
            String column = info.getString(1);
            if (!ADDED_SINCE_5.contains(column)) {
                // Builds "NAME TYPE" pairs. The comma is left out before the first pair by
                // checking whether anything has been appended yet.
                columns.append(columns.length() == 0 ? "" : ", ").append(column).append(' ').append(info.getString(2));
            }
        }
        info.close();
        scratch.close();
        // The old file is written with the platform's own SQLite classes, not the bindings the
        // helper uses, so the helper has to read a file that another writer produced.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE accounts (" + columns + ")");
        // The account id 3 is the suffix the upgrade must use for this account's tables, which is
        // checked below as files_account3.
        old.execSQL("INSERT INTO accounts (ID, URL, USERNAME, PASSWORD) VALUES ('3', 'http://127.0.0.1/', 'ann', 'secret')");
        // The file's user version of 5 is what marks it as a release-5 store. Closing the file
        // before the helper opens the same path releases it.
        old.setVersion(5);
        old.close();

        LocalStoreHelper helper = new LocalStoreHelper(context, file.getPath(), null, 6061);
        // Opening the file runs the upgrades. The checks after it expect two of the added columns,
        // the passcode table, the tables for account 3, and the user row still present.
        SQLiteDatabase db = helper.getWritableDatabase();

        assertTrue(hasColumn(db, "accounts", "KEY"));
        assertTrue(hasColumn(db, "accounts", "EDITABLEPROFILEFIELDS"));
        assertTrue(hasTable(db, "passcode_policies"));
        assertTrue(hasTable(db, "files_account3"));
        Cursor c = db.rawQuery("SELECT USERNAME, PASSWORD FROM accounts", null);
        assertTrue(c.moveToFirst());
        assertEquals("ann", c.getString(0));
        // The password has to be SQL NULL after the upgrade, not an empty string, so isNull is the
        // test here.
        assertTrue(c.isNull(1));
        c.close();
        helper.close();
    }

    /** A file kept on the device by an old release, at the path its row names. */
    private static String keptFile(Context context, String name, String text) throws Exception {
        // Writes the text as UTF-8 into the cache directory and returns the absolute path, which
        // is the form a row's path column holds.
        File kept = new File(context.getCacheDir(), name);
        java.nio.file.Files.write(kept.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return kept.getAbsolutePath();
    }

    private static String read(String path) throws Exception {
        // Decodes the file as UTF-8, the same charset keptFile wrote, so a moved file's content
        // can be compared as a string.
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsOfARelease5StoreBecomeFileTransfers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = release5Downloads();
        // with one library file downloaded to the device
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("ID", "d-1");
        // The link carries the library id L1 and the document id D7 in its path and ends in media.
        // The transfer row is expected to get LIBRARYID L1 and FILEID D7 from it.
        row.put("API", "http://127.0.0.1/files/basic/api/library/L1/document/D7/media");
        row.put("ISCOMPLETE", 1);
        row.put("ISENCRYPTED", 0);
        row.put("MODIFIER_NAME", "Ann");
        row.put("WASCANCELLED", 0);
        row.put("HASEXCEPTION", 0);
        // CONTENTPATH points to a real file, so the test can read "the plan" back from wherever
        // LOCALMEDIAPATH ends up.
        row.put("CONTENTPATH", keptFile(context, "plan.txt", "the plan"));
        row.put("TOTALMEDIASIZE", 8);
        row.put("VERSION", "2");
        row.put("CONTENTTYPE", "text/plain");
        row.put("TITLE_TEXT", "plan.txt");
        db.insert("downloads_account3", null, row);

        // The second argument, 3, matches the table suffix, and the third, 5, matches the release
        // the rows come from.
        new FileTransferSchemaUpgrade().upgradeTables(db, 3, 5, 6061);

        // The row is found by FILEID 'D7', so the query matches only if the id was taken from the
        // document part of the link.
        Cursor c = db.rawQuery("SELECT TITLE, LIBRARYID, LOCALMEDIAPATH FROM filetransfers_account3 WHERE FILEID = 'D7'", null);
        try {
            assertTrue("the download is kept as a file transfer", c.moveToFirst());
            assertEquals("plan.txt", c.getString(0));
            assertEquals("L1", c.getString(1));
            assertEquals("the plan", read(c.getString(2)));
        } finally {
            c.close();
        }
        // Once every row has been copied, the old downloads table is dropped.
        assertFalse(hasTable(db, "downloads_account3"));
        db.close();
    }

    @Test
    public void aDownloadsTableThatCannotBeCopiedWhollyIsKept() throws Exception {
        SQLiteDatabase db = release5Downloads();
        // a download whose link has no media part stops the copy
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("ID", "d-2");
        // This link ends in entry instead of media. The assertion below requires the source table
        // to stay, so the row that was not copied is not lost.
        row.put("API", "http://127.0.0.1/files/basic/api/library/L1/document/D8/entry");
        row.put("VERSION", "1");
        db.insert("downloads_account3", null, row);

        new FileTransferSchemaUpgrade().upgradeTables(db, 3, 5, 6061);

        assertTrue("the rows not copied stay", hasTable(db, "downloads_account3"));
        db.close();
    }

    /** release 5's downloads table */
    private static SQLiteDatabase release5Downloads() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The release-5 columns are written out as literal SQL, so they do not follow later
        // changes to any model class.
        db.execSQL("CREATE TABLE downloads_account3 (ID TEXT, API TEXT, BYTESTRANSFERRED INTEGER, DISPLAYINHISTORY INTEGER,"
                + " DISPLAYUSERNOTIFICATION INTEGER, ERRORMESSAGE TEXT, EXCEPTIONCLASSNAME TEXT, EXCEPTIONLOCALIZEDMESSAGE TEXT,"
                + " ISCOMPLETE INTEGER, ISENCRYPTED INTEGER, MARKED INTEGER, TIMEEND INTEGER, TIMESTART INTEGER, TRANSACTIONSTATE INTEGER,"
                + " TRANSFERRATE INTEGER, MODIFIER_EMAIL TEXT, MODIFIER_NAME TEXT, MODIFIER_USERID TEXT, WASCANCELLED INTEGER,"
                + " HASEXCEPTION INTEGER, CONTENTPATH TEXT, TOTALMEDIASIZE INTEGER, VERSION TEXT, CONTENTTYPE TEXT, TITLE_TEXT TEXT)");
        return db;
    }

    @Test
    public void eachVersionOfAMigratedFileKeepsItsOwnLocalCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // two versions of one file, as the release 5 migration left them (local version id "0")
        com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer.createTable(db, "filetransfers_account3");
        String[][] versions = { { "1", "plan-1.txt", "first draft" }, { "2", "plan-2.txt", "second draft" } };
        for (String[] version : versions) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("FILEID", "D7");
            row.put("LIBRARYID", "L1");
            row.put("TITLE", "plan.txt");
            row.put("LOCALVERSIONID", "0");
            row.put("LOCALVERSIONLABEL", version[0]);
            row.put("LOCALMEDIAPATH", keptFile(context, version[1], version[2]));
            row.put("ISENCRYPTED", 0);
            row.put("ISCOMPLETE", 1);
            row.put("OPERATION", 1);
            db.insert("filetransfers_account3", null, row);
        }

        // The same account 3 is used, this time with 5000 as the third argument.
        new FileTransferSchemaUpgrade().upgradeTables(db, 3, 5000, 6061);

        for (String[] version : versions) {
            Cursor c = db.rawQuery("SELECT LOCALMEDIAPATH FROM filetransfers_account3 WHERE FILEID = 'D7' AND LOCALVERSIONLABEL = ?",
                    new String[] { version[0] });
            try {
                assertTrue(c.moveToFirst());
                // A path still under the cache directory would mean the file was not moved. Each
                // version must also keep its own text, so two versions cannot end up sharing one
                // copy.
                assertFalse("moved to private storage", c.getString(0).startsWith(context.getCacheDir().getAbsolutePath()));
                assertEquals(version[2], read(c.getString(0)));
            } finally {
                c.close();
            }
        }
        db.close();
    }
}
