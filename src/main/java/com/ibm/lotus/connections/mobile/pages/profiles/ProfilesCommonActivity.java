package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

/**
 * Displays a list of common connections between the user logged in and the
 * user profile being viewed.
 */
public class ProfilesCommonActivity extends BasePeopleActivity {

	@Override
	protected Fragment createFragment() {
		return new ProfileConnectsUsFragment();
	}

}
