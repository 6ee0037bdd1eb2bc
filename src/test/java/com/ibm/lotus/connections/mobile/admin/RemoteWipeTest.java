/*
 * Robolectric tests drive a remote wipe from order to wiped data, and check the file overwriter on
 * its own. Each test gets a freshly started app and a stub collaboration server, signed in as
 * "ann", whose mobile configuration points the admin service at the server's /mobileAdmin path.
 * Teardown clears the wipe flag, then stops the server and the app. The main test orders the wipe,
 * drains the main looper so the redirect can start an activity, then runs the wipe and inspects
 * the files, the preferences and the server's request log.
 */
package com.ibm.lotus.connections.mobile.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.CollaborationServer;

/**
 * A wipe ordered by the device management side: the app records it, sends the user to the login
 * screen (through ConnectionsLogoutReceiver), and wipes its files (each overwritten by FileWiper
 * before it is deleted) and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWipeTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
        // the server's mobile configuration names its mobile-admin service
        ServerConfig.getCurrentInstance().applyMobileConfiguration(
                new JSONObject().put("ServiceLocation", server.getUrl() + "/mobileAdmin"));
    }

    @After
    public void stopApp() {
        // The flag is also read through a static method, so clearing it before the app stops keeps
        // a wipe ordered in one test from showing in the next.
        DeviceAdministration.getInstance(app).setWipeRequested(false);
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void wipeOrderWipesAppDataAndShowsLogin() throws Exception {
        File doc = new File(app.getFilesDir(), "offline/report.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "confidential".getBytes(StandardCharsets.UTF_8));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastSearch", "budget").commit();

        // Ordering the wipe is checked apart from carrying it out: the file and preference checks
        // wait until wipeDeviceData runs below.
        app.handleOperation(app, "WipeAppData", null, null);
        assertTrue(DeviceAdministration.isWipeRequested());
        assertTrue(AppSettings.getInstance().isDeviceWipeStored());

        // the redirect broadcast reaches ConnectionsLogoutReceiver, which opens the home screen
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher is started with the home intent carried as its EXTRA_INTENT, so both the
        // outer activity and the wrapped target are checked.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectionsLauncher.class.getName(), shown.getComponent().getClassName());
        Intent home = shown.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ConnectionsApplication.getHomeActivity().getName(), home.getComponent().getClassName());
        assertEquals("wipeData", home.getStringExtra("com.ibm.lotus.connections.mobile.upgradeAppExtra"));

        DeviceAdministration.getInstance(app).wipeDeviceData();
        assertFalse(doc.exists());
        // The offline folder must be gone as well as the file, so the wipe removes directories
        // too.
        assertFalse(doc.getParentFile().exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("lastSearch"));

        // the admin server is told that the data is wiped
        CollaborationServer.Request told = null;
        // The last request to the security path is kept; if none was sent, told stays null and the
        // method check fails with a NullPointerException.
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("/mobileAdmin/security".equals(r.path)) {
                told = r;
            }
        }
        assertEquals("POST", told.method);
        assertTrue(new String(told.body, StandardCharsets.UTF_8).contains("dataWiped=true"));
    }

    @Test
    public void fileWiperOverwritesEveryByteBeforeDeletion() throws Exception {
        File file = File.createTempFile("wipe", ".bin");
        // With 40000 bytes, random last-pass bytes would match 'S' about 156 times (40000 / 256),
        // well under the limit of 800 (40000 / 50).
        byte[] secret = new byte[40000];
        java.util.Arrays.fill(secret, (byte) 'S');
        Files.write(file.toPath(), secret);

        assertTrue(new FileWiper(file).overwriteFile());

        byte[] after = Files.readAllBytes(file.toPath());
        // Overwriting keeps the file's length and changes only its content.
        assertEquals(secret.length, after.length);
        int left = 0;
        for (byte b : after) {
            if (b == 'S') {
                left++;
            }
        }
        // the last pass writes random bytes: about 1 in 256 may equal 'S' by chance, not all
        assertTrue("secret bytes left: " + left, left < secret.length / 50);
        assertFalse(java.util.Arrays.equals(secret, after));
        file.delete();
    }

    @Test
    public void aFolderIsNotReportedAsOverwritten() {
        File dir = new File(app.getFilesDir(), "not-a-file");
        dir.mkdirs();
        // A directory has no bytes to overwrite, so overwriteFile returns false.
        assertFalse(new FileWiper(dir).overwriteFile());
    }
}
