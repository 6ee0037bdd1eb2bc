/*
 * Supplies certificate-pinning data through the PinningCallback interface. A lazily created
 * singleton reads the shared ProxyConfigStoreImpl instance and packs its pinning certificates into
 * two HostCertDetails entries: GATEWAY, which maps each configured gateway host to the gateway
 * certificate list, and SSL_PROXY, which carries the proxy certificate list. Hosts are filled in
 * only while gateway pinning is enabled. Pinning failures reported back are only logged.
 */
package com.zalrenex.maas360.android.gateway.config;

import android.text.TextUtils;

import com.zalrenex.maas360.android.certpinning.HostCertDetails;
import com.zalrenex.maas360.android.certpinning.PinningCallback;
import com.zalrenex.maas360.android.certpinning.ServerCategory;
import com.zalrenex.maas360.android.gateway.config.impl.ProxyConfigStoreImpl;
import com.zalrenex.maas360.logging.AppLogger;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertPinningProvider implements PinningCallback {

    private static final String LOG_TAG = CertPinningProvider.class.getSimpleName();
    private static CertPinningProvider sInstance;

    private CertPinningProvider() {

    }

    /**
     * The instance is created on first call; the outer null check skips the class lock once it
     * exists, and the inner check stops two racing callers from each creating one.
     */
    public static CertPinningProvider getInstance() {
        if (sInstance == null) {
            synchronized (CertPinningProvider.class) {
                if (sInstance == null) {
                    sInstance = new CertPinningProvider();
                }
            }
        }
        return sInstance;
    }

    @Override
    public List<HostCertDetails> getRemoteHostCertsDetails() {
        AppLogger.info(LOG_TAG, "CP : Populating gateway pinning certs");
        List<HostCertDetails> hostCertDetailsList = new ArrayList<HostCertDetails>();
        Map<String, List<X509Certificate>> hostCertMap = new HashMap<String, List<X509Certificate>>();
        // With pinning disabled the map stays empty, but a GATEWAY entry is still added below with
        // that empty map.
        if (ProxyConfigStoreImpl.INSTANCE.isGatewayPinningEnabled()) {
            for (ProxyConfigStore.GatewayConfig gatewayConfig : ProxyConfigStoreImpl.INSTANCE.getGatewayConfigsList()) {
                String hostName = gatewayConfig.uri.getHost();
                if (!TextUtils.isEmpty(hostName)) {
                    // Lowercased keys mean two configs whose hosts differ only in case share one
                    // entry, the later one overwriting.
                    hostName = hostName.toLowerCase();
                    // Every host gets the same list reference, because the store keeps one gateway
                    // list, not one list per host.
                    List<X509Certificate> certsForHost = ProxyConfigStoreImpl.INSTANCE.getGatewayPinningCerts();
                    hostCertMap.put(hostName, certsForHost);
                    AppLogger.info(LOG_TAG, "CP : Populating " + certsForHost.size(),
                            " cert(s) for: ", hostName);
                }
            }
        }
        hostCertDetailsList.add(new HostCertDetails(ServerCategory.GATEWAY, hostCertMap));

        // Proxy certificates are added whether or not gateway pinning is enabled.
        List<X509Certificate> certsForProxy = ProxyConfigStoreImpl.INSTANCE.getProxyPinningCerts();
        hostCertDetailsList.add(new HostCertDetails(ServerCategory.SSL_PROXY, certsForProxy));
        AppLogger.info(LOG_TAG,
                "CP : Populating " + certsForProxy.size(), " cert(s) for proxy pinning");
        return hostCertDetailsList;
    }

    @Override
    public void notifyErrorDetails(String hostName) {
        // A null host name is logged as "Gateway".
        AppLogger.info(LOG_TAG, "CP : Request failed due to cert pinning for hostname : ",
                hostName == null ? "Gateway" : hostName);
    }

}
