// Stand-in for the enterprise gateway SDK's default proxy
// (com.zalrenex.maas360.android.gateway.proxy.impl.DefaultGatewayProxy), a separate library not
// in this tree. It keeps the configuration it is given, but has no tunnel to a gateway: the proxy
// never starts, and startProxy reports that with -1.
package com.zalrenex.maas360.android.gateway.proxy.impl;

import com.zalrenex.maas360.android.gateway.proxy.GatewayProxy;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public enum DefaultGatewayProxy implements GatewayProxy {
    INSTANCE;

    private RequestorApp requestorApp;
    private final List<GatewayConfig> configs = new ArrayList<GatewayConfig>();
    private boolean pinningEnabled;
    private List<X509Certificate> gatewayPinningCerts;
    private List<X509Certificate> proxyPinningCerts;
    private String clientCertificate;
    private String clientCertificatePwd;
    private AuthFailureListener authFailureListener;
    private SslFailureListener sslFailureListener;
    private WebsiteAuthFailureListener websiteAuthFailureListener;
    private boolean requestsToGatewayEnabled = true;

    @Override
    public synchronized void setRequestorApp(RequestorApp requestorApp) {
        this.requestorApp = requestorApp;
    }

    @Override
    public synchronized void addGatewayConfigs(List<GatewayConfig> configs) {
        this.configs.addAll(configs);
    }

    @Override
    public synchronized void setGatewayPinningEnabled(boolean enabled) {
        this.pinningEnabled = enabled;
    }

    @Override
    public synchronized void setGatewayPinningCerts(List<X509Certificate> certs) {
        this.gatewayPinningCerts = certs;
    }

    @Override
    public synchronized void setProxyPinningCerts(List<X509Certificate> certs) {
        this.proxyPinningCerts = certs;
    }

    @Override
    public synchronized void setClientCertificate(String clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    @Override
    public synchronized void setClientCertificatePwd(String password) {
        this.clientCertificatePwd = password;
    }

    @Override
    public synchronized void setAuthFailureListener(AuthFailureListener listener) {
        this.authFailureListener = listener;
    }

    @Override
    public synchronized void setSslFailureListener(SslFailureListener listener) {
        this.sslFailureListener = listener;
    }

    @Override
    public synchronized void setWebsiteAuthFailureListener(WebsiteAuthFailureListener listener) {
        this.websiteAuthFailureListener = listener;
    }

    @Override
    public synchronized int startProxy(int port) {
        return -1;
    }

    @Override
    public synchronized void stopProxy() {
        configs.clear();
    }

    @Override
    public synchronized void enableProxyRequestsToGateway() {
        requestsToGatewayEnabled = true;
    }

    @Override
    public synchronized void disableProxyRequestsToGateway() {
        requestsToGatewayEnabled = false;
    }
}
