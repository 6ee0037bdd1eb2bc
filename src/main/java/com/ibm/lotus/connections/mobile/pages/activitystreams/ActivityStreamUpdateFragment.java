/*
 * Shows one activity-stream update as a list page: a card header for the update itself, the
 * update's comments as list rows sorted oldest first, and a footer for writing a new comment.
 * Three loaders feed it: one for the update object, one for the current user's like of it, and the
 * base class's default loader for the comment rows. The first two store their results in fields,
 * so the header can be bound whichever finishes last. Creating or deleting a comment and toggling
 * a like all hand a URI to EditService, and rows mark pending or deleting work from the
 * transaction-state bits stored with each comment.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamComment;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamLike;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.CommentCreate;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.CommentDelete;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.LikeCreate;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.LikeDelete;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;
import com.ibm.lotus.connections.mobile.views.PressRestrictedMultiAutoCompleteTextView;
import com.ibm.lotus.connections.mobile.views.PullToRefreshListView;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

public class ActivityStreamUpdateFragment extends BaseListFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Set by the object loader and null until its cursor has a row; bindHeader, syncFavorite and
     * getPageTitle all depend on it.
     */
    private ActivityStreamObject activityObject;
    private CommentInputView commentFooter;
    /**
     * Built in setupView and added as the list's header view, so the update's card scrolls
     * together with its comments.
     */
    private ActivityStreamCardViewHolder header;
    // TRUE when the current user likes the update, FALSE when not, null while a like change is pending
    private Boolean liked;

    /**
     * Sends every loader result, including the base class's default loader, through onCursorLoaded
     * so that its switch picks the handler.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor c) {
        this.onCursorLoaded(loader, c);
    }

    public static ActivityStreamUpdateFragment newInstance(final Uri floatingUri) {
        final ActivityStreamUpdateFragment localFragment = new ActivityStreamUpdateFragment();
        // The entry id is the URI's last path segment, so a URI ending in "/abc123" gives the id
        // "abc123"; it is set before saveArguments runs.
        localFragment.setEntryId(floatingUri.getLastPathSegment());
        localFragment.saveArguments();
        return localFragment;
    }

    @Override
    public int getContainerId() {
        return R.id.activity_stream_update_container;
    }

    @Override
    public String getTitle3() {
        return getActivity().getString(R.string.news_status_update);
    }

    @Override
    protected ViewGroup createContentView(final LayoutInflater paramLayoutInflater, final ViewGroup paramViewGroup,
            final Bundle paramBundle) {
        final ViewGroup localViewGroup = super.createContentView(paramLayoutInflater, paramViewGroup, paramBundle);
        // The footer is built after the base layout exists, because setupCommentFooter appends it
        // to contentView.
        setupCommentFooter();
        return localViewGroup;
    }

    @Override
    protected void setupView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedState) {
        header = new ActivityStreamCardViewHolder(this.getContext(), (PullToRefreshListView) listView);
        listView.addHeaderView(header.itemView);
    }

    private void setupCommentFooter() {
        commentFooter = new CommentInputView(this.getActivity()) {
            @Override
            public int getLayoutId() {
                return R.layout.write_comment_footer;
            }

            @Override
            public void initView() {
                // The top border and 16dp padding on every side separate the input from the
                // comment list above it.
                this.setBackgroundResource(R.drawable.border_bg_top);
                final int padding = ViewUtils.dpToPx(this, 16.0F);
                this.setPadding(padding, padding, padding, padding);
                // With OK not forced on, onTextChanged below decides whether the submit button
                // shows.
                this.setOkAlways(false);
            }

            @Override
            public void submitComment(final CharSequence text) {
                // The comment is built locally with the active person as author and the current
                // time, then handed to EditService as a create transaction on this entry's
                // comments URI.
                final Person person = AccountManager2.getActivePerson();
                final ActivityStreamComment comment = new ActivityStreamComment();
                comment.setParentId(getEntryId());
                // Mentions in the typed text are converted to HTML before being stored as the
                // comment summary.
                final String s = MentionSupport.toHtml(text);
                comment.setSummaryAsString(s);
                // The author id carries the profile prefix, which bindItem strips again with
                // extractId to find the user's own comments.
                comment.setAuthorId(ActivityStreamUrns.PROFILE_PREFIX + person.getUserId());
                comment.setAuthorName(person.getName());
                comment.setPublishedAsDate(new Date(System.currentTimeMillis()));
                final Uri commentsUri = ActivityStreamProvider.getCommentsUri(getEntryId());
                EditService.startTransactionService(getActivity(), CommentCreate.class,
                        EditService.newTransactionUri(commentsUri), comment);
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (!getOkAlways()) {
                    // The button shows only while there is text, so deleting the last character
                    // hides it again.
                    getOkButton().setVisibility((s.length() > 0) ? View.VISIBLE : View.GONE);
                }
            }
        };
        final HomeScreenLinkFactory linkFactory = ServerConfig.getCurrentInstance().getHomescreenFeed();
        boolean mentionsEnabled = false;
        // A server setting not fetched yet counts as off; once fetched it applies the next time
        // this footer is built.
        if (linkFactory != null && ActivityStreamHelper.isAtMentionsEnabled(null)) {
            mentionsEnabled = true;
        }
        // Mentions stay off unless the homescreen feed is configured and the helper reports them
        // enabled.
        this.commentFooter.setMentionsEnabled(mentionsEnabled);
        if (mentionsEnabled) {
            // MentionSupport is attached only when mentions are on, while onDestroyView detaches
            // it either way.
            MentionSupport.attach((PressRestrictedMultiAutoCompleteTextView) this.commentFooter.findViewById(R.id.commentText));
        }
        contentView.addView(this.commentFooter);
    }

    @Override
    public void onDestroyView() {
        // Detaching runs before super.onDestroyView, while the footer's text view is still
        // reachable.
        MentionSupport.detach((PressRestrictedMultiAutoCompleteTextView) this.commentFooter.findViewById(R.id.commentText));
        super.onDestroyView();
    }

    @Override
    public void refreshData(final int nm, final boolean reset) {
        // Besides the comment page that super.refreshData handles, the update object and its like
        // list are refreshed too, so header and comments stay in step.
        super.requestRefresh(ActivityStreamProvider.getObjectUri(getEntryId()), 2, reset);
        super.requestRefresh(ActivityStreamProvider.getLikeUri(getEntryId(), null), 2, reset);
        super.refreshData(nm, reset);
    }

    @Override
    protected void initDefaultLoader() {
        // These ids must match the cases in onCreateLoader; the default loader for the comments is
        // started by super.
        this.getLoaderManager().initLoader(R.id.activitystreams_object_loader, null, this);
        this.getLoaderManager().initLoader(R.id.activitystreams_object_like_loader, null, this);
        super.initDefaultLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        // Ids not handled here, such as the default comments loader, fall through to the base
        // class.
        switch (id) {
        default: {
            return super.onCreateLoader(id, bundle);
        }
        case R.id.activitystreams_object_loader: {
            return new CursorLoader(this.getActivity(), ActivityStreamProvider.getObjectUri(getEntryId()), null, null, null, null);
        }
        case R.id.activitystreams_object_like_loader: {
            return new CursorLoader(this.getActivity(), ActivityStreamProvider.getLikeUri(getEntryId(), null), null, null, null, null);
        }
        }
    }

    @Override
    public void onCursorLoaded(final Loader<Cursor> loader, final Cursor c) {
        switch (loader.getId()) {
        default: {
            super.onCursorLoaded(loader, c);
            break;
        }
        case R.id.activitystreams_object_like_loader: {
            // Any row in the like cursor counts as a like; a transaction state of 0 means it is
            // settled (TRUE), anything else means a change is in flight (null), and no row means
            // FALSE.
            if (c.moveToFirst()) {
                final ActivityStreamLike like = new ActivityStreamLike();
                like.read(c);
                Boolean liked;
                if (like.getTransactionStateAsLong() == 0) {
                    liked = Boolean.TRUE;
                }
                else {
                    liked = null;
                }
                this.liked = liked;
            }
            else {
                liked = Boolean.FALSE;
            }
            // The header is bound here only if the update has already loaded; otherwise the object
            // loader binds it later using the stored liked value.
            if (this.activityObject != null) {
                this.bindHeader();
                return;
            }
            break;
        }
        case R.id.activitystreams_object_loader: {
            // An empty cursor leaves any earlier activityObject and header untouched.
            if (c.moveToFirst()) {
                (this.activityObject = new ActivityStreamObject()).read(c);
                this.bindHeader();
                // Favorites are synced only now, since syncFavorite does nothing while
                // activityObject is null.
                this.syncFavorite();
            }
        }
        }
    }

    private void bindHeader() {
        this.header.bindSubjectObject(getContext(), activityObject);
        String timeAgo;
        if (activityObject.getPublishedAsDate() == null) {
            timeAgo = null;
        }
        else {
            timeAgo = TextFormatUtils.formatTimeAgo(getContext(), activityObject.getPublishedAsDate().getTime());
        }
        // The title line is rebuilt only when there are likes to count or the like state is known;
        // with 0 likes and a pending like it keeps what bindSubjectObject set.
        if (activityObject.getLikesAsInt() > 0 || liked != null) {
            buildLikesLine((TextView) header.itemView.findViewById(R.id.title), activityObject.getAuthorName(), timeAgo, activityObject.getLikesAsInt(), liked,
                    ActivityStreamProvider.getLikesUri(activityObject.getId()));
        }
    }

    @Override
    public void bindItem(final StorableModelObject object, final View view) {
        // Rows are always comments, matching the model that createModel returns.
        final ActivityStreamComment comment = (ActivityStreamComment) object;
        ((TextView) view.findViewById(R.id.itemTitle)).setText(comment.getAuthorName());
        ActivityStreamUrns.loadAvatarById(view, R.id.itemIcon, comment.getAuthorId());
        ActivityStreamUrns.bindTextById(view, R.id.itemContent, comment.getSummaryAsString(), null, false);
        final TextView itemState = (TextView) view.findViewById(R.id.itemTime);
        final long transactionState = comment.getTransactionStateAsLong();
        String status;
        int visibility;
        // Flags 0, 1 or 2 show the pending label, flag 3 shows the deleting label, and only a
        // comment with none of these shows its age and hides the progress indicator; pending is
        // checked first, so it wins when both kinds of flag are set.
        if (TransactionStateBits.hasFlag(transactionState, 2) || TransactionStateBits.hasFlag(transactionState, 0) || TransactionStateBits.hasFlag(transactionState, 1)) {
            status = view.getResources().getString(R.string.pending);
            visibility = View.VISIBLE;
        }
        else if (TransactionStateBits.hasFlag(transactionState, 3)) {
            status = view.getResources().getString(R.string.update_deleting);
            visibility = View.VISIBLE;
        }
        else {
            status = TextFormatUtils.formatTimeAgo(view.getContext(), comment.getPublishedAsDate().getTime());
            visibility = View.GONE;
        }
        final String authorUserId = ActivityStreamUrns.extractId(comment.getAuthorId());
        // The active account's user id is compared with the author id stripped of its prefix to
        // decide whether the delete button applies.
        final boolean isOwnComment = AccountManager2.getActiveAccount().getUserId().equals(authorUserId);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.itemDelete);
        int deleteVisibility;
        if (isOwnComment) {
            deleteVisibility = View.VISIBLE;
        }
        else {
            // INVISIBLE rather than GONE keeps the button's space, so other people's comments line
            // up with the user's own.
            deleteVisibility = View.INVISIBLE;
        }
        imageButton.setVisibility(deleteVisibility);
        if (isOwnComment) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    EditService.startEdit(view.getContext(), CommentDelete.class,
                            ActivityStreamProvider.getCommentUri(comment.getParentId(), comment.getId()));
                }
            });
        }
        // The like count is stored as a string; an empty one means no likes line, only the status
        // text.
        final String likes = comment.getLikes();
        if (!TextUtils.isEmpty(likes)) {
            Boolean liked;
            // The like icon is offered only for a comment with no transaction state; a pending
            // comment still shows its count but no icon to toggle.
            if (transactionState == 0) {
                liked = !TextUtils.isEmpty(comment.getLikesId());
            }
            else {
                liked = null;
            }
            buildLikesLine(itemState, null, status, Integer.parseInt(likes), liked,
                    ActivityStreamProvider.getCommentLikesUri(comment.getParentId(), comment.getId()));
        }
        else {
            itemState.setText(status);
        }
        view.findViewById(R.id.itemEditProgressIndicator).setVisibility(visibility);
    }

    /**
     * Builds "[like icon] • N likes • time", each part optional, with an optional bold title on
     * its own line above, and makes the icon and the count tappable.
     */
    private void buildLikesLine(final TextView textView, final CharSequence title, final CharSequence timeText, final int likesAsInt,
            final Boolean likeState, final Uri uri) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        if (likeState != null) {
            // The builder starts empty, so the icon always sits at offset 0 to 1.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(" ");
            int iconEnd = spannableStringBuilder.length();
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text appended next to the span does
            // not widen it.
            spannableStringBuilder.setSpan(new ImageSpan(textView.getContext(), likeState ? R.drawable.ic_like_mini_selected : R.drawable.ic_like_mini), length, iconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable span covers the same single-space range as the icon, so tapping the
            // icon toggles the like.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                // Set on the first tap, so repeated taps on the same rendered line start only one
                // edit; each rebind creates a fresh span.
                boolean clicked;

                @Override
                public void updateDrawState(final TextPaint textPaint) {
                }

                @Override
                public void onClick(final View view) {
                    if (!this.clicked) {
                        this.clicked = true;
                        Context context = view.getContext();
                        // The like's URI is the given likes URI plus the encoded current user id,
                        // naming this user's own like.
                        final Uri withAppendedPath = Uri.withAppendedPath(uri, Uri.encode(ActivityStreamProvider.getCurrentUserId()));
                        // likeState is never null here, because this span is only made inside the
                        // non-null branch above.
                        if (likeState.booleanValue()) {
                            EditService.startEdit(context, LikeDelete.class, withAppendedPath);
                        }
                        else {
                            EditService.startEdit(context, LikeCreate.class, withAppendedPath);
                        }
                    }
                }
            }, length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (likesAsInt > 0) {
            // The count is preceded by a bullet separator; e.g. likeState TRUE and 2 likes give an
            // icon, then " • ", then the plural resource text for 2.
            spannableStringBuilder.append(" \u2022 ");
            final int countStart = spannableStringBuilder.length();
            final String quantityString = textView.getResources().getQuantityString(R.plurals.likes, likesAsInt, Integer.valueOf(likesAsInt));
            spannableStringBuilder.append(quantityString);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(final TextPaint textPaint) {
                }

                @Override
                public void onClick(final View view) {
                    final Context context = view.getContext();
                    // Tapping the count opens the likes list for the same URI that the like toggle
                    // uses.
                    final Intent intent = new Intent(context, ActivityStreamsLikesActivity.class);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }, countStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The separator before the time is added only if an icon or count precedes it, so a time
        // alone has no leading bullet.
        if (spannableStringBuilder.length() > 0 && timeText != null) {
            spannableStringBuilder.append(" \u2022 ");
        }
        if (timeText != null) {
            spannableStringBuilder.append(timeText);
        }
        if (title != null) {
            // Inserting at 0 shifts the spans already set; e.g. title "Ann" gives "Ann\n" followed
            // by the rest, with the bold gray span over offsets 0 to 3.
            spannableStringBuilder.insert(0, "\n");
            spannableStringBuilder.insert(0, title);
            spannableStringBuilder.setSpan(ActivityStreamCardViewHolder.boldGraySpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what lets the clickable spans receive taps; focusable is then
        // cleared so the line does not take focus.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
        textView.setFocusable(false);
    }

    @Override
    protected StorableModelObject createModel() {
        return new ActivityStreamComment();
    }

    @Override
    public Uri getPageUri() {
        return ActivityStreamProvider.getCommentsUri(getEntryId());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.update_list_item_simple;
    }

    @Override
    protected String getSortOrder() {
        // Oldest comments come first, so newly added ones appear at the bottom next to the input
        // footer.
        return "PUBLISHED ASC";
    }

    /**
     * Tapping a comment row does nothing; its only actions are the delete button and the like
     * spans.
     */
    @Override
    public void onItemClick(final ExtendedListView listView, final View view, final int position, final long id) {
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        // Null until the update has loaded, so the page has no author title before then.
        String authorName;
        if (activityObject != null) {
            authorName = activityObject.getAuthorName();
        }
        else {
            authorName = null;
        }
        return authorName;
    }

    @Override
    protected void syncFavorite() {
        // Until the update loads this does nothing; the object loader calls it again once
        // activityObject is set.
        if (this.activityObject != null) {
            super.syncFavorite();
        }
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }
}
