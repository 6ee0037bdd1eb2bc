/*
 * Shows the contents of one folder in a single list. Two loaders query the same folder-contents
 * URI: rows of category 'collection' go to the folder adapter, and rows of category 'document' go
 * to the file adapter. A composite adapter joins the two, with folders first. A folder-details
 * child fragment sits in a list header and also receives activity results. Refresh and observation
 * cover the folder-refresh URI in addition to what the base handles.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.views.CompositeListAdapter;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class FolderContentFragment extends FilesListFragment2 {

	private FolderListAdapter folderAdapter;
	private FileContextMenu fileAdapter;

	public static FolderContentFragment newInstance(Bundle args) {
		FolderContentFragment fragmentByTag = new FolderContentFragment();
		// A null argument bundle is replaced with an empty one, so setupView can safely copy
		// getArguments().
		fragmentByTag.setArguments(args != null ? args : new Bundle());
		return fragmentByTag; 
	}
	
	@Override
	public int getTitleResId() {
		return R.string.files;
	}

	@Override
	public int getContainerId() {
		return R.id.files_folder_files_container;
	}
	
	@Override
	public android.net.Uri getPageUri() {
		return FilesProvider.folderContentsUri(entryId);
	}
	
	@Override
	protected String getSortOrder() {
		return "MODIFIED DESC";
	}
	
	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.info_header, null);
		listView.addHeaderView(v);
		// The header fragment is added only on first creation; after re-creation the child
		// fragment manager restores it, and adding it again would create a duplicate.
		if (savedInstanceState==null)
			getChildFragmentManager().beginTransaction().
			add(R.id.headerContainer, FolderDetailsFragment.newInstance(new Bundle(getArguments())), "folderDetailsHeaderTag").commit();
		super.setupView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the header fragment, which is found by the same tag used when
		// it was added.
		Fragment tag = getChildFragmentManager().findFragmentByTag("folderDetailsHeaderTag");
		if (tag!=null)
			tag.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initDefaultLoader() {
		// Both loaders run with this fragment as callback and are told apart by id in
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
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case R.id.files_folder_files_loader:
				loader = new CursorLoader(getActivity(), getPageUri(), null, "CATEGORY = 'document'",	null,
						getSortLabel());
				break;
			case R.id.files_folder_folders_loader:
				loader = new CursorLoader(getActivity(), getPageUri(), null, "CATEGORY = 'collection'",	null,
					getSortLabel());
				break;
			default:
				// Any loader id other than the two above is rejected.
				throw new IllegalStateException();
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}
	
	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		// Runs on each load from either loader, so one refresh can trigger it twice.
		shouldSendMetrics();
		switch (loader.getId()) {
		case R.id.files_folder_files_loader:
			// Each cursor goes to its own adapter; createAdapter must already have built both
			// adapters before any load arrives.
			fileAdapter.swapCursor(cursor);
			break;
		case R.id.files_folder_folders_loader:
			folderAdapter.swapCursor(cursor);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refreshData(int flags, boolean force) {
		super.refreshData(flags, force);
		requestRefresh(FilesProvider.FOLDERS_REFRESH_URI, 3, force);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getActivity().getContentResolver().registerContentObserver(FilesProvider.FOLDERS_REFRESH_URI, true, contentObserver);
	}

	@Override
	public void onItemClick(ExtendedListView parent, View v, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Clicks are dispatched by item type; items that are neither a folder nor a file are
		// ignored.
		if (item instanceof Folder) {
			folderAdapter.openFolder(getActivity(), (Folder)item);
		} else if (item instanceof File) {
			fileAdapter.openFile(getActivity(), (File)item);
		}
	}

	@Override
	protected void createAdapter() {
		// The file adapter gets this folder's entry id; the composite adapter lists the folder
		// adapter before the file adapter.
		folderAdapter = new FolderListAdapter(this, getActivity(), "RemoveChild", "RemoveChild");
		fileAdapter = new FileListFragment.FolderFileContextMenu(this, listView, getEntryId());
		adapter = new CompositeListAdapter(getActivity(), null, folderAdapter, fileAdapter);
	}

}
