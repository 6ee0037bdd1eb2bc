/*
 * Asks MaaS360 to reconnect a gateway: the id given at construction is wrapped in a
 * MaaS360GatewayGuid, and execute serializes it with the session key before passing it to
 * reconnectMaaS360Gateway on the remote service.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360sdk.core.SdkManager;

/**
 * Simple class to reconnect to MaaS360 Gateway
 * 
 */
public class GatewayConnectMethod extends MaaSConnectionHandler {

    private MaaS360GatewayGuid gatewayGuid;

    public GatewayConnectMethod(String gatewayId) {
        gatewayGuid = new MaaS360GatewayGuid(gatewayId);
    }

    @Override
    protected void execute(SdkManager sdkManager, String sessionKey,
            MaaS360RemoteService remoteService) throws Exception {
        remoteService.reconnectMaaS360Gateway(IpcUtils.serialize(sessionKey, gatewayGuid));
    }

    @Override
    protected Event getEvent() {
        // Shares this event with GatewayDisconnectMethod.
        return Event.MAAS360_GATEWAY_STATUS_CHANGE;
    }
}
