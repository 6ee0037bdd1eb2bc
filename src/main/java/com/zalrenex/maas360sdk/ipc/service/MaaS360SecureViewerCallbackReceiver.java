/*
 * Broadcast receiver that copies each received intent, points the copy at
 * MaaS360SecureViewerCallbackProxyActivity and starts it. The callback's action, data, type and
 * extras therefore reach the proxy intact.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MaaS360SecureViewerCallbackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Forward the callback to the proxy activity, which extends
		// MaaS360SSOActivity
		final Intent finalIntent = new Intent(intent);
		finalIntent.setComponent(new ComponentName(context,
				MaaS360SecureViewerCallbackProxyActivity.class));
		// NEW_TASK is needed because the receiver's Context is not an activity.
		finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(finalIntent);
	}

}
