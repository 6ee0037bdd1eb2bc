/*
 * Base for file lists sorted by newest modification first, with FileContextMenu as the row
 * adapter. Besides the base refresh, it also requests a refresh of the files-refresh URI. In
 * onStart it observes that URI and the general files URI, so changes to either reach the shared
 * content observer.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.ContentResolver;

import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public abstract class FilesListFragment2 extends FilesListFragment {
	
	@Override
	protected String getSortOrder() {
		return "MODIFIED DESC";
	}
	
	@Override
	public void refreshData(int flags, boolean force) {
		super.refreshData(flags, force);
		requestRefresh(FilesProvider.FILES_REFRESH_URI, 3, force);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ContentResolver resolver = getActivity().getContentResolver();
		// The general files URI is registered here only when it differs from the page's own URI.
		if (!FilesProvider.FILES_URI.equals(getPageUri()))
			resolver.registerContentObserver(FilesProvider.FILES_URI, true, contentObserver);
		resolver.registerContentObserver(FilesProvider.FILES_REFRESH_URI, true, contentObserver);
	}
	
	@Override
	protected void createAdapter() {
		adapter = new FileContextMenu(this, listView);
	}

	@Override
	public String getDisplayKey() {
		return "files";
	}

}
