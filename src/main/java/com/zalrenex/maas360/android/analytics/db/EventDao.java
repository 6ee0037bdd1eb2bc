/*
 * Keeps one counter row per event name per day: recordEvent increments the matching row or inserts
 * one with count 1, inside a single transaction. deleteEvents and queryEvents pass the caller's
 * where clause, arguments and order straight to the event table. Failures are logged and not
 * rethrown.
 */
package com.zalrenex.maas360.android.analytics.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.analytics.constants.AnalyticsConfig;
import com.zalrenex.maas360.android.analytics.model.EventRecord;
import com.zalrenex.maas360.android.analytics.util.SqlQueryBuilder;
import com.zalrenex.maas360.logging.AppLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_COUNT;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_DATE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_NAME;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_TABLE;

public class EventDao {

    private static final String TAG = EventDao.class.getSimpleName();
    private AnalyticsDbHelper analyticsSQLiteDaoHelper;

    EventDao(AnalyticsDbHelper analyticsSQLiteDaoHelper) {
        this.analyticsSQLiteDaoHelper = analyticsSQLiteDaoHelper;
    }

    /**
     * Example: two calls for the same name on the same day. The first update matches no row, so a
     * row with count 1 is inserted; the second update matches that row and sets its count to 2.
     */
    void recordEvent(EventRecord record) {
        SQLiteDatabase db = analyticsSQLiteDaoHelper.getWritableDatabase();
        SQLiteStatement updateStatement = null;
        try {
            db.beginTransaction();
            String sql = SqlQueryBuilder.build("UPDATE ", EVENT_TABLE, " SET ", EVENT_COUNT, " = ", EVENT_COUNT, " + 1 WHERE ", EVENT_DATE, " = ? AND ", EVENT_NAME, " = ? ");
            updateStatement = db.compileStatement(sql);
            // The day key is the event time in milliseconds formatted as yyyy-MM-dd in the
            // formatter's default time zone, so events are bucketed by that zone's calendar day.
            updateStatement.bindString(1, AnalyticsConfig.dateFormatter.format(record.getEventTime()));
            updateStatement.bindString(2, record.getName());

            // No row for this day and event yet: insert one with a count of 1
            if (updateStatement.executeUpdateDelete() == 0) {
                ContentValues values = new ContentValues();
                values.put(EVENT_DATE, AnalyticsConfig.dateFormatter.format(record.getEventTime()));
                values.put(EVENT_NAME, record.getName());
                values.put(EVENT_COUNT, 1);
                db.insert(EVENT_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            // The transaction ends before the statement is closed; it commits only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
            if (updateStatement != null) {
                updateStatement.close();
            }
        }
    }

    public void deleteEvents(String whereClause, String[] args) {
        SQLiteDatabase db = analyticsSQLiteDaoHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(EVENT_TABLE, whereClause, args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    public Cursor queryEvents(String[] columns, String Selection, String[] selectionArgs,
                              String orderBy) {
        Cursor cursor = null;
        // Returns null if the query throws; otherwise the caller owns the cursor and must close
        // it.
        SQLiteDatabase db = analyticsSQLiteDaoHelper.getReadableDatabase();
        try {
            cursor = db.query(EVENT_TABLE, columns, Selection, selectionArgs, null, null,
                    orderBy);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        return cursor;
    }
}
