/*
 * Lists the files the user has shared, newest share first, and subtitles each row with its share
 * date. The page URI, sort order and container id feed the inherited list loading. The private
 * adapter only changes the subtitle.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class SharedByMeFragment extends FilesListFragment2 {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015"
            + "    All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft.";

    @Override
    public int getTitleResId() {
        return R.string.files_view_shared_by_me;
    }

    @Override
    public int getContainerId() {
        return R.id.files_shared_by_loader;
    }

    @Override
    public Uri getPageUri() {
        return FilesProvider.filesSharedByMeUri;
    }

    @Override
    protected String getSortOrder() {
        // Sorting on the SHARED column in descending order puts the most recent shares on top.
        return "SHARED DESC";
    }

	@Override
	protected boolean shouldSendMetrics() {
		// Records a READ event for the files container, using just the path part of the files
		// service URL, then returns true.
		EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, EventTracker.FILES, "READ",
				EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(),
				null);
		return true;
	}

    @Override
    protected void createAdapter() {
        adapter = new SharedByMeAdapter(this, listView);
    }

    private static class SharedByMeAdapter extends FileContextMenu {
        public SharedByMeAdapter(BaseListFragment page, ExtendedListView list) {
            super(page, list);
        }

        @Override
        protected CharSequence getSubtitle(Context context, CommonFile file) {
            // Every row is cast to File, so the list must hold File rows. The date comes from
            // getSharedAsDate, formatted through FileActions.formatDate.
            return context.getString(R.string.files_shared_on, FileActions.formatDate(context,
                    ((File) file).getSharedAsDate()));
        }
    }
}
