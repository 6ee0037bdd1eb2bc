/*
 * Organization files list page backed by the org files URI, sorted newest first. It is titled from
 * the server-config resources and shows a quiet empty state.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class OrgFilesFragment extends FilesListFragment2 {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved.";

	@Override
	protected String getSortOrder() {
		// Sorts by creation time in descending order, so the newest files appear first.
		return "CREATED DESC";
	}

	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.org_files);
	}

	@Override
	public int getContainerId() {
		return R.id.files_org_files_loader;
	}
	
	@Override
	public Uri getPageUri() {
		return FilesProvider.orgFilesUri;
	}

	@Override
	protected void createAdapter() {
		super.createAdapter();
		listView.setEmptyState(R.drawable.empty_files, R.string.update_all_quiet, R.string.files_organization_empty);
	}
}
