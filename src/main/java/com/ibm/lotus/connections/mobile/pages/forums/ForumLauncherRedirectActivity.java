/*
 * Chooses which forum screen a link opens. With an active account and a forums service, it reads
 * the action, uid and topic id extras: ShowForumTopic opens a topic's replies, Forum opens a
 * forum's topics, and a missing id, unknown action or no action falls back to the default screen.
 * Without an active account or intent, the parent class decides.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ForumLauncherRedirectActivity extends LauncherRedirectActivity {
	private enum ForumLinkAction {
		ShowForumTopic,
		Forum,
	}
	
	@Override
	protected Intent resolveLaunchIntent(Context context) {
		Intent launch = null;
		if (AccountManager2.getActiveAccount() != null && getIntent() != null) {


			// A server without the forums service gets the generic fallback, and the link extras
			// are ignored.
			if (!ServerConfig.getCurrentInstance().hasService("forums")) {
				launch = fallbackToDefaultIntent(context);	
			}else{	
				Bundle extras = getIntent().getExtras();
				if (extras == null) extras = new Bundle();
				String uri = extras.getString("action");
				String uid = extras.getString(Intent.EXTRA_UID);
				String topicId = extras.getString(ForumLauncher.KEY_TOPIC_ID);

				if (!TextUtils.isEmpty(uri)) {
					try {
						// valueOf is case-sensitive and throws IllegalArgumentException for names
						// such as forum; the error is shown, launch stays null, and the default
						// intent is still returned below.
						ForumLinkAction action = ForumLinkAction.valueOf(uri);
						switch (action) {
						case ShowForumTopic:
							if (TextUtils.isEmpty(topicId)) {
								launch = getDefaultIntent();
								break;
							}
							launch = ForumsProvider.getRepliesIntent(this, topicId);
							break;
						case Forum:
							if (TextUtils.isEmpty(uid)) {
								launch = getDefaultIntent();
								break;
							}
							launch = ForumsProvider.getTopicsIntent(this, uid);
							break;
						default:
							break;
						
						}
					} catch (IllegalArgumentException iae) {
						showInvalidActionError();
					}
				}

				if (launch == null) {
					launch = getDefaultIntent();
				}
			}
		} else {
			launch = super.resolveLaunchIntent(context);
		}
		return launch;
	}

	private Intent getDefaultIntent() {
		// When an account exists and isLotusLiveEnvironment is true, the generic fallback is
		// returned instead of the Forums screen.
		if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
			return fallbackToDefaultIntent(this);
		}
		return new Intent(this, Forums.class);
	}
}
