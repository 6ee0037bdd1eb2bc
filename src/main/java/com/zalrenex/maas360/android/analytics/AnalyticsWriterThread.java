/*
 * Background thread that takes records one at a time from the Analytics queue and persists them
 * until stopped. Each pass fetches the Analytics instance again, blocks in take, then saves the
 * record. An interrupt ends the loop and flags Analytics so its next getInstance starts a new
 * writer. configureStop, called before the interrupt, decides whether stored data is wiped when
 * the loop exits.
 */
package com.zalrenex.maas360.android.analytics;

import com.zalrenex.maas360.android.analytics.model.AnalyticsRecord;
import com.zalrenex.maas360.logging.AppLogger;

public class AnalyticsWriterThread extends Thread {

    private static final String TAG = AnalyticsWriterThread.class.getSimpleName();
    /**
     * Volatile so flags set by configureStop on another thread are seen by this loop.
     */
    private volatile boolean mStopAnalytics;
    private volatile boolean mDeleteAnalytics;

    @Override
    public void run() {
        Analytics analytics = null;
        while (!mStopAnalytics) {
            try {
                // Blocks until a record arrives or shutdown() interrupts it, and the stop flag is
                // checked again after each.
                analytics = Analytics.getInstance();
                AnalyticsRecord record = analytics.getEventQueue().take();
                analytics.persistRecord(record);

            } catch (InterruptedException e) {
                AppLogger.error(TAG, e);
                mStopAnalytics = true;
                try {
                    Analytics.getInstance().setQueueInterrupted(true);
                } catch (IllegalAccessException e1) {
                    AppLogger.debug(TAG, e1, "Analytics not initialized");
                }
            } catch (IllegalAccessException e) {
                // When Analytics is not initialized the pass is only logged and the loop tries
                // again.
                AppLogger.debug(TAG, e, "Analytics not initialized");
            }
        }
        // Runs after the loop with the instance held from the last pass when there is one, because
        // shutdown nulls the static instance before interrupting.
        if (mDeleteAnalytics) {
            try {
                if (analytics == null) {
                    analytics = Analytics.getInstance();
                }
                analytics.clearData();
            } catch (IllegalAccessException e) {
                AppLogger.warn(TAG, "IllegalAccessException while deleting analytics DB");
            }
        }
    }

    public void configureStop(boolean stopAnalytics, boolean deleteAnalytics) {
        mStopAnalytics = stopAnalytics;
        mDeleteAnalytics = deleteAnalytics;
        AppLogger.info(TAG, "Stop thread set : " + mStopAnalytics);
    }
}
