/*
 * Hosts a single FileVersionsPage fragment inside the base file activity. A new page instance,
 * with no arguments, is created on each createFragment call.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

/**
 * Displays the version history of a file
 */
public class FileVersionsActivity extends BaseFileActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return new FileVersionsPage();
	}
}
