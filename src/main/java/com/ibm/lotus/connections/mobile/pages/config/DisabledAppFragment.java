/*
 * Shows a fixed error screen saying the app is disabled, through an AboutView whose one row has
 * err_occurred as label and app_disabled as value.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.AboutView;

public class DisabledAppFragment extends Fragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The array has one entry, so index 0 in the next call is that row.
        AboutView aboutView = new AboutView(getActivity(), new int[]{R.string.err_occurred});
        aboutView.setValueFromResource(0, R.string.app_disabled);
        return aboutView;
    }

}
