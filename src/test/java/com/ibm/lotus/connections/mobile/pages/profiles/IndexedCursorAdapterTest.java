/*
 * Checks the letter index of IndexedCursorAdapter with rows built in memory by MatrixCursor, with
 * no server or screen. The first test traces letters to positions and back over four names; the
 * second shows that once the cursor is swapped out there are no sections and lookups give 0.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The people lists (my network, following, managed) scroll by letter: the adapter the profile
 * lists use builds its A-Z sections from the TITLE_TEXT of the rows it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexedCursorAdapterTest {

    /**
     * bindView is left empty: the tests read only sections and positions, never row views; the
     * cursor starts as null and TITLE_TEXT is the column the index reads.
     */
    private static IndexedCursorAdapter newAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        return new IndexedCursorAdapter(context, R.layout.list_item_profiles_single_row, null, false, "TITLE_TEXT") {
            @Override
            public void bindView(View view, Context ctx, Cursor cursor) {
            }
        };
    }

    /**
     * Rows keep the order of the names given, with _id counting up from 0, so callers pass names
     * already sorted.
     */
    private static Cursor people(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "TITLE_TEXT" });
        for (int i = 0; i < names.length; i++) {
            cursor.addRow(new Object[] { i, names[i] });
        }
        return cursor;
    }

    @Test
    public void lettersLeadToTheFirstPersonOfThatLetter() {
        IndexedCursorAdapter adapter = newAdapter();
        Cursor rows = people("Adams", "Baker", "Brown", "Davis");
        adapter.swapCursor(rows);

        // All 26 letters are sections even though only A, B and D have people.
        assertEquals(26, adapter.getSections().length);
        assertEquals(0, adapter.getPositionForSection(0));  // A
        assertEquals(1, adapter.getPositionForSection(1));  // B
        assertEquals(3, adapter.getPositionForSection(2));  // C: none, so the next person
        assertEquals(3, adapter.getPositionForSection(3));  // D
        assertEquals(1, adapter.getSectionForPosition(2));  // Brown is under B
        // The test owns the cursor it swapped in, so it closes it.
        rows.close();
    }

    @Test
    public void withoutRowsThereAreNoSections() {
        IndexedCursorAdapter adapter = newAdapter();
        adapter.swapCursor(people("Adams"));

        // swapCursor hands back the cursor it replaced, which is closed here.
        adapter.swapCursor(null).close();

        assertNull(adapter.getSections());
        // With no rows any section, here 5, maps to position 0, and any position to section 0.
        assertEquals(0, adapter.getPositionForSection(5));
        assertEquals(0, adapter.getSectionForPosition(5));
    }
}
