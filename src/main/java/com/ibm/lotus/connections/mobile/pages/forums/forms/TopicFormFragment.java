/*
 * Base for the topic forms. It shows the "mark as question" checkbox and attaches mention support
 * to the body when rich text is on. On post, an empty trimmed title marks the field and sets
 * titleValid to false. Otherwise the form fills topic with the HTML body, categories parsed from
 * the tags, title and content through sendEdit, and the question markers. Subclasses must create
 * topic before calling onPostSelected, and should check titleValid before sending.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.activitystreams.MentionSupport;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.PressRestrictedMultiAutoCompleteTextView;

abstract class TopicFormFragment extends BaseFormFragment {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	protected Topic topic;
	
	protected String tags;
	
	protected boolean isQuestion;
	
	protected boolean titleValid;
	
	protected CheckBox questionCheckBox;

	@Override
	protected void bindViews() {
		
		// Made visible here, because the checkbox only matters for topics.
		questionCheckBox = (CheckBox) contentView.findViewById(R.id.markQuestionButton);
		questionCheckBox.setVisibility(View.VISIBLE);
		
		descriptionView = (PressRestrictedMultiAutoCompleteTextView) contentView.findViewById(R.id.descriptionText);
		if (richTextEnabled) {
			MentionSupport.attach(descriptionView);
		}
		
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
		// Clears any earlier "title required" error, so a corrected title no longer shows it.
		titleView.setError(null);
		title = titleView.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			titleView.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
			titleValid = false;
		} else {
			titleValid = true;
			Editable text = descriptionView.getText();
			// Same HTML conversion as the reply form: MentionSupport with rich text, otherwise
			// EntryUtils, then textToHtml when the result is not null.
			content = richTextEnabled ? MentionSupport.toHtml(text) : EntryUtils.toHtml(text);
			if (content != null) {
				content = ForumViewBinder.textToHtml(content);
			}

			isQuestion = questionCheckBox.isChecked();

			EditText tagsView = (EditText) this.contentView.findViewById(R.id.tagsText);
			tags = tagsView.getText().toString();
			// With no tags, the categories are set to null instead of an empty list. Otherwise the
			// raw text is parsed by CategoryUtils.
			topic.setCategories(TextUtils.isEmpty(tags) ? null : CategoryUtils.parseCategories(tags));

			sendEdit();
			// The question markers are set after sendEdit, on the same topic object. Callers send
			// topic only after this method returns, so the markers are included.
			if (isQuestion) {
				topic.setIsQuestionAsBoolean(Boolean.TRUE);
				topic.setQuestion("question");
			} else {
				// When the box is unchecked, all three markers are cleared, including answered, so
				// no question state is left on the topic.
				topic.setIsQuestionAsBoolean(null);
				topic.setQuestion(null);
				topic.setAnswered(null);
			}
		}
	}

	/**
	 * Hook that subclasses can override. By default it copies the title and body into topic.
	 */
	protected void sendEdit() {
		EditService.fillEntryText(topic, title, content);
	}

}
