/*
 * Searches profiles by name or tag. The base URI is the profiles service's search endpoint with
 * profile output, and buildSearchUri adds the paging parameters afterwards.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.profiles.TagUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ProfileSearchProvider extends BaseProfileSearchProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public ProfileSearchProvider(Context context,
			SearchFilterListener listener) {
		super(context, listener);
	}

	@Override
	protected Uri buildBaseUri(String query) {
		ServerConfig srv = ServerConfig.getCurrentInstance();
		Uri.Builder builder = Uri.parse(
				srv.buildServiceUrl("/atom/search.do", "profiles")).buildUpon();
		builder.appendQueryParameter("outputType", "profile");
		// A query that TagUtils treats as a hash tag is sent as profileTags after stripHashPrefix;
		// any other query, such as "Smith", is sent as name=Smith.
		if (TagUtils.isHashTag(query)) {
			builder.appendQueryParameter("profileTags",
					TagUtils.stripHashPrefix(query));
		} else {
			builder.appendQueryParameter("name", query);
		}
		return builder.build();
	}
}
