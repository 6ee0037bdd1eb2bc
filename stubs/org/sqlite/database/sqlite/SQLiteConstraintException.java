// Stand-in for the SQLite project's Android bindings (org.sqlite.database.sqlite), which no registry
// serves: the bindings' constraint-violation exception.
package org.sqlite.database.sqlite;

public class SQLiteConstraintException extends SQLiteException {

    public SQLiteConstraintException(String message, Throwable cause) {
        super(message, cause);
    }
}
