/*
 * Handler that EventDispatchMethod passes to connectToMaaS on a FORCE_AUTHENTICATION broadcast;
 * execute only writes an info log, and getEvent reports FORCE_AUTHENTICATION.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;

/**
 * Simple class to handle the forced authentication event from MaaS360.
 */
public class ForceAuthMethod extends MaaSConnectionHandler {

    private static final String logTag = ForceAuthMethod.class.getSimpleName();
    
    @Override
    protected void execute(SdkManager sdkManager, String sessionKey,
            MaaS360RemoteService remoteService) throws Exception {
        AppLogger.info(logTag, "Force authenticated app");
    }

    @Override
    protected Event getEvent() {
        return Event.FORCE_AUTHENTICATION;
    }
}
