/*
 * List page for the user's own folders. It reuses the shared files menu and sends the current
 * title as the upload location. It logs a read event for metrics and installs its own adapter. In
 * that adapter, delete is always offered, while move needs both a network connection and server
 * support for nested folders.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;

public class MyFoldersFragment extends AbstractFolderListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved.";

	@Override
	public int getTitleResId() {
		return R.string.files_view_my_folders;
	}

	@Override
	public int getContainerId() {
		return R.id.files_my_folders_loader;
	}
	
	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);
		FilesMenus.populateMenu(this, menu, inflater);
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		Bundle args = new Bundle();
		// getTitle3 is not overridden here, so the upload location comes from the inherited title.
		args.putString("com.ibm.lotus.connections.mobile.uploadLocationExtra", getTitle3());
		return FilesMenus.handleMenuItem(this, item, args) || super.handleFragmentMenuItem(item);
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Same event shape as the my-files page, except the second argument is EventTracker.FILES
		// instead of "LIBRARY". The method always returns true.
		EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, EventTracker.FILES, "READ", EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(), null);	
		return true;
	}

	@Override
	protected void createAdapter() {
		// super.createAdapter is not called; the list always uses this class's own adapter.
		adapter = new MyFoldersAdapter(this, getActivity());
		listView.setEmptyState(R.drawable.empty_files, R.string.files_add, R.string.my_files_empty_content);
	}

	private static class MyFoldersAdapter extends FolderListAdapter {
		public MyFoldersAdapter(BaseListFragment fragment, FragmentActivity activity) {
			super(fragment, activity);
		}

		@Override
		public boolean canMove(Context context, Folder folder) {	
			// Both conditions are checked on every call, using the application context rather than
			// the passed one. Going offline therefore hides the move action on the next check.
			return LotusUtils.isNetworkConnected(ConnectionsApplication.getAppContext()) && ServerConfig.getCurrentInstance().isNestedFoldersAllowed();
		}

		@Override
		public boolean canDelete(Context context, Folder folder) {
			// Delete is offered for every folder in this list, whatever folder is passed.
			return true;
		}
	}
}
