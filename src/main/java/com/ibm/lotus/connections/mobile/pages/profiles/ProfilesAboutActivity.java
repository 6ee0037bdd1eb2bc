/*
 * Profiles-scoped activity hosting a ProfileAboutFragment created with newInstance(false).
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

public class ProfilesAboutActivity extends BasePeopleActivity {

	@Override
	protected Fragment createFragment() {
		return ProfileAboutFragment.newInstance(false);
	}

}
