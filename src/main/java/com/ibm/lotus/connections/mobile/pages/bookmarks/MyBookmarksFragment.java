/*
 * Shows the user's own bookmarks as a list backed by the provider's MY_URI, and adds an action-bar
 * item that opens the form for a new bookmark. The base list fragment supplies the query, the
 * iconSize field and openNewBookmarkForm. This subclass fills in the title, the container, the
 * data URI, how each row is bound and the menu.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class MyBookmarksFragment extends BookmarkListFragment {
    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.my_bookmarks_service);
    }

    @Override
    public int getContainerId() {
        return R.id.bookmarks_my_container;
    }

    @Override
    public Uri getPageUri() {
        return BookmarksProvider.MY_URI;
    }

    @Override
    public void bindItem(StorableModelObject item, View itemView) {
        BookmarkViewHelper.bindBookmarkIconItem((Bookmark) item, iconSize, itemView);
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);
        // The string resource id also serves as the menu item id, and the item has an empty text
        // title, so it carries just the add icon.
        menu.add(0, R.string.add_a_bookmark, 0, "").setIcon(R.drawable.ic_add_light);
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // Every item that reaches this handler opens the new-bookmark form, whatever its id, and
        // returning true marks the event as consumed.
        openNewBookmarkForm();

        return true;
    }
}
