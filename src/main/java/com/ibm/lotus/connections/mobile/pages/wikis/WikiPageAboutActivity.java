/*
 * Hosts a single WikiPageAboutFragment for the wiki page whose URI arrives as the launching
 * intent's data, and limits the floating search menu to wikis.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public class WikiPageAboutActivity extends SingleFragmentActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.WIKIS;
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // The URI is passed on without any check, so a missing data URI reaches newInstance as
        // null.
        Uri wPageUri = intent.getData();
        return WikiPageAboutFragment.newInstance(wPageUri);
    }
}
