/*
 * Updates a bookmark on the server. The request body is the Atom bookmark entry built from the
 * model, with the extra data added as categories. It goes to the app endpoint with the bookmark
 * URL, taken from the extra URI, as the url parameter. The model is not fetched before editing,
 * and the retry limit is 1.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class BookmarkEditAction extends ValuesEditTransaction {

    @Override
    protected String getPath() {
        return BookmarkXmlBuilder.buildEntryXml((Bookmark) model, getExtraData());
    }

    @Override
    protected String getUrl() {
        Uri.Builder uriBuilder = Uri.parse("/api/app").buildUpon();
        // The whole extra URI string becomes the query value, percent-encoded by the builder.
        uriBuilder.appendQueryParameter("url", getExtraUri().toString());
        return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "dogear");
    }

    @Override
    protected Uri getTargetUri() {
        return BookmarksProvider.MY_URI;
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_bookmark_edit);
    }

    @Override
    protected boolean usesModelFetch() {
        return false;
    }

    @Override
    protected StorableModelObject createModel() {
        return new Bookmark();
    }

    @Override
    public int getRetryLimit() {
        return 1;
    }
}
