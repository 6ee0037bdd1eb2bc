/*
 * Shared base for single-fragment activity screens, setting their floating menu's search scope to
 * activities.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public abstract class BaseActivityActivity extends SingleFragmentActivity {

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.ACTIVITIES;
    }
}
