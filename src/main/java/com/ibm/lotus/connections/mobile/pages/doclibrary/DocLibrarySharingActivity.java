/*
 * Hosts the file share picker in a single-fragment activity and gives it the intent extras as its
 * arguments.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class DocLibrarySharingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        FileSharePickerFragment fragment = new FileSharePickerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
