// Stand-in for the enterprise gateway SDK's proxy interface
// (com.zalrenex.maas360.android.gateway.proxy.GatewayProxy), a separate library that is not part
// of this tree. Only the members the SDK's gateway managers call.
package com.zalrenex.maas360.android.gateway.proxy;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Pattern;

public interface GatewayProxy {

    /** Which app the proxy serves; sent to the gateway with each request. */
    enum RequestorApp {
        APPSDK,
        BROWSER,
        DOCSAPP
    }

    /** One gateway the local proxy can route requests through. */
    class GatewayConfig {
        public enum AccessMethod {
            GATEWAY,
            RELAY
        }

        public AccessMethod accessMethod;
        public String guid;
        public URI uri;
        public byte[] encKey;
        public byte[] initVector;
        public String deviceId;
        public String rlAuthToken;
        public String gwAuthToken;
        public String identifier;
        public List<Pattern> allowedHostPatterns;
        public List<Pattern> blockedHostPatterns;
        public List<String> sslTrustedSites;
        public boolean isGatewayAuthCert;
        public boolean isGatewayFileShare;
    }

    interface AuthFailureListener {
        void onAuthFailure(String gatewayConnectionGuid, int resourceType);
    }

    interface SslFailureListener {
        void onSslFailure(String domainName, int errorCode);
    }

    interface WebsiteAuthFailureListener {
        void onWebsiteAuthFailure(String authType, int port, String host, String realm, String url);
    }

    void setRequestorApp(RequestorApp requestorApp);

    void addGatewayConfigs(List<GatewayConfig> configs);

    void setGatewayPinningEnabled(boolean enabled);

    void setGatewayPinningCerts(List<X509Certificate> certs);

    void setProxyPinningCerts(List<X509Certificate> certs);

    void setClientCertificate(String clientCertificate);

    void setClientCertificatePwd(String password);

    void setAuthFailureListener(AuthFailureListener listener);

    void setSslFailureListener(SslFailureListener listener);

    void setWebsiteAuthFailureListener(WebsiteAuthFailureListener listener);

    /**
     * Starts the local proxy.
     *
     * @param port the port to listen on, or -1 for any free port
     * @return the port the proxy listens on, or a negative value when it could not start
     */
    int startProxy(int port);

    void stopProxy();

    void enableProxyRequestsToGateway();

    void disableProxyRequestsToGateway();
}
