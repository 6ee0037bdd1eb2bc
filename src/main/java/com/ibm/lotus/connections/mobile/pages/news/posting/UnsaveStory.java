/*
 * Removes a story from the active user's saved stories by addressing it with userid and storyid
 * query parameters. The local saved flag is cleared only once the server call has succeeded; one
 * retry is allowed and no notification or error text is given.
 */
package com.ibm.lotus.connections.mobile.pages.news.posting;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class UnsaveStory extends EditTransactionBase {
	@Override
	protected String getUrl() {
		String base = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/stories/saved", "news");
		String urlWithUserId = base + "?userid=" + AccountManager2.getActiveAccount().getUserId();
		// For story segment 123 the URL ends in ?userid=<id>&storyid=123.
		return urlWithUserId + "&storyid=" + getEntryUriSegment();
	}

	@Override
	protected Uri getTargetUri() {
		return NewsProvider.savedUri;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return null;
	}

	@Override
	public CharSequence getErrorMessage() {
		return null;
	}
	
	@Override
	public int getRetryLimit() {
		return 1;
	}
	@Override
	public void persist() {
		if (isSuccess()) {
			NewsProvider.setSaved(context, getEntryUri(), false);
		}
	}
}
