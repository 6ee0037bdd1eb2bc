/*
 * A single-fragment page that shows a FileSharePickerFragment, with the launching intent's extras
 * as its arguments.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class FileSharing extends SingleFragmentActivity{

	@Override
	protected Fragment createFragment() {
		FileSharePickerFragment sharingFragment = new FileSharePickerFragment();
		sharingFragment.setArguments(getIntent().getExtras());
		return sharingFragment;
	}
	
}
