/*
 * Binds wiki comment rows from a cursor-backed list to a simple list item, and gives the comment's
 * author edit and delete actions. Each row casts its model to Entry and shows the author name, the
 * HTML-rendered content and the author's profile photo. While a transaction is outstanding the row
 * shows a progress indicator and a "pending" label; otherwise it shows a relative update time.
 * createModel supplies Comment objects for the rows. The context menu hands editing to
 * WikiPageFragment and starts deletion as an EditService transaction.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiCommentDeleteTask;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.pelrara.android.common.model.StorableModelObject;

public class WikiCommentAdapter extends CursorListConfig {
    /**
     * One formatter from getInstance is shared by every row this adapter binds.
     */
    private HtmlTextFormatter htmlFormatter = HtmlTextFormatter.getInstance();

    public WikiCommentAdapter(ListPageFragment fragment, Bundle args) {
        super(fragment, args);
    }

    public WikiCommentAdapter(Uri... uris) {
        super(uris);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.list_item_simple;
    }

    @Override
    public void bindItemView(StorableModelObject model, View view) {
        // The cast assumes the list only holds Entry subclasses, which createModel guarantees by
        // returning Comment.
        Entry entry = (Entry) model;
        Context context = view.getContext();
        EncryptedText content = entry.getContent();
        TextView label = (TextView) view.findViewById(R.id.itemTitle);
        label.setText(entry.getAuthor().getName());
        TextView desc = (TextView) view.findViewById(R.id.itemContent);
        // The comment body is rendered as HTML into the description view rather than set as plain
        // text.
        this.htmlFormatter.applyHtml(desc, content.getText(), null, true, true, false);
        // Keeps the text view from taking focus, so list row clicks and long presses still reach
        // the row after HTML content is applied.
        desc.setFocusable(false);
        // Any nonzero transaction state bit counts as pending, and the same flag drives both the
        // progress indicator and the time label below.
        boolean isPending = TransactionStateBits.hasAnyStateSet(entry.getTransactionStateAsLong());
        View pendingProgress = view.findViewById(R.id.itemEditProgressIndicator);
        int i = isPending ? View.VISIBLE : View.GONE;
        pendingProgress.setVisibility(i);
        CharSequence t;
        if (isPending) {
            t = context.getString(R.string.pending);
        } else {
            // Relative date is computed from the entry's updated timestamp in milliseconds.
            t = TextFormatUtils.formatRelativeDate(context, entry.getUpdatedAsDate().getTime());
        }
        TextView time = (TextView) view.findViewById(R.id.itemTime);
        time.setText(t);
        // The photo is looked up by the author's user id, not by the displayed name.
        ProfileHelper.loadProfilePhoto((ImageView) view.findViewById(R.id.itemIcon), entry.getAuthor().getUserId());
    }

    @Override
    public StorableModelObject createModel() {
        return new Comment();
    }

    @Override
    public void onCreateItemContextMenu(final ListPageFragment fragment, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, StorableModelObject model, MenuInflater inflater, final Uri uri) {
        Comment comment = (Comment) model;
        // Final copy captured by the anonymous menu listeners below.
        final Comment comment2 = comment;
        Person person = comment.getAuthor();
        // Only the author may edit or delete a comment that has no pending transaction
        if (comment2.getTransactionStateAsLong() == 0L && person != null && AccountManager2.getActiveAccount().getUserId().equals(person.getUserId())) {
            // Edit is offered only inside WikiPageFragment because it needs setEditingComment;
            // delete is offered in any host fragment.
            if (fragment instanceof WikiPageFragment) {
                menu.add(R.string.edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem itemx) {
                        ((WikiPageFragment) fragment).setEditingComment(comment2);
                        return true;
                    }
                });
            }
            menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The delete target is the list URI with the comment id appended; for example,
                    // a list URI ending in /42 and comment id 7 gives /42/7.
                    EditService.startTransactionForUri(fragment.getActivity(), WikiCommentDeleteTask.class, Uri.withAppendedPath(uri, comment2.getIdAsString()));
                    return true;
                }
            });
        }
    }
}
