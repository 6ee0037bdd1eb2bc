/*
 * Lists the bookmark notifications the user has sent, read from SENT_URI and drawn in the source
 * row layout with the recipient and date.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class NotificationSentFragment extends BookmarkListFragment {
    @Override
    public int getTitleResId() {
        return R.string.bookmarks_notificationsent;
    }

    @Override
    public int getContainerId() {
        return R.id.bookmarks_notificationsent;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.list_item_source;
    }

    @Override
    public Uri getPageUri() {
        return BookmarksProvider.SENT_URI;
    }

    @Override
    public void bindItem(StorableModelObject item, View itemView) {
        // The sent_to_on string goes to the helper as the label format for the recipient-and-date
        // line of each row.
        BookmarkViewHelper.bindReceivedBookmarkItem((Bookmark) item, R.string.sent_to_on, iconSize, itemView);
    }

    @Override
    protected String getSortOrder() {
        // Newest first: the provider query orders rows by the NOTIFIEDDATE column, descending.
        return "NOTIFIEDDATE DESC";
    }
}
