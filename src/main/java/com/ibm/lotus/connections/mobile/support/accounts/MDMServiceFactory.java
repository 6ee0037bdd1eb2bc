package com.ibm.lotus.connections.mobile.support.accounts;

import android.content.Context;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

/**
 * Sets up the app services that the MDM configuration governs, each time a configuration arrives.
 */
public class MDMServiceFactory {

    /**
     * Location reporting runs only while the MDM policy allows location services; when it does,
     * tracking starts again if the current server configuration names a location report URL.
     */
    public static void initializeMDMServices(Context context, Bundle config) {
        if (!MDM.instance().isMdmIsLocationServicesAllowed()) {
            AppLogger.logFine("MDMServiceFactory: location services not allowed by the MDM policy");
            LocationService.stopTracking();
        } else {
            ServerConfig serverConfig = ServerConfig.getCurrentInstance();
            if (serverConfig != null && serverConfig.getGeoLocationReportUrl() != null) {
                LocationService.startup();
            }
        }
    }
}
