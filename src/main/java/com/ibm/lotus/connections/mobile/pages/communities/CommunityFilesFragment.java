/*
 * Shows a community's files list and, through FilesMenuHelper, the upload, new-folder and
 * new-document actions for that community. Arguments come from the launching intent, and onCreate
 * can open the upload chooser at once when the intent asks for it. Each time actions are enabled,
 * the member-actions check runs and its Boolean result is kept in hasItems. onCreateFragmentMenu
 * passes that value to FilesMenuHelper.addFilesMenu, so a changed result rebuilds the options menu
 * with different items. Each list row uses a context-menu adapter whose subtitle puts an author
 * line in front of the base subtitle.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileContextMenu;
import com.ibm.lotus.connections.mobile.pages.files.FilesListFragment2;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class CommunityFilesFragment extends FilesListFragment2 {

    /**
     * Holds the last result of the member-actions check, not a count of list items. It starts
     * false, so the menu shows only the permission-gated upload items until the check reports
     * true.
     */
    protected boolean hasItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServerConfig config = ServerConfig.getCurrentInstance();
        // The upload chooser opens on its own only when import is allowed, the user belongs to or
        // may edit the community, and the launching intent set the extra below. If any of these
        // tests fails, the page stays a plain list.
        if (config != null && config.isImportAllowed() &&
                (CommunityUtils.isMemberOrOwner(getActivity(), getEntryId())
                        || CommunityUtils.hasEditContentPermission(getActivity(),
                                getEntryId()))) {
            boolean uploadFile = getActivity().getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.UploadCommunityFile", false);
            if (uploadFile) {
                // Uses the same flag set that handleFilesMenuItem uses for menu item 2, with
                // arguments that name this community as the upload target.
                UploadHelpers.showUploadMenu(this,
                        false,
                        false,
                        true,
                        FilesMenuHelper.buildFilesArguments(getActivity(), getEntryId()));
            }
        }
    }

    /**
     * Create a new instance of the fragment.
     *
     * @param intentExtras Incoming intent extras
     * @return the new fragment
     */
    public static CommunityFilesFragment newInstance(Bundle intentExtras) {
        CommunityFilesFragment f = new CommunityFilesFragment();
        f.setArguments(intentExtras);
        // The cast picks the Bundle overload of loadArguments, so the arguments are read now with
        // no saved state.
        f.loadArguments((Bundle) null);
        return f;
    }

    @Override
    public void setActionsEnabled(boolean fromCache) {
        // Super runs first, and then the permission check starts; fromCache is passed on to that
        // check.
        super.setActionsEnabled(fromCache);
        refreshFilesLoader(fromCache);
    }

    protected void refreshFilesLoader(boolean fromCache) {
        CommunityUtils.checkShowMemberActions(
                getActivity(),
                getLoaderManager(),
                getEntryId(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean hasEditContentPermission) {
                        // Compares the stored value with the unboxed answer and rebuilds the menu
                        // only when it flips. For example, a change from false to true lets
                        // addFilesMenu add the folder and editor items.
                        if (hasItems != hasEditContentPermission) {
                            hasItems = hasEditContentPermission;
                            refreshOptionsMenu();
                        }
                    }
                },
                fromCache,
                false);
    }

    @Override
    public int getContainerId() {
        return R.id.files_community_files_loader;
    }

    @Override
    public Uri getPageUri() {
        return FilesProvider.communityCollectionUri(getEntryId());
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateFragmentMenu(menu, menuInflater);
        FilesMenuHelper.addFilesMenu(this, menu, menuInflater, getEntryId(), hasItems);
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        if (FilesMenuHelper.handleFilesMenuItem(this, item, getEntryId())) {
            return true;
        }
        return super.handleFragmentMenuItem(item);
    }

    @Override
    protected boolean shouldSendMetrics() {
        // Only the path part of the files service URL is sent with the event.
        String path = Uri.parse(ServerConfig.getCurrentInstance().getServiceUrl("files")).getPath();
        // Although this method reads like a test, every call records a READ event tagged with this
        // community and then returns true.
        EventTracker.trackEventWithCommunity(
                getActivity(),
                EventTracker.FILES,
                EventTracker.FILES,
                "READ",
                EventTracker.FILES,
                null,
                path,
                null,
                null,
                null,
                null, getEntryId());
        return true;
    }


    @Override
    public boolean supportsFavorites() {
        return false;
    }

    @Override
    public String getDisplayKey() {
        return "communities";
    }

    @Override
    protected void createAdapter() {
        adapter = new CommunityFilesAdapter(this, listView);
        listView.setEmptyState(R.drawable.empty_files, R.string.files_add,
                R.string.community_files_content_empty);
    }

    private static class CommunityFilesAdapter extends FileContextMenu {

        public CommunityFilesAdapter(BaseListFragment fragment, ExtendedListView listView) {
            super(fragment, listView);
        }

        @Override
        protected CharSequence getSubtitle(Context context, CommonFile file) {
            // Community-owned files get the "added by" string, and all other files get the
            // shared-by string with an empty second argument. In both cases " | " and the base
            // subtitle follow, giving "<added by author> | <base subtitle>".
            boolean adder = FileActions.getHandler(file).isCommunityOwned(file);
            String metaDataText = adder ? context.getString(R.string.files_details_added_by,
                    ConnectionsApplication.getUiConfig().formatText(file.getAuthor().getName()))
                    : context.getString(R.string.files_shared_by_on,
                            ConnectionsApplication.getUiConfig().formatText(file.getAuthor().getName()),
                            "");
            metaDataText += " | ";
            metaDataText += super.getSubtitle(context, file);
            return metaDataText;
        }
    }

}
