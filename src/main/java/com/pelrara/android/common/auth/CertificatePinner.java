package com.pelrara.android.common.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.logging.AppLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Utility for persisting dynamically accepted server certificates and checking certificates against them. The SHA-1
 * fingerprints of accepted certificates are stored in SharedPreferences.
 */
public class CertificatePinner
{
    /** The single instance of this class */
    private static CertificatePinner instance;

    private boolean bypassEnabled = false;

    /**
     * Gets the singleton instance.
     * @return The singleton instance.
     */
    public static synchronized CertificatePinner getInstance()
    {
        if (instance == null)
        {
            instance = new CertificatePinner();
        }
        return instance;
    }

    /**
     * Get the shared prefs with the given name, ignoring leading whitespace.
     * @param callback Callback
     * @param name name of the shared prefs file
     * @return shared prefs file
     */
    private static SharedPreferences prefsFor(CommonSSLSocketFactory.SslCallbacks callback, String name)
    {
        String sharedPrefName = name.replaceAll("^\\s+", "");
        return callback.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * Checks if an accepted server certificate that exactly matches the given certificate has been stored.
     * @param callback Callback
     * @param cert Server certificate
     * @return True if the user has previously accepted the certificate, False otherwise
     */
    private boolean hasStoredFingerprint(CommonSSLSocketFactory.SslCallbacks callback, X509Certificate cert)
    {
        try
        {
            String fingerprint = fingerprintOf(cert);

            // now get the stored pref for the fingerprint
            SharedPreferences prefs = prefsFor(callback, fingerprint);
            String storedPrint = prefs.getString("com.pelrara.android.common.HttpClient.ssl_server_cert_fingerprint", "");
            // a blank string is returned if nothing was stored
            return fingerprint.equals(storedPrint);
        }
        catch (Exception e)
        {
            // should never occur
            AppLogger.logFineThrowable(e);
        }

        return false;
    }

    /**
     * Store an accepted server certificate.
     * @param callback Callback
     * @param cert Server certificate
     */
    private void storeFingerprint(CommonSSLSocketFactory.SslCallbacks callback, X509Certificate cert)
    {
        try  
        {
            String fingerprintStr = fingerprintOf(cert);

            SharedPreferences prefs = prefsFor(callback, fingerprintStr);
            prefs.edit().putString("com.pelrara.android.common.HttpClient.ssl_server_cert_fingerprint", fingerprintStr)
                .commit();
        }
        catch (Exception e)
        {
            // should never occur
            AppLogger.logFineThrowable(e);
        }
    }

    /**
     * Determine if the specified server certificate is trusted. If bypass is enabled, no certificate is trusted here.
     * If untrusted certificates are rejected, or the auth type has flag 0x40 set, no certificate is trusted either.
     * Otherwise, if the user accepts untrusted certificates, all certificates are trusted; if the user has previously
     * accepted a matching (exact byte comparison) server certificate, the certificate is trusted.
     * @param callback Callback
     * @param cert Server certificate
     * @return True if certificate is trusted, false otherwise.
     */
    public synchronized boolean isTrusted(CommonSSLSocketFactory.SslCallbacks callback, X509Certificate cert)
    {
        boolean accept = false;

        if (!bypassEnabled)
        {
            AppPreferences prefs = AppPreferences.getInstance(callback.getContext());
            if (!prefs.isRejectUntrustedCerts() && (prefs.getAuthType() & 0x40) == 0)
            {
                // isAcceptUntrustedCerts takes precedence over any stored certificate fingerprints
                if (prefs.isAcceptUntrustedCerts())
                {
                    accept = true;
                }
                else if (hasStoredFingerprint(callback, cert))
                {
                    accept = true;
                    AppLogger.logEntryMessage("Cert fingerprint exists in prefs. Allow connection", new Object[0]);
                }
            }
        }

        return accept;
    }

    /**
     * Indicate that the given server certificate was not approved. If the user has configured the app to reject all
     * untrusted certificates, this will result in a {@link CertificateException}. Otherwise, the user is prompted to
     * accept the server certificate. Most likely the callbacks interface will prompt for approval on the UI thread, so
     * this method must be called from a background thread.
     * @param callback Callback
     * @param serverCert Server certificate
     * @param ex original Exception
     * @throws CertificateException If the certificate is not accepted.
     */
    public void handleUntrusted(CommonSSLSocketFactory.SslCallbacks callback, X509Certificate serverCert, Exception ex)
        throws CertificateException
    {
        AppPreferences prefs = AppPreferences.getInstance(callback.getContext());
        if (prefs.isRejectUntrustedCerts())
        {
            AppLogger.logEntryMessage("Rejecting all untrusted certificates", new Object[0]);
            throw new CertificateException(ex.toString());
        }
        else if (!callback.acceptCertificate(new CertificateHolder(serverCert)))
        {
            AppLogger.logEntryMessage("User rejected server's certificate", new Object[0]);
            throw new CertificateException(ex.toString());
        }
        else
        {
            // accept untrusted certificate and store it in prefs (persist user's wishes)
            AppLogger.logEntryMessage("User accepted suspect server certificate", new Object[0]);
            storeFingerprint(callback, serverCert);
        }
    }

    /**
     * Generates the SHA1 fingerprint of the given certificate. This fingerprint is used to uniquely identify a server
     * certificate.
     * @param cert Certificate to process
     * @return A String containing a hex-encoded digest portion of the SHA1 fingerprint.
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    private String fingerprintOf(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException
    {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(cert.getEncoded());
        byte[] digest = sha1.digest();

        return toHex(digest);
    }

    /**
     * Convert a set of bytes to a hex-encoded string for display.
     * @param data Bytes to process.
     * @return String representation of the byte array.
     */
    private String toHex(byte[] data)
    {
        char[] encoding =
            new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        StringBuffer buf = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            buf.append(encoding[(data[i] & 0xF0) >> 4]);
            buf.append(encoding[data[i] & 0x0F]);
        }

        return buf.toString();
    }

    /**
     * Enable the bypass functionality. While enabled, isTrusted() trusts no certificate.
     */
    public synchronized void setBypassEnabled(boolean bypassEnabled)
    {
        this.bypassEnabled = bypassEnabled;
    }
}
