/*
 * Creates a forum inside a community by reusing ForumCreate. Both the request URL and the local
 * parent URI are derived from the community uuid in the entry URI.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

public class ForumListByCommunity extends ForumCreate {
	
	@Override
	protected String getUrl() {
		Uri.Builder uriBuilder = Uri.parse("/atom/forums").buildUpon();
		uriBuilder.appendQueryParameter("communityUuid", getCommunityUuid());
		return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "forums");
	}
	
	// the community uuid is the second-to-last path segment of the entry uri
	private String getCommunityUuid() {
		// Worked example: for path segments [a, c1, x] the result is "c1". A URI with fewer than
		// two segments makes get throw IndexOutOfBoundsException.
		List<String> segments = getEntryUri().getPathSegments();
		return segments.get(segments.size() - 2);
	}
	
	@Override
	protected Uri getParentUri() {
		// Because ForumCreate.prepare and getTargetUri both go through getParentUri, the local
		// insert and the target move under the community's URI.
		return Uri.withAppendedPath(ForumsProvider.COMMUNITY_FORUMS_URI, getCommunityUuid());
	}
}
