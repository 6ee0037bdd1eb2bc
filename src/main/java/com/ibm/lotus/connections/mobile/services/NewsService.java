/*
 * Maps news story URIs, by the match code from NewsProvider.matchUri, to an Atom feed path,
 * request parameters, a web redirect URL and a Feed of Story. Codes 0 to 5 select the top, saved,
 * news feed, public, person and community streams. A code of -1 means no match and yields a null
 * model. Paging uses SinceBeforeDateQuery.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.news.model.Story;
import com.ibm.lotus.connections.mobile.pages.news.NewsActivity;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.ModelObject;

import java.util.List;

public class NewsService extends BaseDataService
{
	@Override
	public String getCacheKey(Uri uri)
	{
		String url = null;

		int match = NewsProvider.matchUri(uri);
		switch (match)
		{
			case 0: {
				url = "/atom/stories/top";
				break;
			}
			case 1: {
				url = "/atom/stories/saved";
				break;
			}
			case 2: {
				url = "/atom/stories/newsfeed";
				break;
			}
			case 3: {
				url = "/atom/stories/public";
				break;
			}
			case 4: {
				url = "/atom/stories/public/person";
				break;
			}
			case 5: {
				url = "/atom/stories/community";
				break;
			}
		}

		// Null for any code outside 0 to 5, including -1.
		return url;
	}
	
	@Override
	public String resolveUri(Context context, Intent intent, Uri uri)
	{
		final Uri originalUri = intent.getData();
		// Match 1 gives ".../web/homepageRedirectAction.action/#saved"; codes without a fragment
		// end in a bare '/'.
		return IntentUtils.buildServiceUrl(uri, originalUri) + "/web/homepageRedirectAction.action" + '/' + getFragment(uri);
	}

	private String getFragment(final Uri uri)
	{
		String fragment = "";

		int match = NewsProvider.matchUri(uri);
		switch (match)
		{
			case 1: {
				fragment = "#saved";
				break;
			}
			case 3: {
				fragment = "#discover";
				break;
			}
		}

		return fragment;
	}
	
	@Override
	public Bundle getBundle(Uri uri, Bundle bundle)
	{
		Bundle newBundle = super.getBundle(uri, bundle);

		List<String> pathSegments = uri.getPathSegments();

		int match = NewsProvider.matchUri(uri);
		// For path segments [x, id, src, box], match 5 sets only communityUUID=id, whereas match 4
		// sets userid=id, source=src and container=box.
		if (match == 5)
			newBundle.putString("communityUUID", pathSegments.get(1));
		else
		{
			// The person stream takes the user id from the path, while the saved stream takes it
			// from the active account.
			if (match == 4)
				newBundle.putString("userid", pathSegments.get(1));
			else if (match == 1)
				newBundle.putString("userid", AccountManager2.getActiveAccount().getUserId());

			// -1 means the uri matched no story feed
			if (match != -1)
			{
				// Source and container are optional trailing segments, added only when the path is
				// long enough to hold them.
				if (pathSegments.size() > 2)
					newBundle.putString("source", pathSegments.get(2));

				if (pathSegments.size() > 3)
					newBundle.putString("container", pathSegments.get(3));
			}
		}

		return newBundle;
	}
	
	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle bundle)
	{
		return new SinceBeforeDateQuery();
	}

	@Override
	public ModelObject createModel(Uri uri)
	{
		if (NewsProvider.matchUri(uri) == -1)
			return null;
		else
			return new Feed<Story>(Story.class);
	}
	
	@Override
	public Intent createIntent(Context context, Uri uri)
	{
		return new Intent(Intent.ACTION_VIEW, uri, context, NewsActivity.class);
	}
	
	@Override
	public String getServiceName(Uri uri)
	{
		return "news";
	}
}
