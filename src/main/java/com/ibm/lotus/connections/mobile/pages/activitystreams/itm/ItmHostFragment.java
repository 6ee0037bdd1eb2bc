/*
 * Activity stream fragment that puts the important-entries bar into its list header as a child
 * fragment and answers the bar's questions about which URI to show. It also triggers the bar's
 * coach mark when the bar has entries and this page is visible.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.itm;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamFragment;

import java.util.List;

public class ItmHostFragment extends ActivityStreamFragment {

    private ItmBarFragment itmBar;

    /**
     * Always true here, so the bar opens the argument URI for all items, and a second tap on the
     * selected entry deselects it.
     */
    public boolean getMetricName() {
        return true;
    }

    public Uri getUriForItems(List<ITMEntry> items) {
        return getArgumentUri();
    }

    public Uri getArgumentUri() {
        return getArguments().getParcelable("URI");
    }

    public void onVisibilityChanged(View headerView, boolean emptyList) {
        if (!emptyList && getUserVisibleHint()) {
            itmBar.showCoachMark();
        }
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView.addHeaderView(inflater.inflate(R.layout.header, container, false));

        // After recreation the child manager already holds the bar under the tag ITM, so it is
        // reused instead of being added twice.
        itmBar = (ItmBarFragment) getChildFragmentManager().findFragmentByTag("ITM");
        if (itmBar == null) {
            itmBar = new ItmBarFragment();
            getChildFragmentManager().beginTransaction().add(R.id.headerContainer, itmBar, "ITM").commit();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before setupView has created the bar.
        if (isVisibleToUser && itmBar != null) {
            itmBar.showCoachMark();
        }
    }

}
