package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

/**
 * Displays the list of users that a profile follows.
 */
public class ProfilesFollowingActivity extends BasePeopleActivity {

	@Override
	protected Fragment createFragment() {
		return new FollowingFragment();
	}

}
