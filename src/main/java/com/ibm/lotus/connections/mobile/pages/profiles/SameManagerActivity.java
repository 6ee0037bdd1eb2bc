/*
 * People activity screen whose content is a SameManagerFragment.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

public class SameManagerActivity extends BasePeopleActivity {

    @Override
    protected Fragment createFragment() {
        return new SameManagerFragment();
    }

}
