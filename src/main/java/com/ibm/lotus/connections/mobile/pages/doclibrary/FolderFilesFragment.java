/*
 * Lists the Doc Library files inside one folder, with a FolderDetailsFragment placed as a list
 * header. setupView adds the info_header view to the list and puts the details fragment into its
 * header container before the superclass sets up the list. The list reads from the folder-entries
 * URI built from containerId and entryId. A context-menu item removes the chosen file from this
 * folder, keyed by the file id and this folder's id.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

/**
 * Displays Doc Lib files in a folder and a folder's header information.
 * 
 */
public class FolderFilesFragment extends DocLibraryListFragment {

    public static FolderFilesFragment newInstance(Bundle arguments) {
        FolderFilesFragment fragment = new FolderFilesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceContent) {
    	// The inflated info_header provides R.id.headerContainer, which the transaction below
    	// targets.
    	listView.addHeaderView(inflater.inflate(R.layout.info_header, null));
        // On recreation the child fragment manager restores the existing details fragment, so
        // adding it again would put a second header fragment in the container.
        if (savedInstanceContent == null) {
            final Bundle arguments = getArguments();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            FolderDetailsFragment folderInfoFragment = FolderDetailsFragment.newInstance(arguments);
            transaction.add(R.id.headerContainer, folderInfoFragment).commit();
        }
        super.setupView(inflater, container, savedInstanceContent);
    }
    
    @Override
    public int getContainerId() {
        return R.id.files_folder_files_container;
    }

    @Override
    public Uri getPageUri() {
        // Unlike the header's buildFolderUri, this URI addresses the folder's contents rather than
        // the folder entry itself.
        return DocLibraryProvider.buildFolderEntriesUri(containerId, entryId);
    }
	@Override
	protected String getContainerId5() {
		// Exposes the library id to the superclass.
		return this.containerId;
	}
	@Override
	protected String getEntryId3() {
		// Exposes the folder's id to the superclass; it is also the folder id used for removal
		// below.
		return this.entryId;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.filesRemoveFromFolderContextMenuItem:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Each row view's tag holds the File bound to that row.
			File clickedFile = (File) info.targetView.getTag();
			String fileId = clickedFile.getId();
			// The removal is keyed by the file id and the folder id.
			FileActions.removeFileFromFolder(getActivity(), fileId, getEntryId3());
			result = true;
			break;

		default:
			// Every other item is left to the superclass.
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}


}
