package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelrara.android.common.logging.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteProgram;
import org.sqlite.database.sqlite.SQLiteStatement;

/**
 * Builds one INSERT statement for a table from its schema and reuses it, binding values by column
 * name. close() releases the compiled statement.
 */
public class TableInsertHelper {
    private final SQLiteDatabase database;
    private final String tableName;
    private HashMap<String, Integer> columnIndexes;
    private String insertSql = null;
    private SQLiteStatement insertStatement = null;

    public TableInsertHelper(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * Builds the SQL string for the table insertion.
     *
     * @throws SQLException
     *             Thrown if there is a SQL error.
     */
    private void buildInsertSql() throws SQLException {
        Cursor c = null;
        StringBuilder sqlFieldClause = new StringBuilder(128);
        sqlFieldClause.append("INSERT INTO ");
        sqlFieldClause.append(this.tableName);
        sqlFieldClause.append(" (");
        StringBuilder sqlValueClause = new StringBuilder(128);
        sqlValueClause.append("VALUES (");
        try {
            /* Get the cursor from the database */
            @SuppressWarnings("checkstyle:SQLInjection")
            Cursor curTemp = this.database.rawQuery("PRAGMA table_info(" + this.tableName + ")", null);
            c = curTemp;
            this.columnIndexes = new HashMap<String, Integer>(c.getCount());
            int bindCount = 1;
            while (c.moveToNext()) {
                String columnName = c.getString(1);
                String defValue = c.getString(4);

                // Bind indexes are 1-based in schema column order.
                this.columnIndexes.put(columnName, bindCount);
                sqlFieldClause.append("'");
                sqlFieldClause.append(columnName);
                sqlFieldClause.append("'");
                // COALESCE lets a null or unbound parameter fall back to the declared default,
                // copied verbatim as SQL. For example, default 0 gives "COALESCE(?, 0)".
                if (defValue == null) {
                    sqlValueClause.append("?");
                } else {
                    sqlValueClause.append("COALESCE(?, ");
                    sqlValueClause.append(defValue);
                    sqlValueClause.append(")");
                }
                // For columns a and b with default 0, this yields "INSERT INTO t ('a', 'b') VALUES
                // (?, COALESCE(?, 0));".
                sqlFieldClause.append(bindCount == c.getCount() ? ") " : ", ");
                sqlValueClause.append(bindCount == c.getCount() ? ");" : ", ");
                bindCount++;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        this.insertSql = sqlFieldClause.append(sqlValueClause).toString();
    }

    /**
     * Compiles the insert statement if it hasn't been compiled earlier and returns the compiled insert statement.
     *
     * @return The compiled insert statement.
     * @throws SQLException
     *             Thrown if there is a SQL exception.
     */
    private SQLiteStatement compileInsertStatement() throws SQLException {
        // The SQL is built and compiled once, then reused for every insert.
        if (this.insertStatement == null) {
            if (this.insertSql == null) {
                buildInsertSql();
            }
            this.insertStatement = this.database.compileStatement(this.insertSql);
        }
        return this.insertStatement;
    }

    /**
     * Inserts the values into the table and returns the ID of the row.
     *
     * @param values
     *            The values to be inserted into the table
     * @return The ID of the inserted row, or -1 on error
     */
    public long insertRow(ContentValues values) {
        long statementRowName = -1;
        // On SQLException returns -1 and the transaction ends without success. An unknown column
        // throws IllegalArgumentException, which is not caught.
        this.database.beginTransactionNonExclusive();
        try {
            SQLiteStatement statement = compileInsertStatement();
            // Clears bindings so a column absent from this call gets null, and so its default,
            // instead of the previous row's value.
            statement.clearBindings();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                int columnIndex = getColumnIndex(entry.getKey());
                bindValue(statement, columnIndex, entry.getValue());
            }
            statementRowName = statement.executeInsert();
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            AppLogger.logFineThrowableMessage(e, "Error inserting " + values + " into table  " + this.tableName, new Object[0]);
            return -1L;
        } finally {
            this.database.endTransaction();
        }
        return statementRowName;
    }

    /**
     * Gets the column index of the given column.
     *
     * @param key
     *            The column name.
     * @return The column index.
     */
    public int getColumnIndex(String key) {
        // Makes sure columnIndexes is filled from the schema.
        compileInsertStatement();
        Integer index = this.columnIndexes.get(key);
        if (index == null) {
            throw new IllegalArgumentException("column '" + key + "' is invalid");
        }
        return index;
    }

    /**
     * Closes the insert statement.
     */
    public void close() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
        this.columnIndexes = null;
        this.insertSql = null;
    }

    /**
     * Binds a value to the given index of the statement.
     *
     * @param statement
     *            The statement to bind to.
     * @param index
     *            The bind index.
     * @param value
     *            The value to bind.
     */
    public static void bindValue(SQLiteProgram statement, int index, Object value) {
        // Order matters: Float and Double must be tested before Number, or they would be bound as
        // truncated longs. Booleans bind as 1 or 0, and any other object binds as its toString().
        if (value == null) {
            statement.bindNull(index);
        } else if ((value instanceof Double) || (value instanceof Float)) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            Boolean bool = (Boolean) value;
            if (bool) {
                statement.bindLong(index, 1L);
            } else {
                statement.bindLong(index, 0L);
            }
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }
}
