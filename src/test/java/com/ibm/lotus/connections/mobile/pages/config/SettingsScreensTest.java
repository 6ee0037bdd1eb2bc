/*
 * Opens each settings screen directly with Robolectric, changes a value through its rows and
 * dialogs, and checks the change where the app reads it: the stored settings, the server
 * configuration, requests on the stub server, started intents and files on disk. The static
 * helpers open a screen and drain the main looper, find a preference by its key resource, tap its
 * row by matching the adapter item, and type into an edit-text dialog. Each test starts signed in
 * as ann against a fresh stub server, and both are stopped after it.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.security.KeyChain;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import stubs.server.CollaborationServer;

/**
 * The screens of the settings list (SettingsFromDrawerTest opens them from the drawer): what is
 * changed there is stored and read back where the app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private ConnectionsApplication app;
    private CollaborationServer server;
    /**
     * The signed-in account, whose numeric id picks the user directory that the cache test fills.
     */
    private Account account;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        account = RunningApp.signedIn(server.getUrl(), "ann");
    }

    /** A mail app on the device that takes a zip to send. */
    static void installMailApp() throws Exception {
        // Registers a device activity that handles ACTION_SEND for application/zip, so sending the
        // logs has a target to offer.
        ContentJobs.deviceApp("org.example.mail.Compose", Intent.ACTION_SEND, "application/zip");
    }

    /** The chooser the screen started to send the logs: the zip goes out as a content URI. */
    static void assertLogsSent(Activity screen) throws Exception {
        // Waits until the screen has started something, then takes it. It must be a chooser that
        // wraps the send intent in EXTRA_INTENT, whose EXTRA_STREAM is a content URI from the
        // app's file provider.
        RunningApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ibm.lotus.connections.mobile.fileprovider", zip.getAuthority());
        assertEquals("files", zip.getPathSegments().get(0));
        // The URI's first path segment is files, and its last is looked up directly in the
        // screen's files directory. A non-null first zip entry shows that the file is a zip with
        // at least one entry.
        try (InputStream in = new java.io.FileInputStream(new File(screen.getFilesDir(), zip.getLastPathSegment()))) {
            assertNotNull("a zip of the logs", new ZipInputStream(in).getNextEntry());
        }
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Runs the full setup lifecycle and then drains the main looper, so work the screen posts on
     * start is done by the time it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Without an intent, an explicit one for the screen's class is made from the application
        // context.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Taps the preference's row on its screen. */
    static void tap(PreferenceActivity screen, Preference pref) {
        // Rows are matched by identity against the adapter's items, not by title. The matching row
        // is clicked with its position as id and the looper is drained, and no match throws an
        // AssertionError naming the key.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + pref.getKey());
    }

    /** Types a value into an edit-text preference's dialog and confirms it. */
    static void enter(PreferenceActivity screen, EditTextPreference pref, String value) {
        // Tapping the row opens the preference's dialog. The text is set in its edit field and the
        // positive button confirms it, which stores the value.
        tap(screen, pref);
        pref.getEditText().setText(value);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Preference find(PreferenceActivity screen, int key) {
        // Keys are string resources, so the resource is turned into its string before the lookup.
        return screen.findPreference(screen.getString(key));
    }

    @Test
    public void cacheSizeIsKeptAndClearCacheEmptiesTheAccount() throws Exception {
        CachingSettingsActivity caching = open(CachingSettingsActivity.class);
        // The text 20000 must read back as the int 20000 from the app settings.
        enter(caching, (EditTextPreference) find(caching, R.string.key_cache_size), "20000");
        assertEquals(20000, AppSettings.getInstance().getCacheSize());

        // the screen opens again with the stored size
        caching = open(CachingSettingsActivity.class);
        // A freshly opened screen shows the stored size in its summary, formatted with the kb
        // string.
        assertEquals(app.getString(R.string.kb, 20000), find(caching, R.string.key_cache_size).getSummary());

        // An empty file placed in the account's public user directory must be deleted by Clear
        // cache once its confirm dialog is accepted. The wait ends only when the file is gone and
        // the dialog is no longer showing.
        File cached = new File(MobileFileUtils.getUserDir(false, "public", account.getIdAsLong()), "cached.txt");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        tap(caching, find(caching, R.string.key_clear_cache));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor(() -> !cached.exists() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aClientCertificateIsImportedFromAUrl() throws Exception {
        // Text bytes serve as the certificate. The server serves them as the same UTF-8 string, so
        // the installer's PKCS12 extra must equal them byte for byte.
        byte[] cert = "PKCS12 bytes of ann".getBytes(StandardCharsets.UTF_8);
        RunningApp.put(server, "/certs/ann.p12", "application/x-pkcs12", new String(cert, StandardCharsets.UTF_8));

        // the link as the MDM agent or a mail hands it to the device
        ImportClientCertActivity importer = openLink(Uri.parse("ibmscp://com.ibm.connections/importcert?url="
                + Uri.encode(server.getUrl() + "/certs/ann.p12")));
        assertArrayEquals(cert, installed(importer).getByteArrayExtra(KeyChain.EXTRA_PKCS12));
    }

    @Test
    public void aCertificateFileOpensTheImporter() throws Exception {
        // The same bytes are written to a file in the public Downloads directory, which is then
        // opened as a file URI.
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "ann.p12.ibmmbd");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PKCS12 bytes of ann".getBytes(StandardCharsets.UTF_8));
        }
        ImportClientCertActivity importer = openLink(Uri.fromFile(file));
        assertArrayEquals("PKCS12 bytes of ann".getBytes(StandardCharsets.UTF_8),
                installed(importer).getByteArrayExtra(KeyChain.EXTRA_PKCS12));
    }

    /** The screen the device opens for this link: the one activity whose filters take it. */
    private ImportClientCertActivity openLink(Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // Exactly one activity must resolve the link, and it must be the importer. The intent is
        // then made explicit for that class and opened.
        List<android.content.pm.ResolveInfo> takers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, takers.size());
        assertEquals(ImportClientCertActivity.class.getName(), takers.get(0).activityInfo.name);
        return open(ImportClientCertActivity.class, intent.setClassName(app, takers.get(0).activityInfo.name));
    }

    /** The system's installer, started by the importer with the certificate. */
    private static Intent installed(Activity importer) throws InterruptedException {
        // The importer starts the KeyChain install intent for a result. The test waits for it and
        // checks its action against KeyChain.createInstallIntent.
        RunningApp.waitFor(() -> shadowOf(importer).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(KeyChain.createInstallIntent().getAction(), install.getAction());
        return install;
    }

    @Test
    public void aClientCertificateIsImportedFromAFile() throws Exception {
        // External storage is reported as mounted, and the file is placed in Download under the
        // app's storage root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = new File(LotusUtils.getExternalStorageRoot(), "Download");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "ann.p12.ibmmbd"))) {
            out.write("PKCS12 bytes of ann".getBytes(StandardCharsets.UTF_8));
        }

        ImportClientCertActivity importer = open(ImportClientCertActivity.class);
        ListView list = importer.findViewById(android.R.id.list);
        // The importer's first row must be the import-from-storage one, and clicking it starts the
        // install intent for a result.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.import_cert_sdcard), row.getText().toString());
        list.performItemClick(row, 0, 0);
        RunningApp.waitFor(() -> shadowOf(importer).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(KeyChain.createInstallIntent().getAction(), install.getAction());
        // After the import, a file named ann.p12, the picked name without its last extension,
        // exists at the storage root.
        assertTrue(new File(LotusUtils.getExternalStorageRoot(), "ann.p12").exists());
    }

    @Test
    public void bidiSupportAndTextDirectionAreApplied() {
        BidiSettingsActivity bidi = open(BidiSettingsActivity.class);
        // One tap checks Bidi support, which sets the stored flag and makes the UI configuration
        // active.
        tap(bidi, find(bidi, R.string.key_bidi_support));
        assertTrue(AppSettings.getInstance().isBidiSupported());
        assertTrue(ConnectionsApplication.getUiConfig().isActive());

        ListPreference direction = (ListPreference) find(bidi, R.string.key_text_direction);
        tap(bidi, direction);
        // Item index 2 is the third option: it is stored as 2, shown as the third entry of
        // text_direction_options, and makes the UI configuration right-to-left.
        shadowOf((AlertDialog) direction.getDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppSettings.getInstance().getTextDirection());
        assertEquals(app.getResources().getStringArray(R.array.text_direction_options)[2], direction.getSummary());
        assertTrue(ConnectionsApplication.getUiConfig().isRtl());
    }

    @Test
    public void fileSyncDefaultIsSetForTheDevice() throws Exception {
        // the server offers file sync; the app loads its service list as after sign-in
        RunningApp.put(server, "/homepage/Configuration", "application/json", "{\"identifier\":\"conn-1\",\"items\":["
                + "{\"name\":\"files\",\"server\":\"/files\"},{\"name\":\"filesync\",\"server\":\"/filesync\"}]}");
        // The latch opens when the service reports a non-zero result code. A zero result is
        // ignored, so the wait goes on until a later non-zero one.
        final java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        Intent refresh = new com.ibm.lotus.connections.mobile.services.DataService().createIntent(app,
                com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider.connectionsServicesUri, 3, true);
        refresh.putExtra("resultReceiver", new android.os.ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
                if (resultCode != 0) {
                    loaded.countDown();
                }
            }
        });
        // Starting the refresh service loads the services from the Configuration document above,
        // which lists filesync.
        app.startService(refresh);
        RunningApp.waitFor(() -> loaded.getCount() == 0);

        SettingsActivity settings = open(SettingsActivity.class);
        ListView list = settings.findViewById(android.R.id.list);
        // With filesync offered, the first row of the settings list is Sync, and it opens
        // FileSyncSettingsActivity.
        TextView first = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.sync), first.getText().toString());
        list.performItemClick(first, 0, 0);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(FileSyncSettingsActivity.class.getName(), opened.getComponent().getClassName());

        FileSyncSettingsActivity sync = open(FileSyncSettingsActivity.class, opened);
        CheckBoxPreference autoSync = (CheckBoxPreference) find(sync, R.string.key_autosync_default);
        // The starting state is read first, so the test holds for either default: one tap flips
        // both the box and the server configuration's user default.
        boolean before = autoSync.isChecked();
        tap(sync, autoSync);
        assertEquals(!before, autoSync.isChecked());
        assertEquals(!before, com.ibm.lotus.connections.mobile.support.settings.ServerConfig.getCurrentInstance()
                .isUserAutoSyncDefault());
        // the device's default goes to the server's sync list
        String deviceSync = "/filesync/synclist/" + AppSettings.getInstance().getDeviceId();
        RunningApp.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.path.equals(deviceSync)
                && ("autosync=" + !before).equals(r.query)));
    }

    @Test
    public void aboutShowsTheAppAndReportsAProblem() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        List<TextView> texts = new ArrayList<TextView>();
        // Collects all text views on the screen in tree order. Each label is recorded, and the
        // report row's clickable ancestor is found by climbing parents from its label.
        collectTexts(about.getWindow().getDecorView(), texts);
        List<String> shown = new ArrayList<String>();
        android.view.View report = null;
        for (TextView t : texts) {
            shown.add(t.getText().toString());
            if (t.getText().toString().equals(app.getString(R.string.report_problem))) {
                report = t;
                while (!report.hasOnClickListeners()) {
                    report = (android.view.View) report.getParent();
                }
            }
        }
        // The shown texts must include the build line and the help-wiki line with the server
        // configuration's app name, and on failure the message lists everything shown.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.build, "6.0.0.2026121501")));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.help_wiki,
                com.ibm.lotus.connections.mobile.support.settings.ServerConfig.getCurrentInstance().getAppName())));
        assertNotNull(shown.toString(), report);

        // With a mail app installed, the report row sends the logs as a zip through a chooser.
        installMailApp();
        report.performClick();
        assertLogsSent(about);
    }

    @Test
    public void helpAndSupportShowsItsRowsDownToTheServerVersion() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        com.ibm.lotus.connections.mobile.support.settings.ServerConfig config =
                com.ibm.lotus.connections.mobile.support.settings.ServerConfig.getCurrentInstance();
        // the rows from the top of the page (tips, help, agreements) to the last (the server version)
        for (String row : new String[] { app.getString(R.string.coachmarks_reset), app.getString(R.string.help_wiki,
                config.getAppName()), app.getString(R.string.license_agreement), app.getString(R.string.notices),
                app.getString(R.string.view_log), app.getString(R.string.report_problem),
                app.getString(R.string.build, "6.0.0.2026121501"), app.getString(R.string.serverversion, config.getConnectionsVersion()) }) {
            TextView shown = Screens.shown(about, row);
            assertNotNull(row, shown);
            assertTrue(row + " within reach", ContentJobs.scrolledIntoWindow(shown));
        }
    }

    /**
     * Walks the tree depth-first, children in index order. A TextView is added when found, and
     * only view groups are descended into.
     */
    private static void collectTexts(android.view.View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }
}
