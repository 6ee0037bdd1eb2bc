/*
 * Lists public bookmarks from PUBLIC_URI, titled by the server-configured service string and using
 * the base class's default row binding.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class PublicBookmarksFragment extends BookmarkListFragment {
    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.public_bookmarks_service);
    }

    @Override
    public int getContainerId() {
        return R.id.bookmarks_public_container;
    }

    @Override
    public Uri getPageUri() {
        return BookmarksProvider.PUBLIC_URI;
    }
}
