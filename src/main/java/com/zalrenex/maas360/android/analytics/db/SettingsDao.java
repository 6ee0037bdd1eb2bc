/*
 * Stores name and value pairs in "settings_table": saveSetting writes one pair as an update or
 * insert, and the other two methods pass caller selections straight to delete and query. Every
 * method takes its handle from the shared helper, and the write methods run in a transaction and
 * log exceptions rather than rethrowing them.
 */
package com.zalrenex.maas360.android.analytics.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.analytics.util.SqlQueryBuilder;
import com.zalrenex.maas360.android.analytics.model.SettingRecord;
import com.zalrenex.maas360.logging.AppLogger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Wrapper class to access the settings table.
 */
public class SettingsDao {

    private static final String TAG = SettingsDao.class.getSimpleName();

    /**
     * Set once by the constructor; the only source of database handles here.
     */
    private AnalyticsDbHelper analyticsSQLiteDaoHelper;

    SettingsDao(AnalyticsDbHelper analyticsSQLiteDaoHelper) {
        this.analyticsSQLiteDaoHelper = analyticsSQLiteDaoHelper;
    }

    /**
     * Update or save the key and corresponding value in the settings table.
     */
    void saveSetting(SettingRecord settingRecord) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("settings_value", settingRecord.getValue());
            // Updates first, by name: an existing name gives 1 and stops there, while a new name
            // gives 0 and falls through to the insert.
            long rowsUpdated = database.update("settings_table", values,
                    SqlQueryBuilder.build("settings_name", " =?"), new String[]{settingRecord.getName()});
            // The update and the insert share one transaction, so the pair is committed only if
            // neither throws.
            if (rowsUpdated == 0) { // Setting is not already present
                values = new ContentValues();
                values.put("settings_value", settingRecord.getValue());
                values.put("settings_name", settingRecord.getName());
                database.insert("settings_table", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes rows matched by the caller's where clause and arguments inside a transaction.
     */
    public void deleteSettings(String selection, String[] selectionArguments) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete("settings_table", selection, selectionArguments);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns a cursor the caller must close, or null when the query threw.
     */
    public Cursor querySettings(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getReadableDatabase();
        try {
            result = database.query("settings_table", columns, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        return result;
    }

}
