/*
 * Resolves a name by trying each child in list order and returning the first hit. The order set by
 * addChild, addChildFirst and addChildAfter therefore decides which child wins when several hold
 * the same key.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;

import com.ibm.lotus.connections.mobile.accounts.model.Account;

public class FallbackPreferenceGroup extends PreferenceGroup {

	public FallbackPreferenceGroup(Context context, String name) {
		super(context, name);
	}

	@Override
	public PreferenceNode findInChildren(String named) {
		PreferenceNode foundNode;
		for (PreferenceNode pn : getChildren()) {
			foundNode = pn.findNode(named);
			if (foundNode != null) {
				return foundNode;
			}
		}
		return null;
	}

	@Override
	public Object readFromChildren(String named, Account account) {
		Object foundByName;
		for (PreferenceNode pn : getChildren()) {
			// A child that returns null, including for a key it lacks, moves the search on to the
			// next child.
			foundByName = pn.readForAccount(named, account);
			if (foundByName != null) {
				return foundByName;
			}
		}
		return null;
	}
}
