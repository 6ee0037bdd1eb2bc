/*
 * Base for a forum form that checks and collects a forum's name, description and tags, then copies
 * them into the forum model. On post, an empty trimmed title only marks the field with an error
 * and sets titleValid to false. Otherwise the body text and tags are read, and the name and body
 * are written into the forum as plain text through EditService. Subclasses must set forum before
 * onPostSelected runs, and should check titleValid afterwards before sending anything.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.text.TextUtils;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

abstract class ForumFormFragment extends BaseFormFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected Forum forum;

	protected String tags;

	protected boolean titleValid;

	@Override
	protected void onPostSelected() {

		EditText titleView = (EditText) contentView.findViewById(R.id.nameText);
		// Clears any error left by an earlier failed post, so a corrected title no longer shows
		// it.
		titleView.setError(null);
		title = titleView.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			titleView.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
			titleValid = false;
		} else {

			titleValid = true;

			EditText contentView = (EditText) this.contentView.findViewById(R.id.descriptionText);
			content = contentView.getText().toString();
			// An empty description clears the forum's stored content first. fillEntry is still
			// handed the empty string.
			if (TextUtils.isEmpty(content)) {
				forum.setContent(null);
			}

			EditText tagsView = (EditText) this.contentView.findViewById(R.id.tagsText);
			tags = tagsView.getText().toString();

			// Runs only for a non-empty title. Tags are kept in the tags field and are not written
			// into the forum here.
			EditService.fillEntry(forum, title, content, "text", false, false);
		}
	}

}
