/*
 * Deletes a blog comment at the comments path that BlogsHelper derives from the entry URI. On
 * success it shows a toast and adjusts the local comment count downward. It is allowed two
 * retries.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.services.BlogsHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * An {@link EditTransactionBase} which handles deleting a comment.
 */
public class CommentDelete extends EditTransactionBase {

	@Override
	protected String getUrl() {
		ServerConfig config = ServerConfig.getCurrentInstance();
		return config.buildServiceUrl(BlogsHelper.getCommentsPath(getEntryUri()), "blogs");
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_delete_comment);
	}

	@Override
	public int getRetryLimit() {
		return 2;
	}
	
	@Override
	protected void onSuccess() {
		Toast.makeText(context, R.string.update_comment_deleted, Toast.LENGTH_LONG).show();
		// The third path segment (index 2) of the entry URI is the key passed to
		// incrementCommentCount, with -1 to undo one comment.
		BlogsProvider.incrementCommentCount(context, getEntryUri().getPathSegments().get(2), -1);
	}
}
