/*
 * Gives every blog screen built on this base the blogs search scope for its floating menu.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public abstract class BaseBlogActivity extends SingleFragmentActivity {

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.BLOGS;
    }
}
