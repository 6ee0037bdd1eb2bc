/*
 * Screen for replying to an existing reply. The activity's extras become the fragment arguments as
 * they are. They must carry the entry URI and the parent Reply under the model key. The title
 * field is filled with the parent's title. On post, ReplyFormFragment validates the form and fills
 * a fresh Reply. The reply is then linked to its parent, given a sort index and indent one level
 * deeper, and handed to a ReplyUpdater transaction keyed on the reply URI. After that, the screen
 * closes.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ReplyUpdater;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;

public class ReplytoReplyForm extends FormActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// All extras are used as arguments, so both BaseFormFragment's entry-URI key and the model
		// key must be present.
		return ReplyToReplyFormFragment.newInstance(getIntent().getExtras());
	}

	public static class ReplyToReplyFormFragment extends ReplyFormFragment {

		private Reply parentReply;

		public static ReplyToReplyFormFragment newInstance(Bundle args) {
			ReplyToReplyFormFragment instance = new ReplyToReplyFormFragment();
			instance.setArguments(args);
			return instance;
		}

		@Override
		protected void bindViews() {
			super.bindViews();
			// Read here, after the views exist, because showParentTitle needs it straight away.
			parentReply = getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
			showParentTitle();
		}

		private void showParentTitle() {
			// Guards against a parent with no title object. Only a non-empty title is copied into
			// the name field, and the user can still edit it.
			String parentTitle = (parentReply.getTitle() != null) ? parentReply.getTitle().getText() : null;
			if (!TextUtils.isEmpty(parentTitle)) {
				((EditText) contentView.findViewById(R.id.nameText)).setText(parentTitle);
			}
		}

		@Override
		protected void onPostSelected() {
			reply = new Reply();
			super.onPostSelected();
			if (titleValid) {
				reply.setIn_reply_toAsString(getEntryUri().getLastPathSegment());
				// the new reply is sorted directly below its parent
				reply.setSortIndexAsString(parentReply.getSortIndexAsString() + ".1");

				// Example: a parent with indent "2" gives the child "3". A parent with no indent
				// counts as level 1, so its child gets level 2.
				int level = 1;
				if (!TextUtils.isEmpty(parentReply.getIndentLevelAsString())) {
					level = Integer.parseInt(parentReply.getIndentLevelAsString());
				}
				reply.setIndentLevelAsString(String.valueOf(level + 1));

				// The second path segment of the entry URI, at index 1, picks the reply URI on
				// which the transaction is keyed.
				String id = getEntryUri().getPathSegments().get(1);
				String transactionId = EditService.newTransactionUri(ForumsProvider.getReplyUri(id));
				EditService.startTransactionService(getActivity(), ReplyUpdater.class, transactionId, reply);
				getActivity().finish();
			}
		}

	}

}
