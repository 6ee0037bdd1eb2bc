/*
 * Hosts MyDriveFragment with search scoped to files and passes picked URIs to the folder share
 * action. Activity results go to the folder sharing handler first and fall back to the base class
 * only when it does not handle them.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public class MyDrive extends SingleFragmentActivity implements FileUriListener {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// A new fragment is created each time createFragment runs.
		return new MyDriveFragment();
	}
	
	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.FILES;
	}
	
	@Override
	public void onUriSelected(Uri uri, boolean isFeed) {
		FileActions.setFolderSharePublic(this, uri, isFeed);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!FileActions.handleFolderSharingResult(asActivity(), requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
}
