/*
 * Builds and dispatches the community files menu that the files and folders pages share.
 * addFilesMenu adds icon-only items with ids 0 to 4, depending on server configuration and the
 * caller's permission flag. handleFilesMenuItem maps the same ids back to actions, so the two
 * methods must agree on the ids. Upload and create actions use buildFilesArguments, which supplies
 * the community id and a readable upload destination.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;
import com.ibm.lotus.connections.mobile.pages.files.NewCommunityFolderActivity;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;

public class FilesMenuHelper {

    public static void addFilesMenu(MenuAwareFragment fragment, Menu menu, MenuInflater menuInflater, String communityUuid, boolean hasItems) {
        FragmentActivity context = fragment.getActivity();
        ServerConfig config = ServerConfig.getCurrentInstance();
        if (config != null && config.isImportAllowed()
                && (hasItems || CommunityUtils.hasEditContentPermission(context, communityUuid))) {
            if (config.isImportFromGalleryAllowed() || config.isImportFromCameraAllowed()) {
                // to display "icon only" menu item
                // the menu item title doesn't matter as long as it is set
                menu.add(0, 0, 0, "")
                        .setIcon(R.drawable.ic_file_photo_light);
                // The photo and video items are always added together when either gallery or
                // camera import is allowed.
                menu.add(0, 1, 0, "")
                        .setIcon(R.drawable.ic_file_video_light);
            }

            if (config.isImportFromSdCardAllowed()) {
                // to display "icon only" menu item
                // the menu item title doesn't matter as long as it is set
                menu.add(0, 2, 0, "")
                        .setIcon(R.drawable.ic_file_light);
            }
        }
        // The folder item depends only on the caller's flag and makes no direct permission lookup.
        if (config != null && config.isCommunityOwnedFoldersAllowed() && hasItems) {
            menu.add(0, 3, 0, "")
                    .setIcon(R.drawable.ic_folder_light);
        }
        // The editor item needs the flag, import enabled and server capability 19.
        if (hasItems && ServerConfig.getCurrentInstance().isImportEnabled()
                && ServerConfig.getCurrentInstance().hasCapability(19)) {
            menu.add(0, 4, 0, "").setIcon(R.drawable.ic_fab_editor);
        }
    }

    public static boolean handleFilesMenuItem(MenuAwareFragment fragment, MenuItem item, String communityUuid) {
        // Starts true, and only the final else sets it to false, so unknown ids reach the caller's
        // own handling.
        boolean handled = true;
        // Built before the id is checked, so every call looks up the community title, even for
        // items that never use these arguments.
        Bundle actionArgs = buildFilesArguments(fragment.getActivity(), communityUuid);
        if (item.getItemId() == 0) {
            // The three booleans choose which upload source opens, and each upload item sets
            // exactly one of them.
            UploadHelpers.showUploadMenu(fragment, true, false, false, actionArgs);
        }
        else if (item.getItemId() == 1) {
            UploadHelpers.showUploadMenu(fragment, false, true, false, actionArgs);
        }
        else if (item.getItemId() == 2) {
            UploadHelpers.showUploadMenu(fragment, false, false, true, actionArgs);
        }
        else if (item.getItemId() == 3) {
            Intent createIntent = new Intent(fragment.getActivity(), NewCommunityFolderActivity.class);
            createIntent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", communityUuid);
            fragment.startActivity(createIntent);
        }
        else if (item.getItemId() == 4) {
            // If the editor app is not installed, the user is asked to install it, and no new
            // document is started in the community collection.
            if (!EditorIntents.isEditorInstalled()) {
                EditorIntents.promptEditorInstall(fragment.getActivity());
            }
            else {
                LotusUtils.startActivitySafely(fragment.getContext(),
                        EditorIntents.createNewDocumentIntent(FilesProvider.communityCollectionUri(communityUuid),
                                null));
            }
        }
        else {
            handled = false;
        }

        return handled;
    }

    public static Bundle buildFilesArguments(Context context, String communityUuid) {
        Bundle actionArgs = new Bundle();
        String title = CommunityUtils.getCommunityTitle(context, communityUuid);
        // With an empty or missing title, the generic community files label is used. Otherwise,
        // the formatted title and "Files" are put into the location string.
        String toLocation = TextUtils.isEmpty(title)
                ? context.getString(R.string.community_files)
                : context.getString(R.string.file_upload_community_location,
                        ConnectionsApplication.getUiConfig().formatText(title),
                        "Files");
        actionArgs.putString("com.ibm.lotus.connections.mobile.uploadLocationExtra", toLocation);
        // The same container id key is used for the new-folder intent in handleFilesMenuItem.
        actionArgs.putString("com.ibm.lotus.connections.mobile.containerIdExtra", communityUuid);
        return actionArgs;
    }

}
