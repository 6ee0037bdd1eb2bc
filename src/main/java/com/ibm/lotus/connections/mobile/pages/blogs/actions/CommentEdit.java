/*
 * Creates a comment by building a reply entry for the post and sending it to the comments path
 * derived from the entry URI, the same path CommentDelete uses. The result is stored under the
 * parent URI.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.services.BlogsHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * A {@link ValuesEditTransaction} which handles creating a comment.
 */
public class CommentEdit extends ValuesEditTransaction {
	
	@Override
	protected String getPath() {
		// The Comment must carry content, since buildCommentXml reads its text without a null
		// check. The post id goes into the in-reply-to ref unencoded.
		return BlogXmlBuilder.buildCommentXml((Comment) model);
	}
	
	@Override
	protected String getUrl() {
		ServerConfig config = ServerConfig.getCurrentInstance();
		return config.buildServiceUrl(BlogsHelper.getCommentsPath(getEntryUri()), "blogs");
	}
	
	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_edit_comment);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Comment();
	}	
}
