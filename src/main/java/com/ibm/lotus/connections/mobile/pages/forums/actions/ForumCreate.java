/*
 * Creates a forum. The body comes from AtomXmlBuilder.buildForumEntry and is sent to the forums
 * feed. A local row is inserted under getParentUri() first, and after success the ID from the
 * returned values becomes the entry segment. ForumListByCommunity reuses this flow by overriding
 * getUrl and getParentUri.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ForumCreate extends ModelEditTransaction {

	@Override
	protected String getPath() {
		return AtomXmlBuilder.buildForumEntry((Forum)model, getExtraData());
	}
	
	@Override
	protected String getUrl() {
		return ServerConfig.getCurrentInstance().buildServiceUrl("/atom/forums", "forums");
	}
	
	@Override
	public void prepare() {
		((Forum)model).setIdAsString(getEntryUriSegment());
		// The insert uses the entry URI segment as a provisional forum id, and it goes under
		// getParentUri(), so subclasses redirect it by overriding that method.
		context.getContentResolver().insert(getParentUri(), model.getContentValues());
	}
	
	/**
	 * Zero retries, so a failed create is never repeated.
	 */
	@Override
	public int getRetryLimit() { return 0; }
	
	/**
	 * Returns getParentUri() rather than the provider constant directly, so a subclass's parent
	 * also becomes the target.
	 */
	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}
	
	@Override
	protected Uri getParentUri() {
		return ForumsProvider.FORUMS_URI;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return ServerConfig.getStringFromContext(context, R.string.err_forum_create);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Forum();
	}
	
	/**
	 * The entry segment is replaced only on success, after super.persist() has filled values from
	 * the response.
	 */
	@Override
	public void persist() {
		super.persist();
		if (isSuccess()) {
			setEntryUriSegment(values.getAsString("ID"));
		}
	}
}
