/*
 * Base for the single-fragment people screens; each subclass inherits a floating search menu
 * scoped to profiles.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public abstract class BasePeopleActivity extends SingleFragmentActivity {

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.PROFILES;
	}

}
