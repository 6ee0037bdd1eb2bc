/*
 * Opens the analytics database through EncryptedSQLiteOpenHelper with SQLCipher types. It creates
 * the three tables on first open and migrates version 1 databases by adding the session network
 * type column. Both steps run inside a transaction and log failures instead of throwing them.
 */
package com.zalrenex.maas360.android.analytics.db;

import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.database.EncryptedSQLiteOpenHelper;
import com.zalrenex.maas360.logging.AppLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.SQLException;

import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.CREATE_ANALYTICS_EVENT_TABLE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.CREATE_ANALYTICS_SESSION_TABLE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.CREATE_ANALYTICS_SETTINGS_TABLE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.DB_NAME;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.DB_VERSION;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_NETWORK_TYPE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_TABLE;

public class AnalyticsDbHelper extends EncryptedSQLiteOpenHelper {

    private static final String TAG = AnalyticsDbHelper.class.getSimpleName();

    public AnalyticsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // One transaction covers all three tables: if any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back,
            // leaving no tables and only a log entry.
            sqLiteDatabase.beginTransaction();
            if (sqLiteDatabase.isOpen()) {
                sqLiteDatabase.execSQL(CREATE_ANALYTICS_SESSION_TABLE);
                sqLiteDatabase.execSQL(CREATE_ANALYTICS_SETTINGS_TABLE);
                sqLiteDatabase.execSQL(CREATE_ANALYTICS_EVENT_TABLE);
                sqLiteDatabase.setTransactionSuccessful();
            } else {
                AppLogger.notice(TAG, "Database not open ");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 changes anything; the column is added as plain text
        // without NOT NULL, so existing session rows hold null there.
        if (oldVersion == 1) {
            try {
                db.beginTransaction();
                AppLogger.notice(TAG, "adding new column for network");
                db.execSQL("alter table " + SESSION_TABLE + " add column "
                        + SESSION_NETWORK_TYPE + " text;");
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                AppLogger.warn(TAG, "Exception while adding nw column for session " + e);
            } finally {
                db.endTransaction();
            }
        }
    }
}
