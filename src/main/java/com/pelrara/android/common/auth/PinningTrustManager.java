/*
 * Decides whether a server's certificate chain is trusted during the TLS handshake. The
 * CertificatePinner is asked first about the leaf certificate. If the pinner does not trust it,
 * the platform's default X509 trust manager validates the chain. If that check fails, the pinner's
 * handleUntrusted either throws or accepts the certificate and stores its fingerprint.
 */
package com.pelrara.android.common.auth;

import com.pelrara.android.common.logging.AppLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom TrustManager that validates the server's certificate with the default trust manager and supports
 * certificate pinning through the {@link CertificatePinner}.
 */
public class PinningTrustManager implements X509TrustManager
{
    /**
     * The first X509TrustManager from the platform default factory; server checks and the
     * accepted-issuer list both delegate to it.
     */
    X509TrustManager defaultTrustManager = null;
    TrustManagerFactory trustManagerFactory = null;
    TrustManager[] trustManagers = null;
    CommonSSLSocketFactory.SslCallbacks callbacks;
    
    /**
     * @param callback Callbacks used when a certificate is not trusted
     */
    public PinningTrustManager(CommonSSLSocketFactory.SslCallbacks callback)
    {
        this.callbacks = callback;
        //Create The default trust manager
        try
        {
            this.trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        }
        catch (NoSuchAlgorithmException e)
        {
            AppLogger.logEntryMessage("Failed to get TrustManagerFactory", new Object[0]);
        }
        try
        {
            // A null KeyStore makes the factory use the platform's default set of trusted CA
            // certificates.
            trustManagerFactory.init((KeyStore)null);
        }
        catch (KeyStoreException e)
        {
            AppLogger.logEntryMessage("Failed to init KeyStore", new Object[0]);
        }
        trustManagers = trustManagerFactory.getTrustManagers();
        // Keeps only the first X509TrustManager found and stops scanning.
        for (int i = 0; i < trustManagers.length ; i++)
        {
            if(trustManagers[i] instanceof X509TrustManager)
            {
                defaultTrustManager = (X509TrustManager)trustManagers[i];
                break;
            }
        }

    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {   
        
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        // certs[0] is the server's own certificate. When the pinner already trusts it, default
        // chain validation is skipped entirely.
        if (!CertificatePinner.getInstance().isTrusted(callbacks, certs[0]))
        {
            try
            {                
                AppLogger.logEntryMessage("checkServerTrusted", new Object[0]);
                // CertificateException extends GeneralSecurityException, so a failed default check
                // reaches handleUntrusted, which may prompt the user.
                defaultTrustManager.checkServerTrusted(certs, authType);
                AppLogger.logEntryMessage("Server certificate is valid", new Object[0]);
            }
            catch(GeneralSecurityException ex)
            {
                // handleUntrusted will either throw a CertificateException or return
                CertificatePinner.getInstance().handleUntrusted(callbacks, certs[0], ex);
            }

        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // Reports the default trust manager's CA issuers; pinned fingerprints add none.
        return defaultTrustManager.getAcceptedIssuers();
    }    
}
