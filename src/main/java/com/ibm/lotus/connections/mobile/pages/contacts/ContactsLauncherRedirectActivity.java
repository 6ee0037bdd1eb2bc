/*
 * Chooses where a contact launch lands. With an active account and an intent, a server without the
 * "people" service falls back to the default intent; otherwise the EXTRA_UID extra decides between
 * the contact page and the Profiles page. Without an account or intent the base class decides.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.Profiles;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ContactsLauncherRedirectActivity extends LauncherRedirectActivity {

	@Override
	protected Intent resolveLaunchIntent(Context context) {
		if (AccountManager2.getActiveAccount() != null && getIntent() != null) {
			if (!ServerConfig.getCurrentInstance().hasService("people")) {
				return fallbackToDefaultIntent(context);
			} else {
				return getIntentForUid(context, getIntent());
			}
		} else {
			return super.resolveLaunchIntent(context);
		}
	}

	public static Intent getIntentForUid(Context context, Intent baseIntent) {
		String userId = baseIntent.getExtras().getString(Intent.EXTRA_UID);
		// A missing or empty uid opens Profiles instead of a contact; the intent must carry
		// extras, since getExtras is dereferenced directly.
		return (TextUtils.isEmpty(userId)) ? getProfilesIntent(context) : ContactUtils.createShowContactIntent(context, userId);
	}

	/**
	 * Creates intent for Profiles
	 * 
	 * @param context
	 * @return intent for profile page
	 * 
	 */
	private static Intent getProfilesIntent(Context context) {
		return new Intent(context, Profiles.class);
	}
}
