package com.ibm.lotus.connections.mobile.views;

import android.support.v4.app.Fragment;

/**
 * A fragment of a screen's navigation that is asked to go back (the up or back control of the
 * screen it is shown in); subclasses say what going back means there.
 */
public abstract class NavigationFragment extends Fragment {

    public abstract void onBackRequested(Fragment f);
}
