/*
 * Lists pinned folders on top of the base folder list. It supplies the title, the container id and
 * the pinned-folders URI, and sets the empty-state image and texts once the base adapter exists.
 * Whenever metrics are requested, it records a files READ event carrying the path part of the
 * files service URL.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class PinnedFoldersFragment extends AbstractFolderListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-X00, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	public int getTitleResId() {
		return R.string.files_view_pinned_folders;
	}
	
	@Override
	public int getContainerId() {
		return R.id.files_favorite_folders_loader;
	}
	
	@Override
	public Uri getPageUri() {
		return FilesProvider.PINNED_FOLDERS_URI;
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Uri.parse(...).getPath() keeps only the path of the service URL, dropping the scheme and
		// host; the method always returns true after tracking.
		EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, EventTracker.FILES, "READ", EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(), null);
		return true;
	}
	
    @Override
    protected void createAdapter() {
        // The empty state is set after the base creates the adapter, using the pinned-files image
        // and texts.
        super.createAdapter();
        listView.setEmptyState(R.drawable.empty_files, R.string.pinned_files_empty, R.string.pinned_files_content_empty);
    }
}
