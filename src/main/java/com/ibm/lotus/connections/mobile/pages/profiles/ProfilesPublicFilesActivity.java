/*
 * Hosts a ProfileFilesFragment as the content of a file activity screen.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;

public class ProfilesPublicFilesActivity extends BaseFileActivity {

	@Override
	protected Fragment createFragment() {
		return new ProfileFilesFragment();
	}
}
