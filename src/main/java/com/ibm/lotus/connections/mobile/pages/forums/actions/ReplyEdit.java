/*
 * Edits an existing reply. It re-sends the reply entry and keeps its answer flag but leaves out
 * the thread reference. The URL is keyed by the model's id.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ReplyEdit extends ValuesEditTransaction {
	@Override
	protected String getPath() {
		// Only the exact string "answer", as written by ReplyAcceptAnswer, counts; null or any
		// other value sends the reply without the answer flag.
		boolean isAnswer = "answer".equals(((Reply)model).getAnswered());
		
		// true omits thr:in-reply-to, so an edit doesn't restate which post the reply belongs to.
		return AtomXmlBuilder.buildReplyEntryWithOptions((Reply)model, isAnswer, true);
	}
	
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
	
	@Override
	protected boolean usesModelFetch() { return false; }
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_forum_reply_edit);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Reply();
	}
}
