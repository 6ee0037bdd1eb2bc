package com.ibm.lotus.connections.mobile.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host as a device: a service that the app starts runs (onCreate, then onStartCommand on the
 * main thread) and stopService destroys it, besides Robolectric's record of the calls.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContextImpl extends ShadowContextImpl {

    static {
        // a device's process always has a default handler (it logs the crash and ends the
        // process); the app's own handler hands on to it
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                e.printStackTrace();
            });
        }
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        return RunningServices.start(service) ? name : null;
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent service) {
        ComponentName name = super.startForegroundService(service);
        return RunningServices.start(service) ? name : null;
    }

    @Override
    @Implementation
    protected boolean stopService(Intent name) {
        super.stopService(name);
        return RunningServices.stop(name);
    }
}
