/*
 * Holds the process-wide proxy configuration behind the INSTANCE singleton: gateway configs keyed
 * by identifier, failure listeners, pinning flags and certificates, client-certificate
 * credentials, and the local NioService with its bound port. startProxy either refreshes the TLS
 * contexts of a running service or creates one, binds a port (falling back to a random one) and
 * turns on gateway routing. stopProxy shuts the service down and resets the port to -1. Host
 * lookups walk a snapshot list of configs, accepting a config when an allowed pattern fully
 * matches the host and no blocked pattern does. SSL contexts are cached in static fields: the
 * server context is built once, and the client context is rebuilt after the client certificate or
 * password changes.
 */
package com.zalrenex.maas360.android.gateway.config.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.certpinning.CertPinningHelper;
import com.zalrenex.maas360.android.certpinning.SslContextFactory;
import com.zalrenex.maas360.android.gateway.config.CertPinningProvider;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProxyConfigStoreImpl implements ProxyConfigStore {

    private static final String LOG_TAG = "MaaS360GatewaySDK";

    public static ProxyConfigStore INSTANCE = new ProxyConfigStoreImpl();

    /**
     * A value of -1 means nothing is bound; together with mService it tells startProxy and
     * stopProxy whether the proxy is running.
     */
    private int mPort = -1;

    private NioService mService = null;

    private AuthFailureListener mAuthFailureListener = null;

    private SslFailureListener mSSLFailureListener = null;

    private WebsiteAuthFailureListener mWebsiteAuthFailureListener = null;

    /**
     * Guards mGatewayConfigsMap and the replacement of mGatewayConfigsList in addGatewayConfigs
     * and getConfigs.
     */
    private final Object myLock = new Object();

    /**
     * Cached until setClientCertificate or setClientCertificatePwd sets it back to null.
     */
    private static SSLContext clientSslContext;

    private static SSLContext serverSslContext;

    /**
     * Platform default context, used when neither gateway pinning nor a complete client
     * certificate applies.
     */
    private static SSLContext defaultSslContext;

    private RequestorApp requestorApp;

    private boolean mProxyRequestsToGateway;

    private boolean mGatewayPinningEnabled;

    /**
     * A snapshot of the map's values that refreshConfigsList replaces wholesale rather than
     * changing in place, so a loop over an earlier snapshot is not disturbed by later additions.
     */
    private List<GatewayConfig> mGatewayConfigsList = new ArrayList<ProxyConfigStore.GatewayConfig>(
            0);

    /**
     * Keyed by identifier, so adding a config whose identifier already exists replaces the earlier
     * config.
     */
    private Map<String, GatewayConfig> mGatewayConfigsMap = new HashMap<String, GatewayConfig>(10);

    private List<X509Certificate> mGatewayPinningCerts = new ArrayList<X509Certificate>();

    private List<X509Certificate> mProxyPinningCerts = new ArrayList<X509Certificate>();

    private String mClientCertificate;

    private String mClientCertificatePwd;

    public static final String PKCS_12 = "PKCS12";

    private static X509Certificate certificate;

    private ProxyConfigStoreImpl() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# getProxyPinningCerts()
     */
    @Override
    public List<X509Certificate> getProxyPinningCerts() {
        return mProxyPinningCerts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# getGatewayPinningCerts()
     */
    @Override
    public List<X509Certificate> getGatewayPinningCerts() {
        return mGatewayPinningCerts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# isGatewayPinningEnabled()
     */
    @Override
    public boolean isGatewayPinningEnabled() {
        return mGatewayPinningEnabled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# getWebsiteAuthFailureListener()
     */
    @Override
    public WebsiteAuthFailureListener getWebsiteAuthFailureListener() {
        return mWebsiteAuthFailureListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# setWebsiteAuthFailureListener(com.zalrenex
     * .maas360.android.gateway.config.ProxyConfigStore.WebsiteAuthFailureListener)
     */
    @Override
    public void setWebsiteAuthFailureListener(WebsiteAuthFailureListener listener) {
        this.mWebsiteAuthFailureListener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# getGatewayConfigsList()
     */
    @Override
    public List<GatewayConfig> getGatewayConfigsList() {
        return mGatewayConfigsList;
    }

    /**
     * Returns false when a specific port cannot be bound, but rethrows when the random-port
     * attempt (-1) fails, so the caller sees that error. Example: port 8080 busy gives false and
     * leaves mPort unchanged.
     */
    private boolean startServerOnPort(int port) throws Exception {
        boolean serverStarted = true;
        // -1 is passed as a null address; the port actually bound is read back from the result
        // into mPort.
        InetSocketAddress addressToUse = (-1 != port) ? new InetSocketAddress(port) : null;
        try {
            mPort = mService.startServer(addressToUse).getAddress().getPort();
        } catch (Exception ex) {
            AppLogger.error("MaaS360GatewaySDKImpl", ex, "Error in starting server on port" + port);
            if (-1 == port)
                throw ex;
            serverStarted = false;
        }
        return serverStarted;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#startProxy(int)
     */
    @Override
    public int startProxy(int port) throws Exception {
        AppLogger.info(LOG_TAG, "Starting Gateway SDK proxy");

        // A bound port plus a live service means the proxy is already running, so only the TLS
        // contexts are swapped. The server context comes from its cache, so only the client
        // context can differ.
        if (-1 != mPort && mService != null) {
            AppLogger.info(LOG_TAG, "Refreshing Gateway SDK SSL context");
            mService.setSslContexts(createServerSslContext(), createClientSslContext());
        } else {

            // The service can still exist here if an earlier attempt threw while binding the
            // random port, because that throw skips the teardown below.
            if (mService == null) {
                mService = new NioService(createServerSslContext(), createClientSslContext());
                mService.start();
            }

            // Tries the requested port first, then a random one. When port is already -1 there is
            // no second try, since a failure would have thrown. Example: startProxy(8080) with
            // 8080 taken gives false, then a random port is bound.
            if (!startServerOnPort(port) && port != -1)
                startServerOnPort(-1);

            // If nothing was bound, the service is shut down and dropped so the next start begins
            // from a new service.
            if (-1 == mPort) {
                mService.shutdown();
                mService = null;
            }

            // Set only on the fresh-start path; a refresh leaves the routing flag unchanged.
            enableProxyRequestsToGateway();

        }

        return mPort;
    }

    @Override
    public void stopProxy() {
        AppLogger.info(LOG_TAG, "Stopping Gateway SDK proxy");

        // Acts only when a port is bound and a service exists. A failed shutdown is logged and the
        // state is reset anyway, so the next startProxy builds a new service.
        if (-1 != mPort && mService != null) {
            try {
                mService.shutdown();
            } catch (Exception e) {
                AppLogger.warn("MaaS360GatewaySDKImpl", e, "Error during NIOService shutdown");
            }
            this.mPort = -1;
            mService = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#setAuthFailureListener(com.zalrenex.maas360
     * .android.gateway.config .ProxyConfigStore.AuthFailureListener)
     */
    @Override
    public void setAuthFailureListener(AuthFailureListener listener) {
        // A null listener is ignored and the earlier one is kept, unlike setSslFailureListener,
        // which stores null.
        if (listener != null) {
            this.mAuthFailureListener = listener;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#getAuthFailureListener()
     */
    @Override
    public AuthFailureListener getAuthFailureListener() {
        return this.mAuthFailureListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#setSslFailureListener(com.zalrenex.maas360
     * .android.gateway.config. ProxyConfigStore.SslFailureListener)
     */
    @Override
    public void setSslFailureListener(SslFailureListener listener) {
        this.mSSLFailureListener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#getSslFailureListener()
     */
    @Override
    public SslFailureListener getSslFailureListener() {
        return this.mSSLFailureListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#getConfigByIdentifier(java .lang.String)
     */
    @Override
    public GatewayConfig getConfigByIdentifier(String identifier) {
        // Linear scan of the current snapshot; returns the first config whose identifier equals
        // the argument, or null.
        for (GatewayConfig config : getConfigs()) {
            if (config.identifier.equals(identifier)) {
                return config;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#addGatewayConfigs(java.util.List)
     */
    @Override
    public void addGatewayConfigs(List<GatewayConfig> gatewayConfigs) {
        // The whole batch is applied under the lock and the snapshot is rebuilt once. The list
        // order follows HashMap iteration, not insertion order, and this decides which config
        // findConfigForHost tries first.
        synchronized (myLock) {
            for (GatewayConfig config : gatewayConfigs) {
                mGatewayConfigsMap.put(config.identifier, config);
                AppLogger.info(LOG_TAG, "Setting proxy connection params for identifier: ",
                        config.identifier);
            }
            refreshConfigsList();
        }
    }

    /**
     * Called only with myLock held, from addGatewayConfigs.
     */
    private void refreshConfigsList() {
        this.mGatewayConfigsList = new ArrayList<ProxyConfigStore.GatewayConfig>(
                mGatewayConfigsMap.values());
    }

    /**
     * Reads under the writer's lock, so it sees the most recently assigned snapshot; the returned
     * list is the live snapshot reference.
     */
    public Collection<GatewayConfig> getConfigs() {
        synchronized (myLock) {
            return mGatewayConfigsList;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#findConfigForHost(java.lang.String)
     */
    @Override
    public GatewayConfig findConfigForHost(String host) {

        // Returns the first config, in snapshot order, with an allowed match and no blocked match,
        // or null for a null host. Patterns use matches(), so the whole host must match. Example:
        // config A allows ".*\.corp" and blocks "secret\.corp"; host "secret.corp" is allowed then
        // blocked, so A is skipped and the next config is tried.
        GatewayConfig resolvedConfig = null;
        if (host != null) {
            for (GatewayConfig config : getConfigs()) {
                boolean matched = false;
                // Check against allowed host patterns.
                for (Pattern pattern : config.allowedHostPatterns) {
                    if (pattern.matcher(host).matches()) {
                        matched = true;
                        resolvedConfig = config;
                        break;
                    }
                }
                // If eligible, then check against blocked host patterns.
                if (matched) {
                    for (Pattern pattern : config.blockedHostPatterns) {
                        if (pattern.matcher(host).matches()) {
                            matched = false;
                            // Cleared because it was set on the allowed match above; otherwise a
                            // blocked config could be returned if no later config matched.
                            resolvedConfig = null;
                            AppLogger.debug(LOG_TAG, "Request blocked by proxy list: ", host);
                            break;
                        }
                    }
                }
                // Now check if we have a match.
                if (matched) {
                    // Stops at the first config that stays matched; later configs are not checked.
                    break;
                }
            }
        }
        return resolvedConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#findAllConfigsForHost(java.lang.String)
     */
    @Override
    public List<GatewayConfig> findAllConfigsForHost(String host) {

        // Applies the same allow-then-block rule to every config and collects each match in
        // snapshot order. It never returns null: the list is empty for a null host or when nothing
        // matches.
        List<GatewayConfig> configList = new ArrayList<GatewayConfig>();
        if (host != null) {
            for (GatewayConfig config : getConfigs()) {
                boolean matched = false;
                // Check against allowed host patterns.
                for (Pattern pattern : config.allowedHostPatterns) {
                    if (pattern.matcher(host).matches()) {
                        matched = true;
                        break;
                    }
                }
                // If eligible, then check against blocked host patterns.
                if (matched) {
                    for (Pattern pattern : config.blockedHostPatterns) {
                        if (pattern.matcher(host).matches()) {
                            matched = false;
                            AppLogger.debug(LOG_TAG, "Request blocked by proxy list: ", host);
                            break;
                        }
                    }
                }
                // Now check if we have a match.
                if (matched) {
                    configList.add(config);
                }
            }
        }
        return configList;
    }

    /**
     * Server identity is loaded from a base64 PKCS12 blob. It is built on the first call that
     * succeeds and then reused for every later start or refresh.
     */
    private SSLContext createServerSslContext() throws Exception {
        // If any step throws, the field stays null and the next call tries again.
        if (serverSslContext == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore ks = KeyStore.getInstance(PKCS_12);
            // The same passphrase opens the PKCS12 store and unlocks its private keys for the key
            // manager.
            char[] passphrase = MaaS360AppUtils.getMEGPwd().toCharArray();
            byte[] certByteArr = Base64.decode(MaaS360AppUtils.getMEGCert(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(certByteArr);
            ks.load(bis, passphrase);
            kmf.init(ks, passphrase);
            // Null trust managers and a null random source make the context fall back to the
            // platform defaults for both.
            context.init(kmf.getKeyManagers(), null, null);
            serverSslContext = context;
        }

        return serverSslContext;
    }

    private SSLContext createClientSslContext() throws Exception {
        boolean certAvailable = hasClientCertificate();
        // A factory-built context is used when pinning is on or a complete client certificate is
        // set. With pinning alone, the certificate and password passed to the factory may be null
        // or empty.
        if (mGatewayPinningEnabled || certAvailable) {
            // Cached after the first creation. Later calls to setGatewayPinningEnabled do not
            // rebuild it; setClientCertificate and setClientCertificatePwd clear the cache.
            if (clientSslContext == null) {
                clientSslContext =
                        SslContextFactory.createSslContextFromEncoded(PKCS_12, mClientCertificate,
                                mClientCertificatePwd, mGatewayPinningEnabled,
                                mGatewayPinningEnabled);
            }
            return clientSslContext;
        } else {
            // The default context is also cached, so it is fetched from the platform only once.
            if (defaultSslContext == null) {
                defaultSslContext = SSLContext.getDefault();
            }
            return defaultSslContext;
        }
    }

    /**
     * Both values must be non-empty; a null or "" certificate or password gives false.
     */
    private boolean hasClientCertificate() {
        if (TextUtils.isEmpty(mClientCertificate) || TextUtils.isEmpty(mClientCertificatePwd)) {
            return false;
        }else {
            return true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# setGatewayPinningEnabled(boolean)
     */
    @Override
    public void setGatewayPinningEnabled(boolean value) {
        // Registers or unregisters the singleton CertPinningProvider with CertPinningHelper. The
        // existing client SSL context is not rebuilt, so the flag change reaches an already cached
        // client context only after the certificate or password setters clear it.
        this.mGatewayPinningEnabled = value;
        if (this.mGatewayPinningEnabled) {
            CertPinningHelper.getInstance().addCallback(CertPinningProvider.getInstance());
        } else {
            CertPinningHelper.getInstance().removeCallback(CertPinningProvider.getInstance());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# setGatewayPinningCerts(java.util.List)
     */
    @Override
    public void setGatewayPinningCerts(List<X509Certificate> values) {
        // The caller's list is stored by reference, so later changes to it show up through
        // getGatewayPinningCerts.
        this.mGatewayPinningCerts = values;
        CertPinningHelper.getInstance().refreshPinningMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore# setProxyPinningCerts(java.util.List)
     */
    @Override
    public void setProxyPinningCerts(List<X509Certificate> values) {
        // Stored by reference like the gateway list, then the helper's pinning map is refreshed.
        this.mProxyPinningCerts = values;
        CertPinningHelper.getInstance().refreshPinningMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#enableProxyRequestsToGateway()
     */
    @Override
    public void enableProxyRequestsToGateway() {
        mProxyRequestsToGateway = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#disableProxyRequestsToGateway ()
     */
    @Override
    public void disableProxyRequestsToGateway() {
        mProxyRequestsToGateway = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#isProxyRequestsToGateway ()
     */
    @Override
    public boolean isProxyRequestsToGateway() {
        return mProxyRequestsToGateway;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#getRequestorApp()
     */
    @Override
    public RequestorApp getRequestorApp() {
        return requestorApp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#setRequestorApp(com.zalrenex.maas360.android
     * .gateway.config. ProxyConfigStore.RequestorApp)
     */
    @Override
    public void setRequestorApp(RequestorApp value) {
        this.requestorApp = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#setClientCertificate(java.lang.String)
     */
    @Override
    public void setClientCertificate(String value) {
        // Clearing the cache makes the next createClientSslContext build a new context; a running
        // service keeps its old context until startProxy refreshes it.
        this.mClientCertificate = value;
        clientSslContext = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zalrenex.maas360.android.gateway.config.ProxyConfigStore#setClientCertificatePwd(java.lang.String)
     */
    @Override
    public void setClientCertificatePwd(String value) {
        this.mClientCertificatePwd = value;
        // Same reset as setClientCertificate, so either credential change forces a rebuild.
        clientSslContext = null;
    }

}
