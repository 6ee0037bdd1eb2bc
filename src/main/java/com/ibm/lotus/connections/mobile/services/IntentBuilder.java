package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds an intent for a uri with a refresh mode and sync flag, and starts one.
 */
public interface IntentBuilder {

	public abstract Intent createIntent(Context context, Uri uri, int refreshMode, boolean isPeriodicSync);

	/**
	 * Method startIntent.
	 * @param context Context
	 * @param intent Intent
	 */
	public abstract void startIntent(Context context, Intent intent);

}
