/*
 * Hosts the folder shares fragment, built from the launching intent's extras, and handles URI
 * picks and folder sharing results.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class FolderSharesActivity extends BaseFileActivity implements FileUriListener{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return FolderSharesFragment.newInstance(getIntent().getExtras());
	}

	@Override
	public void onUriSelected(Uri uri, boolean isFeed) {
		FileActions.setFolderSharePublic(this, uri, isFeed);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Copies the launching intent's extra_data string into the result before handling; a null
	    // result skips the copy. The base class is never called, whatever the handler returns.
	    if (data != null)
	      data.putExtra("extra_data", getIntent().getStringExtra("extra_data"));
	    FileActions.handleFolderSharingResult(this, requestCode, resultCode, data);
	}

}
