/*
 * Opens a file's comment list by building FileCommentListFragment from the entry id and container
 * id in the launching intent's extras.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

public class ConnectionsFileCommentsActivity extends BaseFileActivity {

	@Override
	protected Fragment createFragment() {
		String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
		String containerId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
		return FileCommentListFragment.newInstance(containerId, entryId);
	}
}
