package com.zalrenex.maas360.android.certpinning;

import android.text.TextUtils;

import com.zalrenex.maas360.logging.AppLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Pins selected hosts and sends all other hosts to the platform trust store. The host is taken
 * from RemoteHostHolder for the calling thread.
 */
public class PinningTrustManager implements X509TrustManager {

    private static final String LOG_TAG = PinningTrustManager.class.getSimpleName();
    private final X509Certificate alwaysTrustCert;
    private final boolean pinAllHosts;

    /**
     * Constructor for the PinningTrustManager object.
     *
     * @param alwaysTrustCert: this certificate can be trusted, despite the outcome of the default certificate path validation.
     * @throws KeyStoreException
     */
    public PinningTrustManager(X509Certificate alwaysTrustCert, boolean pinAllHosts) throws KeyStoreException {

        this.alwaysTrustCert = alwaysTrustCert;
        this.pinAllHosts = pinAllHosts;
    }

    /**
     * Checks the certificates provided by the server during TLS handshake by sequentially applying the following levels of verification:
     * 1. Pinning via compare: if the host is pinned (or all hosts are pinned), the certificate must match a pinned or SSL proxy certificate.
     * 2. Always-trust certificate: if it equals the server certificate, exit the method.
     * 3. Apply the default SSL/TLS certificate verification by calling the list of default trust managers.
     *
     * @param chain:    the certificate array sent by the server during the TLS handshake.
     * @param authType: the authentication type, passed on to the default trust managers.
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {

    	try {

    		String hostname = RemoteHostHolder.getRemoteHost();
    		if (!TextUtils.isEmpty(hostname))  {
    			// Lowercased, so pinned host keys must be lowercase to match.
    			hostname = hostname.toLowerCase();
    			AppLogger.debug(LOG_TAG, "CP : Checking server certificate for request host: ", hostname);
    		}
    		// Assertions only run when enabled, so the explicit test below is what rejects the
    		// input.
    		assert chain != null;
    		if (chain == null) {
    			AppLogger.error(LOG_TAG, "CP : X509Certificate array is null");
    			throw new IllegalArgumentException("X509Certificate array is null");
    		}

    		assert chain.length > 0;
    		if (chain.length <= 0) {
    			AppLogger.error(LOG_TAG, "CP : X509Certificate is empty");
    			throw new IllegalArgumentException("X509Certificate is empty");
    		}

    		CertPinningHelper certHelper = CertPinningHelper.getInstance();

    		// pinAllHosts forces the comparison even for hosts no callback named.
    		boolean isHostPinned = pinAllHosts || certHelper.isHostPinned(hostname);
    		if (isHostPinned) {
    			// A.Pinning via compare

    			boolean isCertMatched = false;

                if (pinAllHosts) {

                    // Only the leaf chain[0] is compared with the known certificates, by equality.
                    isCertMatched = certHelper.getAllServerCerts().contains(chain[0]) || matchesSslProxyCert(chain, certHelper);

                } else {
                    List<X509Certificate> certsForHost = certHelper.getCertsForHost(hostname);
                    isCertMatched = certsForHost.contains(chain[0]) || matchesSslProxyCert(chain, certHelper);
                }

                if (!isCertMatched) {
    				AppLogger.error(LOG_TAG, "CP : X509Certificate is not matching with pinned certificate");
    				// Callbacks receive the host name as the error text.
    				certHelper.notifyCallbacksError(hostname);
    				throw new CertificateException("X509Certificate is not matching with pinned certificate");
    			} else {
    				AppLogger.debug(LOG_TAG, "CP : X509Certificate matching with pinned certificate");
    			}

    		} else if (alwaysTrustCert != null && alwaysTrustCert.equals(chain[0])) {
    			// Reached only for hosts that are not pinned. A pinned host is never admitted by
    			// the always-trust certificate.
    			AppLogger.debug(LOG_TAG, "CP : X509Certificate matching with always-trust certificate");
                return;

    		} else {
    			// B.Default SSL/TLS certificate verification, by running through each delegate of the list.
    			try {
    				// Built from the platform default trust store on each handshake. Every manager
    				// must accept the chain, and the first rejection throws.
    				TrustManagerFactory tmf = createTrustManagerFactory();
    				TrustManager tms[] = tmf.getTrustManagers();
    				for (TrustManager tm : tms) {
    					((X509TrustManager) tm).checkServerTrusted(chain, authType);
    				}
    				AppLogger.debug(LOG_TAG, "CP : X509Certificate matching with usual SSL/TLS checks");

    			} catch (CertificateException ce) {
    				AppLogger.error(LOG_TAG, "CP : X509Certificate is not matching with with usual SSL/TLS checks");
    				throw ce;
    			}
    		}

    	} finally {
    		// Runs whatever the outcome, so a later check on this thread sees no host unless one
    		// is stored again.
    		RemoteHostHolder.clearRemoteHost();
    	}
    }

    private boolean matchesSslProxyCert(X509Certificate[] chain, CertPinningHelper certHelper) {
        // The last chain element must be a known proxy certificate, and each element must verify
        // with the next one's key. Example: [leaf, intermediate, proxy] checks leaf against the
        // intermediate key and intermediate against the proxy key. A one-element chain skips the
        // loop.
        if (!certHelper.getSslProxyCerts().contains(chain[chain.length - 1])) {
            return false;
        }
        try {
            for (int i = 0; i < chain.length - 1; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
            }
        } catch (GeneralSecurityException e) {
            AppLogger.error(LOG_TAG, e, "CP : X509Certificate chain is not signed up to the SSL proxy certificate");
            return false;
        }
        return true;
    }

    private TrustManagerFactory createTrustManagerFactory() throws CertificateException {

        TrustManagerFactory tmf;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null keystore selects the platform default trust store.
            tmf.init((KeyStore) null);

        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e, "CP : Error initializing Trust Manager factory.");
            throw new CertificateException(e);
        }

        return tmf;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {

        try {
            TrustManagerFactory tmf = createTrustManagerFactory();
            TrustManager tms[] = tmf.getTrustManagers();
            for (TrustManager tm : tms) {
                ((X509TrustManager) tm).checkClientTrusted(chain, authType);
            }

        } catch (CertificateException checkClientTrustedException) {

            AppLogger.error(LOG_TAG, "CP : checkClientTrusted failed");
            throw checkClientTrustedException;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
    	List<X509Certificate> issuers = new ArrayList<X509Certificate>();
        try {
            TrustManagerFactory tmf = createTrustManagerFactory();
            TrustManager tms[] = tmf.getTrustManagers();
            for (TrustManager tm : tms) {
                issuers.addAll(Arrays.asList(((X509TrustManager) tm).getAcceptedIssuers()));
            }
        } catch (CertificateException issuerException) {
            // Failure is logged rather than thrown; the issuers gathered so far, possibly none,
            // are returned.
            AppLogger.error(LOG_TAG, issuerException, "CP : getAcceptedIssuers failed");
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
