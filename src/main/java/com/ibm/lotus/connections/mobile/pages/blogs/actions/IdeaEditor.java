/*
 * Creates an idea, which is a blog post, reusing BlogPostEditor's storage and request steps; only
 * the failure notification title and the success toast differ.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;

public class IdeaEditor extends BlogPostEditor {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.err_idea_new); }
	
	@Override
	public void onSuccess() {
		Toast.makeText(context, R.string.idea_new_success, Toast.LENGTH_SHORT).show();
	}
}
