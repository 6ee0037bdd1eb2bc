/*
 * Base for community single-fragment screens, whose floating search menu uses the communities
 * scope.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public abstract class BaseCommunityActivity extends SingleFragmentActivity {

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.COMMUNITIES;
	}

}
