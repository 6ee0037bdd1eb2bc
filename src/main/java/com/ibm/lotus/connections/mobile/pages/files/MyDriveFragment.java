/*
 * Shows the synced drive as one list. Two cursor loaders query the same sync URI, one for
 * "collection" rows and one for "document" rows, and each feeds its own sub-adapter. Both
 * sub-adapters are joined in a CompositeListAdapter, and loader ids decide which adapter gets each
 * cursor. Refreshing also requests the favorite folders, and a content observer watches that URI
 * from onStart. Taps are routed to the folder or file adapter by the item's type.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.views.CompositeListAdapter;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class MyDriveFragment extends FilesListFragment2 {
	@Override
	public int getTitleResId() {
		return R.string.filesync_my_drive;
	}

	@Override
	public int getContainerId() {
		return R.id.files_my_drive_container;
	}

	@Override
	public Uri getPageUri() {
		return FilesProvider.syncFilesFoldersUri;
	}
	
	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	protected void initDefaultLoader() {
		// Both loaders use this fragment as their callbacks; only the ids tell them apart in
		// onCreateLoader and onCursorLoaded.
		getLoaderManager().initLoader(R.id.files_folder_folders_loader, null, this);
		getLoaderManager().initLoader(R.id.files_folder_files_loader, null, this);
	}

	@Override
	protected void restartDefaultLoader() {
		getLoaderManager().restartLoader(R.id.files_folder_folders_loader, null, this);
		getLoaderManager().restartLoader(R.id.files_folder_files_loader, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cursorLoader;
		switch (id) {
		case R.id.files_folder_folders_loader:
			// Both loaders use the same getSortLabel order and differ only in their CATEGORY
			// filter.
			cursorLoader = new CursorLoader(getActivity(), getPageUri(), null, "CATEGORY = 'collection'", null, getSortLabel());
			break;
		case R.id.files_folder_files_loader:
			cursorLoader = new CursorLoader(getActivity(), getPageUri(), null, "CATEGORY = 'document'", null, getSortLabel());
			break;
		default:
			// Only the two loader ids above are valid; any other id throws.
			throw new IllegalStateException();
		}
		return cursorLoader;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		// Runs once per delivered cursor, so a full load with both loaders triggers it twice. Its
		// return value is ignored.
		shouldSendMetrics();
		switch (loader.getId()) {
		case R.id.files_folder_files_loader:
			filesAdapter.swapCursor(data);
			break;
		case R.id.files_folder_folders_loader:
			foldersAdapter.swapCursor(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
		
	}

	@Override
	public void refreshData(int refreshType, boolean userInitiated) {
		super.refreshData(refreshType, userInitiated);
		// Fetch favorites
		requestRefresh(FilesProvider.favoriteFoldersRefUri, 
				3, userInitiated);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		ContentResolver resolver = getActivity().getContentResolver();
		// The second argument is true, so changes to any URI below the favorites URI also notify
		// contentObserver.
		resolver.registerContentObserver(FilesProvider.favoriteFoldersRefUri, true, contentObserver);
	}

	@Override
	public void onItemClick(ExtendedListView listView, View view, int position, long id) {
		Object obj = listView.getItemAtPosition(position);
		// Folder is tested first, so a folder never reaches the file adapter; items of any other
		// type are ignored.
		if (obj instanceof Folder)
			foldersAdapter.openFolder(getActivity(), (Folder)obj);
		else if (obj instanceof File)
			filesAdapter.openFile(getActivity(), (File)obj);
	}
	
	private FolderListAdapter foldersAdapter;
	private FileContextMenu filesAdapter;
	
	@Override
	protected void createAdapter() {
		foldersAdapter = new FolderListAdapter(this, getActivity(), "RemoveChild", "RemoveChild");
		filesAdapter = new FileContextMenu(this, listView, getEntryId());
		// The folders adapter is passed before the files adapter. onCursorLoaded uses both fields,
		// so this must run before any cursor arrives.
		adapter = new CompositeListAdapter(getActivity(), null, foldersAdapter, filesAdapter);
	}
}
