/*
 * Routes home screen links. It gives no service name, model or cache key for any URI.
 * getIntentForUri builds the view intent from the server's homescreen link factory, or falls back
 * to the homepage service's intent when none is configured.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

public class HomeServiceProvider extends BaseDataService {

	@Override
	public String getServiceName(Uri uri) {
		return null;
	}

	@Override
	public ModelObject createModel(Uri uri) {
		return null;
	}

	@Override
	public String getCacheKey(Uri uri) {
		return null;
	}

	@Override
	public Intent getIntentForUri(Context context, final Uri uri) {
		final HomeScreenLinkFactory factory = ServerConfig.getCurrentInstance().getHomescreenFeed();
		// Without a factory the URI is ignored, and the homepage service's own intent is returned.
		return (factory != null) ? factory.buildViewIntent(context, uri) : ConnectionsServicesProvider.findService(context, "homepage").createIntent();
	}

}
