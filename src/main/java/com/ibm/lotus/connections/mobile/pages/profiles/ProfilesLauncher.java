/*
 * Turns the query parameters of an incoming profile link into launch extras, checks their formats,
 * and queues a launch of ProfilesLauncherRedirectActivity that proceeds only once an active
 * account exists. setExtras copies each non-empty parameter under the key the redirect activity
 * reads. areExtrasValid tests the ids, key and email against patterns. getLaunchItems appends the
 * redirect step after the items the base launcher adds.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to launch various Profiles pages
 */
public class ProfilesLauncher extends ConnectionsCommonLauncher {
	
	/**
	 * Query parameter names. The uid and email values are stored under the platform keys
	 * Intent.EXTRA_UID and Intent.EXTRA_EMAIL, while the other three keep these names as their
	 * extra keys.
	 */
	public static final String KEY_UID = "uid";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_USER_ID = "userid";
	public static final String KEY_KEY = "key";
	public static final String KEY_ENTRY_ID = "entryId";
	
	protected final String FORMAT_INVALID_USERID = "[^a-fA-F0-9]";
	protected final String FORMAT_EMAIL = "[^@]+@.+";
	
	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> launchItems) {
		// The redirect step is added after the base launcher's items, so it comes last in the
		// list.
		super.getLaunchItems(launchItems);
		Intent intent = new Intent(this, ProfilesLauncherRedirectActivity.class);
		intent.putExtras(getExtras());
		List<Condition> preconditions = new ArrayList<Condition>();
		preconditions.add(ActiveAccountCheck.INSTANCE);
		launchItems.add(new LaunchSequenceItem(preconditions, intent, false, true, true));
	}

	@Override
	protected Bundle setExtras(Uri data, Bundle extras) {
		// Empty or absent parameters add nothing, so a link with email= leaves no email extra.
		if(!TextUtils.isEmpty(data.getQueryParameter(KEY_EMAIL))) {
			extras.putString(Intent.EXTRA_EMAIL, data.getQueryParameter(KEY_EMAIL));
		}
		
		// A key nested inside another parameter's value is also found. For the query
		// redirect=page?key=abc there is no top-level key, but parsing the query itself as a URI
		// yields key=abc.
		if(!TextUtils.isEmpty(data.getQueryParameter(KEY_KEY))) {
			extras.putString(KEY_KEY, data.getQueryParameter(KEY_KEY));
		} 
        else if (!TextUtils.isEmpty(data.getQuery()) && !TextUtils.isEmpty(Uri.parse(data.getQuery()).getQueryParameter(KEY_KEY))) {
            extras.putString(KEY_KEY, Uri.parse(data.getQuery()).getQueryParameter(KEY_KEY));
        }
		
		if(!TextUtils.isEmpty(data.getQueryParameter(KEY_USER_ID))) {
			extras.putString(KEY_USER_ID, data.getQueryParameter(KEY_USER_ID));
		}
		if(!TextUtils.isEmpty(data.getQueryParameter(KEY_UID))) {
			extras.putString(Intent.EXTRA_UID, data.getQueryParameter(KEY_UID));
		}
		if(!TextUtils.isEmpty(data.getQueryParameter(KEY_ENTRY_ID))) {
			extras.putString(KEY_ENTRY_ID, data.getQueryParameter(KEY_ENTRY_ID));
		}
		return extras;
	}

	@Override
	protected boolean areExtrasValid(Bundle extras) {
		boolean malformedIntent = false;
		
		// LotusLive accounts check ids against a different format than the dashed UUID form
		boolean isLCAccount = (ServerConfig.hasAccount() && ServerConfig.forAccount(AccountManager2.getActiveAccount()).isLotusLiveAccount());
		// Each check is called before the ||, so every check runs even after an earlier one fails;
		// writing malformedIntent first would skip the rest. A non-LotusLive user id must look
		// like 1234abcd-12ab-34cd-56ef-1234567890ab: eight, four, four, four and twelve hex
		// digits.
		malformedIntent = stripMalformedExtras(extras, KEY_USER_ID, isLCAccount ? FORMAT_INVALID_USERID : "[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}", "action") || malformedIntent;
		malformedIntent = stripMalformedExtras(extras, KEY_ENTRY_ID, isLCAccount ? FORMAT_INVALID_USERID : "[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}", "action") || malformedIntent;
		// The key is held to the dashed hex form whatever the account type.
		malformedIntent = stripMalformedExtras(extras, KEY_KEY, "[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}", "action") || malformedIntent;
		
		malformedIntent = stripMalformedExtras(extras, Intent.EXTRA_EMAIL, FORMAT_EMAIL, "action") || malformedIntent;

		// A single failed check makes the whole set of extras invalid.
		return !malformedIntent;
	}

}
