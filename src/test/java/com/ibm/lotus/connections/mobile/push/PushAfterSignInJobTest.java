package com.ibm.lotus.connections.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.auth.CertificateDescriber;
import com.ibm.lotus.connections.mobile.pages.IBMSCPLauncher;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Push with sign-in: on a server whose mobile configuration turns push on, signing in registers
 * the device with the mobile-admin service and sends the messaging token to the server; a push
 * message for the user's responses then shows a notification that opens the responses stream.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAfterSignInJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.startHttps();
    }

    @After
    public void stopApp() {
        System.clearProperty("javax.net.ssl.trustStore");
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void signInRegistersTheDeviceAndAResponsePushOpensTheResponsesStream() throws Exception {
        SignInScreens.configureAt(server, "", "1", "ann", "secret", "homepage", "opensocial", "profiles");
        SignInScreens.putAs(server, "ann", "secret", "/homepage/MobileConfiguration", "application/json",
                "{\"PushEnabled\":true,\"GCMSenderId\":\"4711\"}");
        SignInScreens.behindTheGate(app);
        deviceTrusts(server.getCertificate());
        // the user accepted the server's certificate ("always") on an earlier sign-in
        AppSettings.getInstance().setIntPref(CertificateDescriber.describeCertificate(server.getCertificate()).hashCode(), 1);

        SignInScreens screens = SignInScreens.fromLauncher(app);
        screens.signIn(server.getUrl(), "ann", "secret");
        RunningApp.waitFor(() -> sent("/push/AddPushToken") != null);
        assertTrue(sent("/mobileAdmin/devices").contains("deviceOS=ANDROID"));
        // the messaging service's token for the server's sender id
        assertTrue(sent("/push/AddPushToken").startsWith("pushToken=4711"));

        push("update_responses");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RunningApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // a second message is handled too: the notification lists both
        push("update_mentions");
        RunningApp.waitFor(() -> shadowOf(notifications).getAllNotifications().get(0).extras
                .getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length == 2);

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(IBMSCPLauncher.class.getName(), opens.getComponent().getClassName());
        assertEquals("ibmscp://com.ibm.connections/activitystreams/@me/@responses/@all", opens.getDataString());
    }

    /** A push message for the user's homepage, as the messaging service broadcasts it. */
    private void push(String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app.getPackageName());
        push.putExtra("SERVER_NAME", "127.0.0.1");
        push.putExtra("CONNECTIONS_SERVICE", "4");
        push.putExtra("MESSAGE", message);
        app.sendBroadcast(push);
    }

    /** The body of the first post to this path that the server received, or null. */
    private String sent(String path) {
        for (CollaborationServer.Request r : server.getRequests()) {
            if (r.method.equals("POST") && r.path.equals(path)) {
                return new String(r.body, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The device's trusted certificates (the JVM's trust store, which the host's TLS reads) hold the certificate. */
    private static void deviceTrusts(java.security.cert.X509Certificate certificate) throws Exception {
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("organisation", certificate);
        java.io.File file = java.io.File.createTempFile("device-trust", ".p12");
        file.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            store.store(out, "trust".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
