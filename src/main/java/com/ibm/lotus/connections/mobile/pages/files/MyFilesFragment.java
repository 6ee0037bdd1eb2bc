/*
 * Files list page backed by the files provider URI. It is titled from the server-config string
 * resources and adds the shared files menu items. It logs a read event whenever metrics are
 * requested and shows an empty state with an add action.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class MyFilesFragment extends FilesListFragment2 {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved.";

	@Override
	public Uri getPageUri() {
		return FilesProvider.filesUri;
	}

	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.my_files_service);
	}

	@Override
	public int getContainerId() {
		return R.id.files_my_files_loader;
	}
	
	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);
		FilesMenus.populateMenu(this, menu, inflater);
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		Bundle args = new Bundle();
		// The page title is sent as the upload location. The parent handler runs only when
		// FilesMenus returns false, because || short-circuits.
		args.putString("com.ibm.lotus.connections.mobile.uploadLocationExtra", getTitle3());
		return FilesMenus.handleMenuItem(this, item, args) || super.handleFragmentMenuItem(item);
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Only the path part of the configured files service URL goes into the event, never the
		// full URL. The method always reports true.
		EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, "LIBRARY", "READ", EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(), null);
		return true;
	}

	@Override
	protected void createAdapter() {
		super.createAdapter();
		// The inherited adapter setup runs first; only the empty-state image, action and message
		// are set here.
		listView.setEmptyState(R.drawable.empty_files, R.string.files_add, R.string.my_files_empty_content);
	}
}
