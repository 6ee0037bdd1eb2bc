/*
 * Lists the comments on a file, oldest first, and lets the user post, edit and delete them.
 * Subclasses supply the edit transaction classes, the comments URI and how a comment is deleted.
 * Each row is bound from a Comment model. A comment whose transaction state has any bit set is
 * still pending, so its row shows a progress indicator and a pending label. A long-press menu
 * offers edit to the author, delete to the author or to anyone with EditContent permission, and
 * the author's profile when the profiles service exists. All writes, new or edited, start
 * EditService with an intent that carries containerId as extra_data.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class FileCommentsFragment extends BaseListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Created in onCreateView and null before then, which is why setCommentInputVisible checks for
	 * null.
	 */
	private CommentInputView commentInput;
	/**
	 * Shared formatter that renders each comment's HTML content into its row.
	 */
	private HtmlTextFormatter appSettings = HtmlTextFormatter.getInstance();

	@Override
    public int getTitleResId() {
        return R.string.comments;
    }

	@Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = super.createContentView(inflater, container, savedInstanceState);
        // Registers the list for the long-press menu built in onCreateContextMenu.
        registerContextMenu(listView);

        return root;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView must be set before setupCommentInput runs, because the input view is added
		// to it.
		contentView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
		listView.setFooterDividersEnabled(false);
        setupCommentInput();

		return contentView;
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Reads the cursor row at the long-pressed position. When the cursor is null, the menu
        // gets no comment items.
        final Cursor cursor = (Cursor)listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
        if (cursor != null) {
            final Comment comment = new Comment();
            // The Comment is built once from the row, and every menu listener below uses that same
            // object.
            comment.read(cursor);

            // The user owns the comment when the active person's user id equals the author's user
            // id.
            final boolean own = AccountManager2.getActivePerson().getUserId().equals(comment.getAuthor().getUserId());
            if (own) {
                menu.add(R.string.files_edit_comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final DialogFragment dialog = EditCommentDialog.newInstance(comment);
                        // Request code 1 with this fragment as target lets the dialog report its
                        // result back here.
                        dialog.setTargetFragment(FileCommentsFragment.this, 1);
                        dialog.show(getFragmentManager(), FileCommentsFragment.class.getSimpleName());
                        return true;
                    }
                });
            }
            // Delete is offered to the author, or to any user who may edit the file's content, as
            // checked by canAccessApp.
            if (own || canAccessApp(entryId)) {
                menu.add(R.string.files_delete_comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        deleteComment(comment);
                        return true;
                    }
                });
            }

            // The author's name is the label of the item that opens their profile, and it only
            // appears when the server has the profiles service.
            if (ServerConfig.getCurrentInstance().hasService("profiles")) {
            	menu.add(comment.getAuthor().getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ProfileHelper.openProfile(getActivity(), comment.getAuthor().getUserId());
                        return true;
                    }
                });
            }
        }
    }

    protected boolean canAccessApp(String fileId) {
        // Looks up the file by id and returns true only when the file grants the EditContent
        // permission.
        return FileActions.hasEntryPermission(FileActions.getFileForId(getActivity(), fileId), "EditContent");
    }

	@Override
    public int getContainerId() {
        return R.id.files_comments_container;
    }

	@Override
	public void bindItem(StorableModelObject model, View v) {
	    final Comment comment = (Comment)model;

        ((TextView)v.findViewById(R.id.itemTitle)).setText(comment.getAuthor().getName());

        final TextView content = (TextView)v.findViewById(R.id.itemContent);
        // A comment with null content is shown as an empty string.
        appSettings.setFormattedText(content,
                        comment.getContent() == null ? "" : comment.getContent().getText(), null, true, true, false);
        // Keeping the content view unfocusable stops it from taking the row's clicks and long
        // presses away from the list.
        content.setFocusable(false);

        // Any transaction state bit marks a pending local edit. For example, a new comment still
        // being sent shows the spinner and the pending label instead of a relative date such as "5
        // minutes ago".
        final boolean hasTransactionState = TransactionStateBits.hasAnyStateSet(comment.getTransactionStateAsLong());
        final View progressView = v.findViewById(R.id.itemEditProgressIndicator);
        progressView.setVisibility(hasTransactionState ? View.VISIBLE : View.GONE);

        final CharSequence time = (hasTransactionState ?
                                    getString(R.string.pending) :
                                    TextFormatUtils.formatRelativeDate(getActivity(), comment.getUpdatedAsDate().getTime()));
        ((TextView)v.findViewById(R.id.itemTime)).setText(time);

        ProfileHelper.loadProfilePhoto((ImageView) v.findViewById(R.id.itemIcon), comment.getAuthor().getUserId());
	}

	@Override
	protected String getSortOrder() {
	    // Ordering by PUBLISHED ascending puts the newest comment last, next to the input view at
	    // the bottom.
	    return "PUBLISHED ASC";
	}

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
        // do nothing
    }

    @Override
    public Bundle getApiParams() {
        final Bundle params  = new Bundle();
        params.putString("<arg2>", containerId);
        params.putString("<arg1>", entryId);

        return params;
    }

    /**
     * Every edit transaction also carries containerId as extra_data, along with the transaction id
     * and the comment.
     */
    protected void startEditService(Class<? extends EditTransaction> editClass, String tranasctionId, Comment ocComment) {
        final Intent editService = EditService.createIntent(getActivity(), editClass, tranasctionId, ocComment);
        editService.putExtra("extra_data", containerId);
        getActivity().startService(editService);
    }

    /**
     * Uses the create editor class with a transaction id made of the comments URI plus the
     * comment's id, for example the comments URI followed by /42 for comment 42.
     */
    public void saveComment(Comment comment) {
        startEditService(getCreateEditorClass(),
                         Uri.withAppendedPath(getCommentsUri(), comment.getId()).toString(),
                         comment);
    }

    @Override
    protected void showNoContent() {
        // intentionally left empty
    }

    @Override
    protected void showNoPermission() {
        // intentionally left empty
    }

    private void setupCommentInput() {
        // A submitted comment becomes a new model whose source is this file. It gets a fresh
        // transaction URI under the comments URI and is started with getEditClass.
        commentInput = new CommentInputView(getActivity(), true) {
            @Override
            public void onCommentSubmitted(CharSequence comment) {
                final Comment newComment = (Comment)createModel();
                newComment.setSourceId(entryId);
                final String transactionId = EditService.newTransactionUri(getCommentsUri());
                EditService.fillEntryText(newComment, null, comment.toString());
                startEditService(getEditClass(), transactionId, newComment);
            }
        };
        // Added after the list, so the input sits below the comments.
        contentView.addView(commentInput);
    }

    protected void setCommentInputVisible(boolean visible) {
        if (commentInput != null)
            commentInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclass hooks: the transaction class for new comments, the one used by saveComment, the
     * delete action, and the base URI used for transaction ids.
     */
    protected abstract Class<? extends EditTransaction> getEditClass();
    protected abstract Class<? extends EditTransaction> getCreateEditorClass();
    protected abstract void deleteComment(Comment comment);
    protected abstract Uri getCommentsUri();
}
