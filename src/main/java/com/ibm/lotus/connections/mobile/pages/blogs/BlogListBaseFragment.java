/*
 * Shared base for the fragments that list blogs. It reads each cursor row into a Blog, binds that
 * row through BlogHelper, opens the blog when a row is tapped, and offers an edit action on long
 * press when the user is an author of that blog. Subclasses supply the page URI, title, container
 * and row layout. The page URI is also written into the page intent as the selection extra, the
 * same key BlogIntents uses to pick a list. When metrics are checked, the fragment logs a blogs
 * READ event.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.EditBlogForm;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.logging.masking.LogMasker;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class BlogListBaseFragment extends
        com.ibm.lotus.connections.mobile.pages.BaseListFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    // Data handling

    @Override
    protected StorableModelObject createModel() {
        // The model read from each cursor row comes from buildFavoriteItem, so overriding that one
        // hook changes the model type for every row.
        return buildFavoriteItem();
    }

    // Lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This registration is what lets long presses on the list reach onCreateContextMenu below.
        registerContextMenu(listView);
    }

    // Item handling

    protected Entry buildFavoriteItem() {
        return new Blog();
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        // The row cast to Blog holds because createModel builds Blog instances. The false flag is
        // passed to BlogHelper.bindBlogItem unchanged.
        BlogHelper.bindBlogItem((Blog) item, view, false);
    }

    @Override
    public void onItemClick(ExtendedListView listView, View v, int position,
            long id) {
        // Each adapter item is a cursor positioned at the tapped row. A null item does nothing.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);

        if (cursor != null) {
            Blog blog = (Blog) readModel(cursor);
            // A blog is opened only when TransactionStateBits.hasState(..., 0) is false for its
            // transaction state. Otherwise the tap is dropped without any feedback.
            if (!TransactionStateBits.hasState(
                    blog.getTransactionStateAsLong(), 0)) {
                AppLogger.logFine(
                        "Showing blog: \"" + blog.getTitle().getText() + "\"",
                        new Object[] {});
                getActivity().startActivity(
                        BlogIntents.createBlogIntent(getActivity(), blog));
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for list views, whose context menus carry an AdapterContextMenuInfo. Its
        // position indexes the same adapter that a click uses.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position;
        Cursor cursor = (Cursor) listView.getItemAtPosition(index);

        if (cursor != null) {
            // Declared final so the menu click listener can use it after this method returns.
            final Blog blog = (Blog) readModel(cursor);
            // The header and edit item appear only when BlogHelper.isAuthor accepts the active
            // person. Anyone else gets no menu entries here, only a fine-level log line.
            if (BlogHelper.isAuthor(blog,
                    AccountManager2.getActivePerson())) {
                menu.setHeaderTitle(ServerConfig.getStringFromResources(
                        getResources(), R.string.blog));
                MenuItem item = menu.add(R.string.edit);
                // The listener returns true to mark the click as handled. It passes the blog read
                // when the menu was built to EditBlogForm under the model extra.
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent editIntent = new Intent(getActivity(),
                                EditBlogForm.class);
                        editIntent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", blog);
                        startActivity(editIntent);
                        return true;
                    }
                });
            } else {
                // The person's name is masked before it is logged, but the blog title is logged
                // unchanged.
                AppLogger.logFine(LogMasker.getInstance().maskString(
                        AccountManager2.getActivePerson().getName())
                        + " not allowed to edit blog \""
                        + blog.getTitle().getText() + "\"", new Object[] {});
            }
        }
    }

    // Menus

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    // Intents

    @Override
    public Intent getPageIntent() {
        // Adds the current page URI as the selection extra to the base page intent. If the base
        // returns null, null is returned.
        Intent pageIntent = super.getPageIntent();
        if (pageIntent != null) {
            pageIntent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getPageUri()
                    .toString());
        }
        return pageIntent;
    }

    @Override
    protected boolean shouldSendMetrics() {
        // Logs a blogs READ event as a side effect, then reports true.
        com.ibm.lotus.connections.mobile.pages.util.EventTracker.trackEventWithLink(
                getActivity(),
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                "READ",
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                null);
        return true;
    }

}
