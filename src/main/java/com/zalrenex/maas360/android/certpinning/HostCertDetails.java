package com.zalrenex.maas360.android.certpinning;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Class for Host to Certificates for pinning
 */
public class HostCertDetails {

    /*
    Type of Host to which pinning is applied for
     */
    private ServerCategory type;

    /*
    Map of Hosts and its certificates for pinning
    */
    private Map<String, List<X509Certificate>> hostCertificatesMap = Collections.emptyMap();

    /**
     * Empty by default, so an entry built from a host map adds nothing to the proxy list.
     */
    List<X509Certificate> proxyCerts = Collections.emptyList();

    /**
     * Constructor
     *
     * @param type       type of host to be pinned
     * @param proxyCerts List of SSL proxy certificates
     */
    public HostCertDetails(ServerCategory type,
                           List<X509Certificate> proxyCerts) {
        this.type = type;
        // Must not be null when type is SSL_PROXY, because CertPinningHelper adds all of it. The
        // map stays empty for this constructor.
        this.proxyCerts = proxyCerts;
    }

    /**
     * Constructor
     *
     * @param type                type of host to be pinned
     * @param hostCertificatesMap Map of host certificates
     */
    public HostCertDetails(ServerCategory type,
                           Map<String, List<X509Certificate>> hostCertificatesMap) {
        this.type = type;
        // Must not be null, since CertPinningHelper merges this map for every category. It is read
        // again on each load, so later changes show after a refresh.
        this.hostCertificatesMap = hostCertificatesMap;
    }

    /**
     * Get the type of server that is pinned to certificate
     *
     * @return type of host
     */
    public ServerCategory getType() {
        return type;
    }

    /**
     * Get Map of certificates pinned to host
     *
     * @return Map of host certificates
     */
    public Map<String, List<X509Certificate>> getHostCertificatesMap() {
        return hostCertificatesMap;
    }

    public List<X509Certificate> getProxyCerts() {
        return proxyCerts;
    }
}
