/*
 * Deletes a forum topic through a topicUuid URL taken from the entry URI segment. On success it
 * only shows a confirmation toast.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class TopicDelete extends EditTransactionBase {

	@Override
	protected String getUrl() {
		Uri.Builder uriBuilder = Uri.parse("/atom/topic").buildUpon();
		uriBuilder.appendQueryParameter("topicUuid", getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "forums");
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_forum_topic_delete);
	}
	
	
	/**
	 * Overrides success handling without calling super, so nothing but the toast happens here.
	 */
	@Override
	public void onSuccess() {
		Toast toast = Toast.makeText(context, R.string.topic_delete_confirmation, Toast.LENGTH_LONG);
		toast.show();
	}
}
