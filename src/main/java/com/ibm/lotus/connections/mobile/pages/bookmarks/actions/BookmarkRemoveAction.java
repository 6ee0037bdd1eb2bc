/*
 * Removes a bookmark through the app endpoint and, on success, deletes the matching row from the
 * local MY_URI table. It asks the intent service to refresh the local bookmarks only when a row
 * was actually deleted. In every case it records the bookmark ID as the entry URI segment.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class BookmarkRemoveAction extends BaseBookmarkForm {

    @Override
    protected String getUrl() {
        return ServerConfig.getCurrentInstance().buildServiceUrl("/api/app", "dogear");
    }

    @Override
    protected Uri getTargetUri() {
        return BookmarksProvider.MY_URI;
    }

    @Override
    public void onSuccess() {

        // delete the entry in local database
        Uri uri =
            Uri.withAppendedPath(BookmarksProvider.MY_URI, values.getAsString("ID"));
        // delete returns the number of rows removed; zero means the row was already gone, so no
        // refresh is started.
        boolean success = context.getContentResolver().delete(uri, null, null) > 0;

        if (success) {
            notifyProviderChange();
        }
        setEntryUriSegment(values.getAsString("ID"));
    }


    // Asks the intent service to refresh the local bookmarks.
    private void notifyProviderChange() {
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
        Intent intent = intentBuilder.createIntent(context, BookmarksProvider.MY_URI, 0, true);
        intentBuilder.startIntent(context, intent);
    }
}
