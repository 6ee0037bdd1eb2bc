/*
 * Search-style screen whose fragment, obtained from createFragment, is an ITMAddFragment built by
 * its newInstance factory with the launching intent's data URI.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.itm;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.search.legacy.ActionViewSearchActivity;

public class ITMAddActivity extends ActionViewSearchActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return ITMAddFragment.newInstance(getIntent().getData());
	}
}
