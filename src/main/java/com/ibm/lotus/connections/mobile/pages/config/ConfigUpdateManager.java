/*
 * Refreshes server configuration every 15 minutes on a single-thread scheduled executor. Each run
 * creates a fresh instance bound to a shared HandlerThread. That instance fetches the security
 * configuration and server info, passing the handler and itself as callback, then asks
 * ServerConfig to reload the mobile configuration. The security callback reopens the credentials
 * screen when the stored auth type has changed. The server-info callback forwards results to
 * listeners, applies ActionFlags from the returned JSON and hands the body to the data service.
 * pauseUpdates keeps the runnable so reschedule can resume relative to the last run, while
 * stopUpdates drops it.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.auth.AuthCallback;
import com.ibm.lotus.connections.mobile.auth.SecurityConfigCallback;
import com.ibm.lotus.connections.mobile.auth.SecurityConfigLoader;
import com.ibm.lotus.connections.mobile.auth.ServerAuthenticator;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages updates to the ServerConfiguration. Takes the required parameters from the current
 * context and dispatches an update request against the dataService provider. Updates are
 * scheduled using a ScheduledExecutorService.
 */
public class ConfigUpdateManager implements AuthCallback, SecurityConfigCallback {

    /**
     * Shared by every instance; its looper backs each instance's handler, so it must be started
     * before the constructor runs.
     */
    private static HandlerThread updateThread;

    // Timer handling
    private static final TimeUnit intervalUnit = TimeUnit.MINUTES;
    /**
     * Together with updateRunnable and timerService, this describes the one active schedule;
     * cancelScheduled always drops the executor, but clears the task and runnable only on stop.
     */
    private static ScheduledFuture scheduledTask;
    private static Runnable updateRunnable;
    private static ScheduledExecutorService timerService;
    /**
     * Milliseconds of the last start or run; computeInitialDelay measures the resumed delay from
     * it.
     */
    private static long lastUpdateTime = 0L;

    /**
     * Each entry receives the server-info result through dispatchConfigFetched; null means no one
     * is notified.
     */
    private AuthCallback[] listeners;

    private Context context;
    private Handler handler;

    /**
     * Auth type read before the security fetch and compared in onAuthResult to detect a change.
     */
    private int lastVersion;

    /**
     * Start the scheduled ExecutorService Thread for the requesting context.
     * 
     * @param c - Context
     */
    public static void start(Context c) {
        // Clears any earlier schedule and runnable first, so repeated calls leave a single timer.
        stopUpdates();

        final ScheduledExecutorService timer = Executors
                .newSingleThreadScheduledExecutor();

        // Determine last update
        lastUpdateTime = System.currentTimeMillis();

        // Build the update runnable task
        ensureThreadStarted();
        updateRunnable = createUpdateTask(c);

        // Register the task with the Scheduled Executor service
        timerService = timer;
        // The first run comes 15 minutes after start, then one every 15 minutes.
        scheduledTask = timer.scheduleAtFixedRate(updateRunnable,
                15L, 15L, intervalUnit);
    }

    /**
     * Reschedule previous execution task after being cancelled.
     */
    public static void reschedule() {
        // If updateRunnable is not null, then we shouldn't spin up a new runnable
        if (updateRunnable != null) {
            ensureThreadStarted();

            // Setup timer task
            ScheduledExecutorService timer = Executors
                    .newSingleThreadScheduledExecutor();

            timerService = timer;
            // Calculate initial rate after the saved execution
            long initial = computeInitialDelay();

            // Register the task with the Scheduled Executor service
            scheduledTask = timer.scheduleAtFixedRate(updateRunnable, initial,
                    15L, intervalUnit);
        }
    }

    /**
     * All updates should be stopped.
     */
    public static void stopUpdates() {
        cancelScheduled(true);
    }

    /**
     * Cancel currently scheduled task, lets us easily reschedule it later.
     */
    public static void pauseUpdates() {
        cancelScheduled(false);
    }

