package com.zalrenex.maas360.android.certpinning;

/**
 * Type of server to be pinned to certificates.
 */
public enum ServerCategory {

    /**
     * MaaS360 servers host name and its pre configured certificate
     */
    MAAS_SERVERS,

    /**
     * Gateway servers host name and its pre configured certificate
     */
    GATEWAY,

    /**
     * Work place  host name and its pre configured certificate
     */
    WORKPLACE_APPS,

    /**
     * SSL Proxy server  certificate
     */
    SSL_PROXY,

    /**
     * Servers other than MaaS360 and work place servers
     */
    OTHER;
}
