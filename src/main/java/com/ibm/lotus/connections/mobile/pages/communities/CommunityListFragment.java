/*
 * Abstract base list page for community lists; subclasses supply the page URI, title and
 * container. It reads from the communities provider and builds Community models, and bindItem
 * decides per row whether to show it. Rows whose title is null are deleted from the provider
 * through deleteCommunity and their view is hidden; all other rows are drawn by
 * CommunityUtils.bindCommunityView. The page enables favorites and the options menu, and
 * shouldSendMetrics records a communities READ event.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class CommunityListFragment extends BaseListFragment
{
	@Override
	protected Uri getBaseUri()
	{
		return CommunitiesProvider.communitiesUri;
	}

	@Override
	protected StorableModelObject createModel()
	{
		return buildFavoriteItem();
	}

	@Override
	protected boolean shouldSendMetrics()
	{
		// Records the READ event as a side effect on every call, then always allows metrics.
		EventTracker.trackEvent(getActivity(), EventTracker.COMMUNITIES, EventTracker.COMMUNITIES, "READ",
				EventTracker.COMMUNITIES);
		return true;
	}
	
	@Override
	public void bindItem(StorableModelObject object, View target)
	{
	    Community community = (Community) object;
		// A row without a title cannot be drawn, so it is removed from local storage and its view
		// is collapsed rather than shown empty.
		if (((Community) object).getTitle() == null)
		{
			AppLogger.logFine("Community %s has a null title.", community.getId());
			// Any failure while deleting is only logged, so the list keeps binding the remaining
			// rows.
			try
			{
			    deleteCommunity(community);
			}
			catch (Exception e)
			{
				AppLogger.logFiner("Error deleting null community: " + e.getMessage(), new Object[0]);
			}
			target.setVisibility(View.GONE);
		}
		else
		{
			// Must be reset to VISIBLE because list item views are reused, and a reused view may
			// have been hidden for an earlier null-title row.
			target.setVisibility(View.VISIBLE);
			CommunityUtils.bindCommunityView(object, target);
		}
	}
	
	/**
	 * Deletes by appending the community id to this page's URI, e.g. pageUri + "/c1" for id "c1";
	 * a null community does nothing. RecentCommunitiesFragment replaces this with a where-clause
	 * delete.
	 */
	protected void deleteCommunity(Community community) {
	    if (community != null) {
	        final ContentResolver resolver = getActivity().getContentResolver();
	        Uri deleteUri = Uri.withAppendedPath(getPageUri(), community.getId());
	        resolver.delete(deleteUri, null, null);
	    }
	}

	/**
	 * Supplies the empty model that createModel gives the base list for reading rows.
	 */
	protected Entry buildFavoriteItem()
	{
		return new Community();
	}

	@Override
	public boolean supportsFavorites()
	{
		return true;
	}

    @Override
    protected boolean shouldShowOptionsMenu()
    {
        return true;
    }
}
