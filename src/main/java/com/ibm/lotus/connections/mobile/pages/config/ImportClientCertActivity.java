/*
 * Reuses SettingsActivity but swaps its content for a new CertImportFragment.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.support.v4.app.Fragment;

public class ImportClientCertActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new CertImportFragment();
    }

}
