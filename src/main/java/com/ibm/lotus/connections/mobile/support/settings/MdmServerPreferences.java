package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

/**
 * For holding the preferences for a particular account, on the user's device
 * Intended to hold values Mobile Device Management has added to a preference, about a particular
 * Connections server
 * 
 * The name can either be a server host, or the special value "cloud" which is used in cloud scenarios
 */
public class MdmServerPreferences extends AccountScopedGroup {
	public MdmServerPreferences(Context context, String name) {
		super(context, name);
	}

	public static String keyForName(String named) {
		return "com.ibm.connections.mobile.mdmserver_" + named;
	}

	/**
	 * Null or empty names give null rather than a bare prefix.
	 */
	public String keyForOrNull(String named) {
		return TextUtils.isEmpty(named) ? null : keyForName(named);
	}

	/**
	 * Gets the node key for the current account
	 */
	@Override
	protected String currentKey() {
		return keyFor(currentAccount());
	}

	@Override
	protected String keyFor(Account account) {
		// The cloud key is used only when cloud mode is on and the account type matches. Otherwise
		// the key comes from the URL host, and there is none when the host is empty.
		if (account == null) {
			return null;
		} else {
			if (isCloudMode() && ServerConfig.isLotusLiveAccountType(account)) {
				return keyForName("cloud");
			} else {
				String host = ServerConfig.getHostFromUrl(account.getUrl());
				if (!TextUtils.isEmpty(host)) {
					return keyForName(host);
				} else {
					return null;
				}
			}
		}
	}

	public boolean isCloudMode() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ConnectionsApplication.getAppContext());
		String configured = sp.getString("com.ibm.mobile.connections.mdmServer", null);
		// Compares against the full prefixed key, ignoring case. A stored bare "cloud" does not
		// count.
		return configured != null && configured.equalsIgnoreCase(keyForName("cloud"));
	}

	public static boolean isCloudName(String name) {
		// Compares the bare name, unlike isCloudMode, which expects the prefixed key.
		return "cloud".equalsIgnoreCase(name);
	}

	/**
	 * 
	 * @return The current account
	 */
	protected Account currentAccount() {
		return AccountManager2.getActiveAccount();
	}
}
