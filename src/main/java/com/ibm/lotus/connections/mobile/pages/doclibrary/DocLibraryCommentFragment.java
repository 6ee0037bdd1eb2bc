/*
 * Shows and edits the comments of one document library entry by plugging library URIs, a library
 * comment model and library edit task classes into the inherited file comments screen. newInstance
 * stores the container and entry ids, and every URI here is built from those two fields. Deleting
 * a comment sends that comment, with its own URI, to the edit service. While the view is created,
 * a background query reads the entry's category and hides the comment input when it is a draft.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.CommentUpdateTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.CreateCommentTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryCommentEditor;
import com.ibm.lotus.connections.mobile.pages.files.FileCommentsFragment;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class DocLibraryCommentFragment extends FileCommentsFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, "
        + "5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. "
        + "US Government Users Restricted Rights"
        + " - Use, duplication or disclosure restricted"
        + " by GSA ADP Schedule Contract with Acme Corp.";


    /**
     * The ids are assigned before saveArguments() so that call sees them; getPageUri and
     * getCommentsUri build their URIs from these two fields.
     */
    public static DocLibraryCommentFragment newInstance(final String containerId, final String entryId) {
        DocLibraryCommentFragment fragment = new DocLibraryCommentFragment();
        fragment.containerId = containerId;
        fragment.entryId = entryId;
        fragment.saveArguments();
        return fragment;
    }

    @Override
    public Uri getPageUri() {
        // Returns the same comments URI as getCommentsUri; both are built from the ids set in
        // newInstance.
        return DocLibraryProvider.getCommentsUri(containerId, entryId);
    }

    @Override
    protected StorableModelObject createModel() {
        return new DocLibraryComment();
    }

    @Override
    protected Class<? extends EditTransaction> getEditClass() {
        // getEditClass supplies the create task, while getCreateEditorClass below supplies the
        // update task.
        return CreateCommentTask.class;
    }

    @Override
    protected Uri getCommentsUri() {
        return DocLibraryProvider.getCommentsUri(containerId, entryId);
    }

    @Override
    protected void deleteComment(final Comment comment) {
        // The per-comment URI adds the comment id to the container and entry ids. It is passed as
        // a string, together with the comment, to the DocLibraryCommentEditor transaction.
        startEditService(DocLibraryCommentEditor.class, DocLibraryProvider.getCommentUri(containerId, entryId,
                comment.getId()).toString(), comment);
    }

    @Override
    protected Class<? extends EditTransaction> getCreateEditorClass() {
        return CommentUpdateTask.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check the category of the entry in the background and disable commenting on drafts

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {
                return isDraft(params);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                applyDraftState(result);
            }

            protected Boolean isDraft(final Void... params) {
                // Starts as false, so a null cursor or an empty result leaves commenting enabled.
                Boolean result = false;
                Cursor c = null;
                try {
                    Uri uri = DocLibraryProvider.getEntryUri(containerId, entryId);
                    // Only the CATEGORY column is requested, so column 0 of the row is that
                    // category.
                    c = ConnectionsApplication.getAppContext().getContentResolver().query(uri,
                            new String[] { "CATEGORY" }, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            // Case-insensitive match; a null category gives false, because
                            // equalsIgnoreCase on the literal accepts null.
                            result = "draft".equalsIgnoreCase(c.getString(0));
                        }
                    }
                } finally {
                    if (c != null) {
                        // Closed in finally, so the cursor is released even when the query or the
                        // read throws.
                        c.close();
                    }
                }
                return result;
            }

            protected void applyDraftState(final Boolean result) {
                // Hide the comment input for drafts
                if (Boolean.TRUE.equals(result)) {
                    setCommentInputVisible(false);
                }
            }
        }.execute((Void) null);

        // The task is only started here. The view is built at once, and the input is hidden later,
        // when the result reaches onPostExecute on the UI thread.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
