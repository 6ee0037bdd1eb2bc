/*
 * Turns rows of a local community search cursor into search results for the legacy cursor-based
 * search. The constructor hands everything to LegacyCursorSearch, and bindResult fills each
 * result: author name as detail, an icon resource through setRank, the tag "community" through
 * setExtra, and, when the row has an image link, an absolute image URL through setType.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.LegacyCursorSearch;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class CommunityCursorSearchAdapter extends LegacyCursorSearch {
	/**
	 * Looked up once per adapter; a value of zero or less makes bindResult fall back to the
	 * built-in community drawable.
	 */
	protected int iconRes = SearchUtils.getAppIcon("communities");
	
	public CommunityCursorSearchAdapter(Context context, LoaderManager loaderManager, Uri uri, int readLoaderId, SearchFilterListener mListener) {
		super(context, loaderManager, uri, readLoaderId, mListener);
	}
	
	@Override
	protected void bindResult(Object object, SearchResult result) {
		Cursor cursor = (Cursor) object;
		result.setDetail(cursor.getString(cursor.getColumnIndex("AUTHOR_NAME")));
		// For example, if getAppIcon returns 0, the rank becomes R.drawable.item_community.
		result.setRank(iconRes > 0 ? iconRes : R.drawable.item_community);
		result.setExtra("community");
		String url = cursor.getString(cursor.getColumnIndex("IMAGELINK"));
		// A null or empty IMAGELINK leaves the type unset; otherwise the stored relative link is
		// made absolute for the communities service.
		if(!TextUtils.isEmpty(url)) {
		    result.setType(ServerConfig.getCurrentInstance().buildUrlWithScheme("communities", url));
		}
	}

}
