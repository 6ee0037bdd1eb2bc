/*
 * Shared base for paged searches. onSearch starts a task from createTask for accepted queries, and
 * buildSearchUri adds the page and page size to the subclass's base URI. deliverTo tracks how many
 * results the current query has received, with lastQuery and resultCount guarded by this object's
 * lock.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.TaskExecutor;

import java.util.Locale;

abstract class PagedSearchProvider extends SearchSource {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected boolean hasMore = false;

	private int startPage;

	private int resultCount = 0;

	private int minQueryLength = 1;

	private String lastQuery;

	PagedSearchProvider(Context context, SearchFilterListener listener,
			int startPage) {
		super(context, listener);
		this.startPage = startPage;
		String locale = Locale.getDefault().getLanguage();
		// Japanese, Korean and Chinese use a minimum of 1; other languages take the
		// server-configured minimum.
		if (locale.equals("ja") || locale.equals("ko") || locale.equals("zh")) {
			this.minQueryLength = 1;
		} else {
			this.minQueryLength = ServerConfig.getCurrentInstance()
					.getSearchMinCharacterCount();
		}
	}

	PagedSearchProvider(Context context, SearchFilterListener listener) {
		this(context, listener, 1);
	}

	protected Uri buildSearchUri(String query, int page) {
		Uri.Builder builder = buildBaseUri(query).buildUpon();
		// The page is never below startPage: with startPage 1, page 0 becomes "page=1"; each
		// request asks for 30 results.
		builder.appendQueryParameter("page",
				Integer.toString(Math.max(startPage, page)));
		builder.appendQueryParameter("ps", "30");
		return builder.build();
	}

	public synchronized void onSearch(String objectType, String query, int page) {
		// reset counter on new queries
		if (query == null || !query.equals(lastQuery)) {
			resultCount = 0;
		}
		lastQuery = query;
		// A rejected query sends status 1 at once, with the URI it would have used, and starts no
		// task.
		if (!accepts(query)) {
			String path = "searchNotifications";
			if (!TextUtils.isEmpty(objectType)) {
				path = path + "/" + objectType;
			}
			AppConstants.notifySearchStatus(
					context,
					path, buildSearchUri(query, page).toString(), 1, true);
		} else {
			TaskExecutor.execute(createTask(objectType, query, page));
		}
	}

	protected boolean accepts(String query) {
		// The length must exceed the minimum: with a minimum of 1, "a" is rejected and "ab" is
		// accepted.
		return !TextUtils.isEmpty(query) && query.length() > minQueryLength;
	}

	public boolean isEnabledFor(String query) {
		// True for a non-empty query that is new or still has more results; an empty or null query
		// gives false.
		return !TextUtils.isEmpty(query) ? !query.equals(lastQuery) || hasMore
				: false;
	}

	protected abstract Uri buildBaseUri(String query);

	protected abstract Runnable createTask(String filter, String query,
			int page);

	synchronized boolean isSameQuery(String query) {
		// Empty and null count as the same query, so a task for an empty query stays current while
		// the last query is empty.
		return (TextUtils.isEmpty(query) && TextUtils.isEmpty(lastQuery))
				|| (!TextUtils.isEmpty(query) && query.equals(lastQuery));
	}

	@Override
	protected void deliverTo(String objectType, SearchResultPage results) {
		super.deliverTo(objectType, results);
		synchronized (this) {
			// The running count grows with each delivered page, and hasMore compares it against
			// the page value the result page reports.
			resultCount += results.getResults().length;
			hasMore = resultCount < results.getPage();
		}
	}
}
