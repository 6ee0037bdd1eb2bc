/*
 * Turns an incoming launch URI into the intent to start. With an active account, an intent and a
 * homescreen feed, the URI's query picks one route: entryUuid or action=view opens an entry page,
 * message or action=post opens PostUpdateActivity, and any other action naming an UpdatesFilter
 * constant goes to the feed's buildViewIntent. Any route that leaves the intent null falls back to
 * the feed's activity class. handleLaunchIntent stops post launches when copying data in from
 * outside the secure container is disallowed.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.mdm.MDM;

public class UpdatesLauncherRedirectActivity extends LauncherRedirectActivity {
	/**
	 * These are the action values the launch URI accepts; matching is by exact, case-sensitive
	 * constant name.
	 */
	public enum UpdatesFilter {
		StatusUpdates,
		Following,
		Mentions,
		ActionRequired,
		MyNotifications,
		Discover,
		Important,
		Responses,
		Top,
		Latest
	}
	@Override
	protected Intent resolveLaunchIntent(Context context) {
		Intent intent = null;

		// Without an active account or an intent, resolution is passed to the superclass with no
		// context.
		if (AccountManager2.getActiveAccount() == null || getIntent() == null) {
			intent = super.resolveLaunchIntent(null);
		} else {
			HomeScreenLinkFactory feed = (ServerConfig.getCurrentInstance() == null) ? null : ServerConfig.getCurrentInstance().getHomescreenFeed();
			if (feed == null) {
				intent = fallbackToDefaultIntent(context);
			} else {
				Uri uri = getIntent().getData();
				if (uri != null) {
					String action = uri.getQueryParameter("action");
					String message = uri.getQueryParameter("message");
					String entryId = uri.getQueryParameter("entryUuid");
					// action=view without an entryUuid leaves the intent null, so the default home
					// feed opens.
					if (entryId != null || "view".equals(action)) {
						if (!TextUtils.isEmpty(entryId)) {
							intent = feed.createPageIntent(context, entryId);
						}
					} else if (message != null || "post".equals(action)) {
						intent = new Intent(context, PostUpdateActivity.class);
						String userId = uri.getQueryParameter("target");
						if (!TextUtils.isEmpty(userId)) {
							Uri targetUri = null;
							String targetType = uri.getQueryParameter("targetType");
							int titleTextId = 0;
							int messageTextId = 0;
							// For example, target=abc with targetType=person posts to
							// feed.buildUri("abc") with the profile title and hint. An unknown or
							// missing targetType sets no data, so the post has no preset
							// destination.
							if ("person".equals(targetType)) {
								targetUri = feed.buildUri(userId);
								titleTextId = R.string.update_post_profile_title;
								messageTextId = R.string.update_post_profile_hint;
							} else if ("community".equals(targetType)) {
								targetUri = feed.buildPageUri(userId);
								titleTextId = R.string.update_post_community_title;
								messageTextId = R.string.update_post_community_hint;
							}

							if (targetUri != null) {
								intent.putExtra(Intent.EXTRA_TITLE, ServerConfig.getStringFromContext(context, titleTextId));
								intent.putExtra(Intent.EXTRA_SUBJECT, ServerConfig.getStringFromContext(context, messageTextId));
								intent.setData(targetUri);
							}
						}

						if (!TextUtils.isEmpty(message)) {
							intent.putExtra(Intent.EXTRA_TEXT, message);
						}
					} else if (!TextUtils.isEmpty(action)) {
						// An action such as "Latest" is passed on together with the whole URI;
						// "latest" throws, shows the error and then falls through to the default
						// feed.
						try {
							UpdatesFilter requestedView = UpdatesFilter.valueOf(action);
							switch (requestedView) {
							case StatusUpdates:
							case Following:
							case Mentions:
							case ActionRequired:
							case MyNotifications:
							case Discover:
							case Important:
							case Responses:
							case Top:
							case Latest:
								intent = feed.buildViewIntent(context, uri);
								break;
							}
						} catch (IllegalArgumentException e) {
							showInvalidActionError();
						}
					}
				}

				if (intent == null) {
					// default to the home feed
					intent = new Intent(context, feed.getActivityClass());
				}
			}
		}
		return intent;
	}
	@Override
	protected void handleLaunchIntent() {
		// Reads the action from the launch intent's extras, not from the URI query.
		String launchAction = getIntent().getExtras().getString("action");
		if(!TextUtils.isEmpty(launchAction) && ("post".equals(launchAction))) {
			// we need to check for MDM restriction before copying data into the app.
			if(!MDM.instance().isMdmCopyFromOutsideSecureContainerAllowed()) {
				// import of data from outside secure container is not allowed
				Toast.makeText(this, getString(R.string.import_data_denied), Toast.LENGTH_LONG).show();
				// Finishes without calling super, so the launch ends after the toast.
				finish();
				return;
			}
		}

		super.handleLaunchIntent();
	}
}
