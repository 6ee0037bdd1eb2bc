package com.ibm.lotus.connections.mobile.host;

import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host as a device: IntentFilter.match skips the action test for an intent without an action,
 * so a broadcast with only data reaches the receivers whose filters match its data. Robolectric asks
 * matchAction(null) instead; here that answers as match does.
 */
@Implements(IntentFilter.class)
public class DeviceIntentFilter {

    @RealObject
    private IntentFilter real;

    @Implementation
    protected boolean matchAction(String action) {
        return action == null || real.hasAction(action);
    }
}
