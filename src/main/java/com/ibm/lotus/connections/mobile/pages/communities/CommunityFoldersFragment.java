/*
 * Lists a community's folders and offers the same community files menu as the files page. Enabling
 * actions runs the member-actions check, and its Boolean answer is stored in hasItems and passed
 * to FilesMenuHelper.addFilesMenu; the menu is rebuilt only when that answer changes. The folder
 * adapter puts an author prefix on each row's subhead and disables action buttons when the server
 * disallows nested folders. It allows delete only for community-owned folders of communities the
 * user belongs to, and move also needs a network connection and nested-folder support.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.files.AbstractFolderListFragment;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FolderListAdapter;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;

public class CommunityFoldersFragment extends AbstractFolderListFragment {

    /**
     * Holds the latest member-actions answer and stays false until the first check reports.
     */
    protected boolean hasItems = false;

    public static CommunityFoldersFragment newInstance(Bundle intentExtras) {
        CommunityFoldersFragment f = new CommunityFoldersFragment();
        f.setArguments(intentExtras);
        // Unlike the files page, this only stores the arguments and does not parse them here.
        return f;
    }

    @Override
    public void setActionsEnabled(boolean fromCache) {
        super.setActionsEnabled(fromCache);
        refreshFoldersLoader(fromCache);
    }

    protected void refreshFoldersLoader(boolean fromCache) {
        CommunityUtils.checkShowMemberActions(
                getActivity(),
                getLoaderManager(),
                getEntryId(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean hasEditContentPermission) {
                        // Rebuilds the options menu only when the answer differs from the stored
                        // one.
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
        return R.id.community_folders_container;
    }

    @Override
    public Uri getPageUri() {
        return FilesProvider.communityFoldersUri(getEntryId());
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
    public boolean supportsFavorites() {
        return false;
    }

    @Override
    public String getDisplayKey() {
        return "communities";
    }

    @Override
    protected void createAdapter() {
        adapter = new CommunityFoldersAdapter(this, getActivity());
        listView.setEmptyState(R.drawable.empty_files, R.string.files_add,
                R.string.community_files_content_empty);
    }

    private static class CommunityFoldersAdapter extends FolderListAdapter {

        public CommunityFoldersAdapter(BaseListFragment fragment, FragmentActivity c) {
            super(fragment, c);
        }
        
        @Override
        protected void setupActionsButton(View convertView, Folder file, boolean disable){
        	// The caller's disable flag is ignored. Buttons are disabled exactly when the current
        	// server config disallows nested folders.
        	super.setupActionsButton(convertView, file, !ServerConfig.getCurrentInstance().isNestedFoldersAllowed());
        }

        @Override
        protected void bindCommonFields(View convertView, Context context, Folder text, boolean isSending) {
            // Super must run first, because the subhead text it sets is read below and placed
            // after the author prefix.
            super.bindCommonFields(convertView, context, text, isSending);
            // A null collection type counts as community and gives the "added by" string. Any type
            // other than "community" gives the shared-by string with an empty second argument.
            boolean adder = text.getCollectionType() != null ? !text.getCollectionType().equals("community") : false;
            TextView subText = (TextView) convertView.findViewById(R.id.itemSubhead);

            String metaDataText = adder ? context.getString(R.string.files_shared_by_on,
                    ConnectionsApplication.getUiConfig().formatText(text.getAuthor().getName()),
                    "")
                    : context.getString(R.string.files_details_added_by,
                            ConnectionsApplication.getUiConfig().formatText(text.getAuthor().getName()));
            metaDataText += " | ";
            metaDataText += subText.getText();
            subText.setText(metaDataText);
        }

        @Override
        public boolean canDelete(Context c, Folder entry) {
        	String communityId = entry.getCommunityId();
        	// The checks run left to right and stop at the first false one, so an empty community
        	// id skips the ownership and membership lookups.
        	return !TextUtils.isEmpty(communityId) &&
                    FileActions.getHandler(entry).isCommunityOwned((CommonFile) entry) &&
                    CommunityUtils.isMemberOrOwner(c, communityId);
        }
        
        @Override
    	public boolean canMove(Context c, Folder entry) {
        	// Move needs everything delete needs, plus a live network connection and nested-folder
        	// support.
        	return LotusUtils.isNetworkConnected(c) && ServerConfig.getCurrentInstance().isNestedFoldersAllowed() && canDelete(c, entry);
    	}
    }

}
