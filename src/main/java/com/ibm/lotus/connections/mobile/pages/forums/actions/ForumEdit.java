/*
 * Updates an existing forum. The body comes from AtomXmlBuilder.buildForumEntry, and the URL is
 * keyed by the model's own id. The transaction targets the entry URI, and nothing is fetched
 * beforehand.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ForumEdit extends ValuesEditTransaction {
	
	@Override
	protected String getPath() {
		return AtomXmlBuilder.buildForumEntry((Forum)model, getExtraData());
	}
	
	@Override
	protected String getUrl() {
		// Worked example: a model id of "f9" gives "/atom/forum?forumUuid=f9", which is resolved
		// against the forums service.
		Uri.Builder uriBuilder = Uri.parse("/atom/forum").buildUpon();
		uriBuilder.appendQueryParameter("forumUuid", ((Forum)model).getIdAsString());
		return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "forums");
	}
	
	/**
	 * The request may be retried once.
	 */
	@Override
	public int getRetryLimit() { return 1; }
	
	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}
	
	@Override
	protected boolean usesModelFetch() { return false; }
	
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_forum_topic_edit);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Forum();
	}
}
