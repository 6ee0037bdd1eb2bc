/*
 * Tests who may read the SDK logs through LogsProvider. setUp creates the provider under its
 * authority, writes one log file into a "logs" directory beside the app's files directory and a
 * decoy file inside the files directory, and fixes the Binder calling uid. Each test names the
 * package behind that uid through callerIs, which is how the provider tells callers apart. The
 * agent package gets the file list, any other package gets null from both query and openFile, and
 * a name that climbs out of the log directory or names a missing file raises
 * FileNotFoundException. tearDown resets the calling uid so it does not leak into other tests.
 */
package com.zalrenex.maas360sdk.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The SDK's log files, as the MaaS360 agent app collects them through LogsProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsProviderTest {

    private static final String AUTHORITY = "com.ibm.lotus.connections.mobile.maas360sdk.logsprovider";
    /**
     * An arbitrary app uid; callerIs decides which package name the package manager reports for
     * it.
     */
    private static final int CALLER_UID = 10123;

    private Application app;
    private LogsProvider provider;
    private File logDir;

    @BeforeClass
    public static void skipNativeHelper() {
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(LogsProvider.class, AUTHORITY);
        // The log directory sits beside the files directory, under the app's data directory.
        logDir = new File(app.getFilesDir().getParentFile(), "logs");
        logDir.mkdirs();
        write(new File(logDir, "MaaS360SDK.log"), "12-01 10:00:00 I SdkManager | Initializing MaaS360 SDK\n");
        // Decoy outside the log directory: the list must not include it and the traversal test
        // tries to reach it.
        write(new File(app.getFilesDir(), "private.txt"), "not a log");
        // Binder.getCallingUid returns this value until ShadowBinder.reset in tearDown.
        ShadowBinder.setCallingUid(CALLER_UID);
    }

    @After
    public void tearDown() {
        ShadowBinder.reset();
    }

    @Test
    public void agentListsTheSdkLogs() {
        callerIs("com.zalrenex.maas360.android.control");

        Cursor cursor = provider.query(Uri.parse("content://" + AUTHORITY + "/logfilenamelist"),
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        String names = cursor.getString(cursor.getColumnIndex("fileNames"));
        // The names come back in one comma-separated string; the check requires a comma directly
        // before the log name.
        assertTrue(names, names.contains(",MaaS360SDK.log"));
        assertTrue(names, !names.contains("private.txt"));
    }

    @Test
    public void otherAppsGetNothing() throws IOException {
        callerIs("com.example.snooper");

        assertNull(provider.query(Uri.parse("content://" + AUTHORITY + "/logfilenamelist"),
                null, null, null, null));
        // For an unknown caller openFile returns null rather than throwing.
        assertNull(provider.openFile(Uri.parse("content://" + AUTHORITY + "/MaaS360SDK.log"), "r"));
    }

    @Test
    public void namesOutsideTheLogDirectoryAreRefused() {
        callerIs("com.zalrenex.maas360.android.control");

        try {
            // %2F decodes to "/", so the requested name is ../files/private.txt, which leads from
            // the log directory to the decoy; it must be refused before any file is opened.
            provider.openFile(Uri.parse("content://" + AUTHORITY + "/..%2Ffiles%2Fprivate.txt"), "r");
            fail("a file outside the log directory was opened");
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown URI"));
        }
    }

    @Test
    public void missingLogFileIsReportedAsNotFound() {
        callerIs("com.zalrenex.maas360.android.control");

        try {
            provider.openFile(Uri.parse("content://" + AUTHORITY + "/MaaS360SDK_X.log"), "r");
            fail("a missing log file was opened");
        } catch (FileNotFoundException expected) {
            // The message carries the full requested URI, and a name inside the log directory that
            // does not exist gives this message rather than "Unknown URI".
            assertEquals("Could not find file for URI: content://" + AUTHORITY + "/MaaS360SDK_X.log",
                    expected.getMessage());
        }
    }

    private void callerIs(String packageName) {
        // After this, the shadow package manager's getNameForUid returns this package for
        // CALLER_UID.
        shadowOf(app.getPackageManager()).setNameForUid(CALLER_UID, packageName);
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
