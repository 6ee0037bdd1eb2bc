/*
 * Makes a service's own stop calls destroy it, as on a device. Each override records the stop
 * through ShadowService first and then passes it to RunningServices, which decides whether to
 * destroy the instance.
 */
package com.ibm.lotus.connections.mobile.host;

import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/** The host as a device: a service that stops itself is destroyed. */
@Implements(Service.class)
public class DeviceService extends ShadowService {

    @RealObject
    private Service service;

    @Override
    @Implementation
    protected void stopSelf() {
        super.stopSelf();
        // The id -1 tells RunningServices to stop the service whatever start was asked for last.
        RunningServices.stopSelf(service, -1);
    }

    @Override
    @Implementation
    protected void stopSelf(int startId) {
        super.stopSelf(startId);
        RunningServices.stopSelf(service, startId);
    }

    @Override
    @Implementation
    protected boolean stopSelfResult(int startId) {
        super.stopSelfResult(startId);
        // The result is RunningServices' decision, false when a later start is pending, rather
        // than the shadow's.
        return RunningServices.stopSelf(service, startId);
    }
}
