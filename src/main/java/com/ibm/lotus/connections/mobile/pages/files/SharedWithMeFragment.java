/*
 * Lists files others have shared with the user, newest first. Each row is subtitled with who
 * shared it and when. An empty-state image and messages are shown when the list is empty. It
 * reuses the inherited list loading with its own page URI, sort order and container id.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class SharedWithMeFragment extends FilesListFragment2 {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015"
            + "    All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft.";

    @Override
    public int getTitleResId() {
        return R.string.shared_with_me;
    }

    @Override
    public int getContainerId() {
        return R.id.files_shared_with_loader;
    }

    @Override
    public Uri getPageUri() {
        return FilesProvider.filesSharedWithMeUri;
    }

    @Override
    protected String getSortOrder() {
        // Sorting on SHARED in descending order puts the latest shares first.
        return "SHARED DESC";
    }

	@Override
	protected boolean shouldSendMetrics() {
		// Records the same container-level READ event as the shared-by-me page, built from the
		// path of the files service URL.
		EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, EventTracker.FILES, "READ",
				EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(),
				null);
		return true;
	}

    @Override
    protected void createAdapter() {
        adapter = new SharedWithMeAdapter(this, listView);
        // The empty state is set together with the adapter, so it is in place before the first
        // load reports no rows.
        listView.setEmptyState(R.drawable.empty_files, R.string.update_all_quiet,
                R.string.files_shared_with_me_empty);
    }

    private static class SharedWithMeAdapter extends FileContextMenu {
        public SharedWithMeAdapter(BaseListFragment page, ExtendedListView list) {
            super(page, list);
        }

        @Override
        protected CharSequence getSubtitle(Context context, CommonFile file) {
            String date = FileActions.formatDate(context, ((File) file).getSharedAsDate());
            // Each row is cast to File. A missing sharer gives an empty name, so the string is
            // formatted with "" and the formatted date as its two arguments.
            Person person = ((File) file).getSharedBy();
            return context
                    .getString(
                            R.string.files_shared_by_on,
                            person == null ? "" : ConnectionsApplication.getUiConfig()
                                    .toDisplayName(person.getName()), date);
        }
    }
}
