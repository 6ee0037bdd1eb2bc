/*
 * Maps news URIs, classified by the updates provider's matcher, to request details for a
 * BaseDataService. Codes 5 to 8 address board entries and comments, served by "profiles" and keyed
 * by an id from the URI's last segment; all other codes read the status updates stream from
 * "news", with a "source" parameter choosing own, following, network or organization updates.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.pages.news.NewsActivity;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.pelrara.android.common.model.ModelObject;

/**
 * A service handler for retrieving news.
 * 
 */
public class NewsServiceHandler extends BaseDataService {

	/**
	 * Every branch assigns a path, so unmatched codes fall to the status updates stream and the
	 * key is never null.
	 */
	@Override
	public String getCacheKey(Uri uri) {
		String cacheKey = null;
		switch (UpdatesProvider.URI_MATCHER.match(uri)) {
			case 5:
				cacheKey = "/atom/mv/theboard/entries.do";
				break;

			case 6:
				cacheKey = "/atom/mv/theboard/entry.do";
				break;
				
			case 7:
				cacheKey = "/atom/mv/theboard/comments.do";
				break;
				
			case 8:
				cacheKey = "/atom/mv/theboard/comment.do";
				break;

			default:
				cacheKey = "/atom/stories/statusupdates";

		}

		return cacheKey;
	}

	@Override
	public Bundle getBundle(Uri uri, Bundle args) {
		Bundle bundle = super.getBundle(uri, args);
		switch (UpdatesProvider.URI_MATCHER.match(uri)) {

			case 0:
				bundle.putString("source", "own");
				break;

			case 1:
				bundle.putString("source", "following");
				break;

			case 2:
				bundle.putString("source", "network");
				break;

			case 4:
				bundle.putString("source", "organization");
				break;
				
			case 5:
				// Drops any "since" value the base bundle set, so board entries for the user in
				// the last segment are fetched without that date bound.
				bundle.remove("since");
				bundle.putString("userid", uri.getLastPathSegment());
				break;
				
			case 6:
			case 7:
				bundle.putString("entryId", uri.getLastPathSegment());
				break;

			case 8:
				bundle.putString("commentId", uri.getLastPathSegment());
				break;
				
                default:
                    break;
			
		}

		return bundle;
	}

	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle args) {
		
		// Board entry lists (5) and comment lists (7) page sorted by published date, newest first;
		// every other code, single items included, uses before/since date paging.
		switch (UpdatesProvider.URI_MATCHER.match(uri)) {
			case 5:
				return new PagingSyncHelper(false, null, null, null, null, false, "sortBy", "published", "sortOrder", "desc");

			case 7:
				return new PagingSyncHelper(false, null, null, null, null, false, "sortBy", "published", "sortOrder", "desc");
			
		}
		
		return new SinceBeforeDateQuery();
	}

	@Override
	public ModelObject createModel(Uri uri) {

		// Codes 6 and 8 parse one Update; all other codes parse a feed of them.
		switch (UpdatesProvider.URI_MATCHER.match(uri)) {
		case 6:
		case 8:
			return new Update();

		default:
			return new Feed<Update>(Update.class);
		}
	}

	@Override
	public String getServiceName(Uri uri) {
		switch (UpdatesProvider.URI_MATCHER.match(uri)) {
		case 5:
		case 6:
		case 7:
		case 8:
			return "profiles";

		default:
			return "news";
		}
	}

	@Override
	public Intent createIntent(Context context, Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri, context, NewsActivity.class);
	}
	
}
