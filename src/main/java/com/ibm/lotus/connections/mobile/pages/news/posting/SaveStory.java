/*
 * Marks a news story as saved. prepare flags it saved locally before the request, then an Atom
 * entry naming the story is posted to the saved-stories feed for the active user. persist clears
 * the flag again only if the request failed. No notification or error text is supplied and no
 * retries are made.
 */
package com.ibm.lotus.connections.mobile.pages.news.posting;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.news.model.Story;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class SaveStory extends ModelEditTransaction {
	@Override
	protected StorableModelObject createModel() {
		return createEntry();
	}
	
	@Override
	protected String getPath() {
		String entryIdSegment = getEntryUriSegment();	
		// For segment 123 the body's id is urn:lsid:ibm.com:news:story-123.
		return "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:news:story-" + entryIdSegment + "</id></entry>";
	}
	
	@Override
	public void persist() {
		// On success nothing changes, since the saved flag was already set in prepare.
		if (!isSuccess()) {
			NewsProvider.setSaved(context, getEntryUri(), false);
		}
	}
	
	@Override
	public void prepare() {
		NewsProvider.setSaved(context, getEntryUri(), true);
	}
	
	@Override
	protected String getUrl() {
		String url = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/stories/saved", "news");
		return url + "?userid=" + AccountManager2.getActiveAccount().getUserId();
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
		return 0;
	}
	
	protected Entry createEntry() {
		return new Story();
	}
}
