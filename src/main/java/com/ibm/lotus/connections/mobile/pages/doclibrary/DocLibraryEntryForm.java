/*
 * A comment fragment for a single doc library entry that works on that entry's draft comments.
 * Both the page URI and the comments URI are the draft-comments URI built from containerId and
 * entryId. New comments are handled by CreateCommentAltTask and edits by CommentUpdateAltTask,
 * which the base fragment gets from the two class getters. Deleting starts a DocLibraryTransaction
 * against the URI of one draft comment.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.CommentUpdateAltTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.CreateCommentAltTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryTransaction;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

public class DocLibraryEntryForm extends DocLibraryCommentFragment {
	public static DocLibraryEntryForm newInstance(String id, String entryId) {
		DocLibraryEntryForm instance = new DocLibraryEntryForm();
		instance.containerId = id;
		instance.entryId = entryId;
		// Both ids are assigned before saveArguments() so that call sees them.
		instance.saveArguments();
		return instance;
	}
	

	@Override
	protected Class<? extends EditTransaction> getEditClass() {
		return CreateCommentAltTask.class;
	}

	@Override
	protected Uri getCommentsUri() {
		return getPageUri();
	}

	@Override
	protected void deleteComment(Comment comment) {
		// The comment itself is passed as the model, together with the URI of that one draft
		// comment under this container and entry.
		startEditService(DocLibraryTransaction.class
				, DocLibraryProvider.buildDraftCommentUri(containerId, entryId, comment.getId()).toString()
				, comment);
	}
	

	@Override
	protected Class<? extends EditTransaction> getCreateEditorClass() {
		return CommentUpdateAltTask.class;
	}

	@Override
	public Uri getPageUri() {
		return DocLibraryProvider.buildDraftCommentsUri(containerId, entryId);
	}

}
