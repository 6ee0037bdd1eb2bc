/*
 * Lets the user edit a blog comment's text. The dialog is seeded with the comment's current
 * content. On save, the new EncryptedText is written into the comment and a CommentEdit
 * transaction is started against the comment's URI. The comment is kept in a field and also
 * parcelled under the modelExtra key, so restoreState can rebuild it after recreation.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.dialogs.EditTextDialog;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.CommentEdit;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;

/**
 * This dialog enables editing of a comment.
 * 
 */
public class EditCommentDialog extends EditTextDialog {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    private Comment comment;
    
    public static EditCommentDialog newInstance(Comment ref) {
        EditCommentDialog dialog = new EditCommentDialog();
        // The field is set directly for immediate use, and also put in the arguments so the
        // comment survives recreation.
        dialog.comment = ref;
        
        Bundle args = new Bundle();
        args.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", ref);
        dialog.setArguments(args);
        
        return dialog;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, restoreState would find no comment after the dialog is recreated.
        outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", comment);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        comment = (Comment) savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
    }

    @Override
    protected String getInitialText() {
        // Prefills the editor with the comment's current body text.
        return comment.getContent().getText();
    }

    @Override
    protected void onTextSaved(EncryptedText text) {
        // update the Comment model object and forward it to CommentEdit class
        comment.setContent(text);
        Uri uri = BlogsProvider.getCommentUri(comment);
        EditService.startTransactionService(getActivity(), CommentEdit.class, uri.toString(), comment);
    }


}
