/*
 * Base for file screens that host a single fragment; its floating menu prepares search scoped to
 * files.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public abstract class BaseFileActivity extends SingleFragmentActivity {

	@Override
	protected SearchScope prepareFloatingMenu() {
		return SearchScope.FILES;
	}
}
