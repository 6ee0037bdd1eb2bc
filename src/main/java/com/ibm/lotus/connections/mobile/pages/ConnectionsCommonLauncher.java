/*
 * Decides, at the start of a launch sequence, whether a request must first pass through the
 * configuration screen, and prepares link parameters as extras for subclasses. getLaunchItems
 * records the concrete subclass as the home activity and stops early when MDM reports one of two
 * block codes. Otherwise it queues a ConfigureConnectionsContainerActivity item unless
 * isByPassConfig finds that the link's accountuser, accountserver and originalUrl query parameters
 * fit the active account. isValidLaunchRequest adds an account check when MDM forbids copying from
 * outside the secure container. getExtras merges the action and uid query parameters into the
 * intent extras and validates them through areExtrasValid.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.mdm.MDMLaunchSequenceActivity;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsContainerActivity;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.launch.LaunchSequenceItem;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract base for feature launchers. Subclasses inherit the configuration and validation steps
 * and can override the protected parameter getters and areExtrasValid.
 */
public abstract class ConnectionsCommonLauncher extends MDMLaunchSequenceActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * Matches a UID of 8-4-4-4-12 hexadecimal digits in either case, for example
	 * 0a1b2c3d-0000-4fff-8aaa-0123456789ab. It is used with String.matches, so the whole value
	 * must fit the pattern.
	 */
	public static final String FORMAT_UID = "[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}";
	/**
	 * The key is stored with itself as the value, so only its presence carries meaning.
	 */
	public static final String IGNORE_STACK_APPEND_KEY = "ibmscp.ignore.stack.append";

	public static final String KEY_ACTION = "action";
	/**
	 * The uid query parameter is stored under Intent.EXTRA_UID, not under this key.
	 */
	public static final String KEY_UID = "uid";

	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> items) {
		// The home activity is set first, so it is recorded even when the sequence ends early
		// below.
		ConnectionsApplication.getInstance().setHomeActivity(getClass());

		// if security is in effect and a block code (10003/10004) is reported,
		// let the settings handle it and finish.
		int blockCode = 0;
		// Block codes are read only when MDM manages the app; any other code, including the
		// default 0, falls through to the configuration check.
		if (AppSettings.isMdmManaged()) {
			blockCode = AppSettings.getInstance().getBlockCode(this);
			if (10004 == blockCode || 10003 == blockCode) {
				AppSettings.getInstance().handleBlockCode(this, blockCode);
				finish();
				return;
			}
		}

		if (!isByPassConfig()) {
			// mark the intent so the relaunched original intent is not appended
			// to the task stack after configuration.
			getIntent().putExtra(IGNORE_STACK_APPEND_KEY, IGNORE_STACK_APPEND_KEY);
			addConfigIntent(items);
		}

	}

	/**
	 * Returns true only when there is an active account and a data URI, in two cases. In the
	 * first, the link names no server (accountserver and originalUrl are both empty) and no user.
	 * In the second, it names a server that checkActiveServerSame matches and a user that is empty
	 * or equal to the account's username. Example: a matching accountserver with an empty
	 * accountuser bypasses, but a matching server with a different username still runs
	 * configuration.
	 */
	protected boolean isByPassConfig() {
		boolean bypass = false;
		Account account = AccountManager2.getActiveAccount();

		if (account != null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				String accountuser = getAccountUser(uri);
				String accountserver = getAccountServer(uri);
				String originalUrl = getBaseUrl(uri);
				boolean bothnullorempty = false;
				if (TextUtils.isEmpty(accountserver) && TextUtils.isEmpty(originalUrl)) {
					bothnullorempty = true;
				}
				if (bothnullorempty) {
					// In this branch accountserver is already empty, so only the user decides: a
					// link that names a user but no server does not bypass.
					if (TextUtils.isEmpty(accountuser) && TextUtils.isEmpty(accountserver)) {
						bypass = true;
					}
				} else if (ServerConfig.getCurrentInstance() != null && checkActiveServerSame(originalUrl, accountserver)) {
					if (TextUtils.isEmpty(accountuser) || account.getUsername().equals(accountuser)) {
						bypass = true;
					}
				}
			}
		}
		return bypass;
	}

	/**
	 * Protected, so a subclass can change which query parameter supplies the user, the server or
	 * the original URL.
	 */
	protected String getAccountUser(Uri uri) {
		return uri.getQueryParameter("accountuser");
	}

	protected String getAccountServer(Uri uri) {
		return uri.getQueryParameter("accountserver");
	}

	protected String getBaseUrl(Uri uri) {
		return uri.getQueryParameter("originalUrl");
	}

	/**
	 * Prefers accountserver over originalUrl, reduces the chosen value to a Uri and matches it
	 * with ServerConfig.isServerUri. When neither value is set it returns false.
	 */
	protected boolean checkActiveServerSame(String originalUrl, String accountserver) {
		ServerConfig sc = ServerConfig.getCurrentInstance();
		if (!TextUtils.isEmpty(accountserver)) {
			int i = accountserver.indexOf("://");
			if (i < 0) {
				accountserver = "http://" + accountserver;
			}
			Uri uri = Uri.parse(accountserver);
			return sc.isServerUri(uri);
		} else if (!TextUtils.isEmpty(originalUrl)) {
			Uri uri = getOriginalUri(originalUrl);
			return sc.isServerUri(uri);
		}
		return false;
	}

	private Uri getOriginalUri(String originalUrl) {
		Uri orig = Uri.parse(originalUrl);
		return Uri.parse(orig.getScheme() + "://" + orig.getAuthority());
	}

	/**
	 * The configuration activity gets the source intent's extras, including
	 * IGNORE_STACK_APPEND_KEY added just before, and its data URI, so it can continue the original
	 * request.
	 */
	private void addConfigIntent(List<LaunchSequenceItem> items) {
		Intent sourceIntent = getIntent();
		Intent intent = new Intent(this, ConfigureConnectionsContainerActivity.class);
		Bundle extras = sourceIntent.getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.setData(sourceIntent.getData());
		LaunchSequenceItem configItem = new LaunchSequenceItem(intent, false, true, true);
		items.add(configItem);
	}

	/**
	 * returns the extras from the intent
	 *
	 */
	protected Bundle getExtras() {
		// Never returns null, because an empty Bundle stands in when the intent has none. Data URI
		// values are merged in, so callers should read this bundle and not the raw intent extras.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		Uri data = intent.getData();
		if (data != null) {
			setExtras(data, extras);
		}
		if (extras != null) {
			// When validation fails, the malformed UID and the action have already been stripped;
			// the bundle is still returned, and a long toast is shown.
			if (!areExtrasValid(extras)) {
				Toast.makeText(this, R.string.err_action_not_supported, Toast.LENGTH_LONG).show();
			}
		} else {
			AppLogger.logFiner("Extras was null, unable to validate.");
		}
		return extras;
	}

	/** Copies the action and uid query parameters into the extras. */
	protected Bundle setExtras(Uri data, Bundle extras) {
		// A missing or empty parameter leaves any existing extra untouched. A non-empty one
		// overwrites an extra of the same key.
		if (!TextUtils.isEmpty(data.getQueryParameter(KEY_ACTION))) {
			extras.putString(KEY_ACTION, data.getQueryParameter(KEY_ACTION));
		}

		if (!TextUtils.isEmpty(data.getQueryParameter(KEY_UID))) {
			extras.putString(Intent.EXTRA_UID, data.getQueryParameter(KEY_UID));
		}

		return extras;
	}

	/**
	 * Logs and shows a notice for an unsupported action.
	 */
	protected void handleUnsupportedAction() {
		AppLogger.logWarning("Invalid ibmscp action parameter");
		Toast.makeText(this, R.string.err_action_not_supported, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isValidLaunchRequest() {
		boolean isValid = super.isValidLaunchRequest();
		if (isValid && !MDM.instance().isMdmCopyFromOutsideSecureContainerAllowed()) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				String accountServer = getAccountServer(uri);

				if (!TextUtils.isEmpty(accountServer)) {
					String accountUser = getAccountUser(uri);
					boolean isAccountAuthorized;

					if (!TextUtils.isEmpty(accountUser)) {
						isAccountAuthorized = AccountManager2.findAccountByUrlAndUsername(accountServer, accountUser) != null;
					} else {
						Account[] accountarray = AccountManager2.findAccountsByUrl(accountServer);
						isAccountAuthorized = accountarray != null && accountarray.length > 0;
					}

					if (!isAccountAuthorized) {
						String message = getString(R.string.err_ibmscp_account_num_failure);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						return false;
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * A null or empty value or pattern counts as no match, so an extra that is present but empty
	 * is treated as malformed.
	 */
	private static boolean matches(String extra, String regex) {
		if (!TextUtils.isEmpty(extra) && !TextUtils.isEmpty(regex)) {
			return extra.matches(regex);
		}
		return false;
	}

	/**
	 * Removes key and every superKey when key is present with a value that fails regex, and
	 * returns true if anything was stripped. An absent key strips nothing, so a missing UID is
	 * valid. Example: EXTRA_UID "abc" with superKey action removes both keys and returns true.
	 */
	protected static boolean stripMalformedExtras(Bundle extras, String key, String regex, String... superKeys) {
		Set<String> keysToStrip = new HashSet<String>();

		if (extras.containsKey(key)) {
			String value = extras.getString(key);
			if (!matches(value, regex)) {
				// add key to remove it and its superKeys afterwards, as well
				keysToStrip.add(key);

				// The StringBuilder only builds the log text, listing the regex followed by the
				// superKeys.
				StringBuilder s = new StringBuilder(regex);

				if (superKeys != null) {
					for (String sKey : superKeys) {
						keysToStrip.add(sKey);
						s.append(", " + sKey);
					}
				}

				AppLogger.logFiner("Invalid '%s' extra ('%s'), stripping extras: %s.", key, value, s);
			}
		}

		// Keys are collected first and removed afterwards, and any superKey that is absent is
		// skipped.
		for (String toStrip : keysToStrip) {
			if (extras.containsKey(toStrip)) {
				extras.remove(toStrip);
			}
		}

		return !keysToStrip.isEmpty();
	}

	/** Default implementation checks if UID is in correct format. */
	protected boolean areExtrasValid(Bundle extras) {
		// The extras are valid when nothing was stripped, meaning the UID is absent or matches
		// FORMAT_UID; a bad UID also removes the action.
		return !stripMalformedExtras(extras, Intent.EXTRA_UID, FORMAT_UID, KEY_ACTION);
	}
}
