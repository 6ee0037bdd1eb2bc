/*
 * Shared base for the community event lists. Subclasses supply the URI, title resource, container
 * and an optional selection. This class binds each Event row, sorts by start date, opens an event
 * on click and builds the title line from the list title and the community name.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class EventListFragment extends BaseListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	@Override
	public void bindItem(StorableModelObject model, View itemView) {
		Event event = (Event) model;

		// The rows reuse a generic layout; the icon and content lines are hidden so only the title
		// and time show.
		itemView.findViewById(R.id.itemIcon).setVisibility(View.GONE);
		itemView.findViewById(R.id.itemContent).setVisibility(View.GONE);
		// event title
		((TextView) itemView.findViewById(R.id.itemTitle)).setText(event.getTitle().getText());
		// date/time
		((TextView) itemView.findViewById(R.id.itemTime)).setText(EventDisplayHelper.formatEventTime(event));
	}

	@Override
	protected StorableModelObject createModel() {
		return new Event();
	}

	@Override
	public void onItemClick(ExtendedListView listView, View view, int position, long id) {
		// A null cursor at the tapped position is ignored; otherwise the row is read back into an
		// Event to build the intent.
		Cursor cursor = (Cursor) listView.getItemAtPosition(position);
		if (cursor != null) {
			Event event = (Event) readModel(cursor);
			startActivity(CommunityIntentResolver.eventIntent(getActivity(), event));
		}
	}

	@Override
	protected String getSortOrder() {
		// Ascending start date puts the earliest event first.
		return "STARTDATE ASC";
	}

	@Override
	public boolean supportsFavorites() {
		return true;
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public boolean supportsCopyLink() {
		return false;
	}

	@Override
	public String getTitle3() {
		String title = "";
		int titleResId = getTitleResId();
		// A resource id of 0 or less leaves the title empty.
		if (titleResId > 0) {
			title = getString(titleResId);
		}
		String communityTitle = CommunityUtils.getCommunityTitle(getActivity(),getCommunityUuid());
		// Without a community title, only the list title is returned. With one, both titles are
		// formatted through UiConfig and joined by the subtitle string.
		if (communityTitle != null) {
			return getString(R.string.subtitle_by_dash, ConnectionsApplication.getUiConfig().formatText(title), ConnectionsApplication.getUiConfig().formatText(communityTitle));
		}
		return title;
	}

	/**
	 * The community whose events are listed: the Events page receives its id under the entry id
	 * extra.
	 */
	protected String getCommunityUuid() {
		return getEntryId();
	}
}
