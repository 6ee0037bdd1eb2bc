package com.zalrenex.maas360.android.utilities;

import android.content.BroadcastReceiver;

/**
 * Broadcast receiver for the connectivity changes in network
 * 
 *
 */
public abstract class AbstractNetworkChangeReceiver extends BroadcastReceiver{
	
	private static final String LOG_TAG = AbstractNetworkChangeReceiver.class.getSimpleName();

}
