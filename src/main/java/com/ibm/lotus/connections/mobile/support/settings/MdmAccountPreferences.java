package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * For holding the preferences associated with a particular MDM account, on the user's device
 * Intended to hold values Mobile Device Management has added to a preference, keyed by the account id
 */
public class MdmAccountPreferences extends AccountScopedGroup {
	public MdmAccountPreferences(Context context, String name) {
		super(context, name);
	}

	public String keyForName(String named) {
		return "com.ibm.connections.mobile.mdmaccount_" + named;
	}

	public String accountKey(Account account) {
		// Uses the raw MDM account id, unlike keyFor, which checks for an empty id first.
		return "com.ibm.connections.mobile.mdmaccount_" + account.getMdmAccountId();
	}

	/**
	 * A null list gives null, not an empty list.
	 */
	public List<String> keysForNames(List<String> names) {
		if (names == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String named : names) {
			result.add(keyForName(named));
		}
		return result;
	}

	@Override
	protected String currentKey() {
		return keyFor(currentAccount());
	}

	@Override
	protected String keyFor(Account account) {
		// An empty MDM id is returned as is (null or ""), so findInChildren finds nothing. For
		// example, id "a1" gives "com.ibm.connections.mobile.mdmaccount_a1".
		return account == null ? null : TextUtils.isEmpty(account.getMdmAccountId()) ? account.getMdmAccountId() : keyForName(account.getMdmAccountId());
	}

	protected Account currentAccount() {
		return AccountManager2.getActiveAccount();
	}

	/**
	 * Find an existing node, or create a new one if not existing, with the name specified by the
	 * named parameter
	 * 
	 * @param context
	 * @param named
	 * @return preferenceNode
	 */
	public PreferenceNode openNode(Context context, String named) {
		return getOrCreateNode(context, keyForName(named));
	}

	public void removeAccount(Account account) {
		if (account != null) {
			// Accounts without an MDM id never get a node, so there is nothing to remove.
			if (!TextUtils.isEmpty(account.getMdmAccountId())) {
				removeChild(accountKey(account));
			}
		}
	}

	/**
	 * Returns a child node, based on the account name
	 */
	public PreferenceNode findNamedChild(String named) {
		return super.findChild(keyForName(named));
	}
}
