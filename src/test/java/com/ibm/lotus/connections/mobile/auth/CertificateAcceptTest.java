package com.ibm.lotus.connections.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreams;
import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.CommonSSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import stubs.server.CollaborationServer;

/**
 * Accepting or denying a server certificate that no authority vouches for, as the app's HTTPS
 * connections do it: VerifyingSslSocketFactory hands the certificate to the callbacks, which ask
 * the user; an accepted certificate is remembered, a denied one ends the connection. At sign-in the
 * form asks the user, and the administrator's security configuration decides whether an accepted
 * one may be used.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateAcceptTest {

    private SSLServerSocket server;
    private Thread serverThread;

    /** The callbacks of the login screen, with the user's answer fixed in advance. */
    private static class UserAnswer implements CommonSSLSocketFactory.SslCallbacks {
        final boolean accept;
        final List<CertificateHolder> asked = new ArrayList<CertificateHolder>();

        UserAnswer(boolean accept) {
            this.accept = accept;
        }

        @Override
        public boolean acceptCertificate(CertificateHolder cert) {
            asked.add(cert);
            return accept;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String chooseAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            return null;
        }
    }

    private static File keyStoreFile;

    /**
     * The server's self-signed certificate for "localhost", made once with the JDK's keytool.
     */
    @BeforeClass
    public static void makeServerCertificate() throws Exception {
        File dir = Files.createTempDirectory("cert-test").toFile();
        keyStoreFile = new File(dir, "server.p12");
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
            "-keysize", "2048", "-dname", "CN=localhost, O=Test Server", "-validity", "3650",
            "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
            "-storepass", "testpass", "-keypass", "testpass")
            .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
    }

    private ConnectionsApplication app;

    @Before
    public void startServer() throws Exception {
        // the app as a device starts it (also where only its connections are used: they share its state)
        app = RunningApp.start();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "testpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "testpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (SSLSocket client = (SSLSocket) server.accept()) {
                        client.startHandshake();
                        client.getOutputStream().write('x');
                        client.getOutputStream().flush();
                    } catch (Exception e) {
                        // A refused handshake or the closing server: wait for the next client.
                    }
                }
            }
        });
        serverThread.setDaemon(true);
        serverThread.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        serverThread.join(5000);
        RunningApp.stop();
    }

    private Socket connect(UserAnswer answer) throws Exception {
        return new VerifyingSslSocketFactory(answer).createSocket("localhost", server.getLocalPort());
    }

    @Test
    public void deniedCertificateEndsTheConnectionAndAcceptedOneIsRemembered() throws Exception {
        UserAnswer deny = new UserAnswer(false);
        try {
            connect(deny).close();
            fail("a denied certificate must not connect");
        } catch (SSLException expected) {
            // the user said no
        }
        assertEquals(1, deny.asked.size());
        String description = CertificateDescriber.describeCertificate(deny.asked.get(0).getCertificate());
        assertTrue(description, description.contains("localhost"));

        UserAnswer accept = new UserAnswer(true);
        Socket socket = connect(accept);
        assertEquals('x', socket.getInputStream().read());
        socket.close();
        assertEquals(1, accept.asked.size());

        // Once accepted, the same certificate connects without asking again.
        UserAnswer later = new UserAnswer(false);
        Socket again = connect(later);
        assertNotNull(again);
        assertEquals('x', again.getInputStream().read());
        again.close();
        assertEquals(0, later.asked.size());
    }

    /**
     * Signs in through the form to the stand-in server over https (its certificate self-signed), the
     * administrator's security configuration, where the app reads it (the server's mobile context),
     * holding the given settings; answers each certificate warning with the given buttons in turn.
     * Returns the form's screens once it finished or showed another alert.
     */
    private SignInScreens signIn(CollaborationServer https, String security, int... answers)
            throws Exception {
        SignInScreens.configureAt(https, "/mobile", null, "ann", "secret", "homepage", "opensocial", "profiles");
        SignInScreens.putAs(https, "ann", "secret", "/mobile/homepage/SecurityConfiguration", "text/json", security);
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        View ok = screens.form.findViewById(R.id.ok_button);
        screens.field(R.id.add_account_server_edit).setText(https.getUrl());
        screens.click(R.id.continue_button);
        for (int answer : answers) {
            // the warning names the server; the answer goes on with the step it stopped (a log-in on
            // the connection the user just accepted, still open, is not asked about again)
            RunningApp.waitFor(() -> SignInScreens.alert() != null || screens.form.isFinishing());
            if (SignInScreens.alert() == null) {
                break;
            }
            assertTrue(SignInScreens.alert(), SignInScreens.alert().contains("127.0.0.1"));
            // one asked at the server check (the log-in page not shown yet, though it may be once the
            // answer is handled) is followed by the user's log-in
            boolean serverCheck = ok.getVisibility() != View.VISIBLE;
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
            SignInScreens.idle();
            if (serverCheck) {
                RunningApp.waitFor(() -> ok.getVisibility() == View.VISIBLE && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
                screens.field(R.id.add_account_username_edit).setText("ann");
                screens.field(R.id.add_account_password_edit).setText("secret");
                screens.click(R.id.ok_button);
            }
        }
        RunningApp.waitFor(() -> screens.form.isFinishing() || SignInScreens.alert() != null);
        return screens;
    }

    /**
     * The administrator lets the app accept untrusted certificates: the user's Continue (asked at
     * the server check) and Always continue (asked again at the log-in) lead on to the home page.
     */
    @Test
    public void untrustedCertificateTheAdministratorAllowsLeadsToTheHomePage() throws Exception {
        CollaborationServer https = new CollaborationServer();
        https.startHttps();
        try {
            SignInScreens screens = signIn(https, "{\"RejectUntrustedCertificates\":\"false\"}",
                    AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL);
            assertNull(SignInScreens.alert());
            assertTrue(screens.home() instanceof ActivityStreams);
        } finally {
            https.stop();
        }
    }

    /**
     * The server answers the form log-in with a redirect to the page the form was shown for: the
     * account keeps the server's URL (its mobile context), where the signed-in app asks for the
     * device's sync list.
     */
    @Test
    public void theSignInOverHttpsKeepsTheServersOwnUrl() throws Exception {
        CollaborationServer https = new CollaborationServer();
        https.startHttps();
        try {
            signIn(https, "{\"RejectUntrustedCertificates\":\"false\"}", AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL).home();
            assertEquals("/mobile/synclist", ContentJobs.request(https, "GET", "/synclist").path);
        } finally {
            https.stop();
        }
    }

    /** By default (the server rejects untrusted certificates) Always continue ends in the refusal. */
    @Test
    public void untrustedCertificateIsRefusedByDefault() throws Exception {
        CollaborationServer https = new CollaborationServer();
        https.startHttps();
        try {
            signIn(https, "{}", AlertDialog.BUTTON_NEUTRAL);
            assertEquals(app.getString(R.string.err_untrusted_server_cert), SignInScreens.alert());
        } finally {
            https.stop();
        }
    }
}
