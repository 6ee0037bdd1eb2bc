/*
 * Counterpart of GatewayConnectMethod that asks MaaS360 to disconnect a gateway. It takes a
 * ready-made MaaS360GatewayGuid, and execute logs, serializes that GUID with the session key and
 * passes it to disconnectMaaS360Gateway.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;

/**
 * Simple class to disconnect from MaaS360 Gateway
 * 
 */
public class GatewayDisconnectMethod extends MaaSConnectionHandler {
    private static final String logTag = GatewayDisconnectMethod.class.getSimpleName();

    private MaaS360GatewayGuid gatewayGuid;

    public GatewayDisconnectMethod(MaaS360GatewayGuid gatewayGuid) {
        this.gatewayGuid = gatewayGuid;
    }

    @Override
    protected void execute(SdkManager sdkManager, String sessionKey,
            MaaS360RemoteService remoteService) throws Exception {
        AppLogger.info(logTag, "Executing MaaS360GatewayDisconnectMethod");
        remoteService.disconnectMaaS360Gateway(IpcUtils.serialize(sessionKey, gatewayGuid));
    }

    @Override
    protected Event getEvent() {
        // Reports the same event as GatewayConnectMethod, so connect and disconnect requests are
        // both tagged as gateway status changes.
        return Event.MAAS360_GATEWAY_STATUS_CHANGE;
    }
}
