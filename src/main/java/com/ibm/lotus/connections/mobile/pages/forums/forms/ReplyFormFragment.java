/*
 * Base for the reply forms. It hides the tag widgets, attaches mention support to the body when
 * the server allows rich text, and detaches it again when the view is destroyed. On post, an empty
 * trimmed title marks the field and sets titleValid to false. Otherwise the body is turned into
 * HTML and sendEdit writes the title and body into reply. Subclasses must create reply before
 * calling onPostSelected, and should check titleValid afterwards.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.pages.activitystreams.MentionSupport;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.PressRestrictedMultiAutoCompleteTextView;

abstract class ReplyFormFragment extends BaseFormFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected Reply reply;

	protected boolean titleValid;

	@Override
	protected int getTitleResId() {
		return R.string.reply_title;
	}

	@Override
	protected void bindViews() {

		// Replies carry no tags, so both the label and the field are hidden.
		View tags = contentView.findViewById(R.id.tagsLabel);
		tags.setVisibility(View.GONE);
		tags = contentView.findViewById(R.id.tagsText);
		tags.setVisibility(View.GONE);

		descriptionView = (PressRestrictedMultiAutoCompleteTextView) contentView.findViewById(R.id.descriptionText);
		if (richTextEnabled) {
			// Attached only when richTextEnabled is true. onDestroyView uses the same flag to
			// detach, so the two calls stay paired.
			MentionSupport.attach(descriptionView);
		}

		descriptionView.requestFocus();
	}

	@Override
	public void onDestroyView() {
		if (richTextEnabled) {
			MentionSupport.detach(descriptionView);
		}

		super.onDestroyView();
	}

	@Override
	protected void onPostSelected() {

		EditText titleView = (EditText) contentView.findViewById(R.id.nameText);
		title = titleView.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			titleView.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
			titleValid = false;
		} else {

			titleValid = true;
			Editable text = descriptionView.getText();
			// With rich text, mentions are kept as HTML by MentionSupport. Otherwise EntryUtils
			// converts the text. Either result is passed through textToHtml, unless it is null.
			content = richTextEnabled ? MentionSupport.toHtml(text) : EntryUtils.toHtml(text);
			if (content != null) {
				content = ForumViewBinder.textToHtml(content);
			}
			// reply must already be non-null here, or the fill fails.
			sendEdit();
		}

	}

	/**
	 * Hook that subclasses can override. By default it copies the title and body into reply.
	 */
	protected void sendEdit() {
		EditService.fillEntryText(reply, title, content);
	}

}
