/*
 * Hosts an AccountListingFragment in a single-fragment activity with no navigation drawer, no
 * home-up button and an empty options menu, and checks the stored block code before the session
 * counts as valid.
 */
package com.ibm.lotus.connections.mobile.pages.accounts;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

public class AccountsListingActivity extends SingleFragmentActivity {

	@Override
	protected boolean hasNavigationDrawer() {
		return false;
	}

	@Override
	protected boolean showsHomeUp() {
		return false;
	}

	@Override
	protected Fragment createFragment() {
		return new AccountListingFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything still shows the options menu, but with no
		// items.
		return true;
	}

	@Override
	public boolean isSessionValid() {
		// The block code is read for this context; any value other than 10001 goes to
		// handleBlockCode, whose boolean becomes the result.
		int blockCode = AppSettings.getInstance().getBlockCode((Context) this);
		// Block code 10001 is accepted here without further handling
		if (10001 == blockCode) {
			return true;
		}
		return AppSettings.getInstance().handleBlockCode(this, blockCode);
	}

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015 "
			+ "   All Rights Reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";
	
}
