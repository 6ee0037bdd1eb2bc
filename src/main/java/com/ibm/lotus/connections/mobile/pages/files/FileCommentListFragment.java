/*
 * Supplies the concrete pieces of a file's comment page: the comments URI built from the container
 * and file ids, a blank Comment as the model for new entries, and the edit-transaction classes for
 * adding, editing and deleting. The inherited comments fragment drives the list and calls these
 * hooks. newInstance sets both ids before it calls saveArguments.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.pages.files.actions.AddCommentTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.CommentEdit;
import com.ibm.lotus.connections.mobile.pages.files.actions.DeleteComment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class FileCommentListFragment extends FileCommentsFragment {

	public static FileCommentListFragment newInstance(String containerId, String fileId) {
		FileCommentListFragment fragment = new FileCommentListFragment();
		fragment.containerId = containerId;
		fragment.entryId = fileId;
		fragment.saveArguments();
		return fragment;
	}

	@Override
	public Uri getPageUri() {
		return FilesProvider.fileCommentsUri(containerId, entryId);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Comment();
	}

	@Override
	protected Class<? extends EditTransaction> getEditClass() {
		return AddCommentTask.class;
	}

	@Override
	protected Uri getCommentsUri() {
		return FilesProvider.fileCommentsUri(containerId, entryId);
	}

	@Override
	protected void deleteComment(Comment comment) {
		// Deletion goes through the edit service with the comment's own URI, built from the
		// container id, the comment's source id and its id, and the comment object is passed along
		// with it.
		startEditService(DeleteComment.class,
			FilesProvider.commentUri(containerId, comment.getSourceId(), comment.getIdAsString()).toString(),
			comment);
	}

	@Override
	protected Class<? extends EditTransaction> getCreateEditorClass() {
		return CommentEdit.class;
	}

}
