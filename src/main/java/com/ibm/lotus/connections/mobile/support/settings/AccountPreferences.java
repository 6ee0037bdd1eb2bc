/*
 * Keeps one child preference node per account and resolves lookups against the active account.
 * currentKey feeds the inherited AccountScopedGroup search, so reads by name only reach the active
 * account's node. Nodes are added in one of two ways. openNode creates or reuses a node.
 * migrateNode first rewrites an existing SharedPreferences file into the string form that
 * PreferenceNode parses back, then tags the file so the rewrite runs only once.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.Map;
import java.util.Set;

public class AccountPreferences extends AccountScopedGroup {

	public AccountPreferences(Context context, String name) {
		super(context, name);
	}

	public String keyForName(String name) {
		return AccountManager2.buildPrefsName(name);
	}

	public String accountKey(Account account) {
		return AccountManager2.getAccountPrefsName(account);
	}

	/**
	 * Returns null for a null account, or when no child was registered under that account's key.
	 */
	public PreferenceNode getAccountNode(Account account) {
		if (account == null) {
			return null;
		}
		return super.findChild(AccountManager2.getAccountPrefsName(account));
	}

	/**
	 * Get the current key, the key for the current account
	 * 
	 * @return current key
	 */
	@Override
	protected String currentKey() {
		// With no active account, keyFor gives null, and the inherited search then returns null.
		return keyFor(currentAccount());
	}

	/** Key for account */
	@Override
	protected String keyFor(Account account) {
		return account == null ? null : AccountManager2.getAccountPrefsName(account);
	}

	/**
	 * Get the current account
	 */
	protected Account currentAccount() {
		return AccountManager2.getActiveAccount();
	}

	public void removeAccount(Account account) {
		if (account != null) {
			super.removeChild(accountKey(account));
		}
	}

	/**
	 * Reuses the registered child of that name or creates and appends one; the context is only
	 * used when creating.
	 */
	public PreferenceNode openNode(Context context, String named) {
		return getOrCreateNode(context, keyForName(named));
	}

	public PreferenceNode findNamedChild(String named) {
		return super.findChild(keyForName(named));
	}

	/**
	 * Rewrites a not yet migrated preferences file so that its values are stored
	 * as strings or string sets, marks it as migrated and adds it as a child
	 * 
	 */
	public void migrateNode(String named) {
		String key = keyForName(named);
		// The migration is skipped when a child with this key is already registered, so repeated
		// calls add no duplicate child.
		if (!containsKey(key)) {

			PreferenceNode oldPrefs = new PreferenceNode(ConnectionsApplication.getAppContext(), keyForName(named));
			// The marker key means the file was already rewritten; the node is still added as a
			// child below.
			if (!oldPrefs.hasKey("com.ibm.mobile.connections.PMMIG")) {
				Map<String, ?> oldPrefsEntries = oldPrefs.getAll();
				// The clear is only flagged here. On commit, the file is cleared and then the
				// values queued by the loop are written, so old entries are replaced by their
				// re-encoded copies. Example: a stored Boolean true is queued by putBoolean and
				// committed as the string true, which readBoolean parses back.
				oldPrefs.markClearAll();
				for (Map.Entry<String, ?> mapItem : oldPrefsEntries.entrySet()) {
					if (mapItem.getValue() != null) {
						if (mapItem.getValue() instanceof Boolean) {
							oldPrefs.putBoolean(mapItem.getKey(), (Boolean) mapItem.getValue());
						} else if (mapItem.getValue() instanceof Integer) {
							oldPrefs.putInt(mapItem.getKey(), (Integer) mapItem.getValue());
						} else if (mapItem.getValue() instanceof Long) {
							oldPrefs.putLong(mapItem.getKey(), (Long) mapItem.getValue());
						} else if (mapItem.getValue() instanceof Float) {
							oldPrefs.putFloat(mapItem.getKey(), (Float) mapItem.getValue());
						} else if (mapItem.getValue() instanceof Set) {
							// String sets stay sets, since applyTo writes any Set through
							// putStringSet and every other type as its toString text.
							oldPrefs.putStringSet(mapItem.getKey(), (Set<String>) mapItem.getValue());
						} else {
							oldPrefs.putString(mapItem.getKey(), mapItem.getValue().toString());
						}
					}
				}
				oldPrefs.putString("com.ibm.mobile.connections.PMMIG", "com.ibm.mobile.connections.PMMIG");
				oldPrefs.commit();
			}
			addChild(oldPrefs);
		}
	}

}
