/*
 * Hosts the community events page as a spinner drop-down with three tabs: all events, events
 * attending and events following. Each tab is a PageTab keyed by its provider URI string, and each
 * tab's fragment is built from the same intent extras. Up navigation goes to the communities
 * service's intent, and the floating menu scopes search to communities.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public class Events extends SpinnerDropDownFragmentActivity {

    @Override
    protected PageTabAdapter createNavigationAdapter() {
        final Bundle extras = getIntent().getExtras();

        // Tabs are added in this order: all, attending, following.
        PageTabAdapter result = new PageTabAdapter(this);
        result.addItem(new PageTab(this, CommunitiesProvider.eventsUri.toString(),
                getString(R.string.all_events), AllEventsFragment.newInstance(extras)));
        result.addItem(new PageTab(this, CommunitiesProvider.eventsAttendingUri.toString(),
                getString(R.string.events_attending), AttendingEventsFragment.newInstance(extras)));
        result.addItem(new PageTab(this, CommunitiesProvider.eventsFollowingUri.toString(),
                getString(R.string.events_following), FollowingEventsFragment.newInstance(extras)));
        return result;
    }

    @Override
    protected boolean isDrawerHome() {
        // Returns false, so this page is not treated as the drawer's home.
        return false;
    }

    @Override
    protected Intent getHomeIntent() {
        // Looks up the "communities" service and returns the intent that service creates.
        return ConnectionsServicesProvider.findService(this, "communities").createIntent();
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.events);
    }

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.COMMUNITIES;
    }
}
