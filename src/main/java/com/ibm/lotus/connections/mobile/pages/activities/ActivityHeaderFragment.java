/*
 * Shows the header of a single activity: it loads the Activity at the activity URI for its id and
 * binds it into the extended content row layout through ActivityViews.bindActivity. When metrics
 * are sent, it turns the content URL into an activity-view web URL and records an ACTIVITY event
 * for it.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityHeaderFragment extends EntryPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015" +
			"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public static ActivityHeaderFragment newInstance(String activityId) {
		ActivityHeaderFragment fragment = new ActivityHeaderFragment();
		// entryId is set before saveArguments so that the saved arguments include the activity id.
		fragment.entryId = activityId;
		fragment.saveArguments();
		return fragment;
	}

	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(),R.string.activity);
	}

	@Override
	public int getContainerId() {
		return R.id.activity_header_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject model) {
		ActivityViews.bindActivity((Activity) model, contentView,true);
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header row is inflated without a parent container.
		return (ViewGroup) inflater.inflate(R.layout.list_item_extended_content, null);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Activity();
	}

	@Override
	public Uri getPageUri() {
		return ActivitiesProvider.buildActivityUri(getEntryId());
	}

	@Override
	protected boolean shouldSendMetrics() {
		String url = IntentUtils.resolveContentUrl(getContext(), getPageIntent(), getPageUri());
		// Rewrites the page form of the URL into a query form, so ".../mainpage#activitypage,ABC"
		// becomes ".../activityview?activityUuid=ABC".
		url = url.replace("mainpage#activitypage,", "activityview?activityUuid=");

		// The activity id is passed both as the item id and in a later position of the event.
		EventTracker.trackSearchEvent(getContext(), EventTracker.ACTIVITIES,
				"ACTIVITY", entryId, getPageTitle(), url, null, entryId, null, null, null);

		// It always returns true, after the event has been tracked.
		return true;
	}
}
