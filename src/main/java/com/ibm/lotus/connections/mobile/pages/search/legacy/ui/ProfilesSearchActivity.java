/*
 * Activity that hosts a ProfilesSearchFragment and, when the launching intent carries
 * "searchText", passes that text to the fragment as its starting search criteria.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.search.legacy.ActionViewSearchActivity;

public class ProfilesSearchActivity extends ActionViewSearchActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment() {
        ProfilesSearchFragment psf = new ProfilesSearchFragment();
        Bundle extra = asActivity().getIntent().getExtras();
        // containsKey is true even when the key maps to null, and then null is passed as the
        // criteria.
        if (extra != null && extra.containsKey("searchText")) {
            psf.setSearchCriteria(extra.getString("searchText"));
        }
        return psf;
    }
}
