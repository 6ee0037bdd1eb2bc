/*
 * Edits a community bookmark through the communities service, sending the same entry XML body as a
 * personal edit. The community UUID and the reference ID are the second-to-last and last segments
 * of the entry URI. The target is COMMUNITY_URI itself, without the UUID appended.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

public class CommunityBookmarkEditAction extends BookmarkEditAction {
    @Override
    protected String getUrl() {
        Uri.Builder uriBuilder = Uri.parse("/service/atom/community/bookmarks").buildUpon();
        uriBuilder.appendQueryParameter("communityUuid", getCommunityUuid());
        uriBuilder.appendQueryParameter("referenceId", getEntryUri().getLastPathSegment());
        return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "communities");
    }

    private String getCommunityUuid() {
        List<String> pathSegments = getEntryUri().getPathSegments();
        return pathSegments.get(pathSegments.size() - 2);
    }

    @Override
    protected Uri getTargetUri() {
        return BookmarksProvider.COMMUNITY_URI;
    }
}
