package com.ibm.lotus.connections.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.CommonSSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

/**
 * Accepting or denying a server certificate that no authority vouches for, as the app's HTTPS
 * connections do it: VerifyingSslSocketFactory hands the certificate to the callbacks, which ask
 * the user; an accepted certificate is remembered, a denied one ends the connection.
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

    @Before
    public void startServer() throws Exception {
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
}
