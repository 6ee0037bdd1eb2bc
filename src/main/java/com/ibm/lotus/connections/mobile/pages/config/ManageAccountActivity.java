/*
 * Single-fragment screen whose only content is a new AccountSettingsFragment created by
 * createFragment.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class ManageAccountActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new AccountSettingsFragment();
    }
}
