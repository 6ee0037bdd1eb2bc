/*
 * Hosts one fragment, chosen by matching the launching intent's data URI against
 * WikisProvider.URI_MATCHER. The back key and the action bar home button follow the same path.
 * That path lets the wiki home fragment keep the activity open when its canGoBack() returns true.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public class WikisActivity extends SingleFragmentActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.WIKIS;
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        Uri wikiUri = intent.getData();

        BaseListFragment fragment = null;
        // Codes 1, 3, 11 and 13 all open WikiHomeFragment. Codes 4 and 6 build tabbed page-index
        // and member lists keyed by the URI's last path segment. Code 5 uses WikiPageFragment and
        // code 16 uses WikiAttachmentListFragment. Any other result leaves fragment null, and null
        // is what is returned.
        switch (WikisProvider.URI_MATCHER.match(wikiUri)) {
            case 1:
            case 3:
            case 11:
            case 13:
                fragment = WikiHomeFragment.newInstance(this, wikiUri);
                break;
            case 4:
                fragment = WikiTabFragment.newInstance(this, new WikiPageListFragment(wikiUri.getLastPathSegment()), R.string.wikis_index);
                break;
            case 5:
                fragment = WikiPageFragment.newInstance16(this, wikiUri);
                break;
            case 6:
                fragment = WikiTabFragment.newInstance(this, new WikiMemberListFragment(wikiUri.getLastPathSegment()), R.string.members);
                break;
            case 16:
                fragment = WikiAttachmentListFragment.newInstance(wikiUri);
                break;
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        boolean doDefault = true;
        // Only the home fragment is consulted; when its canGoBack() returns true the default back
        // handling is skipped.
        if (currentFragment instanceof WikiHomeFragment) {
            WikiHomeFragment fragment = (WikiHomeFragment) currentFragment;
            if (fragment.canGoBack()) {
                doDefault = false;
            }
        }
        if (doDefault) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean doDefault = true;
        switch (item.getItemId()) {
            // The home button goes through onBackPressed so it behaves exactly like the back key,
            // and the event is reported as handled.
            case android.R.id.home:
                onBackPressed();
                doDefault = false;
                break;
        }
        return doDefault ? super.onOptionsItemSelected(item) : true;
    }
}
