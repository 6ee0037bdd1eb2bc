/*
 * Searches activity entries on the server for the legacy search screen and turns each returned
 * ActivityEntry into a SearchResult. buildBaseUri forms the request URL from the service id, the
 * wildcard query and an optional activity id. createModel supplies a Feed typed to ActivityEntry,
 * and populateResult fills one result from one entry.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ModelSearchProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

public class ActivityEntrySearch extends ModelSearchProvider {
	
	public ActivityEntrySearch(Context context, String serviceId, SearchFilterListener filterListener, String activityUuid) {
		super(context, filterListener);

		// The service id is kept as containerId and later selects the server URL for the
		// activities component.
		this. containerId = serviceId;
		this.activityUuid = activityUuid;	

	}
	
	String containerId;
	String activityUuid;
	
	@Override
	protected void populateResult(Object entryAsObject, SearchResult result) {
		// The cast expects an ActivityEntry, the element class of the Feed built in createModel.
		ActivityEntry entry = (ActivityEntry)entryAsObject;
		
		result.setDetail(entry.getAuthor().getName());
		result.setRank(ActivityViews.getEntryIcon(entry));
		result.setExtra(SearchUtils.normalizeItemType(entry.getType()));
		
		//Create a bundle for the Detail Page
		Bundle bundle = new Bundle();
		// Only the component name and the parent activity id go into the bundle, not the entry's
		// own id.
		bundle.putString("componentType", "activities");
		bundle.putString("activityID", entry.getActivity());
		result.setBundle(bundle);
	}
		
	@Override
	protected Uri buildBaseUri(String query) {
		ServerConfig mServerInfo = ServerConfig.getCurrentInstance();

		Uri builtUri = Uri.parse(mServerInfo.buildServiceUrl(containerId,
				"activities"));
		Uri.Builder uriBuilder = builtUri.buildUpon();

		query = SearchUtils.toWildcardQuery(query);
		uriBuilder.appendQueryParameter("search", query);
		
		// A null or empty activityUuid leaves this parameter off entirely.
		if(!TextUtils.isEmpty(activityUuid)) {
			uriBuilder.appendQueryParameter("activityUuid", activityUuid);
		}
		
		appendExtraParams(uriBuilder);

		return uriBuilder.build();
	}
	
	/**
	 * Hook for subclasses to add parameters; it runs after search and activityUuid are set and
	 * does nothing here.
	 */
	protected void appendExtraParams(Uri.Builder uriBuilder) {
	}
	
	@Override
	protected ModelObject createModel() {
		return new Feed<ActivityEntry>(ActivityEntry.class);
	}

}
