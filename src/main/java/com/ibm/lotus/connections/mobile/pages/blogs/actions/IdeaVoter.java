/*
 * Votes for an idea using BlogPostRecommender's request and local updates unchanged. Only the
 * failure title and the success toast differ, and because persist calls onSuccess, the vote toast
 * replaces the like toast.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;

public class IdeaVoter extends BlogPostRecommender {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.err_idea_vote); }
	
	@Override
	protected void onSuccess() {
		Toast.makeText(context, R.string.idea_vote_add_success, Toast.LENGTH_LONG).show();
	}
}
