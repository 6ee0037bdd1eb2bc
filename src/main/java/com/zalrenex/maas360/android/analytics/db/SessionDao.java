/*
 * Keeps one row per formatted date and name in the encrypted "session_table", and turns each
 * incoming session record into a row insert, a count bump, a time refresh or added duration.
 * trackSession is the entry point: it drops a record that repeats the previous one, gets the
 * last-updated time through getLastUpdateTime, then picks one of four private writers. The field
 * lastProcessedSession links these steps, serving both as the repeat filter and as a cache of the
 * last time, and deleteSessions clears it. Each write runs in its own transaction and logs
 * exceptions instead of throwing them.
 */
package com.zalrenex.maas360.android.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.analytics.constants.AnalyticsConfig;
import com.zalrenex.maas360.android.analytics.util.SqlQueryBuilder;
import com.zalrenex.maas360.android.analytics.model.SessionRecord;
import com.zalrenex.maas360.logging.AppLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Wrapper class to access the sessions table.
 */
public class SessionDao {

    private static final String NETWORK_UNKNOWN = "unknown";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_MOBILE = "mobile";

    private static final String TAG = SessionDao.class.getSimpleName();

    /**
     * Supplies the readable and writable database handles; each method fetches its own handle from
     * it on every call.
     */
    private AnalyticsDbHelper analyticsSQLiteDaoHelper;
    /**
     * Last record accepted by trackSession, or null at start and after deleteSessions;
     * getLastUpdateTime reads its time in place of a query when the names match.
     */
    private SessionRecord lastProcessedSession;
    /**
     * Used only by insertSession, to reach the connectivity service.
     */
    private Context mContext;

    SessionDao(AnalyticsDbHelper analyticsSQLiteDaoHelper, Context context) {
        this.analyticsSQLiteDaoHelper = analyticsSQLiteDaoHelper;
        this.mContext = context;
    }

    /**
     * Track the session and store the session in analytics sessions table with session date derived from the session timestamp
     */
    void trackSession(SessionRecord record) {
        // A record with the same name and start flag as the previous one is ignored, and the cache
        // keeps the earlier record and its time.
        if(lastProcessedSession == null ||
                lastProcessedSession.isStartForegroundSession() != record.isStartForegroundSession() ||
                !lastProcessedSession.getName().equals(record.getName())) {
            String formattedDate = AnalyticsConfig.dateFormatter.format(record.getSessionTime());
            // Zero means no row was found for this date and name, or the lookup threw, because
            // getLastUpdateTime starts from 0.
            long lastUpdateTime = getLastUpdateTime(record);

            if (lastUpdateTime == 0) { // For this particular session/event type, there is no recorded timestamp
                insertSession(record, formattedDate);
            } else {
                if (record.isStartForegroundSession()) {
                    String lastUpdatedDateString = (lastUpdateTime != 0) ? AnalyticsConfig.dateFormatter.format(lastUpdateTime) : null;
                    // A start whose date string differs from that of the last update opens a fresh
                    // row for the new date; the older date's row is left as it was.
                    if (!TextUtils.isEmpty(formattedDate) && !formattedDate.equals(lastUpdatedDateString)) {
                        insertSession(record, formattedDate);
                    } else if (record.getSessionTime() - lastUpdateTime < 300000L) { // Less than five minutes since the last update: update time here, do not increment count
                        updateLastUpdatedTime(record, formattedDate);
                    } else { // The session count has to be incremented here and also the last updated time has to be set
                        incrementSessionCount(record, formattedDate);
                    }
                } else {
                    // Any record that is not a start adds the seconds elapsed since the last
                    // update to that row's duration.
                    addSessionDuration(record, formattedDate, lastUpdateTime);
                }
            }

            // The record is cached even when its write failed, since every writer swallows its
            // exception.
            lastProcessedSession = record;
        }
    }

