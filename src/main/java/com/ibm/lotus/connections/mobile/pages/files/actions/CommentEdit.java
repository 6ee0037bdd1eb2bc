package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Updates the text of an existing file comment with a PUT of its Atom entry. The extra data holds
 * the container (library) id; the comment's source id names the document.
 */
public class CommentEdit extends ValuesEditTransaction {

	@Override
	protected StorableModelObject createModel() {
		return new Comment();
	}

	@Override
	protected String getUrl() {
		final String path = FilesDataProvider.commentEntryPath(getExtraData(),
				((Comment) model).getSourceId(), ((Comment) model).getId());
		return ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");
	}

	@Override
	protected String getPath() {
		return getCommentBody();
	}

	/**
	 * The same comment entry that AddCommentTask posts, sent here to the comment's own entry.
	 */
	protected String getCommentBody() {
		StringBuilder retVal = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		retVal.append("<category term=\"comment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"comment\"/>");
		retVal.append(CategoryUtils.getContentTypeTag());
		TextFormatUtils.appendEncryptedText(((Entry) model).getContent(), retVal);
		retVal.append("</content>");
		retVal.append("</entry>");
		return retVal.toString();
	}

	/**
	 * The comment's values are kept as sent; the reply is only consumed.
	 */
	@Override
	protected boolean usesModelFetch() {
		return false;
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
	public int getRetryLimit() {
		return 1;
	}
}
