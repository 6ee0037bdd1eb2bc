package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import com.ibm.lotus.connections.mobile.R;

/**
 * Implements update operations for Idea objects.
 */
public class IdeaEdit extends BlogPostEdit{
	
	/**
	 * Only the error title differs. The URL, body and attachment upload come from BlogPostEdit.
	 */
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_idea_edit);
	}
}
