/*
 * Edits the text of one comment in a dialog. newInstance keeps the comment both in a field and in
 * the arguments bundle, and the base dialog pre-fills its editor from getInitialText. On save, the
 * new encrypted text is written into the comment, which is then passed to the target fragment. The
 * comment is also written into the saved state and read back in restoreState, so it survives
 * re-creation under the same key.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.os.Bundle;

import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.model.EncryptedText;

public class EditCommentDialog extends
		com.ibm.lotus.connections.mobile.dialogs.EditTextDialog {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-X00, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private Comment comment;
	
	/**
	 * The comment goes into the field for immediate use and into the arguments so the dialog can
	 * still reach it after it is re-created.
	 */
	public static EditCommentDialog newInstance(Comment comment) {
		EditCommentDialog dialog = new EditCommentDialog();
		dialog.comment = comment;
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", comment);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected String getInitialText() {
		return comment.getContent().getText();
	}
	
	@Override
	protected void onTextSaved(EncryptedText text) {
		// The target fragment must be a FileCommentsFragment, or the cast throws
		// ClassCastException; the comment is changed in place before it is handed over.
		comment.setContent(text);
		((FileCommentsFragment) getTargetFragment())
		.saveComment(comment);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", comment);
	}
	
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Reads the comment back under the same key that newInstance and onSaveInstanceState
		// write, replacing whatever the field held.
		comment = (Comment) savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
	}

}
