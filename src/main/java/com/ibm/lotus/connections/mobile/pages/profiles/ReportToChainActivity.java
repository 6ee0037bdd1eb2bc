/*
 * People activity screen whose content is a ReportToChainFragment.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

public class ReportToChainActivity extends BasePeopleActivity {

    @Override
    protected Fragment createFragment() {
        return new ReportToChainFragment();
    }

}
