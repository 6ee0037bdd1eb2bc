package com.zalrenex.maas360.android.certpinning;

import java.util.List;

/**
 * Interface for callback to retrieve certificates from application for pinning
 */
public interface PinningCallback {

    /**
     * Gets Hosts and it pre configured certificates information for
     * MaaS360 and Gateway servers from the app.
     *
     * @return List of HostCertDetails
     */
    List<HostCertDetails> getRemoteHostCertsDetails();

    /**
     * Monitoring of certificate pinning failures and regressions
     *
     * @param errorDetails details of pinning failure
     */
    void notifyErrorDetails(String errorDetails);
}
