/*
 * Drives PinningTrustManager.checkServerTrusted directly with certificates loaded from test
 * resources, and plays the user with a callback that gives a fixed yes or no and counts how often
 * it is asked. The prompt count tells the cases apart: an accepted certificate must not prompt
 * again, while a refused, different or bypassed one must prompt and throw CertificateException.
 * The bypass and pinning tests create new trust managers and still expect the pinned certificate
 * to be known, so they rely on pinned state outliving one instance. Bypass is a switch on the
 * shared CertificatePinner, which tearDown turns off.
 */
package com.pelrara.android.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate checks as the HTTP client's socket factory makes them: a server certificate the
 * platform does not trust is shown to the user, and one the user accepted is pinned so it is
 * trusted from then on without asking again.
 */
@RunWith(RobolectricTestRunner.class)
public class PinningTrustManagerTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    /**
     * Parses one certificate from a resource that must sit next to this class in the test
     * resources.
     */
    private static X509Certificate load(String name) throws Exception {
        InputStream in = PinningTrustManagerTest.class.getResourceAsStream(name);
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }

    /** Answers the prompt the way the user would, and counts the prompts. */
    private static class User implements CommonSSLSocketFactory.SslCallbacks {
        /**
         * Mutable so a test can change the answer after a certificate was accepted, to show that a
         * later check does not ask.
         */
        boolean accepts;
        /**
         * Raised on every acceptCertificate call; the assertions read it to tell a prompt from a
         * pass on a pinned certificate.
         */
        int prompts;

        User(boolean accepts) {
            this.accepts = accepts;
        }

        @Override
        public boolean acceptCertificate(CertificateHolder cert) {
            prompts++;
            return accepts;
        }

        @Override
        public Context getContext() {
            // Gives the code under test the Robolectric application as its Context.
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String chooseAlias(String[] keyTypes, java.security.Principal[] issuers, java.net.Socket socket) {
            // No client certificate is offered; only the server side is exercised.
            return null;
        }
    }

    @After
    public void tearDown() {
        // Bypass lives on the pinner singleton, so it is reset after each test; otherwise a test
        // run after bypassIgnoresPinnedCertificates would still see pins ignored.
        CertificatePinner.getInstance().setBypassEnabled(false);
    }

    @Test
    public void acceptedCertificateIsPinnedAndTrustedWithoutAskingAgain() throws Exception {
        X509Certificate server = load("server.pem");
        User user = new User(true);
        PinningTrustManager trustManager = new PinningTrustManager(user);

        // The platform does not trust this certificate, so the check asks the user, who accepts,
        // and the certificate is pinned.
        trustManager.checkServerTrusted(new X509Certificate[] {server}, "RSA");
        assertEquals(1, user.prompts);

        user.accepts = false;
        // The user would now refuse, so returning without a throw and with the count still at 1
        // shows the pin was used without asking.
        trustManager.checkServerTrusted(new X509Certificate[] {server}, "RSA");
        assertEquals(1, user.prompts);
    }

    @Test
    public void rejectedCertificateFailsTheConnection() throws Exception {
        User user = new User(false);
        PinningTrustManager trustManager = new PinningTrustManager(user);

        try {
            // Refusal must surface as CertificateException, the failure a TLS handshake reports,
            // after exactly one prompt.
            trustManager.checkServerTrusted(new X509Certificate[] {load("other.pem")}, "RSA");
            fail("expected the certificate to be rejected");
        } catch (CertificateException expected) {
            assertEquals(1, user.prompts);
        }
    }

    @Test
    public void pinningOneCertificateDoesNotTrustAnother() throws Exception {
        User user = new User(true);
        new PinningTrustManager(user).checkServerTrusted(new X509Certificate[] {load("server.pem")}, "RSA");

        user.accepts = false;
        try {
            // A different certificate gets its own prompt: the count reaches 2 and the refusal
            // throws, so pinning server.pem did not cover other.pem.
            new PinningTrustManager(user).checkServerTrusted(new X509Certificate[] {load("other.pem")}, "RSA");
            fail("expected the other certificate to be rejected");
        } catch (CertificateException expected) {
            assertEquals(2, user.prompts);
        }
    }

    @Test
    public void bypassIgnoresPinnedCertificates() throws Exception {
        X509Certificate server = load("server.pem");
        User user = new User(true);
        new PinningTrustManager(user).checkServerTrusted(new X509Certificate[] {server}, "RSA");

        // With bypass on, the pinned server.pem is treated as unknown again: the user is asked a
        // second time, refuses, and the check throws.
        CertificatePinner.getInstance().setBypassEnabled(true);
        user.accepts = false;
        try {
            new PinningTrustManager(user).checkServerTrusted(new X509Certificate[] {server}, "RSA");
            fail("expected the pinned certificate to be checked again");
        } catch (CertificateException expected) {
            assertEquals(2, user.prompts);
        }
    }
}
