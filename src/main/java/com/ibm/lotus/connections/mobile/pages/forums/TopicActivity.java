/*
 * Shows a single forum topic in the shared details layout. The fragment reads the topic at
 * topicUri/<entry id>. When the entry changes, it binds the summary views, loads the topic's HTML
 * body and lists its attachments. An intent flag chooses whether the second tab opens first; the
 * second tab is presumably attachments, going by the flag's name.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class TopicActivity extends BaseForumActivity {
	
	
	@Override
	protected Fragment createFragment() {
		return TopicFragment.newInstance(getIntent().getExtras());
	}
	
	public static class TopicFragment extends ForumDetailsFragment {
		private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft Ltd., 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

		public static TopicFragment newInstance(Bundle intent) {
			TopicFragment fragment = new TopicFragment();
			fragment.setArguments(intent);
			fragment.loadArguments(null);
			// The showAttachment extra defaults to false, which selects the first tab; true
			// selects the second.
			boolean openAttachment = intent.getBoolean("com.ibm.lotus.connections.mobile.showAttachment", false);
			fragment.selectedTab = openAttachment ? R.id.tabTwo : R.id.tabOne;
			return fragment;
		}
		
		@Override	
		public int getContainerId() {
			return R.id.topic_container;
		}
		
		@Override
		public int getTitleResId() {
			return R.string.topic;
		}
		
		@Override
		protected void onEntryChanged(StorableModelObject model) {
			Topic topic = (Topic) model;
			ForumViewBinder.bindSimpleTopic(topic, contentView);
			// The body text is passed to loadHtml as HTML.
			loadHtml(topic.getContent().getText());
			showAttachments(topic.getAttachments());
		}

		@Override
		protected StorableModelObject createModel() {
			return new Topic();
		}

		@Override
		public Uri getPageUri() {
			return Uri.withAppendedPath(ForumsProvider.topicUri, getEntryId());
		}
	}
}
