/*
 * Lists the user's watchlist bookmarks from WATCH_URI, relying on the base list fragment for
 * everything else.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;

public class WatchlistBookmarksFragment extends BookmarkListFragment {
    @Override
    public int getTitleResId() {
        return R.string.bookmarks_mywatchlist;
    }

    @Override
    public int getContainerId() {
        return R.id.bookmarks_mywatchlist;
    }

    @Override
    public Uri getPageUri() {
        return BookmarksProvider.WATCH_URI;
    }
}
