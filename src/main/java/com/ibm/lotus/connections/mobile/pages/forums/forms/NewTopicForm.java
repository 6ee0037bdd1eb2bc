/*
 * Screen for starting a new topic in a forum. The activity passes its intent data URI, the forum,
 * into the fragment. On post, a fresh Topic is built. TopicFormFragment then validates it and
 * fills in the title, body, tags and question flags. If the title passes, the topic goes to a
 * TopicCreator service, with any tags attached as an extra, and the screen closes.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.actions.TopicCreator;

public class NewTopicForm extends FormActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The intent's data URI is the forum in which the topic will be created.
		return NewTopicFormFragment.newInstance(getIntent().getData());
	}

	public static class NewTopicFormFragment extends TopicFormFragment {

		public static NewTopicFormFragment newInstance(Uri forumUri) {
			NewTopicFormFragment instance = new NewTopicFormFragment();
			Bundle args = new Bundle();
			args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", forumUri);
			instance.setArguments(args);
			return instance;
		}

		@Override
		public int getTitleResId() {
			return R.string.topic_new;
		}

		@Override
		protected void onPostSelected() {

			// Must exist before super.onPostSelected, because that method writes the categories,
			// body and question fields into topic.
			topic = new Topic();

			super.onPostSelected();
			if (titleValid) {
				// The transaction URI comes from the forum's URI.
				String transactionId = EditService.newTransactionUri(getEntryUri());
				Intent intent = EditService.createIntent(getActivity(), TopicCreator.class, transactionId, topic);
				// Tags travel as a separate extra, and only when non-empty. The topic already
				// carries them parsed as categories.
				if (!TextUtils.isEmpty(tags)) {
					intent.putExtra("extra_data", tags);
				}
				getActivity().startService(intent);
				getActivity().finish();
			}

		}

	}

}
