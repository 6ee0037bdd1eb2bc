/*
 * Follows a community through the following service. getPath builds a category entry that names
 * the community by the entry URI segment, the following provider's communities URI is the parent,
 * and the cached community row is the target.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.FollowingTransaction;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

/**
 * Follows a community by posting a following resource entry for its UUID.
 */
public class FollowingResourceTask extends FollowingTransaction {

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getEntryUriSegment());
	}

	@Override
	public int getRetryLimit() {
		return 0;
	}
	
	@Override
	protected Uri getParentUri() {
		return FollowingProvider.communitiesUri;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_following_resource);
	}
	@Override
	protected String getPath() {
		// buildCategoryEntry HTML-encodes the id before placing it in the term attribute.
		return CommunityEntryXml.buildCategoryEntry(getEntryUriSegment());
	}
	@Override
	protected String getSourceParam() {
		// These source and type values match the source and resource-type categories in the posted
		// entry.
		return "communities";	
	} 
	@Override
	protected String getTypeParam() {
		return "community";
	}
	
}
