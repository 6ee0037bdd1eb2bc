/*
 * Base for folder-list pages: it supplies a FolderListAdapter that binds the rows and opens a
 * folder on click, and it places a DisplayOptionsControl view above the list as a header. Each row
 * is modelled by createEntry(), which subclasses must override. While the page is started, one
 * ContentObserver watches the folders and favorite-folder URIs and re-announces any change on the
 * page URI so the list reloads. The observer is registered in onStart and removed in onStop. Each
 * refresh also requests the favorite-folder references.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsControl;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Base fragment for displaying lists of folders, with a display options header above the list.
 */
public abstract class AbstractFolderListFragment extends BaseListFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected StorableModelObject createModel() {
        return createEntry();
    }

    @Override
    public void refreshData(int requestId, boolean force) {
        super.refreshData(requestId, force);
        // Runs after the page's own refresh and passes the caller's force flag through unchanged.
        requestRefresh(FilesProvider.favoriteFoldersRefUri, 3, force);
    }

    /**
     * ContentObserver that listens for refreshes of this list and then updates its loader accordingly.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-announces a change on either watched URI as a change on the page URI. The
            // observer argument is null, so every observer of the page URI is told.
            getActivity().getContentResolver().notifyChange(getPageUri(), null);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        ContentResolver contentResolver = getActivity().getContentResolver();

        // also listen on foldersUri when this page shows a different uri
        if (!FilesProvider.foldersUri.equals(getPageUri())) {
            // Skipped when the page URI is foldersUri itself: onChange re-notifies the page URI,
            // so also watching it would make each notification fire another one without end.
            contentResolver.registerContentObserver(FilesProvider.foldersUri, true, contentObserver);
        }

        contentResolver.registerContentObserver(FilesProvider.favoriteFoldersRefUri, true, contentObserver);
    }

    @Override
    public void onStop() {
        // One unregister call removes the observer from every URI registered in onStart, whether
        // that was one URI or two.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        super.onStop();
    }

    /**
     * @category OVERRIDDEN
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.recycler_fragment;
    }

    @Override
    public void bindItem(StorableModelObject so, View view) {
        // Rows are bound by FolderListAdapter's list and grid binders, so binding through the
        // fragment is unsupported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onItemClick(ExtendedListView listView_, View view, int position, long id) {
        // The cast holds only while createAdapter builds a FolderListAdapter or a subclass.
        // Opening is delegated so that the adapter's transaction-state check applies.
        Folder item = (Folder) listView_.getItemAtPosition(position);
        ((FolderListAdapter) adapter).openFolder(getActivity(), item);
    }

    /**
     * Returns a new entry instance to model each list item.  Subclasses must override this; by default it throws.
     */
    protected Entry createEntry() {
        throw new UnsupportedOperationException();
    }


    @Override
    public Uri getPageUri() {
        return FilesProvider.foldersUri;
    }

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    } // protected boolean shouldShowOptionsMenu() def

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected void createAdapter() {
        // Uses the two-argument constructor, so the delete and move permissions are null and
        // canDelete and canMove return false: rows of this adapter never offer Delete or Move.
        adapter = new FolderListAdapter(this, getActivity());
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same DisplayOptionsControl serves as refreshListener and supplies the header view,
        // so the options above the list and the refresh callbacks share one object.
        this.refreshListener = new DisplayOptionsControl(this);
        View header = refreshListener.createView(getActivity(), null);
        listView.addHeaderView(header);
    }
}
