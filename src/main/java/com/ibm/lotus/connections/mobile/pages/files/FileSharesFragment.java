/*
 * Lists the existing shares of one file from the files provider and lets the user open, remove or
 * add shares. The base list fragment loads rows from getPageUri in getSortOrder order and hands
 * each one to bindItem, which picks the icon, title and reader or editor label by share type.
 * Permission tokens from the fragment arguments gate both context-menu removal and the add menu
 * item. Removal goes through FileActions, and adding opens SharingDialog with this fragment as its
 * FileUriListener. URI callbacks and activity results are passed straight to FileActions. The
 * containerIdExtra argument and entryId together pick the share rows.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class FileSharesFragment extends BaseListFragment implements FileUriListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static FileSharesFragment newInstance(Bundle arguments) {
        FileSharesFragment fragment = new FileSharesFragment();
        fragment.setArguments(arguments);
        fragment.loadArguments(null);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.files_detail_view_sharing;
    }

    @Override
    public int getContainerId() {
        return R.id.files_file_shares_container;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View returnView = super.onCreateView(inflater, container, savedInstanceState);

        // A transparent selector means taps show no highlight, and the list is registered for the
        // long-press context menu.
        listView.setSelector(android.R.color.transparent);

        registerContextMenu(listView);
        return returnView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The remove option appears only when the permission argument contains GrantAccessEdit and
        // the pressed row maps to a cursor.
        if (EntryUtils.containsToken(getPermissionArg(), "GrantAccessEdit")) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final Cursor c = (Cursor) listView.getItemAtPosition(info.position);
            if (null != c) {
                final FileShare share = new FileShare();
                share.read(c);

                // public shares may have no ID but can still be removed
                if ((null != share.getId()) || "public".equalsIgnoreCase(share.getVisibility())) {
                    final MenuItem menuItem = menu.add(R.string.files_remove_share);
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            removeShare(share);
                            return true;
                        }
                    });
                }
            }

        }
    }

    private void removeShare(FileShare share) {
        // Removing the active user's own share is refused with a toast before any request is made.
        // A share with a null id never matches here.
        if (AccountManager2.getActivePerson().getUserId().equals(share.getId())) {
            Toast.makeText(getActivity(), getString(R.string.err_cannot_remove_own_share), Toast.LENGTH_LONG).show();
        } else {
            final boolean isCommunityShare = "collection".equals(share.getType()) && "community".equals(share.getCollectionType());
            // Public shares that are not community shares are withdrawn by changing the file's
            // public share, and only when a container id exists, so a public row with an empty
            // containerIdExtra does nothing. Every other share, community collections included, is
            // removed individually.
            if (!isCommunityShare && "public".equalsIgnoreCase(share.getVisibility())) {
                final String containerId = (getArguments() == null) ? "" : getArguments().getString(
                        "com.ibm.lotus.connections.mobile.containerIdExtra");
                if (!TextUtils.isEmpty(containerId)) {
                    final Uri parentFileUri = FilesProvider.getFileSharesUri(containerId, share.getSourceId());
                    FileActions.setFilePublicShare(getActivity(), parentFileUri, false);
                }
            } else {
                // Unlike the public branch, this passes the container id on even when it is null
                // or empty.
                final String containerId = (getArguments() == null) ? "" : getArguments().getString(
                        "com.ibm.lotus.connections.mobile.containerIdExtra");
                FileActions.removeFileShare(getActivity(), containerId, share);
            }
        }
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        if (null != cursor) {
            FileShare share = new FileShare();
            share.read(cursor);

            // Users open their profile when a profiles service exists. Otherwise, when the
            // environment check on the server config holds and a people service exists, they open
            // a contact view. Community collections open their community, and any other row does
            // nothing.
            if (ServerConfig.getCurrentInstance().hasService("profiles") && "user".equals(share.getType())) {
                ProfileHelper.openProfile(v.getContext(), share.getId());
            } else if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()
                    && ServerConfig.getCurrentInstance().hasService("people") && "user".equals(share.getType())) {
                ContactUtils.startShowContactWithName(getActivity(), ContactUtils.buildUserUri(share.getId()), share.getName());
            } else if ("collection".equals(share.getType()) && "community".equals(share.getCollectionType())) {
                CommunityUtils.openCommunity(v.getContext(), share.getCommunityId());
            }
        }
    }

    @Override
    public void bindItem(StorableModelObject object, View v) {
        FileShare share = (FileShare) object;

        // check the type to figure out what kind of share this is
        final boolean isUserShare = "user".equals(share.getType());
        final boolean isCommunityShare = "collection".equals(share.getType()) && "community".equals(share.getCollectionType());

        // The label below reads reader only when the chosen permission equals View, ignoring case;
        // any other value, null included, reads editor.
        final ImageView itemIcon = (ImageView) v.findViewById(R.id.itemIcon);
        final TextView itemTitle = (TextView) v.findViewById(R.id.itemTitle);

        if (isUserShare) {
            ProfileHelper.loadProfilePhoto(itemIcon, share.getId());
            itemTitle.setText(share.getName());
        } else if (isCommunityShare) {
            itemIcon.setImageResource(R.drawable.item_community);
            itemTitle.setText(share.getTitle());
            // Only community rows make the icon itself open the community.
            CommunityUtils.setOpenOnClick(itemIcon, share.getCommunityId());
        } else {
            // Rows that are neither user nor community shares are shown as the public or
            // organisation entry, labelled by whether the server allows file sharing.
            itemIcon.setImageResource(R.drawable.item_community);
            itemTitle.setText(ServerConfig.getCurrentInstance().isShareFilesAllowed() ? getString(R.string.files_sharing_org)
                    : getString(R.string.files_sharing_public));
        }

        // collection shares use the share permission when the server has capability 4
        final String permission = "collection".equals(share.getType()) && ServerConfig.getCurrentInstance().hasCapability(4) ? share
                .getSharePermission() : share.getPermission();

        ((TextView) v.findViewById(R.id.itemContent)).setText("View".equalsIgnoreCase(permission) ? getString(R.string.reader)
                : getString(R.string.editor));

        final View itemUpdated = v.findViewById(R.id.itemUpdatedRow);
        itemUpdated.setVisibility(View.GONE);
    }

    @Override
    protected String getSortOrder() {
        // Ordered by type descending, then permission, then name.
        return "TYPE DESC, PERMISSION,NAME";
    }

    @Override
    protected StorableModelObject createModel() {
        return new FileShare();
    }

    @Override
    public Uri getPageUri() {
        // Missing arguments give an empty container id, and entryId, held by the base fragment,
        // picks the file.
        final String containerId = (getArguments() == null) ? "" : getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
        return FilesProvider.getFileSharesUri(containerId, entryId);
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return false;
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        if (null != getActivity()) {
            final File file = getCurrentFile(getActivity());
            // The add item appears only for a loaded file that is not a community file, has no
            // transaction state bits set, and has a permission argument granting view or edit
            // access.
            if (file != null && !FileActions.getHandler(file).isCommunityFile(file) && !TransactionStateBits.hasAnyStateSet(
                file.getTransactionStateAsLong()) && EntryUtils.containsAnyToken(getPermissionArg(), "GrantAccessView", "GrantAccessEdit")) {
                final MenuItem item = menu.add(Menu.NONE, R.string.files_sharing_share_with, Menu.NONE, "");
                item.setIcon(R.drawable.ic_add_light);
            }
        }
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // Every item routed here opens the share dialog, since the add item is the only one this
        // fragment adds. The file is looked up again at click time.
        showShareDialog(getCurrentFile(getActivity()));
        return true;
    }

    private File getCurrentFile(Context ctx) {
        return FileActions.getFileForId(ctx, getEntryId());

    }

    private void showShareDialog(File file) {
        SharingDialog shareDialog = SharingDialog.newInstanceForFile(this, file, getPermissionArg());
        shareDialog.show(getFragmentManager(), "fileShareDialog");
    }

    @Override
    public void onUriSelected(Uri fileUri, boolean shouldFinish) {
        // Passes the URI and the finish flag unchanged to FileActions.setFilePublicShare.
        FileActions.setFilePublicShare(getActivity(), fileUri, shouldFinish);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes unfiltered to
        // FileActions.handleSharingResult.
        FileActions.handleSharingResult(getActivity(), requestCode, resultCode, data);
    }

    private String getPermissionArg() {
        // Returns an empty string rather than null when the arguments or the key are missing, so
        // the token checks always receive a string.
        return getArguments() == null ? "" : getArguments().getString("permission", "");
    }
}