    private static synchronized void cancelScheduled(boolean stop) {
        if (scheduledTask != null) {
            // cancel(true) may interrupt a run in progress.
            scheduledTask.cancel(true);
        }

        if (timerService != null) {
            timerService.shutdown();
            timerService = null;
        }

        // Pausing keeps updateRunnable for reschedule; stopping clears it, so reschedule does
        // nothing until start is called again.
        if (stop) {
            scheduledTask = null;
            updateRunnable = null;
        }
    }

    private static void ensureThreadStarted() {
        // Create the handler thread if needed
        if (updateThread == null) {
            // Created once and reused; later calls only start it when it is not alive.
            updateThread = new HandlerThread("UpdateConfigHandlerThread"); //$NON-NLS-1$
        }

        // Start the thread if it is not running yet
        if (!updateThread.isAlive()) {
            updateThread.start();
        }
    }

    private static Runnable createUpdateTask(final Context c) {
        return new Runnable() {

            @Override
            public void run() {
                // Stamped before the update, so a later pause measures from when this run began.
                lastUpdateTime = System.currentTimeMillis();
                runUpdate(c);
            }

        };
    }

    private static long computeInitialDelay() {
        // Example: the 15 minute period is 900000 ms; if the last run was 6 minutes ago, 900000 -
        // 360000 = 540000 ms, converted to 9 minutes. Conversion truncates, so 539999 ms gives 8.
        // A last run more than 15 minutes ago gives a negative value, which becomes 0 and runs at
        // once.
        long interval = TimeUnit.MILLISECONDS
                .convert(15L, intervalUnit);
        long initialDelay = intervalUnit
                .convert(interval + lastUpdateTime - System.currentTimeMillis(),
                        TimeUnit.MILLISECONDS);
        return (initialDelay <= 0L ? 0L : initialDelay);
    }

    /**
     * A new instance per call keeps lastVersion and the callbacks specific to this run;
     * updateThread must already exist, as start and reschedule ensure.
     */
    public static void runUpdate(Context c) {
        ConfigUpdateManager me = new ConfigUpdateManager(c);
        me.performUpdate();
    }

    private ConfigUpdateManager(Context c) {
        super();
        this.context = c;

        // getLooper on a started HandlerThread waits until the looper is ready.
        Looper looper = updateThread.getLooper();
        this.handler = new Handler(looper);
    }

    private void performUpdate() {
        checkCredentials();
        fetchServerInfo();
        refreshConfig();
    }

    private void checkCredentials() {
        SecurityConfigLoader loader = new SecurityConfigLoader();
        Account activeAccount = AccountManager2.getActiveAccount();
        // Recorded before the fetch is issued, so the callback can tell whether the stored auth
        // type changed.
        lastVersion = AppPreferences.getInstance(context).getAuthType();
        loader.fetchSecurityConfig(context, activeAccount, handler, this, false);
    }

