/*
 * Shows a FileSharesFragment built from the intent's extras. Activity results go to
 * FileActions.handleSharingResult first, and only the ones it doesn't handle reach the superclass.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class FileSharesActivity extends BaseFileActivity {

	@Override
	protected Fragment createFragment() {
		return FileSharesFragment.newInstance(getIntent().getExtras());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!FileActions.handleSharingResult(asActivity(), requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
