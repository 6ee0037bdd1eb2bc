/*
 * Community search against the server feed rather than the local cursor. createFeed makes the
 * parser produce a Feed of Community entries. buildSearchUri builds the request URL, and
 * bindResult maps each Community into a result the same way the cursor adapter does: author name
 * as detail, an icon through setRank, the tag "community" through setExtra, and an absolute image
 * URL through setType when the community has an image link.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.FeedSearchProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

public class CommunitySearchAdapter extends FeedSearchProvider
{
	protected int iconRes = SearchUtils.getAppIcon("communities");
	/**
	 * Set once by the constructor; buildSearchUri passes this stored value, not its own argument,
	 * to buildServiceUrl.
	 */
	String query;

	public CommunitySearchAdapter(Context context, String query, SearchFilterListener listener)
	{
		super(context, listener);
		this.query = query;
	}
	
	@Override
    protected ModelObject createFeed()
    {
		return new Feed<Community>(Community.class);
	}

	@Override
	protected void bindResult(Object object, SearchResult result)
	{
		Community community = (Community) object;
		result.setDetail(community.getAuthor().getName());
		// Falls back to R.drawable.item_community when getAppIcon gave zero or less.
		result.setRank(iconRes > 0 ? iconRes : R.drawable.item_community);
		result.setExtra("community");
		String url = community.getImageLink();
		// Without an image link the type stays unset.
		if(!TextUtils.isEmpty(url)) {
		    result.setType(ServerConfig.getCurrentInstance().buildUrlWithScheme("communities", url));
		}
	}

	@Override
	protected Uri buildSearchUri(String query)
	{
		ServerConfig config = ServerConfig.getCurrentInstance();
		
		// The service URL comes from the stored query field, and the method's query argument only
		// feeds the search parameter below.
		Uri.Builder builder = Uri.parse(config.buildServiceUrl(this.query, "communities")).buildUpon();
		// The query is first turned into wildcard form by SearchUtils, then URL-encoded by
		// appendQueryParameter.
		builder.appendQueryParameter("search", SearchUtils.toWildcardQuery(query));

		return builder.build();
	}
}
