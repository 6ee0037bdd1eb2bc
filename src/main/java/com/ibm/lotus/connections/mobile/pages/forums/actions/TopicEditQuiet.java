/*
 * Edits a topic like TopicEdit but opens the reply list after success without checking the reply
 * count, passing 0 rather than 3 to createIntent.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;

public class TopicEditQuiet extends TopicEdit {
	
	/**
	 * Because the count check is skipped, the reply list opens even for a topic with no replies.
	 */
	@Override
	protected void showReplies() {
		Uri uri = ForumsProvider.getReplyUri(getEntryUriSegment());
		IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
		Intent intent = intentBuilder.createIntent(context, uri, 0, true);
		intentBuilder.startIntent(context, intent);
	}
}