    @SuppressWarnings("nls")
    @Override
    public void onAuthResult(boolean successful, int statusCode, String statusText,
            String[] responseText, boolean errorDetected, String redirectURL,
            int authType, Exception e) {

        // Failed or exceptional results change nothing.
        if (!successful || e != null) {
            return;
        }
        int nowVersion = AppPreferences.getInstance(context).getAuthType();
        if (lastVersion != nowVersion) {

            Account acct = AccountManager2.getActiveAccount();
            if (acct != null) {
                Intent intent = new Intent(context, ConfigureConnectionsCredentials.class);
                AccountType accountType = AccountManager2.getAccountType(acct);
                intent.putExtra("account", acct);
                intent.putExtra("accountType", accountType);
                intent.putExtra("extra_prompt_password", true);
                // The context need not be an Activity, and Android requires the new-task flag to
                // start an activity from such a context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private void fetchServerInfo() {
        ServerAuthenticator authenticator = new ServerAuthenticator();
        Account acct = AccountManager2.getActiveAccount();

        // With no active account, no request is sent.
        if (acct != null) {
            authenticator.authenticate(context, acct.getUrl(), handler, this);
        }
    }

    @SuppressWarnings("nls")
    @Override
    public void onAuthResult(boolean success, boolean errorDetected, String statusMsg,
            int statusCode, String redirectURL, int version, byte[] body, String stsLocation) {
        // Listeners hear every result, including failures, before any body processing.
        dispatchConfigFetched(success, errorDetected, statusMsg, statusCode, redirectURL, version,
                body, stsLocation);
        if (success && body != null) {
            // Process any action flags we encounter when fetching server info
            processConfigFeed(body, context);

            Runnable serviceRunner = new Runnable() {
                @Override
                public void run() {
                    IntentBuilder isb = ServiceRegistry.getService(IntentBuilder.class);
                    // Built inside a runnable handed to TaskExecutor, so creating and starting the
                    // intent does not run on this callback's thread.
                    Intent keepOnSync = isb.createIntent(context.getApplicationContext(),
                            ConnectionsServicesProvider.connectionsServicesUri, 3, false);
                    // A resource id used only as a number, sent as a string.
                    keepOnSync.putExtra("notificationId", Integer.toString(getNotificationId()));
                    AppLogger.logFine("Notification ID for data service: %s", Integer.toString(getNotificationId()));

                    // A version of 0 leaves data_type out.
                    if (version != 0) {
                        keepOnSync.putExtra("data_type", version);
                    }

                    if (body != null) {
                        keepOnSync.putExtra("data", body);
                    }

                    isb.startIntent(context.getApplicationContext(), keepOnSync);
                }
            };
            TaskExecutor.execute(serviceRunner);
        }
    }

    private void dispatchConfigFetched(boolean success, boolean errorDetected, String statusMsg,
            int statusCode, String redirectURL, int version, byte[] body, String stsLocation) {
        // Notify callbacks here
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].onAuthResult(success, errorDetected, statusMsg, statusCode, redirectURL, version, body,
                        stsLocation);
            }
        }
    }

    /*
     * Processes the ActionFlags of the configuration feed: a JSONArray containing one or more
     * flag strings, each handled in turn.
     */
    @SuppressWarnings("nls")
    public static void processConfigFeed(byte[] body, Context context) {
        JSONObject jObj;
        JSONArray flags = null;
        try {
            // Determine that we have a correct JSON response here
            jObj = new JSONObject(new String(body));

            // Parse JSON and check for ActionFlags property
            if (jObj != null && jObj.has("ActionFlags")) {
                flags = jObj.getJSONArray("ActionFlags");
                AppLogger.logFiner("Processing for ActionFlags: %s", flags.toString());
            }
        } catch (JSONException e) {
            AppLogger.logFineThrowableMessage(e, "Exception while parsing JSON, unable to process Configuration feed");
            return;
        }

        // If we have any flags, process them. Otherwise log processing ended
        // and return
        if (flags != null) {
            // Each entry has its own try, so a bad element is logged and skipped. Example:
            // ["registerDevice","other"] runs registration handling for the first entry and logs
            // the second as unknown.
            for (int i = 0; i < flags.length(); i++) {
                try {
                    String flag = flags.getString(i);
                    processActionFlag(flag, context);
                } catch (JSONException e) {
                    AppLogger.logFinerThrowableMessage(e, "Failed to parse string in ActionFlags at %d in %s", i,
                            flags.toString());
                }
            }
        } else {
            AppLogger.logFiner("Processing for ActionFlags found nothing to process.");
        }
    }

    @SuppressWarnings({"nls", "boxing"})
    private static void processActionFlag(String flag, final Context context) {
        // Process possible flags here, extract information that we will need
        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {

            case "registerDevice":
                final DeviceAdministration admin = DeviceAdministration.getInstance(context);

                // Should we try to register the device?
                if (AccountManager2.getActiveAccount() != null && !admin.isEnabled()) {
                    // Register the device in the background and keep its future on the admin
                    admin.setSecurityTask(TaskExecutor.submit(new Runnable() {

                        @Override
                        public void run() {
                            admin.registerDevice();
                        }

                    }));
                }

                AppLogger.logFiner("Attempting to registerDevice via ActionFlag.");
                break;

                default:
                    AppLogger.logFiner("Unable to process unknown ActionFlag (%s).", flag);
                    break;
            }
        }
    }

    private int getNotificationId() {
        return R.id.credentials_container;
    }

    private void refreshConfig() {
        ServerConfig.getCurrentInstance().loadMobileConfiguration(false, false);
    }

}
