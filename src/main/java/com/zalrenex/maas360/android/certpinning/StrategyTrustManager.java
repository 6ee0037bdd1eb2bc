/*
 * Decorates an X509TrustManager with a TrustStrategy: server chains that the strategy accepts skip
 * the wrapped manager entirely, while client checks and accepted issuers go straight to the
 * wrapped manager.
 */
package com.zalrenex.maas360.android.certpinning;

import org.apache.http.conn.ssl.TrustStrategy;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * This class is used to first check if the certificate is trusted using the specified strategy, and if not, proceed with chain validation
 *
 */
class StrategyTrustManager implements X509TrustManager {

    private final X509TrustManager trustManager;
    private final TrustStrategy trustStrategy;

    StrategyTrustManager(X509TrustManager trustManager, TrustStrategy trustStrategy) {
        this.trustManager = trustManager;
        this.trustStrategy = trustStrategy;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        trustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // When isTrusted returns true, the method returns with no further validation; when it
        // returns false, the wrapped manager decides and may throw CertificateException. An
        // exception thrown by the strategy itself propagates unchanged.
        if (!trustStrategy.isTrusted(chain, authType)) {
            trustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