    /**
     * Add the time passed in seconds to the session tracking for the given session.
     */
    private void addSessionDuration(SessionRecord record, String formattedDate, long lastUpdateTime) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        // Integer division truncates to whole seconds, so 90500 ms becomes 90; an older record
        // yields a negative value.
        long timeDifference = (record.getSessionTime() - lastUpdateTime) / 1000;
        try {
            database.beginTransaction();
            // The second count is concatenated into the SQL as a number literal, while the time,
            // date and name go in as bound parameters.
            String insertStatement = SqlQueryBuilder.build("UPDATE ", "session_table", " SET ",
                    "session_duration", " = ", "session_duration",
                    " + ", "" + timeDifference, " , ", "session_last_updated_time", " = ? ",
                    " WHERE ", "session_date", " = ? AND ",
                    "session_name", " = ?");
            SQLiteStatement updateSessionDuration = database.compileStatement(insertStatement);
            // The three bind indexes follow the three question marks in the order time, date,
            // name.
            updateSessionDuration.bindString(1, "" + record.getSessionTime());
            updateSessionDuration.bindString(2, formattedDate);
            updateSessionDuration.bindString(3, record.getName());
            updateSessionDuration.executeUpdateDelete();
            updateSessionDuration.close();
            // Unless the transaction is marked successful, endTransaction rolls the update back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Increment the session count for sessions
     */
    private void incrementSessionCount(SessionRecord record, String formattedDate) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Raises the count by one in SQL and stamps the record's time on the row matching date
            // and name; if no row matches, nothing changes.
            String sqlUpdatePreparedStatement = SqlQueryBuilder.build("UPDATE ", "session_table", " SET ",
                    "session_count", " = ",
                    "session_count", " + 1 , ",
                    "session_last_updated_time", " = ? ",
                    " WHERE ", "session_date", " = ? AND ", "session_name", " = ?");
            // Bind order matches the placeholders, with time first, date second and name third.
            database.execSQL(sqlUpdatePreparedStatement, new String[]{"" + record.getSessionTime(), formattedDate, record.getName()});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Set the last updated time of the given session without changing its count.
     */
    private void updateLastUpdatedTime(SessionRecord record, String formattedDate) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Only the time column is set, so the count and duration stay as they were.
            values.put("session_last_updated_time", record.getSessionTime());
            database.update("session_table", values, SqlQueryBuilder.build(
                    "session_date", " =? AND ", "session_name", " =?"),
                    new String[]{formattedDate, record.getName()});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Insert the given session into the table
     * @return the new row id, or -1 on failure
     */
    private long insertSession(SessionRecord record, String formattedDate) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        // Stays -1 when an exception is thrown before insert runs.
        long rowId = -1;
        try {
            String networkType;
            // The network lookup runs before the transaction opens; any exception, such as having
            // no active network, records "unknown", and every non-wifi type is recorded as mobile.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkType = (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) ? NETWORK_WIFI : NETWORK_MOBILE;
            } catch (Exception e) {
                AppLogger.warn(TAG, e, "Error while getting session network type");
                networkType = NETWORK_UNKNOWN;
            }
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("session_date", formattedDate);
            values.put("session_name", record.getName());
            values.put("session_last_updated_time", record.getSessionTime());
            // A new row starts at count 1 and duration 0; later starts raise the count and later
            // non-start records add to the duration.
            values.put("session_count", 1);
            values.put("session_duration", 0);
            values.put("session_network_type", networkType);
            rowId = database.insert("session_table", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    /**
     * Get the last recorded session / event timestamp (epoch).
     * @return epoch timestamp in milliseconds
     */
    private long getLastUpdateTime(SessionRecord record) {
        long lastUnixTimestamp = 0;
        // A cache hit compares names ignoring case and returns the cached time whatever its date,
        // so trackSession's date check is what catches a change of day.
        if (lastProcessedSession != null && lastProcessedSession.getName().equalsIgnoreCase(record.getName())) {
            return lastProcessedSession.getSessionTime();
        }
        else {
            Cursor cursor = null;
            SQLiteDatabase readableDatabase = null;
            try {
                readableDatabase = analyticsSQLiteDaoHelper.getReadableDatabase();
                readableDatabase.beginTransaction();
                String selection = "session_date = ? AND session_name = ? ";
                // The lookup is keyed by the record's own date, so a row from an earlier date is
                // not found and 0 is returned.
                String[] selectionArgs = new String[]{AnalyticsConfig.dateFormatter.format(record.getSessionTime()), record.getName()};
                String[] columns = new String[]{"session_last_updated_time"};

                cursor = readableDatabase.query("session_table", columns, selection, selectionArgs, null,
                        null, null, null);
                // Only the first matching row is read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    lastUnixTimestamp = cursor.getLong(cursor.getColumnIndex("session_last_updated_time"));
                }
            } catch (Exception e) {
                AppLogger.error(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // endTransaction runs only when a database was actually obtained.
                if (readableDatabase != null) {
                    readableDatabase.endTransaction();
                }
            }
        }
        return lastUnixTimestamp;
    }

    /**
     * Deletes the rows matched by the caller's where clause and arguments, then clears the cache
     * even if the delete failed, so the next lookup goes to the database.
     */
    public void deleteSessions(String selection, String[] selectionArguments) {
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete("session_table", selection, selectionArguments);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            database.endTransaction();
        }
        lastProcessedSession = null;
    }

    /**
     * Returns a cursor the caller must close, or null when the query threw.
     */
    public Cursor querySessions(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        SQLiteDatabase database = analyticsSQLiteDaoHelper.getReadableDatabase();
        try {
            result = database.query("session_table", columns, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        return result;
    }
}
