package com.ibm.lotus.connections.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public abstract class BaseSchema {

    public abstract void createTables (SQLiteDatabase db, long accountID);

    public abstract void dropTables (SQLiteDatabase db, long accountID);

    /**
     * Any rows in the account's tables are lost.
     */
    public void recreateTables (SQLiteDatabase db, long accountID) {
		dropTables(db, accountID);
		createTables(db, accountID);
	}

    /**
     * tb.finish() must already have been called, or the statement ends in a comma.
     */
    protected void createTable (SQLiteDatabase db, TableBuilder tb) {
		db.execSQL(tb.toString());
	}

	protected final void dropTable (SQLiteDatabase db, String tablename) {
		db.execSQL("DROP TABLE IF EXISTS " + tablename);
	}

    protected static String linksTableName (String tablename) {
		return tablename + "LinksTable";
	}

    /**
     * The version numbers are ignored, so every upgrade empties the account's tables.
     */
    public void upgradeTables(SQLiteDatabase db, long accountID,
                              int oldVersion, int newVersion) {
        dropTables(db, accountID);
        createTables(db, accountID);
    }

    /**
     * Override this method to perform encryption re-keying for encrypted columns.
     * This is typically done by simply calling reencryptColumns().
     *
     * @param db the database
     * @param accountId the account whose tables are processed
     */
    public abstract void reencryptTables(SQLiteDatabase db, long accountId);

    /**
     * Re-keys the encrypted columns of a table.
     * @param db the database
     * @param tableName the table to process
     * @param fieldDefn field definitions: column name and converter per entry
     */
    public void reencryptColumns(SQLiteDatabase db, String tableName, Object[][] fieldDefn) {
        // Each entry needs a column name at index 0 and a converter at index 1. Only columns using
        // EncryptedStringConverter are processed.
        List<String> encryptedFields = new ArrayList<String>();
        for (Object[] item : fieldDefn) {
            Object converter = item[1];
            if (converter instanceof com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter) {
                encryptedFields.add((String)item[0]);
            }
        }
        reencryptRows(db, tableName, encryptedFields);
    }

    /**
     * Re-encrypt a set of columns in a table.
     * @param db the database
     * @param tableName the table to process
     * @param fields the columns to process
     */
    public void reencryptRows(SQLiteDatabase db, String tableName,
            List<String> fields) {

        // If no column is encrypted, the table is not queried.
        if (fields.size() != 0) {
            // This changes the caller's list. _ROWID_ becomes column 0 of the cursor, so the value
            // columns start at index 1.
            fields.add(0, "_ROWID_");
            String[] params = new String[fields.size()];
            fields.toArray(params);

            Cursor c = null;

            try {
                c = db.query(tableName, params, null, null, null, null, null);
                if (c != null) {
                    ContentValues cv = new ContentValues(params.length);
                    while (c.moveToNext()) {
                        // Values carry over between columns of the same row, so each update also
                        // rewrites the columns already handled.
                        cv.clear();
                        for (int idx = 1; idx < params.length; ++idx) {
                            String value = c.getString(idx);
                            // Null and empty values are left untouched.
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    value = com.pelrara.android.common.crypto.AppCrypto.getInstance().decryptString(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cv.put(params[idx], value);
                                long id = c.getLong(0);
                                db.update(tableName, cv, "_ROWID_ = " + id, null);
                            }
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * This matches the suffix anywhere in the name, so every name built by linksTableName returns
     * true.
     */
    public static boolean isLinksTable (String tablename) {
        return tablename.contains("LinksTable");
    }
}
