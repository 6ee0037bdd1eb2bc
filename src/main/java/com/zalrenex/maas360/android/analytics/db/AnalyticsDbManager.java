/*
 * Single shared manager that owns the database helper and the settings, session and event DAOs. It
 * routes saves, queries and deletes to the DAO matching a record's type. getInstance only creates
 * the object, so init must run before any other method, because the helper and DAOs are built
 * there; the Analytics constructor does this. Each init call builds a new helper and new DAOs.
 */
package com.zalrenex.maas360.android.analytics.db;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.analytics.model.AnalyticsRecord;
import com.zalrenex.maas360.android.analytics.model.AnalyticsRecord.RecordType;
import com.zalrenex.maas360.android.analytics.model.EventRecord;
import com.zalrenex.maas360.android.analytics.model.SessionRecord;
import com.zalrenex.maas360.android.analytics.model.SettingRecord;
import com.zalrenex.maas360.logging.AppLogger;

import java.util.Arrays;
import java.util.List;

import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.DB_NAME_OLD;

public class AnalyticsDbManager {

    private static final String TAG = AnalyticsDbManager.class.getSimpleName();

    private SettingsDao settingsDao;
    private SessionDao sessionDao;
    private EventDao eventDao;

    private static AnalyticsDbManager maaS360AppAnalyticsDBManager;
    private AnalyticsDbHelper maaS360AppAnalyticsDaoHelper;

    private AnalyticsDbManager() {
    }

    private static final Object ANALYTICS_DB_MANAGER_LOCK = new Object();

    /**
     * Lazy creation with a second null check inside the lock, so concurrent first calls build only
     * one manager.
     */
    public static AnalyticsDbManager getInstance() {
        if (maaS360AppAnalyticsDBManager == null) {
            synchronized (ANALYTICS_DB_MANAGER_LOCK) {
                if (maaS360AppAnalyticsDBManager == null) {
                    maaS360AppAnalyticsDBManager = new AnalyticsDbManager();
                }
            }
        }
        return maaS360AppAnalyticsDBManager;
    }

    public void init(Context context) {
        // Remove the database kept under the old misspelled name
        final String[] databaseList = context.databaseList();
        if (databaseList != null) {
            final List<String> list = Arrays.asList(databaseList);
            if(list != null && !list.isEmpty() && list.contains(DB_NAME_OLD)) {
                context.deleteDatabase(DB_NAME_OLD);
            }
        }
        // One helper is shared by all three DAOs; the session DAO also receives the context.
        maaS360AppAnalyticsDaoHelper = new AnalyticsDbHelper(context);
        settingsDao = new SettingsDao(maaS360AppAnalyticsDaoHelper);
        sessionDao = new SessionDao(maaS360AppAnalyticsDaoHelper, context);
        eventDao = new EventDao(maaS360AppAnalyticsDaoHelper);
        AppLogger.info(TAG, "Session Update Handler Started");
    }

    /**
     * The record's concrete class must match its type or the cast throws ClassCastException. A
     * null type makes the switch throw NullPointerException, and unlisted types are ignored.
     */
    public void saveRecord(AnalyticsRecord record) {
        RecordType type = record.getType();
        switch (type) {
            case SETTING:
                SettingRecord settingRecord = (SettingRecord) record;
                settingsDao.saveSetting(settingRecord);
                break;
            case EVENT:
                EventRecord eventRecord = (EventRecord) record;
                eventDao.recordEvent(eventRecord);
                break;
            case SESSION:
                SessionRecord sessionRecord = (SessionRecord) record;
                sessionDao.trackSession(sessionRecord);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the type is not listed or the DAO's query returns null; the caller closes
     * a non-null cursor.
     */
    public Cursor queryRecords(RecordType type, String[] columns, String selection,
                               String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        switch (type) {
            case SETTING:
                cursor = settingsDao.querySettings(columns, selection, selectionArgs, orderBy);
                break;
            case EVENT:
                cursor = eventDao.queryEvents(columns, selection, selectionArgs, orderBy);
                break;
            case SESSION:
                cursor = sessionDao.querySessions(columns, selection, selectionArgs, orderBy);
                break;
            default:
                break;
        }
        return cursor;
    }

    /**
     * A null selection deletes every row of the chosen table, which clearAll relies on.
     */
    public void deleteRecords(RecordType type, String selection, String[] selectionArgs) {
        switch (type) {
            case SETTING:
                settingsDao.deleteSettings(selection, selectionArgs);
                break;
            case EVENT:
                eventDao.deleteEvents(selection, selectionArgs);
                break;
            case SESSION:
                sessionDao.deleteSessions(selection, selectionArgs);
                break;
            default:
                break;
        }
    }

    public void clearAll() {
        // Three separate calls, not one transaction, so a failure logged in one table's delete
        // does not stop the other two.
        deleteRecords(RecordType.SETTING, null, null);
        deleteRecords(RecordType.SESSION, null, null);
        deleteRecords(RecordType.EVENT, null, null);
    }
}
