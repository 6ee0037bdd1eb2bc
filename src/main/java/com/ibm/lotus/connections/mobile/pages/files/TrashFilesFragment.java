/*
 * Lists files in the trash through the inherited files list, using the trash provider URI sorted
 * by UPDATED descending. Its adapter hides each row's actions button and shows the deletion date
 * as the subtitle. Item taps are ignored, creation-time loading is declined, and a files READ
 * event is tracked whenever the base asks about metrics.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class TrashFilesFragment extends FilesListFragment2 {

    private static class TrashListAdapter extends FileContextMenu {

        public TrashListAdapter(BaseListFragment fragment, ExtendedListView listView) {
            super(fragment, listView);
        }

        @Override
        protected void addActionsMenu(Context context, CommonFile data, View itemView) {
            ((ImageView) itemView.findViewById(R.id.actionsButton)).setVisibility(View.GONE);
        }

        @Override
        protected CharSequence getSubtitle(Context context, CommonFile data) {
            // Casts each row to File, so every item the trash URI yields must be a File to supply
            // its deleted date.
            return FileActions.formatDate(context, ((File) data).getDeletedWhenAsDate());
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.trash;
    }

    @Override
    public int getContainerId() {
        return R.id.trash_container;
    }

    @Override
    public Uri getPageUri() {
        return FilesProvider.TRASH_URI;
    }

    /**
     * Empty body: tapping a trashed file opens nothing.
     */
    @Override
    public void onItemClick(final ExtendedListView listView, View view, int position, long id) {
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    @Override
    protected String getSortOrder() {
        return "UPDATED DESC";
    }

    /**
     * Besides answering true, this records a READ event against the path of the server's files
     * service URL each time it is called.
     */
    @Override
    protected boolean shouldSendMetrics() {
        EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, EventTracker.FILES, "READ", EventTracker.FILES, null, Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath(), null);
        return true;
    }

    @Override
    protected void createAdapter() {
        adapter = new TrashListAdapter(this, listView);
        listView.setEmptyState(R.drawable.empty_trash, R.string.update_all_quiet, R.string.trash_empty_content);
    }
}
