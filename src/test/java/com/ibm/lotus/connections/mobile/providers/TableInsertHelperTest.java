/*
 * Exercises TableInsertHelper against an in-memory SQLite database. Each test creates a table and
 * builds a helper bound to it. It then inserts rows from ContentValues and reads the table back
 * with a raw query to check what was stored. The first test calls insertRow twice on one helper
 * before close, so a value left over from the first row would show up in the second.
 */
package com.ibm.lotus.connections.mobile.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The bulk-insert path the providers use for downloaded feeds: one compiled statement reused for
 * every row, declared defaults for absent columns, booleans stored as 1/0.
 */
@RunWith(RobolectricTestRunner.class)
public class TableInsertHelperTest {

    @Test
    public void absentColumnsTakeTheirDefaultAndNotThePreviousRowsValue() {
        // Passing null to create opens a database with no backing file, so each test starts from
        // an empty schema.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files_account1 (ID TEXT, TITLE TEXT, MARKED INTEGER DEFAULT 0, ISPUBLIC INTEGER)");
        TableInsertHelper helper = new TableInsertHelper(db, "files_account1");

        ContentValues first = new ContentValues();
        first.put("ID", "f1");
        first.put("TITLE", "Plan.odt");
        first.put("MARKED", 1);
        first.put("ISPUBLIC", Boolean.TRUE);
        assertTrue(helper.insertRow(first) > 0);

        ContentValues second = new ContentValues();
        second.put("ID", "f2");
        // Only ID is set here. TITLE and ISPUBLIC have no default, so they must read back as NULL.
        // MARKED must read back as its declared 0, not the 1 bound for the first row.
        assertTrue(helper.insertRow(second) > 0);
        helper.close();

        // Ordering by ID puts f1 first and f2 second, which matches the cursor moves below.
        Cursor c = db.rawQuery("SELECT ID, TITLE, MARKED, ISPUBLIC FROM files_account1 ORDER BY ID", null);
        assertTrue(c.moveToFirst());
        assertEquals("Plan.odt", c.getString(1));
        assertEquals(1, c.getInt(2));
        // ISPUBLIC was given Boolean.TRUE, so reading 1 here shows the boolean was stored as an
        // integer.
        assertEquals(1, c.getInt(3));
        assertTrue(c.moveToNext());
        assertTrue(c.isNull(1));
        assertEquals(0, c.getInt(2));
        assertTrue(c.isNull(3));
        c.close();
    }

    @Test
    public void aColumnTheTableLacksIsRefused() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (ID TEXT)");
        TableInsertHelper helper = new TableInsertHelper(db, "t");
        ContentValues values = new ContentValues();
        values.put("NOPE", "x");
        try {
            // NOPE is not a column of t, so insertRow must throw before any row is written; the
            // count below checks that the table stayed empty.
            helper.insertRow(values);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM t", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
