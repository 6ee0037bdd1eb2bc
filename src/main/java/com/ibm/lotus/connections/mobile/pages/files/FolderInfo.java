/*
 * Hosts the folder info fragment, built from the launching intent's extras.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

public class FolderInfo extends BaseFileActivity {
	@Override
	protected Fragment createFragment() {
		return FolderInfoFragment.newInstance(getIntent().getExtras());
	}
}
