/*
 * Looks up a human-readable name for a content URI on a background thread. It queries the first
 * URI with all columns, logs every column at finer level, and returns the value of the first known
 * name column that the cursor has. It returns null when the query yields no cursor or no rows, or
 * when no listed column is present.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.pelrara.android.common.logging.AppLogger;

public class DisplayNameTask extends AsyncTask {
    /**
     * Candidate columns, tried in this order; the first one present in the cursor is used even if
     * later ones also exist.
     */
    private static final String[] DISPLAY_NAME_COLUMNS = new String[] { OpenableColumns.DISPLAY_NAME, "name",
            "title" };

    @Override
    protected Object doInBackground(Object[] i) {
        // Only the first URI of the array is used.
        return getDisplayName((Uri[]) i);
    }

    protected String getDisplayName(Uri... params) {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();

        Cursor cursor = null;

        try {
            // Query all columns for the given URI
            cursor = resolver.query(params[0], null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                logColumns(cursor);

                // Return the first known display name column that is present
                for (String col : DISPLAY_NAME_COLUMNS) {
                    final int index = cursor.getColumnIndex(col);
                    // getColumnIndex gives -1 for a missing column, so the loop moves on to the
                    // next candidate.
                    if (index != -1) {
                        return cursor.getString(index);
                    }
                }
            }

            return null;
        } finally {
            // The finally block closes the cursor on every path, including the early return from
            // inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void logColumns(Cursor toLogFor) {
        // Skips the column walk entirely unless finer logging is on.
        if (AppLogger.isLoggable(AppLogger.finerLevel)) {
            try {
                final int numColumns = toLogFor.getColumnCount();

                for (int i = 0; i < numColumns; ++i) {
                    AppLogger.logFiner("Column [%s]: %s", toLogFor.getColumnName(i), toLogFor.getString(i));
                }
            } catch (Exception e) {
                // A column that cannot be read as a string is logged and swallowed so it cannot
                // break the name lookup.
                AppLogger.logFinerThrowable(e);
            }
        }
    }
}
