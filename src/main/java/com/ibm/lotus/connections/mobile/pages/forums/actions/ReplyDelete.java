/*
 * Deletes a forum reply through the replyUuid URL taken from the entry URI segment. On success it
 * shows a confirmation toast and refreshes the topic view.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ReplyDelete extends EditTransactionBase {

	@Override
	protected String getUrl() {
		Uri.Builder uriBuilder = Uri.parse("/atom/reply").buildUpon();
		uriBuilder.appendQueryParameter("replyUuid", getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "forums");
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_forum_reply_delete);
	}
	
	/**
	 * super.onSuccess() is not called here, so only the toast and the refresh run.
	 */
	@Override
	public void onSuccess() {
		Toast toast = Toast.makeText(context, R.string.reply_delete_confirmation, Toast.LENGTH_LONG);
		toast.show();
		
		// The entry URI must have at least two path segments; the second one (index 1) is what
		// gets passed to refreshTopic.
		String uuid = getEntryUri().getPathSegments().get(1);
		ForumViewBinder.refreshTopic(context, uuid);
	}
}
