package com.zalrenex.maas360.android.gateway.config;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Holds the gateway configurations, the local proxy lifecycle, the failure listeners and the
 * certificate pinning settings that the gateway proxy uses.
 */
public interface ProxyConfigStore {

    /**
     * One gateway or relay configuration, stored by its identifier. Fields are public and mutable,
     * and the store keeps the object it is given, so later edits to a stored instance are visible
     * to lookups.
     */
    public class GatewayConfig {

        /**
         * How this configuration is reached. The store only records this value and never checks
         * it.
         */
        public enum AccessMethod {
            RELAY,
            GATEWAY
        }

        public AtomicLong counter = new AtomicLong(0);

        /**
         * The unique identifier.
         */
        public String identifier;

        /**
         * The GUID.
         */
        public String guid;

        /**
         * The device identifier.
         */
        public String deviceId;

        /**
         * The relay authentication token.
         */
        public String rlAuthToken;

        /**
         * The gateway authentication token.
         */
        public String gwAuthToken;

        /**
         * The access method.
         */
        public AccessMethod accessMethod;

        /**
         * The URI.
         */
        public URI uri;

        /**
         * Ordered list of expressions to check if the host is allowed by the current configuration.
         */
        public List<Pattern> allowedHostPatterns;

        /**
         * Ordered list of expressions to check if the host is blocked by the current configuration.
         */
        public List<Pattern> blockedHostPatterns;

        /**
         * The trusted SSL sites.
         */
        public List<String> sslTrustedSites;

        /**
         * The gateway file shared feature enabled.
         */
        public boolean isGatewayFileShare;

        /**
         * MEG Cert authentication instead of relay.
         */
        public boolean isGatewayAuthCert;

        public byte[] encKey;

        public byte[] initVector;
    }

    /**
     * Identifies which app is using the proxy. The store keeps the value as set, including null.
     */
    public static enum RequestorApp {
        BROWSER,
        APPSDK,
        DOCSAPP
    }

    /**
     * Listener for authentication errors.
     */
    public interface AuthFailureListener {
        /**
         * Handler invoked by the {@link ProxyConfigStore} to notify of authentication errors.
         *
         * @param identifier The identifier for the configuration that encountered the authentication error.
         * @param responseCode The response code.
         */
        public void onAuthFailure(String identifier, int responseCode);
    }

    /**
     * Listener for website authentication errors.
     */
    public interface WebsiteAuthFailureListener {
        /**
         * Handler invoked by the {@link ProxyConfigStore} to notify of website authentication errors.
         *
         * @param userName The user name.
         * @param responseCode The response code.
         * @param url The URL.
         * @param realm The realm.
         * @param errorMessage The error message.
         */
        public void onWebsiteAuthFailure(String userName, int responseCode, String url, String realm, String errorMessage);
    }

    /**
     * Listener for ssl errors.
     */
    public interface SslFailureListener {
        /**
         * Handler invoked by the {@link ProxyConfigStore} to notify of ssl errors.
         *
         * @param identifier The identifier for the configuration that encountered the ssl error.
         * @param responseCode The response code.
         */
        public void onSslFailure(String identifier, int responseCode);
    }

    /**
     * Start the proxy.
     * @param port The port on which to start the proxy (or -1 to choose a random port).
     * @return The port of the proxy.
     * @throws Exception If the proxy could not be started.
     */
    public int startProxy(int port) throws Exception;

    /**
     * Stop the proxy.
     */
    public void stopProxy();

    /**
     * Registers the listener for website authentication errors. A null argument clears it.
     */
    public void setWebsiteAuthFailureListener(WebsiteAuthFailureListener listener);

    public WebsiteAuthFailureListener getWebsiteAuthFailureListener();

    /**
     * Register a listener for authentication errors.
     *
     * @param listener The listener for authentication errors.
     */
    public void setAuthFailureListener(AuthFailureListener listener);

    /**
     * Get the registered authentication error listener.
     *
     * @return The authentication error listener.
     */
    public AuthFailureListener getAuthFailureListener();

    /**
     * Register a listener for ssl handshake errors.
     *
     * @param listener The listener for ssl handshake errors.
     */
    public void setSslFailureListener(SslFailureListener listener);

    /**
     * Get the registered ssl handshake error listener.
     *
     * @return The ssl handshake error listener.
     */
    public SslFailureListener getSslFailureListener();

    /**
     * Get the {@link GatewayConfig} for the given identifier.
     *
     * @param identifier The identifier.
     */
    GatewayConfig getConfigByIdentifier(String identifier);

    /**
     * Adds configurations keyed by identifier. An identifier already present is overwritten by the
     * newer configuration.
     */
    public void addGatewayConfigs(List<GatewayConfig> gatewayConfigs);

    /**
     * Returns the current configurations. Their order is not the order in which they were added.
     */
    public List<GatewayConfig> getGatewayConfigsList();

    /**
     * Compute the {@link GatewayConfig} for a specified host.
     *
     * @param host The host.
     * @return The configuration (or null if no configuration is available).
     */
    public GatewayConfig findConfigForHost(String host);

    /**
     * Compute all the {@link GatewayConfig} applicable for a specified host.
     *
     * @param host The host.
     * @return the list of configuration
     */
    public List<GatewayConfig> findAllConfigsForHost(String host);

    /**
     * Enable that proxy request should be routed through gateway
     */
    public void enableProxyRequestsToGateway();

    /**
     * Disable that proxy request should not be routed through gateway
     */
    public void disableProxyRequestsToGateway();

    /**
     * Get if proxy requests has to be routed to gateway
     */
    public boolean isProxyRequestsToGateway();

    /**
     * Gets the requestor app info.
     */
    public RequestorApp getRequestorApp();

    /**
     * Sets the requestor app info.
     */
    public void setRequestorApp(RequestorApp value);

    /**
     * Enable gateway pinning on proxy side
     */
    public void setGatewayPinningEnabled(boolean value);

    /**
     * Set the certs for gateway to be pinned
     */
    public void setGatewayPinningCerts(List<X509Certificate> values);

    /**
     * Set the certs for SSL proxy to be pinned
     */
    public void setProxyPinningCerts(List<X509Certificate> values);

    /**
     * Gets gateway pinning cert list against which server certificates has to be pinned
     */
    public List<X509Certificate> getGatewayPinningCerts();

    /**
     * Gets proxy pinning cert list against which server certificates has to be pinned
     */
    public List<X509Certificate> getProxyPinningCerts();

    /**
     * Check if gateway pinning is enabled
     */
    public boolean isGatewayPinningEnabled();

    /**
     * Encoded PKCS12 client certificate. It is used only when both this value and the password are
     * non-empty.
     */
    public void setClientCertificate(String value);

    /**
     * Password for the client certificate set through setClientCertificate.
     */
    public void setClientCertificatePwd(String value);
}
