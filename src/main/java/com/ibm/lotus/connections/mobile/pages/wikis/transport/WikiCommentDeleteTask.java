/*
 * Deletes a wiki comment on the server at the feed URL derived from its entry URI, with
 * EditTransactionBase carrying out the request. getTargetUri names the comments list, built from
 * the second and third path segments, so the deleted comment leaves that list. Two retries are
 * allowed, compared with none for adding and one for editing.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

public class WikiCommentDeleteTask extends EditTransactionBase {

    @Override
    protected String getUrl() {
        String feedUrl = WikisServiceHandler.getFeedPath(getEntryUri());
        ServerConfig config = ServerConfig.getCurrentInstance();
        // The feed path is turned into a full URL for the "wikis" service of the current server.
        return config.buildServiceUrl(feedUrl, "wikis");
    }

    @Override
    protected Uri getTargetUri() {
        // when the comment is deleted, we need to update the store for the list so that the comment will disappear.
        List<String> pathParts = getEntryUri().getPathSegments();
        return WikisProvider.getCommentsUri(pathParts.get(1), pathParts.get(2));
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_delete_comment);
    }

    @Override
    public CharSequence getErrorMessage() {
        // No separate error text; only the notification title is given.
        return null;
    }

    @Override
    public int getRetryLimit() {
        return 2;
    }
}
