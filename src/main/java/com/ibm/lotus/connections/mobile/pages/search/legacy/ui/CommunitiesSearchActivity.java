/*
 * Activity that hosts a CommunitySearchFragment and passes the launching intent's extras to it as
 * arguments.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.search.legacy.ActionViewSearchActivity;

public class CommunitiesSearchActivity extends ActionViewSearchActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment() {
        CommunitySearchFragment csf = new CommunitySearchFragment();
        Bundle args = getIntent().getExtras();
        // Arguments are set only when extras exist, because CommunitySearchFragment.setArguments
        // reads from the bundle directly.
        if (args != null) {
            csf.setArguments(args);
        }
        return csf;
    }
}
