package com.pelrara.android.common.integration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public abstract class MeetingIntents {

	/**
	 * Verifies if an app can respond to intents that open a meeting,
	 * preferring an installed Meetings app.
	 * @param context
	 * @param meetingUrl The url of the join link for the meeting
	 * @param password An optional password used to authenticate against the
	 * meeting service.
	 * @return The meeting intent, or null if no handlers are found.
	 */
	public static Intent resolveMeetingIntent(Context context, Uri meetingUrl, String password) {
		Intent intent = null;
		// A null URL returns null without querying the package manager.
		if (meetingUrl != null) {
			intent = createViewIntent(Intent.ACTION_VIEW, meetingUrl, password);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
			// With no handlers the result is null; with handlers but no Meetings app, the intent
			// is returned without a package so the system picks the handler.
			if (handlers != null && handlers.size() != 0) {
				// search for our handler
				for (ResolveInfo handler : handlers) {
					if (handler.activityInfo.packageName
							.startsWith("com.ibm.android.sametime.meetings")) {
						intent.setPackage(handler.activityInfo.packageName);
						return intent;
					}
				}
			} else {
				intent = null;
			}
		}
		return intent;
	}

	private static Intent createViewIntent(String action, Uri data, String password) {
		// NEW_TASK lets the intent be started from a non-activity context.
		Intent intent = new Intent(action, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!TextUtils.isEmpty(password)) {
			intent.putExtra(ExtraExtensions.PASSWORD, password);
		}
		return intent;
	}

	private interface ExtraExtensions {
		String PASSWORD = "com.ibm.android.sametime.meetings.extra.password";
	}
}
