/*
 * Base form for a blog's title, description and tags: it checks the title and passes all three
 * field values to the subclass's savePost.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.text.TextUtils;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public abstract class BlogForm extends PostableFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, " + 
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected int getLayoutResId() {
		return R.layout.blog_form;
	}
	
	@Override
	protected final void onPostSelected() {
		EditText titleEditText = (EditText)contentView.findViewById(R.id.titleText);
		// Only the title is trimmed, so "  Trip  " is saved as "Trip" and a blank title is
		// rejected. Description and tags are passed on as typed.
		String title = titleEditText.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			titleEditText.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
			return;
		}
		
	    // The error is cleared only once the title passes.
	    titleEditText.setError(null);
	    
		savePost(title,
		         ((EditText)contentView.findViewById(R.id.descriptionText)).getText().toString(),
		         ((EditText)contentView.findViewById(R.id.tagsText)).getText().toString());
 	}
	
	protected abstract void savePost(String title, String summary, String tags);
}
