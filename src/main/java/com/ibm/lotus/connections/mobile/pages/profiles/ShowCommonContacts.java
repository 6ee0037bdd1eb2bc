package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

/**
 * Used for viewing a user's Common Profile
 */
public class ShowCommonContacts extends SingleFragmentActivity {

	/**
	 * Hosts CommonProfilesFragment as the single page.
	 */
	@Override
	protected Fragment createFragment() {
		return new CommonProfilesFragment();
	}
}
