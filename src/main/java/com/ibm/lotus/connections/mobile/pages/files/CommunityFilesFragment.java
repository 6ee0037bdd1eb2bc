/*
 * Lists the community files by giving the inherited files list a title from server-aware
 * resources, a loader container id, the community files provider URI and its own empty-state image
 * and texts; each override returns a constant or a resource.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Shows the community files.
 * 
 */
public class CommunityFilesFragment extends FilesListFragment2 {

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.community_files);
    }

    @Override
    public int getContainerId() {
        return R.id.files_user_community_files_loader;
    }

    @Override
    public Uri getPageUri() {
        return FilesProvider.COMMUNITY_FILES_URI;
    }

    @Override
    protected void createAdapter() {
        super.createAdapter();
        // Calls the inherited adapter setup first, then sets community-specific empty-state
        // artwork and messages.
        listView.setEmptyState(R.drawable.empty_files, R.string.community_files_empty, R.string.community_files_content_empty);
    }

}
