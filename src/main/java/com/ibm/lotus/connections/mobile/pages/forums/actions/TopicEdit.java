/*
 * Edits an existing topic. It sends AtomXmlBuilder.buildTopicEntry with the extra category data to
 * a URL keyed by the model's id. After success it opens the topic's reply list if the topic has
 * replies. TopicEditQuiet changes only how that list is opened.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class TopicEdit extends ValuesEditTransaction {
	
	@Override
	protected String getPath() {
		// The extra data flows into category elements; the model's attachments are added too when
		// present.
		return AtomXmlBuilder.buildTopicEntry((Topic)model, getExtraData());
	}
	
	@Override
	protected String getUrl() {
		Uri.Builder uriBuilder = Uri.parse("/atom/topic").buildUpon();
		uriBuilder.appendQueryParameter("topicUuid", ((Topic)model).getIdAsString());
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
		return context.getText(R.string.err_forum_topic_edit);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Topic();
	}
	
	/**
	 * The base class's success handling runs before the reply list is opened.
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		showReplies();
	}
	
	/**
	 * Worked example: a replies value of "5" opens the list, while null, "" or "0" returns without
	 * starting anything. Other strings, even non-numeric ones, still open it.
	 */
	protected void showReplies() {
		String currentReplies = ((Topic)model).getReplies();
		if (TextUtils.isEmpty(currentReplies) || "0".equals(currentReplies)) {
			return;
		}
		
		Uri uri = ForumsProvider.getReplyUri(getEntryUriSegment());
		IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
		// The reply URI is built from the entry URI segment, not the model id.
		Intent intent = intentBuilder.createIntent(context, uri, 3, true);
		intentBuilder.startIntent(context, intent);
	}
}
