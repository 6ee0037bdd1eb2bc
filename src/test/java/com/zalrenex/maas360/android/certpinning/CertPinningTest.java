/*
 * Exercises CertPinningHelper, PinningTrustManager and SslContextFactory with three certificates
 * and a private key loaded from PEM resources beside the test class. A Pins callback is registered
 * with the helper singleton before each test and removed after it. Each test that edits the
 * callback's lists calls refreshPinningMap afterwards. One test runs a real TLS handshake on the
 * loopback address, while the others call checkServerTrusted directly, and the gateway test feeds
 * pins through the ProxyConfigStoreImpl singleton instead of the callback.
 */
package com.zalrenex.maas360.android.certpinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore;
import com.zalrenex.maas360.android.gateway.config.impl.ProxyConfigStoreImpl;

/**
 * Certificate pinning for SDK traffic: the SSL context the SDK builds with pinning on, against a
 * local TLS server whose certificate was issued by an SSL proxy, and the trust manager's rules
 * on certificate chains made for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class CertPinningTest {

    /**
     * The loopback server presents leaf followed by proxy as its chain. other serves both as a
     * pinned host certificate and as a chain start that proxy did not sign.
     */
    private X509Certificate leaf;
    private X509Certificate proxy;
    private X509Certificate other;
    private Pins pins;

    @Before
    public void setUp() throws Exception {
        leaf = cert("leaf.pem");
        proxy = cert("proxy.pem");
        other = cert("other.pem");
        pins = new Pins();
        // The helper is one shared instance, so the callback is registered and the map refreshed
        // here and both are undone in tearDown, which keeps one test's pins out of the next.
        CertPinningHelper.getInstance().addCallback(pins);
        CertPinningHelper.getInstance().refreshPinningMap();
    }

    @After
    public void tearDown() {
        CertPinningHelper.getInstance().removeCallback(pins);
        CertPinningHelper.getInstance().refreshPinningMap();
    }

    @Test
    public void pinnedContextTrustsServerBehindKnownSslProxyOnly() throws Exception {
        // Pins hands out copies of its lists, so this edit is followed by a refresh before any
        // context is built.
        pins.proxyCerts.add(proxy);
        CertPinningHelper.getInstance().refreshPinningMap();
        // The last argument turns pinning on. A new context is built after each refresh rather
        // than reusing this one.
        SSLContext pinned = SslContextFactory.createSslContext(null, null, null, true);

        assertEquals("pinned", handshake(pinned));

        pins.proxyCerts.clear();
        CertPinningHelper.getInstance().refreshPinningMap();
        try {
            handshake(SslContextFactory.createSslContext(null, null, null, true));
            fail("handshake succeeded without a pinned certificate");
        } catch (SSLException expected) {
            // The rejected handshake reports exactly one message through notifyErrorDetails.
            assertEquals(1, pins.errors.size());
        }
    }

    @Test
    public void pinnedServerCertificateIsAcceptedAndOthersAreNot() throws Exception {
        // Host certificates go out under MAAS_SERVERS keyed by host name, and proxy certificates
        // go out under SSL_PROXY.
        pins.hostCerts.put("files.example.com", Collections.singletonList(other));
        CertPinningHelper.getInstance().refreshPinningMap();
        PinningTrustManager trustManager = new PinningTrustManager(null, true);

        trustManager.checkServerTrusted(new X509Certificate[] { other }, "RSA");
        try {
            trustManager.checkServerTrusted(new X509Certificate[] { leaf, proxy }, "RSA");
            fail("unpinned chain accepted");
        } catch (CertificateException expected) {
            assertEquals(1, pins.errors.size());
        }
    }

    @Test
    public void chainEndingInProxyMustBeSignedAllTheWay() throws Exception {
        pins.proxyCerts.add(proxy);
        CertPinningHelper.getInstance().refreshPinningMap();
        PinningTrustManager trustManager = new PinningTrustManager(null, true);

        trustManager.checkServerTrusted(new X509Certificate[] { leaf, proxy }, "RSA");
        try {
            // Both chains end in the same pinned proxy, so the outcome turns only on the link from
            // the first certificate to it.
            trustManager.checkServerTrusted(new X509Certificate[] { other, proxy }, "RSA");
            fail("chain not issued by the proxy accepted");
        } catch (CertificateException expected) {
            // other was not signed by the proxy's key
        }
    }

    @Test
    public void gatewayAddressWithoutSchemeLeavesOtherGatewaysPinned() throws Exception {
        ProxyConfigStore.GatewayConfig plain = new ProxyConfigStore.GatewayConfig();
        plain.identifier = "plain";
        // java.net.URI reads this as an opaque URI whose scheme is relay.example.com, so it has no
        // host. The test checks that this entry does not keep the other gateway from being pinned.
        plain.uri = new URI("relay.example.com:443");
        ProxyConfigStore.GatewayConfig full = new ProxyConfigStore.GatewayConfig();
        full.identifier = "full";
        // The host is spelled with a capital G here, but the lookup below uses lower case, so host
        // matching has to ignore case.
        full.uri = new URI("https://Gateway.example.com:443");
        ProxyConfigStoreImpl.INSTANCE.addGatewayConfigs(Arrays.asList(plain, full));
        ProxyConfigStoreImpl.INSTANCE.setGatewayPinningEnabled(true);
        try {
            ProxyConfigStoreImpl.INSTANCE.setGatewayPinningCerts(Collections.singletonList(other));

            assertEquals(Collections.singletonList(other), CertPinningHelper.getInstance().getCertsForHost("gateway.example.com"));
        } finally {
            // Switched back off in finally because the store is a singleton shared beyond this
            // test.
            ProxyConfigStoreImpl.INSTANCE.setGatewayPinningEnabled(false);
        }
    }

    @Test
    public void withoutPinningAnUntrustedCertificateFallsToPlatformChecks() throws Exception {
        // With pinning off and no extra certificate, the chain goes to the platform checks, which
        // refuse it, and no error reaches the callback.
        PinningTrustManager plain = new PinningTrustManager(null, false);
        try {
            plain.checkServerTrusted(new X509Certificate[] { other }, "RSA");
            fail("self-signed certificate accepted by platform checks");
        } catch (CertificateException expected) {
            assertTrue(pins.errors.isEmpty());
        }

        new PinningTrustManager(other, false).checkServerTrusted(new X509Certificate[] { other }, "RSA");
    }

    /** Runs one TLS exchange with a loopback server that presents leaf + proxy. */
    private String handshake(SSLContext clientContext) throws Exception {
        // An in-memory keystore holds the server key with leaf and proxy as its chain. The same
        // password has to unlock it again in the key manager factory.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", key("leaf-key.pem"), "pw".toCharArray(), new Certificate[] { leaf, proxy });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        final AtomicReference<Exception> serverError = new AtomicReference<Exception>();
        // Port 0 lets the system pick a free port, which is read back through getLocalPort. A
        // backlog of 1 is enough for the single client.
        try (final SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Accepts one connection and writes six bytes. On an SSLSocket the server-side
                    // handshake runs on that first write.
                    try (SSLSocket socket = (SSLSocket) server.accept()) {
                        socket.getOutputStream().write("pinned".getBytes(StandardCharsets.UTF_8));
                        socket.getOutputStream().flush();
                    } catch (IOException e) {
                        serverError.set(e);
                    }
                }
            });
            serverThread.start();
            try (SSLSocket client = (SSLSocket) clientContext.getSocketFactory()
                    .createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                client.setSoTimeout(10000);
                // Forces the handshake at this point, so a trust failure surfaces here as an
                // SSLException before any read.
                client.startHandshake();
                byte[] reply = new byte[6];
                int read = 0;
                // read may return fewer bytes than asked for. The loop collects up to 6, the UTF-8
                // length of "pinned", and stops early at end of stream (-1), which leaves a
                // shorter string.
                while (read < reply.length) {
                    int n = client.getInputStream().read(reply, read, reply.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(reply, 0, read, StandardCharsets.UTF_8);
            } finally {
                // Waits up to ten seconds for the server thread before try-with-resources closes
                // the server socket.
                serverThread.join(10000);
            }
        }
    }

    private X509Certificate cert(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private PrivateKey key(String name) throws Exception {
        String pem;
        try (InputStream in = getClass().getResourceAsStream(name)) {
            pem = IOUtils.toString(in, StandardCharsets.US_ASCII);
        }
        // Strips the armor lines matched by -----[A-Z ]+----- and all whitespace, leaving the
        // Base64 body. The decoded bytes are read as an unencrypted PKCS#8 RSA key, so a key
        // stored in another encoding fails in generatePrivate.
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
    }

    /** The pinning data an app hands to the helper. */
    static class Pins implements PinningCallback {
        final Map<String, List<X509Certificate>> hostCerts = new HashMap<String, List<X509Certificate>>();
        final List<X509Certificate> proxyCerts = new ArrayList<X509Certificate>();
        final List<String> errors = new ArrayList<String>();

        @Override
        public List<HostCertDetails> getRemoteHostCertsDetails() {
            List<HostCertDetails> details = new ArrayList<HostCertDetails>();
            // Copies, so later edits to hostCerts or proxyCerts do not alter a list the helper
            // already holds.
            details.add(new HostCertDetails(ServerCategory.MAAS_SERVERS, new HashMap<String, List<X509Certificate>>(hostCerts)));
            details.add(new HostCertDetails(ServerCategory.SSL_PROXY, new ArrayList<X509Certificate>(proxyCerts)));
            return details;
        }

        @Override
        public void notifyErrorDetails(String errorDetails) {
            // String.valueOf turns a null detail into the text "null", so it is still counted.
            errors.add(String.valueOf(errorDetails));
        }
    }
}
