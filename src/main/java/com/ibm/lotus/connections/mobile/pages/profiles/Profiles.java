/*
 * Top-level people screen whose tabs depend on the current server configuration. With no
 * configuration loaded, the activity finishes. Otherwise, when the profiles service exists,
 * ordinary users get network, following and invitations tabs, while visitors with external sharing
 * get a single my_profile section for the active account. A contacts tab is appended whenever
 * isLotusLiveEnvironment() is true. Search is hidden from visitors, and both the title and the
 * search scope are fixed to profiles.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.view.Menu;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactListFragment;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class Profiles extends TitleTabStripSpinnerDropdownFragmentActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	@Override
	public CharSequence getActionBarTitle() {
		return initTabTypefaces();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
		// Only a search item that is already visible is changed, so these lines never show an item
		// the superclass hid; with no configuration loaded, visibility is left as it was.
		if (searchMenuItem.isVisible()) {
			if (ServerConfig.getCurrentInstance() != null) {
				searchMenuItem.setVisible(!ServerConfig.getCurrentInstance().hasRole("VISITOR"));
			}
		}

		return true;
	}

	@Override
	protected PageTabAdapter createNavigationAdapter() {
		PageTabAdapter tabAdapter = new PageTabAdapter(this);

		if (ServerConfig.getCurrentInstance() == null) {
			// finish() does not end this method, so the empty adapter is still returned.
			finish();
		} else {
			if (ServerConfig.getCurrentInstance().hasService("profiles")) {
				// A user counts as an external visitor only when both conditions hold. A VISITOR
				// without external sharing still gets the three standard tabs.
				boolean isExternalVisitor = ServerConfig.getCurrentInstance().isExternalSharingEnabled()
						&& ServerConfig.getCurrentInstance().hasRole("VISITOR");

				if (!isExternalVisitor) {
					tabAdapter.addItem(new PageTab(this, ProfileHelper.getAllProfilesUri(),
							getString(R.string.profiles_my_network), R.drawable.network_tab_on, NetworkPage.newWithHeader(true)));

					tabAdapter
							.addItem(new PageTab(this, ProfileHelper.getFollowingUri(), R.string.people_i_follow, R.drawable.network_tab_on,
									new FollowingFragment()));

					tabAdapter
							.addItem(new PageTab(this, ProfileHelper.getNetworkUri(), R.string.profiles_my_invitations,
									R.drawable.inbox_tab_on, new InvitationsPage()));
				} else {
					tabAdapter.addSection(getString(R.string.my_profile), new PageTab[] { new PageTab(this, R.string.my_profile,
							ProfileTabsFragment.newInstance(AccountManager2.getActiveAccount().getUserId())) });
				}
			}

			if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
				PageTab contactsTab = new PageTab(this, ContactUtils.getContactsAuthorityUri(),
						getString(R.string.contacts_network), R.drawable.network_tab_on, new ContactListFragment());
				tabAdapter.addItem(contactsTab);
			}
		}

		return tabAdapter;
	}

	// Returns the title shown for this page.
	public String initTabTypefaces() {
		return ServerConfig.getStringFromContext(this, R.string.profiles);
	}

	@Override
	protected String getPreferenceKey() {
		return "profiles";
	}

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.PROFILES;
	}

}
