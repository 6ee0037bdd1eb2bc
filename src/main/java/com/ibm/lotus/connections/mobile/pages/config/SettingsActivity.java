/*
 * Hosts a SettingsListFragment as the main content of a single-fragment screen with no navigation
 * drawer, always reports a valid session, and returns true from onCreateOptionsMenu without
 * calling the superclass.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.support.v4.app.Fragment;
import android.view.Menu;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class SettingsActivity extends SingleFragmentActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Holdings, 5724-S68, Copyright Sample Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Holdings.";

    @Override
    protected boolean hasNavigationDrawer() {
        return false;
    }

    /**
     * Always reports a valid session, with no check of account state.
     */
    @Override
    public boolean isSessionValid() {
        return true;
    }

    @Override
    protected Fragment createFragment() {
        // Display the fragment as the main content.
        return new SettingsListFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // return true so that the menu pop up is opened
        return true;
    }
}
