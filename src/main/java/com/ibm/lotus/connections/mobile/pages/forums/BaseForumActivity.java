/*
 * Forum screens that host a single fragment share this base, which prepares the floating menu with
 * the forums search scope.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public abstract class BaseForumActivity extends SingleFragmentActivity {

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.FORUMS;
	}

}
