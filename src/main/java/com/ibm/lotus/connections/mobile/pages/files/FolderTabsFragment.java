/*
 * Sets up a folder picker with three scopes: my folders, folders shared with me, and pinned
 * folders. Each scope is a provider URI tagged with access and isExternal query parameters. The
 * picker starts on the scope at getDefaultTab().
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public abstract class FolderTabsFragment extends FolderPickerDialog {
	
	@Override
	protected ScopeAdapter createAdapter() {
		return new ScopeAdapter(getActivity(), android.R.layout.simple_list_item_1, buildScopeItems());
	}

	protected ScopeItem[] buildScopeItems() {
		// Own folders are queried with access=manager and the other two with access=contributor.
		// Every tab passes isExternal=false.
		return new ScopeItem[] {
				new ScopeItem(buildTabUri(FilesProvider.foldersUri, "manager", false), getString(R.string.files_view_my_folders)),
				new ScopeItem(buildTabUri(FilesProvider.foldersSharedWithMeUri, "contributor", false), getString(R.string.files_view_folders_shared_with_me), true, false),
				new ScopeItem(buildTabUri(FilesProvider.favoriteFoldersUri, "contributor", false), getString(R.string.files_view_pinned_folders), true, false) };
	}
	
	protected Uri buildTabUri(Uri baseUri, String access, boolean isExternal) {
		// Access is appended first; for example, foldersUri becomes
		// foldersUri?access=manager&isExternal=false.
		return appendExternalParam(appendAccessParam(baseUri, access), isExternal);
	}
	
	private Uri appendAccessParam(Uri baseUri, String access) {
		return baseUri.buildUpon()
				.appendQueryParameter("access", access).build();
	}
	
	private Uri appendExternalParam(Uri baseUri, boolean isExternal) {
		return baseUri.buildUpon()
				.appendQueryParameter("isExternal", isExternal ? Boolean.TRUE.toString() : Boolean.FALSE.toString()).build();
	}
	
	@Override
	protected Uri initContentRef() {
		// getDefaultTab() must index one of the items from buildScopeItems: 0 to 2 unless a
		// subclass changes the list.
		return scopeAdapter.getItem(getDefaultTab()).getUri();
	}

	protected int getDefaultTab() {
		return 0;
	}
}
