/*
 * Deletes an event comment. The last segment of the entry URI is turned into a communities service
 * URL, and a toast reports a successful deletion.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.EventComment;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class EventCommentDeleteTask extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		// Model creation goes through createEntry, so a subclass can supply a different Entry type
		// by overriding that one method.
		return createEntry();
	}

	@Override
	protected String getUrl() {
		// For an entry URI ending in .../c9, c9 is passed to commentUrl and the result is resolved
		// for the communities service.
		String eventUid = getEntryUri().getLastPathSegment();
		String urlSegment = CommunityIntentResolver.commentUrl(eventUid);
		return ServerConfig.getCurrentInstance().buildServiceUrl(urlSegment, "communities");
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_delete_comment);
	}

	@Override
	public int getRetryLimit() {
		return 1;
	}
	
	protected Entry createEntry() {
		return new EventComment();
	}
	
	@Override
	protected void onSuccess() {
		// This runs only after a success and shows the comment-deleted message for a long
		// duration.
		Toast.makeText(context, R.string.update_comment_deleted, Toast.LENGTH_LONG).show();
	}
}
