/*
 * Names the analytics database, its schema version and the columns of its session, settings and
 * event tables. It also builds their CREATE TABLE IF NOT EXISTS statements with SqlQueryBuilder.
 * The UNIQUE constraints allow at most one session row and one event row per name per day.
 * EventDao relies on this when it increments a day's count instead of adding a row. Settings are
 * unique by name.
 */
package com.zalrenex.maas360.android.analytics.constants;

import com.zalrenex.maas360.android.analytics.util.SqlQueryBuilder;

public class AnalyticsSchema {

    public static final String DB_NAME = "maas360_analytics.db";
    /**
     * Name of an earlier database file, deleted by AnalyticsDbManager.init when present.
     */
    public static final String DB_NAME_OLD = "maas360_anlytics.db";
    /**
     * Raising this makes AnalyticsDbHelper.onUpgrade run on existing databases; a version 1
     * database gets the network type column.
     */
    public static final int DB_VERSION = 2;

    public static final String SESSION_TABLE = "session_table";
    public static final String SESSION_DATE = "session_date";
    public static final String SESSION_NAME = "session_name";
    public static final String SESSION_COUNT = "session_count";
    public static final String SESSION_DURATION = "session_duration";
    public static final String SESSION_LAST_UPDATED_TIME = "session_last_updated_time";
    public static final String SESSION_NETWORK_TYPE = "session_network_type";

    public static final String SETTINGS_TABLE = "settings_table";
    public static final String SETTINGS_NAME = "settings_name";
    public static final String SETTINGS_VALUE = "settings_value";

    public static final String EVENT_TABLE = "event_table";
    public static final String EVENT_DATE = "event_date";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_COUNT = "event_count";

    public static final String CREATE_ANALYTICS_SESSION_TABLE = SqlQueryBuilder.build("CREATE TABLE IF NOT EXISTS ", SESSION_TABLE,
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + SESSION_DATE + " TEXT NOT NULL, " + SESSION_NAME + " TEXT NOT NULL, "
            + SESSION_COUNT + " INT, " + SESSION_DURATION + " INT, " + SESSION_LAST_UPDATED_TIME + " INT, " + SESSION_NETWORK_TYPE + " TEXT NOT NULL, "
            + "UNIQUE(" + SESSION_DATE + ", " + SESSION_NAME + "));");

    public static final String CREATE_ANALYTICS_SETTINGS_TABLE = SqlQueryBuilder.build("CREATE TABLE IF NOT EXISTS ", SETTINGS_TABLE,
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + SETTINGS_NAME + " TEXT UNIQUE NOT NULL, " + SETTINGS_VALUE + " TEXT);");

    public static final String CREATE_ANALYTICS_EVENT_TABLE = SqlQueryBuilder.build("CREATE TABLE IF NOT EXISTS ", EVENT_TABLE,
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_DATE + " TEXT NOT NULL, " + EVENT_NAME
            + " TEXT NOT NULL, " + EVENT_COUNT + " INT," + "UNIQUE(" + EVENT_NAME + ", " + EVENT_DATE + "));");
}
