/*
 * Organization folders list page backed by the org folders URI. It keeps the inherited adapter and
 * sets only its title, container id and empty state.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public class OrgFoldersFragment extends AbstractFolderListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved.";

	@Override
	public int getTitleResId() {
		return R.string.files_view_org_folders;
	}

	@Override
	public int getContainerId() {
		return R.id.files_org_folders_loader;
	}
	
	@Override
	public Uri getPageUri() {
		return FilesProvider.orgFoldersUri;
	}

	@Override
	protected void createAdapter() {
		super.createAdapter();
		listView.setEmptyState(R.drawable.empty_files, R.string.update_all_quiet, R.string.files_organization_empty);
	}
}
