/*
 * Shows the comments of one blog post as a list, binds each row from a Comment, and offers Edit
 * and Delete through a long-press context menu, plus an optional comment input bar under the list.
 * The list URI comes from the "blogHandle" argument and the inherited entryId. New comments, edits
 * and deletes are not written here: they are handed to EditService transactions, an edit dialog,
 * or a confirmation dialog that runs CommentDelete. createContentView runs the base inflation
 * first, then appends the editor to contentView and registers listView for the context menu.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogCommentEditor;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.CommentDelete;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.LikesTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Blog Post Comments
 * 
 */
public class BlogCommentsFragment extends BaseListFragment {

    /**
     * A single formatter instance from getInstance, used in bindItem to render each comment's HTML
     * body into its TextView.
     */
    private HtmlTextFormatter textFormatter = HtmlTextFormatter.getInstance();

    /**
     * The arguments should carry "blogHandle", which getPageUri and the submit path read. An
     * optional boolean "com.ibm.lotus.connections.mobile.commentExtra" (default true) decides
     * whether the input bar is added.
     */
    public static BlogCommentsFragment newInstance(Bundle args) {
        BlogCommentsFragment fragment = new BlogCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.blog_post_comments_container;
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);

        // append comment editor view at the bottom
        addCommentEditor();
        // register context menu for adapter view
        registerContextMenu(listView);
        return contentView;
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        // The cast holds because createModel supplies Comment as the model type for rows.
        final Comment comment = (Comment) item;

        // Set the comment's title
        String author = (comment.getAuthor() != null ? comment.getAuthor().getName() : getString(R.string.unknown));
        ((TextView) view.findViewById(R.id.itemTitle)).setText(author);

        // Bind comment's content
        TextView contentContainer = (TextView) view.findViewById(R.id.itemContent);
        EncryptedText content = comment.getContent(); 
        textFormatter.setFormattedText(contentContainer, content.getText(), null, true, true, false);
        
              
        // Keeps the text view from taking focus away from the list row, so the row still receives
        // the long press that opens the context menu.
        contentContainer.setFocusable(false);

        // set photo
        ImageView imageView = (ImageView) view.findViewById(R.id.itemIcon);
        // With no author, the title shows the "unknown" string and a null user id is passed to the
        // photo loader.
        String userId = (comment.getAuthor() != null ? comment.getAuthor().getUserId() : null);
        ProfileHelper.loadProfilePhoto(imageView, userId);        

        // Set the comment's date
        CharSequence updated = TextFormatUtils.formatRelativeDate(getActivity(), comment.getUpdatedAsDate().getTime());

        TextView updateTimer = (TextView) view.findViewById(R.id.itemTime);
        String likeStr = comment.getLikes();
        // The likes line is used only when the likes string is non-empty and the transaction state
        // is exactly 0L; in any other case the row shows just the relative date.
        if (!TextUtils.isEmpty(likeStr) && comment.getTransactionStateAsLong() == 0L) {
            // BlogHelper maps the "recommend" collection's accept value: "0" gives false, any
            // other non-null value gives true, and a null collection or null value gives false.
            boolean acceptsLikes = BlogHelper.acceptsRecommendations(comment.getCollection("recommend"));
            int likeCount = Integer.parseInt(likeStr);
            // The like link targets this comment. For example, comment id "c1" becomes the page
            // URI with "/c1" appended.
            CharSequence likesText = LikesTextFormatter.formatLikesText(updateTimer, updated, likeCount, acceptsLikes, Uri.withAppendedPath(getPageUri(), comment.getId()));
            updateTimer.setText(likesText);
        } else {
            updateTimer.setText(updated);
        }
        updateTimer.setFocusable(false);
    }

    /**
     * Row taps are ignored; comments are acted on only through the long-press menu.
     */
    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
    }

    @Override
    protected StorableModelObject createModel() {
        // readModel fills this Comment from each cursor row.
        return new Comment();
    }

    @Override
    public Uri getPageUri() {
        // entryId is the inherited post id, so one fragment lists comments for one post of one
        // blog.
        String blogHandle = getArguments().getString("blogHandle");
        return BlogsProvider.getPostCommentsUri(blogHandle, entryId);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        {
            ServerConfig serverConfig = ServerConfig.getCurrentInstance();
            // If the current server config lacks capability 13, only the items added by super
            // appear.
            if (!serverConfig.hasCapability(13)) {
                return;
            }
        }
        
        // find this comment
        final Cursor cursor = (Cursor)listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
        if (cursor == null) {
            return;
        }
        
        final Comment comment = (Comment)readModel(cursor);
        // add edit menu if possible
        if (EntryUtils.orDefault(comment.getCanEditCommentAsBoolean(), false)) {
            menu.add(R.string.edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The dialog gets the Comment read when the menu was built, not a fresh copy
                    // from the list.
                    EditCommentDialog.newInstance(comment).show(getFragmentManager(), BlogCommentsFragment.class.getSimpleName());
                    return true;
                }
            });
        }
        // add delete menu if possible
        if (EntryUtils.orDefault(comment.getCanDeleteCommentAsBoolean(), false)) {
            menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The delete target is the comment's own URI: the comments URI plus the
                    // comment id.
                    Uri uri = Uri.withAppendedPath(getPageUri(), comment.getId());
                    
                    // The delete runs only after the user confirms; CommentDelete receives the URI
                    // string and the comment.
                    new ConfirmDialogBuilder<>().showConfirmation(BlogCommentsFragment.this, -1, Integer.valueOf(R.string.confirm_remove_comment), true, false, CommentDelete.class, uri.toString(),
                        comment);
                    return true;
                }
            });
        }
    }

    private void addCommentEditor() {
        // A missing flag counts as true, so callers must pass false to hide the input bar.
        boolean hasEditor = (getArguments().getBoolean("com.ibm.lotus.connections.mobile.commentExtra", true));
        if (hasEditor) {
            CommentInputView commentView = new CommentInputView(getActivity(), true) {
                @Override
                public void onSubmit(CharSequence content) {
                    Context context = getActivity();

                    Comment comment = new Comment();
                    // The typed text becomes the new comment's body, and its post id ties it to
                    // the post being shown.
                    EditService.fillEntryText(comment, null, content.toString());
                    comment.setPostId(getEntryId());

                    // The same collection URI as getPageUri. A new transaction URI is derived from
                    // it, and the plain URI is passed again as "extra_uri".
                    Uri uri = BlogsProvider.getPostCommentsUri(getArguments().getString("blogHandle"), entryId);
                    Intent intent = EditService.createIntent(context, BlogCommentEditor.class, EditService.newTransactionUri(uri), comment);
                    intent.putExtra("extra_uri", uri.toString());

                    // The submit only starts the EditService; this method does not insert the
                    // comment into the list itself.
                    context.startService(intent);
                }
            };
            contentView.addView(commentView);
        }
    }

}
