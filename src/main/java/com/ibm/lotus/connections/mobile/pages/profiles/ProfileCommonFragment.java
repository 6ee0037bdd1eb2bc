/*
 * Shows how much the viewer has in common with another person's profile as a pluralized count
 * line, and opens the full common-items activity for this page's URI when an item is tapped.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;

/**
 * Concrete implementation of {@code CommonConnectionsFragment} for profiles.
 */
public class ProfileCommonFragment extends CommonConnectionsFragment {

    @Override
    protected void refreshViews() {
        final int commonCount = getCommonProfilesUri();
        final TextView container = (TextView) getActivity().findViewById(R.id.commonCountContainer);
        container.setText(getResources().getQuantityString(R.plurals.things_in_common, commonCount, ConnectionsApplication.getUiConfig().formatName(getTheirProfile().getGivenName()), commonCount));
    }

    /**
     * Counts one each for following, common interests, being connected and a non-null entry, then
     * adds the common profile and community counts; e.g. following and connected with an entry, 2
     * profiles and 1 community gives 1+0+1+1+2+1 = 6.
     */
    private int getCommonProfilesUri() {
        int commons = 0;
        commons += (this.areFollowing) ? 1 : 0;
        commons += (this.haveCommonInterests) ? 1 : 0;
        commons += (this.areConnected) ? 1 : 0;
        commons += (getEntry() != null) ? 1 : 0;
        commons += getCommonProfilesCount();
        commons += getCommonCommunitiesCount();
        return commons;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.profiles_common;
    }

    @Override
    protected View.OnClickListener getItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View item) {
                startActivity(new Intent(Intent.ACTION_VIEW, getPageUri(), item.getContext(), ProfilesCommonActivity.class));
            }
        };
    }

}
