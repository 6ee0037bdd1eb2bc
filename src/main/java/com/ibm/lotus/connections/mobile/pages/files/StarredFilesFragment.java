/*
 * Lists starred files on top of FilesListFragment2, which supplies sorting, refresh and the
 * context-menu adapter. The page reads PINNED_FILES_URI and gets its title string through
 * ServerConfig. It uses the same empty-state texts and files READ metric as the pinned folders
 * page.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class StarredFilesFragment extends FilesListFragment2 {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-X00, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected void createAdapter() {
        super.createAdapter();
        // Reuses the pinned-files empty image and texts once the base adapter has been created.
        listView.setEmptyState(R.drawable.empty_files, R.string.pinned_files_empty, R.string.pinned_files_content_empty);
    }

	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.starred_files);
	}
	
	@Override
	public int getContainerId() {
		return R.id.files_favorite_files_loader;
	}
	
	@Override
	public Uri getPageUri() {
		// Starred files are read from the pinned-files content URI.
		return FilesProvider.PINNED_FILES_URI;
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Tracks a files READ event with only the path of the files service URL, and always
		// returns true.
		EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, EventTracker.FILES, "READ", EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(), null);
		return true;
	}

}
