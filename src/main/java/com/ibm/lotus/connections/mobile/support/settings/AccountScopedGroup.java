/*
 * Narrows the lookups of PreferenceGroup to a single child chosen by account. Subclasses supply
 * currentKey for searches by name and keyFor for reads tied to a given account. Children not keyed
 * for that account are never consulted.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;

public abstract class AccountScopedGroup extends PreferenceGroup {
	/**
	 * Constructors
	 */
	public AccountScopedGroup(Context context, String name) {
		super(context, name);
	}

	// ------------ Abstract methods ------------------------
	protected abstract String currentKey();

	protected abstract String keyFor(Account account);

	// ------------ Utility ---------
	/**
	 * Finds a preference node in it's children
	 * 
	 * @param named
	 *            key to look for
	 * @return PreferenceNode
	 */
	@Override
	public PreferenceNode findInChildren(String named) {
		String curKey = currentKey();
		// An empty key, or a key whose child is not also in the ordered child list, ends the
		// search with null instead of trying other children.
		if (TextUtils.isEmpty(curKey) || getChildren().contains(findChild(curKey)) == false) {
			return null;
		}
		PreferenceNode pn = getChildrenByName().get(curKey);
		if (pn != null) {
			PreferenceNode foundNode = pn.findNode(named);
			if (foundNode != null) {
				return foundNode;
			}
		}
		return null;
	}

	/**
	 * Reads a value for a given account
	 */
	@Override
	public Object readFromChildren(String named, Account account) {
		String keyed = keyFor(account);
		// Uses the passed account rather than the active one, so a value can be read for any
		// registered account.
		if (TextUtils.isEmpty(keyed) || getChildren().contains(findChild(keyed)) == false) {
			return null;
		}
		PreferenceNode pn = getChildrenByName().get(keyed);
		return pn != null ? pn.readForAccount(named, account) : null;
	}

	/**
	 * A new node is appended; a later call with the same name returns that same instance.
	 */
	public PreferenceNode getOrCreateNode(Context context, String withName) {
		if (containsKey(withName)) {
			return getChildrenByName().get(withName);
		} else {
			PreferenceNode pn = new PreferenceNode(context, withName);
			addChild(pn);
			return pn;
		}
	}

}
