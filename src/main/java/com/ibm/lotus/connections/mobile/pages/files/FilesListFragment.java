/*
 * Base for file list pages. It keeps the page's data fresh by re-announcing file-transfer changes,
 * and every resume, as a change of its page URI. A tapped file is opened through the adapter, and
 * a display-options header sits above the list. Between onStart and onStop it observes the
 * transfer provider. Subclasses supply the page URI and an adapter that must be a FileListAdapter.
 * Rows are created and bound by that adapter, so the list base class's model hooks are sealed off.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsControl;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class FilesListFragment extends BaseListFragment implements FileUriListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015"
            + "    All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft.";

    /**
     * Re-announces any transfer change as a change of this page's URI, so whatever watches the
     * page re-queries and picks up new transfer state. With a null Handler, onChange runs directly
     * on the thread that delivers the notification.
     */
    protected ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            getActivity().getContentResolver().notifyChange(getPageUri(), null);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Registration covers TRANSFER_URI and all its descendants, and happens only when download
        // is allowed.
        if (ServerConfig.getCurrentInstance().isDownloadAllowed()) {
            getActivity().getContentResolver().registerContentObserver(FileTransferProvider.TRANSFER_URI, true,
                    contentObserver);
        }
    }

    @Override
    public void onStop() {
        // Unregistration runs before super.onStop(). It runs unconditionally, including when
        // onStart skipped registration because download was not allowed.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (shouldLoadOnCreate()) {
            // The context menu is only registered for subclasses that keep shouldLoadOnCreate()
            // returning true.
            registerContextMenu(listView);
        }
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.recycler_fragment;
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
        // The cast assumes every row is a CommonFile. A null result is ignored, so a tap that maps
        // to no file does nothing.
        CommonFile item = (CommonFile) l.getItemAtPosition(position);

        if (item != null) {
            ((FileListAdapter) adapter).openFile(getActivity(), item);
        }
    }

    @Override
    protected final StorableModelObject createModel() {
        // Both model hooks are final and throw, because rows here are created and bound by the
        // file adapter rather than through the base class's model path.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void bindItem(StorableModelObject item, View view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onUriSelected(Uri uri, boolean canShare) {
        FileActions.setFolderSharePublic(getActivity(), uri, canShare);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sharing results are consumed by FileActions. Only results it reports as not handled
        // reach the base class.
        if (!FileActions.handleSharingResult(getActivity(), requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifying the page URI on every resume makes its observers reload, which picks up
        // changes made while the page was hidden.
        getActivity().getContentResolver().notifyChange(getPageUri(), null);
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The display-options control becomes the refresh listener, and its view is added as a
        // list header.
        refreshListener = new DisplayOptionsControl(this);

        View view = refreshListener.createView(getActivity(), null);
        listView.addHeaderView(view);
    }
}
