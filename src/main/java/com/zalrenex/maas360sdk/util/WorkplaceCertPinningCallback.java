/*
 * Supplies certificate pinning details through the PinningCallback interface from one shared
 * instance. getRemoteHostCertsDetails reads the SDK's pinning info, groups each pin's certificate
 * under the host of its URL, and returns a workplace-apps entry plus an SSL-proxy entry when proxy
 * certificates exist. When the SDK is not activated, the info is null or pinning is disabled, it
 * returns an empty list. notifyErrorDetails only logs the text it gets.
 */
package com.zalrenex.maas360sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.certpinning.HostCertDetails;
import com.zalrenex.maas360.android.certpinning.PinningCallback;
import com.zalrenex.maas360.android.certpinning.ServerCategory;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feeds the certificate pinning info the MaaS360 app hands to third-party apps into
 * CertPinningHelper: each pinned URL's host as a workplace host, plus the SSL proxy certificates.
 */
public class WorkplaceCertPinningCallback implements PinningCallback {
    private static final String TAG = WorkplaceCertPinningCallback.class.getSimpleName();

    private static final WorkplaceCertPinningCallback sharedInstance = new WorkplaceCertPinningCallback();

    public static WorkplaceCertPinningCallback getInstance() {
        return sharedInstance;
    }

    @Override
    public List<HostCertDetails> getRemoteHostCertsDetails() {
        // The same list is returned on every exit, so callers get an empty list rather than null
        // when nothing is pinned.
        List<HostCertDetails> details = new ArrayList<HostCertDetails>();
        MaaS360CertPinningInfo info;
        try {
            info = MaaS360SDK.getCertPinningInfo();
        } catch (SdkNotActivatedException e) {
            AppLogger.warn(TAG, "CP : SDK not activated");
            return details;
        }
        if (info == null || !info.isCertPinningEnabled()) {
            return details;
        }
        Map<String, List<X509Certificate>> hostCerts = new HashMap<String, List<X509Certificate>>();
        if (info.getCertPinningInfoList() != null) {
            for (MaaS360CertPinningInfo.CertPinningInfo pin : info.getCertPinningInfoList()) {
                String host = Uri.parse(pin.getPinningUrl()).getHost();
                if (TextUtils.isEmpty(host)) {
                    host = pin.getPinningUrl();
                }
                // Pins on the same host share one list, so two URLs on one host give a single key
                // holding both certificates.
                List<X509Certificate> certs = hostCerts.get(host);
                if (certs == null) {
                    certs = new ArrayList<X509Certificate>();
                    hostCerts.put(host, certs);
                }
                certs.add(pin.getPinningCert());
            }
        }
        // Added whenever pinning is enabled, with an empty map if the info list is null.
        details.add(new HostCertDetails(ServerCategory.WORKPLACE_APPS, hostCerts));
        if (info.getProxyPinningCerts() != null) {
            details.add(new HostCertDetails(ServerCategory.SSL_PROXY, info.getProxyPinningCerts()));
        }
        return details;
    }

    @Override
    public void notifyErrorDetails(String errorDetails) {
        AppLogger.error(TAG, "CP : ", errorDetails);
    }
}
