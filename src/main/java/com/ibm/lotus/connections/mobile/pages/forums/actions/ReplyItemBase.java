/*
 * Base for the answer-accept and answer-decline transactions. Subclasses supply the entry body and
 * the local update. This class fixes the reply URL, allows one retry, targets the entry URI, and
 * refreshes the topic after success.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class ReplyItemBase extends ValuesEditTransaction {

	@Override
	protected String getUrl() {
		Uri.Builder uriBuilder = Uri.parse("/atom/reply").buildUpon();
		uriBuilder.appendQueryParameter("replyUuid", ((Reply)model).getIdAsString());
		return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "forums");
	}

	@Override
	public int getRetryLimit() { return 1; }
	
	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}
	
	/**
	 * The entry URI must have at least two path segments; index 1 is what gets used as the uuid to
	 * refresh.
	 */
	private String getPathUuid() {
		return getEntryUri().getPathSegments().get(1);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Reply();
	}
	
	@Override
	protected boolean usesModelFetch() { return false; }
	
	/**
	 * The refresh runs after super.onSuccess(), so the base class's success handling comes first.
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		
		ForumViewBinder.refreshTopic(context, getPathUuid());
	}
}
