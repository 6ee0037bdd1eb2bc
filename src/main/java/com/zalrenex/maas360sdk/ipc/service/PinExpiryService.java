package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

/**
 * This is a concrete service that gets created by the listener registered for the event type
 * {@link Event#SHOW_PIN_EXPIRY_NOTIFICATION}. This in turn instructs Maas360
 * app to show the PIN expiry notification.
 */
public class PinExpiryService extends MaaSConnectionHandler {

    @Override
    protected void execute(SdkManager session, String sharedSecret, MaaS360RemoteService maas360Service) throws Exception {
        MaaS360IPCUtils.showPINExpiryNotification(maas360Service, sharedSecret);
    }

    @Override
    protected Event getEvent() {
        return Event.SHOW_PIN_EXPIRY_NOTIFICATION;
    }
}
