/*
 * Single-fragment forum screen that shows the forum list and inherits the forums search scope from
 * its base.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.support.v4.app.Fragment;

public class ForumsActivity extends BaseForumActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// A new list fragment is created on each call, with no arguments set.
		return new ForumListFragment();
	}
	
}
