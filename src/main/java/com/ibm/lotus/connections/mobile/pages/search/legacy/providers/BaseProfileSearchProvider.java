/*
 * Supplies profile search results from a feed of Profile entries: subclasses choose the search
 * URI, while this class creates the feed model and fills each result from its profile.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.pelrara.android.common.model.ModelObject;

public abstract class BaseProfileSearchProvider extends FeedSearchProvider {

	public BaseProfileSearchProvider(Context context,
			SearchFilterListener listener) {
		super(context, listener);
	}

	@Override
	protected ModelObject createModel() {
		return new Feed<Profile>(Profile.class);
	}

	@Override
	protected void populateResult(Object entry, SearchResult result) {
		// The job title becomes the detail line; the placeholder person drawable goes into the
		// rank slot, and the photo URL built from the result's title goes into the type slot.
		result.setDetail(((Profile) entry).getJobTitle());
		result.setRank(R.drawable.no_photo_person_64);

		result.setType(ProfileHelper.getPhotoUrl(result.getTitle()));

	}
}
