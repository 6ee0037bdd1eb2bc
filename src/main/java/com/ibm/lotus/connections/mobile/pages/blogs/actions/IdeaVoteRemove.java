/*
 * Removes an idea vote by reusing BlogPostUnlike's URL, retry and persist logic, changing only the
 * error title and success toast.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;

public class IdeaVoteRemove extends BlogPostUnlike {
	@Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_idea_vote_remove);
    }
	
	@Override
	protected void onSuccess() {
		 Toast.makeText(context, R.string.idea_vote_remove_success, Toast.LENGTH_LONG).show();
	}
}
