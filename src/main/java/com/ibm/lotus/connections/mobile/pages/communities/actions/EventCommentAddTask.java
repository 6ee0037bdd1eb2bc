/*
 * Posts a new comment on a community event. getPath wraps the comment content in an Atom entry
 * with the comment category, getUrl builds the event's comments feed from the event id in the
 * EventComment model, and the parent URI is the target.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.EventComment;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class EventCommentAddTask extends ModelEditTransaction {

	@Override
	protected String getPath() {
		StringBuilder sb = new StringBuilder();
		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" ");
		sb.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
		sb.append("xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
		sb.append("<content type=\"html\">");
		// The content is appended through appendEncryptedText rather than plain HTML encoding.
		TextFormatUtils.appendEncryptedText(((Entry)model).getContent(), sb);
		sb.append("</content>");
		sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"comment\"></category>");
		sb.append("</entry>");
		return sb.toString();
	}

	@Override
	protected String getUrl() {
		// The model must be an EventComment with its event id set. That id selects the comments
		// feed, whose relative URL is then resolved for the communities service.
		String eventId = ((EventComment)model).getEventId();
		String unresolvedUrl = CommunityIntentResolver.eventCommentsUrl(eventId);
		return ServerConfig.getCurrentInstance().buildServiceUrl(unresolvedUrl, "communities");
	}

	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_add_comment);
	}

	@Override
	protected StorableModelObject createModel() {
		return new EventComment();
	}

    @Override
    public CharSequence getErrorMessage() {
        // Returning null gives this task no custom error text.
        return null;
    }

	@Override
	public int getRetryLimit() {
		return 1;
	}

}
