// Stand-in for the SQLite project's Android bindings (org.sqlite.database.sqlite), which no registry
// serves: the bindings' SQLiteException, thrown by these stand-ins for android.database.sqlite failures.
package org.sqlite.database.sqlite;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Turns a failure of android.database.sqlite into the bindings' own exception type. */
    static SQLiteException from(android.database.sqlite.SQLiteException e) {
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            return new SQLiteConstraintException(e.getMessage(), e);
        }
        return new SQLiteException(e.getMessage(), e);
    }
}
