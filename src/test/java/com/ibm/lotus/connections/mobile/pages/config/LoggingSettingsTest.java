/*
 * Drives Settings > Logging through the helpers of SettingsScreensTest, with the app started and
 * signed in before each test. One test turns logging on, sets the log size and writes a line. It
 * then checks that the line reaches the log file and the viewer and sends the logs. Another turns
 * on debug mode, crashes a thread, and expects the next screen to hand over to
 * LogCollectionSender, whose prompt sends the logs. The last starts AppChooserActivity with no
 * apps to offer and checks that its dialog stays up.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import static com.ibm.lotus.connections.mobile.pages.config.SettingsScreensTest.assertLogsSent;
import static com.ibm.lotus.connections.mobile.pages.config.SettingsScreensTest.enter;
import static com.ibm.lotus.connections.mobile.pages.config.SettingsScreensTest.find;
import static com.ibm.lotus.connections.mobile.pages.config.SettingsScreensTest.installMailApp;
import static com.ibm.lotus.connections.mobile.pages.config.SettingsScreensTest.open;
import static com.ibm.lotus.connections.mobile.pages.config.SettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.mdm.MDMLogViewerActivity;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Settings > Logging: logging is switched on, its size set, the log viewed and sent; after a crash
 * the logs are offered for sending. (A class of its own: the app's logger writes into the folder
 * of the first app of the process.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingSettingsTest {

    /**
     * Set by startApp before each test.
     */
    private ConnectionsApplication app;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Signs in to the given server and user, as the screens expect before they open.
        RunningApp.signedIn("https://one.example.com", "ann");
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    @Test
    public void loggingIsSwitchedOnViewedAndSent() throws Exception {
        LoggingSettingsActivity logging = open(LoggingSettingsActivity.class);
        CheckBoxPreference enable = (CheckBoxPreference) find(logging, R.string.key_enable_logging);
        // tap() toggles the box, so it is tapped only when unchecked; tapping a checked box would
        // switch logging off.
        if (!enable.isChecked()) {
            tap(logging, enable);
        }
        assertTrue(enable.isChecked());
        // The setting must reach the shared preferences, not just the checkbox.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_enable_logging), false));
        // With logging on, the fine level must pass the logger's check.
        assertTrue(AppLogger.isLoggable(AppLogger.fineLevel));

        // Entering 512 must store 512 as the logging size and show it in the summary through the
        // kb string.
        enter(logging, (EditTextPreference) find(logging, R.string.key_log_size), "512");
        assertEquals(512, AppSettings.getInstance().getLoggingSize());
        assertEquals(app.getString(R.string.kb, 512), find(logging, R.string.key_log_size).getSummary());

        AppLogger.logInfo("settings test: logging is on");
        File log = new File(app.getFilesDir(), "logs0.html");
        // Writes held by the logger are flushed so the line reaches the file.
        AppLogger.flushPending();
        // Polls until the first log file exists and holds the line.
        RunningApp.waitFor(() -> log.exists() && LotusUtils.readFile(log).contains("settings test: logging is on"));
        tap(logging, find(logging, R.string.key_view_log));
        // Tapping only records the viewer's intent; the viewer is opened from it below.
        Intent viewerIntent = shadowOf(logging).getNextStartedActivity();
        assertEquals(MDMLogViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        MDMLogViewerActivity viewer = open(MDMLogViewerActivity.class, viewerIntent);
        android.webkit.WebView page = viewer.findViewById(R.id.logViewer_webView);
        // The viewer must load a local file, and that file must hold the same line.
        Uri shown = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("file", shown.getScheme());
        assertTrue(LotusUtils.readFile(new File(shown.getPath())).contains("settings test: logging is on"));

        // Without an app that takes the mail, nothing could receive the logs.
        installMailApp();
        tap(logging, find(logging, R.string.key_send_logs));
        assertLogsSent(logging);
    }

    @Test
    public void afterACrashTheNextScreenOffersToSendTheLogs() throws Exception {
        LoggingSettingsActivity logging = open(LoggingSettingsActivity.class);
        CheckBoxPreference debug = (CheckBoxPreference) find(logging, R.string.key_log_enable_debug);
        if (!debug.isChecked()) {
            tap(logging, debug);
        }
        // Debug mode is checked here because the crash test depends on it.
        assertTrue(AppSettings.getInstance().isDebugMode());

        // An exception thrown on its own thread goes to the uncaught-exception handler, not to the
        // test.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("settings test: a crash");
        });
        crashing.start();
        // join() waits until the thread has died, and with it the crash.
        crashing.join();
        // The flag may be set after join returns, hence the polling.
        RunningApp.waitFor(() -> AppSettings.getInstance().hasUncaughtException());

        // the next screen the user opens offers to send the logs
        MDMLogViewerActivity next = open(MDMLogViewerActivity.class);
        Intent offer = shadowOf(next).getNextStartedActivity();
        assertEquals(LogCollectionSender.class.getName(), offer.getComponent().getClassName());
        // Opening the screen clears the flag, so the offer is made once.
        assertFalse(AppSettings.getInstance().hasUncaughtException());
        LogCollectionSender sender = open(LogCollectionSender.class, offer);
        // LogCollectionSender asks before sending, in an AlertDialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.uncaught_exception), shadowOf(prompt).getMessage().toString());
        installMailApp();
        // Confirming the prompt sends the logs through the installed mail app.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLogsSent(sender);
    }

    @Test
    public void theAppsOwnChooserOpensWhenNoAppTakesTheLogs() throws Exception {
        // the app's own chooser, as the log sender starts it on a managed device, with the apps
        // that take the zipped logs: none here
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip");
        // The empty ResolveInfo list means no app to take the zipped logs.
        Intent chooser = new Intent(app, com.ibm.lotus.connections.mobile.dialogs.AppChooserActivity.class)
                .putParcelableArrayListExtra("EXTRA_RESOLVINFO_LIST", new java.util.ArrayList<android.content.pm.ResolveInfo>())
                .putExtra("EXTRA_TARGET_INTENT", send)
                .putExtra("EXTRA_CHOOSER_TITLE", app.getString(R.string.send_logs));
        org.robolectric.Robolectric.buildActivity(com.ibm.lotus.connections.mobile.dialogs.AppChooserActivity.class, chooser).setup();
        // The dialog may appear only after setup, hence the wait.
        RunningApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Running the main looper's pending tasks would close the dialog if the empty list
        // dismissed it; it must still be showing afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
