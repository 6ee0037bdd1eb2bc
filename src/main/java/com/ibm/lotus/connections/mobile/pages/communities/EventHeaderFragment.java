/*
 * Shows the header of one community event: its title, formatted time, location and creator. The
 * factory stores the community and event ids, and getPageUri turns them into the event URI. When
 * the loaded entry changes, onEntryChanged caches the title, pushes it to the activity title and
 * fills the inflated list-item layout. getPageTitle returns the cached title, so it is null until
 * the first entry arrives.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class EventHeaderFragment extends EntryPageFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";
    private String title;

    public static EventHeaderFragment newInstance(String communityUuid, String eventId) {
        // Both ids are assigned before saveArguments() runs, so that call sees the values passed
        // here.
        EventHeaderFragment fragment = new EventHeaderFragment();
        fragment.containerId = communityUuid;
        fragment.entryId = eventId;
        fragment.saveArguments();
        return fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.community_event_details_header_container;
    }

    @Override
    protected void onEntryChanged(StorableModelObject model) {
        Event event = (Event) model;
        // The title must be cached before bindHeaderViews, which reads it back through
        // getPageTitle.
        title = event.getTitle().getText();
        bindHeaderViews();
        
        ((TextView) contentView.findViewById(R.id.itemTitle)).setText(event.getTitle().getText());
        // date/time
        TextView itemContent1 = (TextView) contentView.findViewById(R.id.itemContent1);
        itemContent1.setText(EventDisplayHelper.formatEventTime(event));
        // Both content lines are made visible on every entry change, whatever state the layout
        // starts in.
        itemContent1.setVisibility(View.VISIBLE);
        // location
        TextView itemContent2 = (TextView) contentView.findViewById(R.id.itemContent2);
        itemContent2.setText(event.getLocation());
        itemContent2.setVisibility(View.VISIBLE);
        // creator
        String fmt = getString(R.string.event_created_by, ConnectionsApplication.getUiConfig().formatText(event.getAuthor().getName()));
        ((TextView) contentView.findViewById(R.id.itemContent)).setText(fmt);
        // hide the time view
        ((TextView) contentView.findViewById(R.id.itemTime)).setVisibility(View.GONE);
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so nothing is attached during inflation.
        return (ViewGroup) inflater.inflate(R.layout.list_item_extended_content, null);
    }

    @Override
    protected StorableModelObject createModel() {
        return new Event();
    }

    @Override
    public Uri getPageUri() {
        // containerId holds the community id and entryId the event id, as set by newInstance.
        return CommunitiesProvider.getEventUri(containerId, entryId);
    }

    @Override
    protected String getPageTitle() {
        return title;
    }
    
    @Override
    public boolean supportsFavorites() {
        // Favorites and the options menu are both enabled for this header page.
        return true;
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }
    
    @Override
    protected String getIconName() {
	// Returns the resource entry name of the communities drawable, not its numeric id.
	return getResources().getResourceEntryName(R.drawable.communities);
    }

    /**
     * Shows the cached title in the action bar of the hosting page.
     */
    private void bindHeaderViews() {
        // Skipped when the fragment is not attached to an activity, since there is then no title
        // to set.
        if (getActivity() != null) {
            getActivity().setTitle(getPageTitle());
        }
    }
}
