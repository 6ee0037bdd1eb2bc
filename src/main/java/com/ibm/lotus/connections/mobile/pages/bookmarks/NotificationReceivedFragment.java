/*
 * Lists the bookmark notifications the user has received, read from RECEIVED_URI and drawn in the
 * source row layout with the sender and date.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class NotificationReceivedFragment extends BookmarkListFragment {
    @Override
    public int getTitleResId() {
        return R.string.bookmarks_notificationreceived;
    }

    @Override
    public int getContainerId() {
        return R.id.bookmarks_notificationreceived;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.list_item_source;
    }

    @Override
    public Uri getPageUri() {
        return BookmarksProvider.RECEIVED_URI;
    }

    @Override
    public void bindItem(StorableModelObject item, View itemView) {
        // The sent_by_on string goes to the helper as the label format for the sender-and-date
        // line of each row.
        BookmarkViewHelper.bindSentBookmarkItem((Bookmark) item, R.string.sent_by_on, iconSize, itemView);
    }

    @Override
    protected String getSortOrder() {
        // Newest first: the provider query orders rows by the NOTIFIEDDATE column, descending.
        return "NOTIFIEDDATE DESC";
    }
}
