/*
 * Wraps one SSO check as a connection handler: the two flags set at construction are passed
 * unchanged to MaaS360IPCUtils.checkForSSO along with the remote service and session key, and
 * getEvent reports CHECK_FOR_SSO.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

public class CheckSsoMethod extends MaaSConnectionHandler {

    /**
     * Both flags are fixed at construction and read only by execute.
     */
    private boolean autoEnforce;
    private boolean forceCheck;

    /**
     * 
     * @param autoEnforce
     *            whether the call is made in auto-enforce mode
     * @param forceCheck
     *            whether the SSO check is to be forced
     */
    public CheckSsoMethod(boolean autoEnforce, boolean forceCheck) {
        this.autoEnforce = autoEnforce;
        this.forceCheck = forceCheck;
    }

    @Override
    protected void execute(SdkManager sdkManager, String sessionKey,
            MaaS360RemoteService remoteService) throws RemoteException {
        MaaS360IPCUtils.checkForSSO(remoteService, sessionKey, autoEnforce, forceCheck);
    }

    @Override
    protected Event getEvent() {
        return Event.CHECK_FOR_SSO;
    }

}
