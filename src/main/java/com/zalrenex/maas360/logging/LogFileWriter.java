/*
 * A bounded producer/consumer queue: any thread calls enqueue, and the single thread running run()
 * writes each LogMessage to its RollingLogFile. A CLOSE_MARKER in the queue makes that thread
 * delete its log files instead of writing a line. stop only clears the active flag; once the loop
 * sees it, the remaining queued messages are drained, markers included, and the file is closed.
 */
package com.zalrenex.maas360.logging;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class LogFileWriter implements Runnable {
    private static final String ANDROID_LOG_TAG = LogFileWriter.class.getSimpleName();
    public static final String LOG_CLOSE_MARKER = "LOG_CLOSE_MARKER";
    /**
     * Markers are recognised by log time -1, compared by value rather than identity, so any
     * message stamped -1 counts as a close marker.
     */
    public static final LogMessage CLOSE_MARKER = new LogMessage(-1, LOG_CLOSE_MARKER);

    /**
     * Capacity 100: put blocks producers while the writer thread lags 100 messages behind.
     */
    private final LinkedBlockingQueue<LogMessage> mMessageQueue =
            new LinkedBlockingQueue<LogMessage>(100);
    private final RollingLogFile mRollingLogFile;
    private volatile boolean mIsActive;

    public LogFileWriter(String baseFileName) {
        mRollingLogFile = new RollingLogFile(baseFileName);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        LogMessage message = null;
        mIsActive = true;

        while (mIsActive) {
            try {
                message = mMessageQueue.take();
                if (message.getLogTime() == CLOSE_MARKER.getLogTime()) {
                    deleteLogFiles();
                    continue;
                }
            } catch (InterruptedException e) {
                Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
                message = null;
            }
            if (message != null) {
                mRollingLogFile.write(message);
            }
        }

        // Draining after stop still honours markers, which is how purgeLogs gets files deleted
        // after stopping the writers.
        while ((message = mMessageQueue.poll()) != null) {
            if (message.getLogTime() == CLOSE_MARKER.getLogTime()) {
                deleteLogFiles();
                continue;
            } else {
                mRollingLogFile.write(message);
            }
        }
        mRollingLogFile.close();
    }

    public void enqueue(LogMessage message) {
        // The caller's interrupt status is cleared before put so that an already-interrupted
        // thread does not lose the message to an immediate InterruptedException; the status is
        // restored afterwards.
        boolean interrupted = Thread.currentThread().isInterrupted();
        if (interrupted) {
            Thread.interrupted();
        }
        if (AppLogger.getLogLevel() != AppLogger.DISABLE_LOG_LEVEL) {
            try {
                mMessageQueue.put(message);
            } catch (InterruptedException e) {
                Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        this.mIsActive = false;
    }


    public void requestClose() {
        try {
            mMessageQueue.put(CLOSE_MARKER);
        } catch (InterruptedException e) {
            Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
        }
    }

    public void deleteLogFiles() {
        mRollingLogFile.deleteAll();
    }
}
