/*
 * List page of recently viewed communities, read from the provider's recent-communities URI and
 * ordered by VIEWED, newest first. Refresh requests from the base class are ignored, so the list
 * shows only what is stored locally. Each finished load passes through onCursorLoaded, which hides
 * the loading indicator before the base handling. getFirstItemId restarts the loader, and
 * deleteCommunity deletes by an ID where clause instead of a URI path.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class RecentCommunitiesFragment extends CommunityListFragment
{
	@Override
	public String getTitle3()
	{
		return ServerConfig.getStringFromResources(getResources(), R.string.recent_communities_service);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Sends every finished load through the onCursorLoaded override below, so hideLoading
		// always runs.
		onCursorLoaded(loader, data);
	}

	@Override
	public int getContainerId()
	{
		return R.id.communities_recent_container;
	}
	
	@Override
	public Uri getPageUri() 
	{
		return CommunitiesProvider.getRecentCommunitiesUri();
	}
	
	@Override
	public boolean supportsCopyLink()
	{
		// Copy-link is turned off for recent items.
		return false;
	}
	
	@Override
	protected void createAdapter() {
		super.createAdapter();
		listView.setEmptyState(R.drawable.empty_community, R.string.recent_community_empty, R.string.recent_community_empty_content);
	}
	
	@Override
	protected String getSortOrder() {
		// Newest VIEWED value first, so the most recently opened community heads the list.
		return "VIEWED DESC";
	}
	
	@Override
	public long getFirstItemId(ExtendedListView list, Object adapter) 
	{
	    // restart the loader so the list is reloaded
	    getLoaderManager().restartLoader(getLoaderId(), null, this);
	    // Returns 0 after every restart, whatever the list holds.
	    return 0;
	}

    @Override
    protected void deleteCommunity(Community community)
    {
        if (community != null)
        {
            StringBuilder whereClause = new StringBuilder();
            String[] whereArgs = null;
            whereClause.append("ID");
            // In SQL, "= ?" never matches NULL, so a null id needs IS NULL. For example, id "c1"
            // gives "ID = ?" with ["c1"], and a null id gives "ID IS NULL " with no arguments.
            if (community.getId() == null)
            {
                whereClause.append(" IS NULL ");
            }
            else
            {
                whereClause.append(" = ?");
                whereArgs = new String[] { community.getId() };
            }

            ContentResolver resolver = getActivity().getContentResolver();
            // Deletes from the recent-communities URI with the where clause, not from a URI with
            // the id appended.
            resolver.delete(getPageUri(), whereClause.toString(), whereArgs);
        }
    }
    
	@Override
	public void requestRefreshWithSort(Uri uri, int dirtyColumn, boolean force, int dirtyValue) {}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
	    // The loading indicator is hidden before the base class handles the cursor, including when
	    // the cursor is null or empty.
	    hideLoading();
		super.onCursorLoaded(loader, data);
	}
}
