/*
 * Wraps one X509 certificate, set at construction, so it can be handed to a CertificateChecker.
 */
package com.pelrara.android.common.auth;

import java.security.cert.X509Certificate;

public class CertificateHolder {
    private X509Certificate certificate;

    public CertificateHolder(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
