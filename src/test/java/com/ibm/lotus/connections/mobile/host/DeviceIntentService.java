package com.ibm.lotus.connections.mobile.host;

import android.app.IntentService;

import org.robolectric.annotation.Implements;

/**
 * The host as a device for an IntentService: it is a Service, so the Service calls it makes on its
 * worker (stopSelf once an intent is handled) reach DeviceService, which the host's own
 * IntentService shadow is not; its own methods run as the framework has them.
 */
@Implements(IntentService.class)
public class DeviceIntentService extends DeviceService {
}
