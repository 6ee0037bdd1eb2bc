package com.pelrara.android.common.auth;

import android.content.Context;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Custom SSLSocketFactory that supports certificate pinning.
 * <p>
 * Certificate pinning is done by storing the SHA-1 fingerprint of certificates which the user has explicitly accepted.
 * When validating a certificate for a particular host, if strict host checking (via the HostnameVerifier) fails then we
 * check for an accepted certificate fingerprint.
 */
public class CommonSSLSocketFactory extends SSLSocketFactory
{
    /**
     * Callbacks from the SSLFactory to query or talk to the Android system.
     */
    public interface SslCallbacks
    {
        /**
         * Notifies the callbacks that a certificate was rejected. The implementation can prompt the user to confirm
         * acceptance of the certificate. May be called from a background thread.
         * 
         * @param cert Rejected certificate
         * @return True if the user has accepted the certificate, false otherwise.
         */
        public boolean acceptCertificate(CertificateHolder cert);

        /**
         * Gets the Android context used for querying the Android system.
         * 
         * @return The context.
         */
        public Context getContext();

        /**
         * Chooses the alias to use when negotiating SSL.
         * 
         * @param keyType The key algorithm type name(s), ordered with the most-preferred key type first.
         * @param issuers The list of acceptable CA issuer subject names, or null if it does not matter which issuers are
         *            used.
         * @param socket The socket to be used for this SSL connection, or null if the socket is not available.
         * @return The key alias to use, or null if no alias is acceptable.
         */
        public String chooseAlias(String[] keyType, Principal[] issuers, Socket socket);
    }

    private javax.net.ssl.SSLSocketFactory delegate;
    private SslCallbacks callbacks;

    /**
     * Constructor. Creates a new factory.
     * 
     * @param callbacks Interface to callback to make choices regarding SSL encryption.
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    public CommonSSLSocketFactory(SslCallbacks callbacks) throws KeyManagementException, UnrecoverableKeyException,
        NoSuchAlgorithmException, KeyStoreException
    {
        super((KeyStore) null); // the socket factory is replaced below
        try
        {
            AppLogger.logFine("Creating CommonSSLSocketFactory", new Object[0]);

            SSLContext sslContext = SSLContext.getInstance(selectProtocol());
            BaseKeyManager customKeyManager = BaseKeyManager.create(sslContext, callbacks);
            PinningTrustManager customTrustManager = new PinningTrustManager(callbacks);
            sslContext.init(new X509KeyManager[] {customKeyManager}, new X509TrustManager[] {customTrustManager}, null);

            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            this.delegate = sslContext.getSocketFactory();

            // keep for later
            this.callbacks = callbacks;
        }
        catch (Exception ex)
        {
            // should not occur
            AppLogger.logFinerThrowable(ex);
        }
    }

    @Override
    public Socket createSocket() throws IOException
    {
        SSLSocket sock = (SSLSocket) delegate.createSocket();

        // Explicitly enable all supported protocol versions.
        enableSupportedProtocols(sock);

        return sock;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException,
        UnknownHostException
    {
        SSLSocket sock = (SSLSocket) delegate.createSocket(s, host, port, autoClose);

        try
        {
            enableSupportedProtocols(sock);

            enableSni(sock, host);

            // handshake now and verify the server certificate
            verifyServerCertificate(sock, host);
        }
        catch (IOException e)
        {
            try
            {
                sock.close();
            }
            catch (IOException closeEx)
            {
                AppLogger.logFinerThrowable(closeEx);
            }
            throw e;
        }

        return sock;
    }

    /**
     * Determines which SSL protocol to request for encrypted connections to the server.
     * 
     * @return "TLSv1.2" if the current device supports it, otherwise "TLS".
     */
    private String selectProtocol()
    {
        String preferredProtocol = "TLS";

        if (LotusUtils.isJellyBeanOrLater())
        {
            preferredProtocol = "TLSv1.2";
        }

        return preferredProtocol;
    }

    /**
     * Explicitly enables all SSL protocols supported by the socket.
     * 
     * @param sock Socket whose supported protocols are to be enabled
     */
    private void enableSupportedProtocols(SSLSocket sock)
    {
        try
        {
            sock.setEnabledProtocols(sock.getSupportedProtocols());
        }
        catch (IllegalArgumentException e)
        {
            // Silently allow the default SSL negotiation flow to continue since it is able to choose a supported
            // protocol. Log error message to help diagnose an incompatible deployment.
            AppLogger.logFineThrowableMessage(e, "Unable to enable the supported SSL protocols: ",
                new Object[] {Arrays.toString(sock.getSupportedProtocols())});
        }

        AppLogger.logFine("Enabled SSL protocols: %s", Arrays.toString(sock.getEnabledProtocols()));
    }

    /**
     * Enables Server Name Indication (SNI) on a socket by calling its setHostname() method, if it has one. This sends
     * the host name to the remote server, indicating which server is being contacted.
     * 
     * @param sock Socket on which SNI is to be enabled
     * @param host Host name for which the SSL request is made
     */
    private void enableSni(SSLSocket sock, String host)
    {
        try
        {
            // setHostname() is not part of the public SSLSocket API, so it is called reflectively
            sock.getClass().getMethod("setHostname", String.class).invoke(sock, host);
        }
        catch (Exception e)
        {
            // Unable to enable SNI. Allow default SSL negotiation to continue.
            AppLogger.logFineThrowableMessage(e, "Unable to enable Server Name Indication (SNI)", new Object[0]);
        }
    }

    /**
     * Verifies that the server certificate is valid. Certificates already trusted by the {@link CertificatePinner} are
     * accepted. Otherwise the hostname verifier is run, and if that fails the pinner decides whether the certificate is
     * accepted, which may prompt the user.
     * 
     * @param sock Socket for which the server certificate is verified
     * @param host Host name for which the server certificate is verified
     * @throws IOException Handshake with server failed, no session or server certificate is available, or the
     *             certificate was rejected.
     */
    private void verifyServerCertificate(SSLSocket sock, String host) throws IOException
    {
        // explicit handshake now to verify that cert is valid
        sock.startHandshake();

        SSLSession sess = sock.getSession();
        if (sess == null)
        {
            throw new SSLException("Cannot verify SSL socket without session. Host: " + host);
        }

        Certificate[] peerCerts = sess.getPeerCertificates();
        if (peerCerts != null && peerCerts.length > 0 && peerCerts[0] instanceof X509Certificate)
        {
            if (!CertificatePinner.getInstance().isTrusted(callbacks, (X509Certificate) peerCerts[0]))
            {
                try
                {
                    // attempts to match either host or wildcard cert against server
                    getHostnameVerifier().verify(host, sock);
                }
                catch (Exception e)
                {
                    try
                    {
                        // certificate was rejected by strict host verification, but maybe user has accepted it
                        CertificatePinner.getInstance().handleUntrusted(callbacks, (X509Certificate) peerCerts[0], e);
                    }
                    catch (CertificateException ce)
                    {
                        throw new SSLException(ce);
                    }
                }
            }
        }
        else
        {
            throw new SSLPeerUnverifiedException("Missing server certificates. Host: " + host);
        }
    }
}
