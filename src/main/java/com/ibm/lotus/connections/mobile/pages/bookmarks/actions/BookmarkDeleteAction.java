/*
 * Deletes a bookmark on the user's bookmark service by addressing the app endpoint with the
 * bookmark's link as the url parameter, then shows a confirmation toast. The model comes from
 * createBookmark, a hook that subclasses can override, and MY_URI is named as the local data
 * affected. It allows a retry limit of 2 and supplies no custom error message.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class BookmarkDeleteAction extends EditTransactionBase {
    @Override
    protected StorableModelObject createModel() {
        return createBookmark();
    }

    @Override
    protected String getUrl() {
        Uri.Builder uriBuilder = Uri.parse("/api/app").buildUpon();
        uriBuilder.appendQueryParameter("url", ((Bookmark) model).getLinkAsString());
        return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "dogear");
    }

    @Override
    protected Uri getTargetUri() {
        return BookmarksProvider.MY_URI;
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_bookmark_delete);
    }

    @Override
    public CharSequence getErrorMessage() {
        return null;
    }

    /**
     * Subclasses may return a different Entry type here; createModel only delegates to it.
     */
    protected Entry createBookmark() {
        return new Bookmark();
    }

    @Override
    public int getRetryLimit() {
        return 2;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(context, R.string.bookmark_delete_confirmation, Toast.LENGTH_LONG).show();
    }
}
