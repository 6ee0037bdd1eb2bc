/*
 * Collects session and event records from app code into a bounded in-memory queue, which a
 * background AnalyticsWriterThread drains into the database through AnalyticsDbManager. It also
 * exposes cursors over the stored rows. initialize must be called once with a Context before
 * getInstance, which throws until then. The queue, database manager, writer and an interrupted
 * flag are static and shared with the writer thread; that flag makes getInstance start a fresh
 * writer. shutdown stops the writer, asks it to wipe stored data and drops the instance.
 */
package com.zalrenex.maas360.android.analytics;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.analytics.db.AnalyticsDbManager;
import com.zalrenex.maas360.android.analytics.model.AnalyticsRecord;
import com.zalrenex.maas360.android.analytics.model.AnalyticsRecord.RecordType;
import com.zalrenex.maas360.android.analytics.model.EventRecord;
import com.zalrenex.maas360.android.analytics.model.SessionRecord;
import com.zalrenex.maas360.logging.AppLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_COUNT;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_DATE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.EVENT_NAME;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_COUNT;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_DATE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_DURATION;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_NAME;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SESSION_NETWORK_TYPE;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SETTINGS_NAME;
import static com.zalrenex.maas360.android.analytics.constants.AnalyticsSchema.SETTINGS_VALUE;

public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();
    /**
     * Callers of the logging methods put records here, and the writer thread takes them through
     * getEventQueue; each construction replaces the queue.
     */
    private static BlockingQueue<AnalyticsRecord> blockingEventQueue = null;
    private static AnalyticsWriterThread updatePersistentStore;
    /**
     * Set by the writer thread through setQueueInterrupted when its blocking take is interrupted;
     * getInstance reads it to decide whether a replacement writer is needed.
     */
    private static boolean isQueueInterrupted;
    private static AnalyticsDbManager maaS360AppAnalyticsDBManager;
    private static volatile Analytics maaS360Analytics = null;
    private static final Object ANALYTICS_LOCK = new Object();


    private Analytics(Context context) {
        // Capacity 50: once 50 records are waiting, each further put blocks the calling thread
        // until the writer takes one.
        blockingEventQueue = new ArrayBlockingQueue<AnalyticsRecord>(50);
        maaS360AppAnalyticsDBManager = AnalyticsDbManager.getInstance();
        maaS360AppAnalyticsDBManager.init(context);
        updatePersistentStore = new AnalyticsWriterThread();
        isQueueInterrupted = false;
        AppLogger.info(TAG, "MaaS360 Analytics Info Collection Started");
    }

    public static void initialize(Context context) {
        if (maaS360Analytics != null) {
            throw new RuntimeException("Already initialized");
        }
        synchronized (ANALYTICS_LOCK) {
            if (maaS360Analytics == null) {
                maaS360Analytics = new Analytics(context);
                // Started only after the instance is assigned, because the writer's loop calls
                // getInstance, which throws while the instance is still null.
                updatePersistentStore.start();
            }
        }
    }

    /**
     * Throws IllegalAccessException before initialize has run and again after shutdown.
     */
    public static Analytics getInstance() throws IllegalAccessException {
        if (maaS360Analytics == null) {
            throw new IllegalAccessException("MaaS360 SDK Analytics not activated");
        }
        // Restart the writer thread if the previous one was interrupted
        if (isQueueInterrupted) {
            // A finished Thread cannot be started again, so a new writer object is built; it reads
            // the same static queue.
            updatePersistentStore = new AnalyticsWriterThread();
            updatePersistentStore.start();
            isQueueInterrupted = false;
        }
        return maaS360Analytics;
    }

    public void shutdown() {
        // The stop flag is set before the interrupt so the writer leaves its loop instead of
        // waiting again. The instance is nulled first, so the writer's interrupt handler finds
        // getInstance throwing and flags no restart. It then clears stored data with the instance
        // it already held. Records still queued are discarded.
        updatePersistentStore.configureStop(true, true);
        blockingEventQueue.clear();
        maaS360Analytics = null;
        updatePersistentStore.interrupt();
    }

    public static boolean isInitialized() {
        return maaS360Analytics != null;
    }

    BlockingQueue<AnalyticsRecord> getEventQueue() {
        return blockingEventQueue;
    }

    void setQueueInterrupted(boolean isQueueInterrupted) {
        Analytics.isQueueInterrupted = isQueueInterrupted;
    }

    /**
     * The timestamp is taken when called, not when persisted; if interrupted while waiting for
     * space, the record is dropped and only logged.
     */
    public void startSession(String sessionName) {
        try {
            blockingEventQueue.put(new SessionRecord(System.currentTimeMillis(), sessionName, true));
        } catch (InterruptedException e) {
            AppLogger.error(TAG, e);
        }
    }

    public void endSession(String sessionName) {
        try {
            blockingEventQueue.put(new SessionRecord(System.currentTimeMillis(), sessionName, false));
        } catch (InterruptedException e) {
            AppLogger.error(TAG, e);
        }
    }

    public void logEvent(String eventName) {
        try {
            blockingEventQueue.put(new EventRecord(System.currentTimeMillis(), eventName));
        } catch (InterruptedException e) {
            AppLogger.error(TAG, e);
        }
    }

    void persistRecord(AnalyticsRecord record) {
        maaS360AppAnalyticsDBManager.saveRecord(record);
    }

    public Cursor getSessionCursor() {
        return maaS360AppAnalyticsDBManager.queryRecords(RecordType.SESSION, new String[]{SESSION_DATE, SESSION_NAME, SESSION_COUNT, SESSION_DURATION, SESSION_NETWORK_TYPE}, null, null, SESSION_DATE);
    }

    /**
     * Rows are ordered by day; EventDao returns null if the query throws, so this can return null,
     * and a non-null cursor must be closed by the caller.
     */
    public Cursor getEventCursor() {
        return maaS360AppAnalyticsDBManager.queryRecords(RecordType.EVENT, new String[]{EVENT_DATE, EVENT_NAME, EVENT_COUNT}, null, null, EVENT_DATE);
    }

    public Cursor getSettingsCursor() {
        return maaS360AppAnalyticsDBManager.queryRecords(RecordType.SETTING, new String[]{SETTINGS_NAME, SETTINGS_VALUE}, null, null, null);
    }

    public void clearData() {
        // Empties the three tables through the manager; records still in the queue are written
        // afterwards as usual.
        maaS360AppAnalyticsDBManager.clearAll();
    }

}
