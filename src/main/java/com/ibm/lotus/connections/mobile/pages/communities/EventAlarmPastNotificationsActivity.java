/*
 * Lists past event reminders in a PastNotificationsFragment. That fragment is an EventListFragment
 * that takes the intent's extras as arguments and supplies the past-notifications URI, its
 * container and the alarms title.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

/**
 * The event reminders that went off, opened from the summary notification of past reminders.
 */
public class EventAlarmPastNotificationsActivity extends BaseCommunityActivity {

    @Override
    protected Fragment createFragment() {
        PastNotificationsFragment fragment = new PastNotificationsFragment();
        // The extras are passed as they are; with no extras the arguments are null.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class PastNotificationsFragment extends EventListFragment {

        @Override
        protected int getTitleResId() {
            return R.string.view_alarms;
        }

        @Override
        public int getContainerId() {
            return R.id.community_events_past_container;
        }

        @Override
        public Uri getPageUri() {
            // The URI is a fixed provider constant with no community id appended.
            return CommunitiesProvider.eventPastNotificationsUri;
        }
    }
}
