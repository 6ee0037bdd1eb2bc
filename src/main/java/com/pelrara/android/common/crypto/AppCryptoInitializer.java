package com.pelrara.android.common.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle AppCrypto initialization.  If initialization fails it is retried
 * on a background thread, and pending callbacks are run once it succeeds.
 */
public class AppCryptoInitializer
{
    /** Background thread for periodically retrying initialization. */
    private static HandlerThread retryThread;

    /** Background thread handler for periodically retrying initialization. */
    private static Handler retryHandler;

    /** Background task for periodically retrying initialization. */
    private static InitRetryTask retryTask;

    /** Pending callbacks to call after AppCrypto is initialized. */
    private static List<Runnable> pendingCallbacks;

    /**
     * Public call to initialize AppCrypto.
     *
     * @param context App context.
     *
     * @return True if successfully initialized, false if not.
     */
    public static boolean initialize(Context context)
    {
        // Uses the app's default shared preferences.
        return initialize(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Public call to initialize AppCrypto.
     *
     * @param preferences Preferences used to load/save keys.
     *
     * @return True if successfully initialized, false if not.
     */
    public static boolean initialize(SharedPreferences preferences)
    {
        final AppCrypto crypto = AppCrypto.getInstance();
        boolean success = crypto.initialize(preferences);

        if (!success)
        {
            // Try again later
            AppCryptoInitializer.scheduleRetry(preferences);
        }

        return success;
    }

    /**
     * Schedules a task to periodically check for AppCrypto availability.
     *
     * @param preferences User preferences to use for checking availability.
     */
    private static synchronized void scheduleRetry(SharedPreferences preferences)
    {
        // The thread and handler are created once and reused until stopRetry clears them.
        if (retryHandler == null)
        {
            retryThread = new HandlerThread("AppCryptoInitRetry");
            retryThread.start();
            retryHandler = new Handler(retryThread.getLooper());
        }

        // One task is kept, holding the preferences from the first failed call. Later calls'
        // preferences are ignored until the task stops.
        if (retryTask == null)
        {
            retryTask = new InitRetryTask(preferences);

            // Schedule next attempt in half a second
            retryHandler.postDelayed(retryTask, 500);
        }
    }

    /**
     * Adds a possible callback for when AppCrypto is initialized.
     *
     * @param callback Possible callback to run when AppCrypto is ready.
     */
    public static synchronized void whenReady(Runnable callback)
    {
        // Callbacks are run only by the retry task. One added while no retry is active waits until
        // a later failed initialization starts one.
        if (pendingCallbacks == null)
        {
            pendingCallbacks = new ArrayList<Runnable>();
        }

        pendingCallbacks.add(callback);
    }

    /**
     * Stops checking for AppCrypto availability.
     */
    private static synchronized void stopRetry()
    {
        retryTask = null;
        retryHandler = null;

        // Quitting the looper drops any messages still queued on the retry thread.
        retryThread.quit();
        retryThread = null;
    }

    /**
     * Event handler class for retrying AppCrypto initialization.
     */
    private static class InitRetryTask implements Runnable
    {
        private SharedPreferences preferences;

        InitRetryTask(SharedPreferences preferences)
        {
            this.preferences = preferences;
        }

        @Override
        public void run()
        {
            // Returns true immediately once AppCrypto is already initialized.
            boolean ready = AppCrypto.getInstance().initialize(preferences);

            if (ready)
            {
                if (pendingCallbacks == null)
                {
                    // Stop if initialized and no pending callbacks
                    stopRetry();
                }
                else
                {
                    // Call pending callback
                    synchronized (AppCryptoInitializer.class)
                    {
                        for (Runnable callback: pendingCallbacks)
                        {
                            // Callbacks run on the retry thread, in the order they were added.
                            retryHandler.post(callback);
                        }

                        pendingCallbacks = null;
                    }

                    // Mark the end of the queued callbacks, then stop once that marker has been queued.
                    retryHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Posted after all callbacks, so this marker message is queued only
                            // once they have run.
                            retryHandler.sendEmptyMessage(1);
                        }
                    });

                    retryHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reposts itself until the marker is queued, then stops the thread.
                            if (!retryHandler.hasMessages(1))
                            {
                                retryHandler.post(this);
                            }
                            else
                            {
                                 stopRetry();
                            }
                        }
                    });
                }
            }
            else
            {
                // Retry in 1/2 second
                retryHandler.postDelayed(this, 500);
            }
        }
    }
}
