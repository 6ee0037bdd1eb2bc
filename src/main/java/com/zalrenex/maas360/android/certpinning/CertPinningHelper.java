package com.zalrenex.maas360.android.certpinning;

import com.zalrenex.maas360.logging.AppLogger;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of pinned certificates, built lazily from every registered PinningCallback
 * and grouped by ServerCategory.
 */
public class CertPinningHelper {

    private static final Object CERT_HELPER_LOCK = new Object();
    private static final String LOG_TAG = CertPinningHelper.class.getSimpleName();
    private static CertPinningHelper _instance;
    /**
     * Null means not loaded; the next lookup through ensureLoaded rebuilds every map and list.
     * Keys match exactly, case included, and PinningTrustManager lowercases the host before
     * looking it up.
     */
    private volatile Map<String, List<X509Certificate>> hostToCertsMap;
    private Map<String, List<X509Certificate>> hostToMaasServerCertsMap = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> hostToGatewayCertsMap = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> hostToWorkPlaceCertsMap = new HashMap<String, List<X509Certificate>>();
    private List<X509Certificate> sslProxyCerts = new ArrayList<>();
    private List<PinningCallback> mPinningAppCallbacks = new ArrayList<PinningCallback>();
    private List<X509Certificate> allServerCerts = new ArrayList<X509Certificate>();

    private CertPinningHelper() {

    }

    /**
     * Provides a singleton instance of CertPinningHelper. If an
     * instance does not exist yet, it creates one.
     *
     * @return A singleton instance of CertPinningHelper
     */
    public static CertPinningHelper getInstance() {
        // The second null test inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (_instance == null) {
            synchronized (CERT_HELPER_LOCK) {
                if (_instance == null) {
                    AppLogger.info(LOG_TAG, "CP : Initializing cert pinning helper");
                    _instance = new CertPinningHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * Adds a callback to the helper, so that the helper can provide
     * certificate information for pinning.
     *
     * @param pinningAppCallback Interface for the callback
     */
    public synchronized void addCallback(PinningCallback pinningAppCallback) {
        // Duplicate registrations are ignored. Adding a callback does not reload, so its
        // certificates are only seen after refreshPinningMap or before the first load.
        if (!mPinningAppCallbacks.contains(pinningAppCallback)) {
            AppLogger.info(LOG_TAG, "CP : Adding cert pinning helper callback: ", pinningAppCallback.toString());
            mPinningAppCallbacks.add(pinningAppCallback);
        }
    }

    /**
     * Removes the callback from helper
     *
     * @param pinningAppCallback Interface for the callback
     */
    public synchronized void removeCallback(PinningCallback pinningAppCallback) {
        if (mPinningAppCallbacks.contains(pinningAppCallback)) {
            AppLogger.info(LOG_TAG, "CP : Removing cert pinning helper callback: ", pinningAppCallback.toString());
            mPinningAppCallbacks.remove(pinningAppCallback);
        }
    }

    /**
     * This method will force the internal map to be reloaded.
     */
    public synchronized void refreshPinningMap() {
        AppLogger.info(LOG_TAG, "CP : Refreshing cert pinning map");
        // Reset must come first, because ensureLoaded only rebuilds while hostToCertsMap is null.
        resetPinningMap();
        ensureLoaded();
    }

    /**
     * This method is used to notify the app and monitor the pinning failures and regressions.
     *
     * @param errorMessage Description of the error.
     */
    public synchronized void notifyCallbacksError(String errorMessage) {
        for (PinningCallback callback : mPinningAppCallbacks) {
            callback.notifyErrorDetails(errorMessage);
        }
    }

    /**
     * Populates host-certificate associations
     */
    private void populateHostMaps() {
        // A later entry for the same host replaces the earlier certificate list; lists for one
        // host are not merged.
        Map<String, List<X509Certificate>> hostCertsMap = new HashMap<String, List<X509Certificate>>();

        //Iterate through each PinningCallback to update each map
        for (PinningCallback callback : mPinningAppCallbacks) {
            //List of host-cert maps to update from the callback
            List<HostCertDetails> hostCertsDetails = callback.getRemoteHostCertsDetails();

            //Update appropriate map for each entry in list
            for (HostCertDetails hostToCertsDetails : hostCertsDetails) {
                hostCertsMap.putAll(hostToCertsDetails.getHostCertificatesMap());
                // OTHER and SSL_PROXY have no category map, but their host entries still count as
                // pinned through hostCertsMap and feed allServerCerts.
                switch (hostToCertsDetails.getType()) {
                    case MAAS_SERVERS:
                        hostToMaasServerCertsMap.putAll(hostToCertsDetails.getHostCertificatesMap());
                        break;
                    case GATEWAY:
                        hostToGatewayCertsMap.putAll(hostToCertsDetails.getHostCertificatesMap());
                        break;
                    case WORKPLACE_APPS:
                        hostToWorkPlaceCertsMap.putAll(hostToCertsDetails.getHostCertificatesMap());
                        break;
                    case SSL_PROXY:
                        // Appended across all SSL_PROXY entries and callbacks, so duplicates are
                        // kept.
                        sslProxyCerts.addAll(hostToCertsDetails.getProxyCerts());
                        break;
                }
            }
        }
        collectAllServerCerts(hostCertsMap);

        // Set last so that a non-null value tells ensureLoaded the load has finished.
        hostToCertsMap = hostCertsMap;
    }

    private void collectAllServerCerts(Map<String, List<X509Certificate>> hostCertsMap) {
        Collection<List<X509Certificate>> hostCertsMapValue = hostCertsMap.values();
        for (List<X509Certificate> certs : hostCertsMapValue) {
            allServerCerts.addAll(certs);
        }
    }

    /**
     * Returns the list of MaaS360 pinned certificates for the host
     *
     * @param host Name of the host
     * @return List of pinned MaaS360 certificates if valid host else no cert
     */
    public synchronized List<X509Certificate> getCertsForHost(String host) {
        // Unpinned hosts get an empty immutable list instead of null, so callers can call contains
        // directly.
        List<X509Certificate> certs = Collections.emptyList();
        if (isHostPinned(host)) {
            certs = hostToCertsMap.get(host);
        }
        return certs;
    }

    public List<X509Certificate> getAllServerCerts() {
        ensureLoaded();
        // Returns the live list; a refresh clears it in place.
        return allServerCerts;
    }

    public List<X509Certificate> getSslProxyCerts() {
        ensureLoaded();
        return sslProxyCerts;
    }

    /**
     * Returns if the host is MaaS360 hosted or not
     *
     * @param host Name of the host
     * @return True if the host is pinned to MaaS360 certificate else false
     */
    public synchronized boolean isHostPinned(String host) {
        // A null host counts as pinned only if some callback mapped a null key.
        ensureLoaded();
        return hostToCertsMap.containsKey(host);
    }

    /**
     * Loads the cert map if it is not already loaded.
     */
    private void ensureLoaded() {
        if (hostToCertsMap == null) {
            synchronized (this) {
                if (hostToCertsMap == null) {
                    populateHostMaps();
                }
            }
        }
    }

    private void resetPinningMap() {
        // Nothing to clear before the first load.
        if (hostToCertsMap != null) {
            hostToCertsMap.clear();
            allServerCerts.clear();
            hostToGatewayCertsMap.clear();
            hostToMaasServerCertsMap.clear();
            hostToWorkPlaceCertsMap.clear();
            sslProxyCerts.clear();
            hostToCertsMap = null;
        }
    }

}
