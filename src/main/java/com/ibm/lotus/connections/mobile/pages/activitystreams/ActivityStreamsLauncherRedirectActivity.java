package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ActivityStreamsLauncherRedirectActivity extends LauncherRedirectActivity {

	@Override
	protected Intent resolveLaunchIntent(Context context) {
		Intent intent;

		// must have an active account to proceed
		if (AccountManager2.getActiveAccount() != null && getIntent() != null) {

			// the opensocial (activity) service must be enabled
			if (!ServerConfig.getCurrentInstance().hasService("opensocial")) {
				intent = fallbackToDefaultIntent(context);
			} else {
				// if we have a URI and it is for specific activity entry, we can jump directly to it
				Uri uri = getIntent().getData();
				String uriPath = null;
				if (uri != null)
					uriPath = uri.getPath();

				String prefix = "/activitystreams/";

				if (uriPath != null && uriPath.startsWith(prefix)) {
					intent = new Intent(context, ActivityStreamsActivity.class);

					uriPath = uriPath.substring(prefix.length());

					Uri contentUri = Uri.withAppendedPath(ActivityStreamProvider.eventsUri, uriPath);

					intent.setData(contentUri);
				} else {
					intent = new Intent(context, ActivityStreams.class);
				}
			}
		} else {
			intent = super.resolveLaunchIntent(context);
		}

		return intent;
	}
}
