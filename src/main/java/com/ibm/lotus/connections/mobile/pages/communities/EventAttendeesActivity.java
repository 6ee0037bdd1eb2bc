/*
 * Shows the attendees of one community event as a list. The activity builds its only fragment from
 * the intent's data URI, whose last two path segments give the event and community ids. The
 * fragment reads rows from the event-attendee URI built from those ids, sorts them by title, and
 * binds each row to the attendee's name and user id through ProfileHelper.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.EventAttendee;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class EventAttendeesActivity extends BaseCommunityActivity {

    /**
     * Fragment displaying the list of attendees of a community event.
     */
    public static class EventAttendeesFragment extends BaseListFragment {

        @Override
        protected StorableModelObject createModel() {
            return new EventAttendee();
        }

        /**
         * Path segments are read from the end: the last one becomes entryId (the event) and the
         * one before it becomes containerId (the community). For example, a path ending in
         * ".../c1/e9" gives containerId "c1" and entryId "e9". A URI with fewer than two segments
         * makes the get calls throw IndexOutOfBoundsException.
         */
        public static EventAttendeesFragment newInstance(Uri pageUri) {
            EventAttendeesFragment fragment = new EventAttendeesFragment();
            List<String> segs = pageUri.getPathSegments();
            fragment.entryId = segs.get(segs.size() - 1);
            fragment.containerId = segs.get(segs.size() - 2);
            fragment.saveArguments();
            return fragment;
        }

        @Override
        protected int getTitleResId() {
            return R.string.attendees;
        }

        @Override
        public int getContainerId() {
            return R.id.community_event_attendees_container;
        }

        @Override
        public void bindItem(StorableModelObject item, View row) {
            EventAttendee member = (EventAttendee) item;
            // The second text passed is empty, so a row is built only from the author's name and
            // user id.
            ProfileHelper.bindListItem(row, member.getAuthor().getName(), "", member.getAuthor().getUserId());
        }

        @Override
        public Uri getPageUri() {
            // Both ids come from newInstance, so the page URI is only valid on fragments created
            // through it.
            return CommunitiesProvider.getEventAttendeeUri(containerId, entryId);
        }

        @Override
        protected Uri getBaseUri() {
            // The base URI is the profiles provider, while the page URI points at the event's
            // attendees.
            return ProfilesProvider.profilesUri;
        }

        @Override
        protected String getSortOrder() {
            // Rows are ordered by the TITLE_TEXT column, A to Z.
            return "TITLE_TEXT ASC";
        }
    }

    @Override
    protected Fragment createFragment() {
        return EventAttendeesFragment.newInstance(getIntent().getData());
    }
}
