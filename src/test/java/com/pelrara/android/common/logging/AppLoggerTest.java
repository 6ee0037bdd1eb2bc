/*
 * Sets up masking and the logger before each test the way the app does at start-up, then logs
 * through AppLogger's static methods and reads the files it leaves in the app's files directory.
 * Records are not on disk when the log call returns, so each test calls flushPending, or shutdown,
 * before reading a file. One test unpacks the zip ProblemReportCollector builds, and two build
 * LogViewerActivity to see which view it shows with and without a log file. tearDown shuts the
 * logger down, so each test starts from a fresh initialize and start.
 */
package com.pelrara.android.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.ui.ResourceIds;
import com.pelrara.android.common.logging.masking.LogMasker;
import com.pelrara.android.common.logging.masking.Sha256Hasher;
import com.pelrara.android.common.logging.masking.SimpleReplacer;
import com.pelrara.android.common.logging.masking.StringMasker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Logging as the app's Application sets it up: masking on with the device id registered, the
 * logger started, records written to the HTML log and the trace file, and a problem report
 * zipping them up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app that starts it
public class AppLoggerTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Masking is on and the device id registered before the logger starts, so the first record
        // logged is already subject to masking.
        LogMasker.enable();
        // Registers the device id with a replacer and a SHA-256 hasher; the tests only check that
        // the raw id never reaches the log.
        StringMasker.getInstance().register(SimpleReplacer.getInstance(), Sha256Hasher.getInstance(), "device-8f3a21");
        // The app defers start() until MDM reports its initialization complete; here the logger
        // is started directly.
        AppLogger.initialize(app);
        AppLogger.start();
    }

    @After
    public void tearDown() {
        // Shutdown writes out pending records and the HTML footer; setUp starts the logger again
        // for the next test.
        AppLogger.shutdown();
    }

    /**
     * Reads the whole file as UTF-8; the loop handles short reads, and if the file ends early only
     * the n bytes actually read are decoded.
     */
    private static String read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(bytes, 0, n, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private File logFile() {
        // The HTML log is read from this fixed name in the app's files directory, and the trace
        // file from the one below.
        return new File(LotusUtils.getFilesDir(app), "logs0.html");
    }

    private File traceFile() {
        return new File(LotusUtils.getFilesDir(app), "trace0.txt");
    }

    @Test
    public void writesMaskedRecordsToTheLog() throws IOException {
        // maskString replaces the registered id before it is formatted in, so the record holds the
        // masked form and the raw id is absent.
        AppLogger.info("Device id is %s", LogMasker.getInstance().maskString("device-8f3a21"));
        // Forces queued records to disk before the file is read.
        AppLogger.flushPending();

        String log = read(logFile());
        assertTrue(log.contains("Device id is"));
        assertFalse(log.contains("device-8f3a21"));
    }

    @Test
    public void traceRecordsGoOnlyToTheTraceFileAndErrorsToBoth() throws IOException {
        // debug goes to the trace file only; error goes to both, and the HTML log shows it with
        // the SEVERE level.
        AppLogger.debug("loading page %d", 3);
        AppLogger.error(new IllegalStateException("no account"), "Sync failed for %s", "files");
        AppLogger.flushPending();

        String log = read(logFile());
        String trace = read(traceFile());
        assertFalse(log.contains("loading page 3"));
        assertTrue(trace.contains("loading page 3"));
        assertTrue(log.contains("Sync failed for files"));
        assertTrue(log.contains("SEVERE"));
        assertTrue(trace.contains("Sync failed for files"));
    }

    @Test
    public void recordsLoggedJustBeforeShutdownAreWrittenWithTheFooter() throws IOException {
        AppLogger.info("last words");
        // No flushPending here: shutdown itself must write the pending record and then close the
        // HTML document, so the file ends with the footer.
        AppLogger.shutdown();

        String log = read(logFile());
        assertTrue(log.contains("last words"));
        assertTrue(log.endsWith("</body></html>"));
    }

    @Test
    public void deletingLogsStartsFreshFiles() throws IOException {
        AppLogger.info("before delete");
        AppLogger.flushPending();

        // deleteLogs reports success and the logger keeps running, so the next record lands in a
        // new logs0.html without the old content.
        assertTrue(AppLogger.deleteLogs());
        AppLogger.info("after delete");
        AppLogger.flushPending();

        String log = read(logFile());
        assertFalse(log.contains("before delete"));
        assertTrue(log.contains("after delete"));
    }

    @Test
    public void problemReportZipsTheTextLogsAndPreferencesWithPasswordsHidden() throws Exception {
        // Gives Robolectric's StatFs shadow block counts for the data directory, so any StatFs
        // read of that path while building the report gets these values.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // A password preference in the default preferences file; the report must list the key but
        // not the value.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("com.pelrara.android.common.HttpClient.password", "hunter2").commit();
        AppLogger.info("report me");

        // The HTML argument is stored verbatim as tpr.html; the null is cast to LogCondition so
        // the call resolves to that overload.
        File zip = ProblemReportCollector.createTPRZip(app, "<p>It broke</p>", (LogCondition) null);

        List<String> names = new ArrayList<String>();
        String prefs = null;
        String tpr = null;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            // Walks every entry, keeping all names and the text of the two entries checked below.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
                String text = new String(readAll(in), StandardCharsets.UTF_8);
                if ("preferences_tpr.txt".equals(entry.getName())) prefs = text;
                if ("tpr.html".equals(entry.getName())) tpr = text;
            }
        } finally {
            in.close();
        }

        assertTrue(zip.getName().startsWith("tpr_"));
        assertEquals("<p>It broke</p>", tpr);
        // The list of names is the failure message, to show what the zip did hold.
        assertTrue(names.toString(), names.contains("logs0.html"));
        assertTrue(prefs.contains("com.pelrara.android.common.HttpClient.password"));
        assertFalse(prefs.contains("hunter2"));
    }

    @Test
    public void logViewerShowsTheLogFile() {
        AppLogger.info("shown in the viewer");
        AppLogger.flushPending();

        // The viewer is built after the flush, so the log file exists when it looks for it.
        LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();

        WebView webView = (WebView) viewer.findViewById(ResourceIds.IdRes.logViewer_webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(ResourceIds.IdRes.logViewer_emptyView).getVisibility());
        assertEquals("file://" + logFile().getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logViewerWithoutALogFileShowsTheEmptyView() {
        // Shutdown can write the footer to a fresh file after deleteLogs, so the file is deleted
        // again once the logger has stopped.
        AppLogger.deleteLogs();
        AppLogger.shutdown();
        logFile().delete();

        LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();

        assertEquals(View.GONE, viewer.findViewById(ResourceIds.IdRes.logViewer_webView).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(ResourceIds.IdRes.logViewer_emptyView).getVisibility());
    }

    /**
     * Reads the current zip entry to its end, where read returns -1.
     */
    private static byte[] readAll(ZipInputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
