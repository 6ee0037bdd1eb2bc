/*
 * Deletes a community bookmark through the communities service instead of the personal one,
 * reusing the parent's model, messages, retry limit and toast. Both the community UUID and the
 * bookmark reference come from the entry URI, and the target is that community's entry under
 * COMMUNITY_URI.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

public class CommunityBookmarkDeleteAction extends BookmarkDeleteAction {
    @Override
    protected String getUrl() {
        Uri.Builder uriBuilder = Uri.parse("/service/atom/community/bookmarks").buildUpon();
        uriBuilder.appendQueryParameter("communityUuid", getCommunityUuid());
        // For an entry path "/community/c1/b9", communityUuid is "c1" (second to last) and
        // referenceId is "b9" (last).
        uriBuilder.appendQueryParameter("referenceId", getEntryUri().getLastPathSegment());
        return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "communities");
    }

    @Override
    protected Uri getTargetUri() {
        return Uri.withAppendedPath(BookmarksProvider.COMMUNITY_URI, getCommunityUuid());
    }

    private String getCommunityUuid() {
        List<String> pathSegments = getEntryUri().getPathSegments();
        return pathSegments.get(pathSegments.size() - 2);
    }
}
