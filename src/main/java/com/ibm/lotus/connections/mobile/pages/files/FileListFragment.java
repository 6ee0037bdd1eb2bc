/*
 * Shows the files inside one folder, most recently added first, with the folder's details fragment
 * as a list header. The folder is the base class's entryId: it selects the query URI and is handed
 * to the context-menu adapter as the parent id. The nested FolderFileContextMenu fills the base
 * menu's link and final slots with "move to folder" and "remove from folder" entries. Both entries
 * appear only when the folder grants the EditContent permission.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class FileListFragment extends FilesListFragment2 {

private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";


	/**
	 * A null cfg is replaced by an empty Bundle, so getArguments() always returns a Bundle;
	 * setupView copies the arguments with new Bundle(getArguments()).
	 */
	public static FileListFragment newInstance(Bundle cfg) {
		FileListFragment ret = new FileListFragment();
		ret.setArguments((cfg == null) ? new Bundle() : cfg);
		return ret;
	}

    @Override
    public int getTitleResId() { return R.string.files; }

    @Override
    public int getContainerId() { return R.id.files_folder_files_container; }

    @Override
    public Uri getPageUri() {
        // The list query is scoped to the folder named by entryId.
        return FilesProvider.filesFolderUri(entryId);
    }

    @Override
    protected String getSortOrder() {
        // Handed to the base class as the query's sort clause; descending on ADDED puts the newest
        // additions at the top.
        return "ADDED DESC";
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated header holds R.id.headerContainer, which the details fragment on the next
        // lines is placed into.
        listView.addHeaderView(inflater.inflate(R.layout.info_header, null));
        // On re-creation the child fragment manager restores the FolderDetailsFragment it already
        // holds, so adding it again would stack a second copy in the header.
        if (savedInstanceState == null) {
            // The header fragment gets its own copy of this fragment's arguments, so it sees the
            // same folder id.
            getChildFragmentManager().beginTransaction().add(R.id.headerContainer, FolderDetailsFragment.newInstance(new Bundle(getArguments()))).commit();
        }
        super.setupView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean supportsFavorites() { return false; }

    /**
     * entryId becomes the menu's parentId, so every move or remove action targets this folder.
     */
    @Override
    protected void createAdapter() { this.adapter = new FolderFileContextMenu(this, listView, entryId); }

    public static class FolderFileContextMenu extends FileContextMenu {

        public FolderFileContextMenu(BaseListFragment fragment, ExtendedListView listView, String parentId) {
          super(fragment, listView, parentId);
        }


        /**
         * Builds a "move file to folder" entry with the current folder as the source; nothing is
         * added without edit rights on the folder.
         */
        protected void addPinMenuItem(final Context context, Menu menu, final File file) {
            // Copied into a final local so the anonymous listener can capture it.
            final String folderId = parentId;
            if (canEditContent(context, folderId)) {
                menu.add(R.string.move_file_to_folder)
                        .setIcon(R.drawable.ic_contextual_move)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                FileActions.showMoveDialog(parentPage.getActivity().getSupportFragmentManager(), file, folderId, "document");
                            return true;
                            }
                        });
            }
        }
        protected void addRemoveItem(final Context context, Menu menu, final File file) {
            final String folderId = parentId;
            if (canEditContent(context, folderId)) {
                menu.add(R.string.remove)
                        .setIcon(R.drawable.ic_contextual_remove_to_folder)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                String fileId = file.getId();
                                FileActions.removeFileFromFolder(context, fileId, folderId);
                                return true;
                            }
                        });
            }
        }

        /**
         * The base class passes a CommonFile; the cast assumes every row in this list is a File
         * and would throw ClassCastException otherwise.
         */
        @Override
        protected void addLinkMenuItems(final Context context, Menu menu, CommonFile commonFile) {
            addPinMenuItem(context, menu, (File) commonFile);
        }

        @Override
        protected void addFinalMenuItems(final Context context, Menu menu, CommonFile commonFile) {
            addRemoveItem(context, menu, (File) commonFile);
        }

        /**
         * Looks the folder up by id and checks for the EditContent permission each time a menu is
         * built, so the result follows the folder data currently on hand.
         */
        private boolean canEditContent(Context context, String folderId) {
            return FileActions.hasEntryPermission(FileActions.getFolderById(context, folderId), "EditContent");
        }

    }
}
