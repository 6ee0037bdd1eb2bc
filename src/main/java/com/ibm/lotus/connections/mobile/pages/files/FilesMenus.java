/*
 * Builds the icon-only file creation menu (uploads, new folder, new document) from the current
 * server settings. A tap on one of those items becomes an upload chooser, a new-folder screen or
 * an editor launch. populateMenu and handleMenuItem share the private item ids, so an item added
 * by one is recognised by the other. The page parameters passed to handleMenuItem travel with
 * whatever it starts.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;

public class FilesMenus {
    /**
     * Item ids are shared by populateMenu and handleMenuItem. Other items in the same menu need
     * different ids for this routing to stay unambiguous.
     */
    private static final int MENU_UPLOAD_FILE = 0;
    private static final int MENU_UPLOAD_VIDEO = 1;
    private static final int MENU_UPLOAD_ANY = 2;
    private static final int MENU_NEW_FOLDER = 3;
    private static final int MENU_NEW_DOC = 4;

    public static void populateMenu(MenuAwareFragment fragment, Menu menu, MenuInflater inflater) {

        ServerConfig serverConfig = ServerConfig.getCurrentInstance();

        // With no current server config, no upload or new-document items are added. The new-folder
        // item is added in every case.
        if (serverConfig != null && serverConfig.isImportAllowed()) {
            if (serverConfig.isImportFromCameraAllowed() || serverConfig.isImportFromGalleryAllowed()) {
                // Titles are empty, so these items are identified by their icon only.
                menu.add(Menu.NONE, MENU_UPLOAD_FILE, Menu.NONE, "").setIcon(R.drawable.ic_file_photo_light);
                menu.add(Menu.NONE, MENU_UPLOAD_VIDEO, Menu.NONE, "").setIcon(R.drawable.ic_file_video_light);
            }

            if (serverConfig.isImportFromSdCardAllowed()) {
                menu.add(Menu.NONE, MENU_UPLOAD_ANY, Menu.NONE, "").setIcon(R.drawable.ic_file_light);
            }
        }

        menu.add(Menu.NONE, MENU_NEW_FOLDER, Menu.NONE, "").setIcon(R.drawable.ic_folder_light);

        // This check uses isImportEnabled rather than isImportAllowed, and it also needs
        // capability 19 on the server.
        if (serverConfig != null && (serverConfig.isImportEnabled())
                && (serverConfig.hasCapability(19))){
            menu.add(Menu.NONE, MENU_NEW_DOC, Menu.NONE, "").setIcon(R.drawable.ic_fab_editor);
        }
    }

    // The pageParams Bundle is passed on to the upload or activity that is started
    public static boolean handleMenuItem(MenuAwareFragment fragment, MenuItem item, Bundle pageParams) {
        // A null bundle is replaced by an empty one, so the intents and the upload helper below
        // always receive a Bundle.
        if(pageParams == null) pageParams = new Bundle();
        if (item.getItemId() == MENU_UPLOAD_FILE) {
            // Each upload item sets exactly one of the three flags: the photo item sets the first,
            // video the second and any-file the third.
            UploadHelpers.showUploadMenu(fragment, true, false, false, pageParams);
        } else if (item.getItemId() == MENU_UPLOAD_VIDEO) {
            UploadHelpers.showUploadMenu(fragment, false, true, false, pageParams);
        } else if (item.getItemId() == MENU_UPLOAD_ANY) {
            UploadHelpers.showUploadMenu(fragment, false, false, true, pageParams);
        } else if (item.getItemId() == MENU_NEW_FOLDER) {
            fragment.startActivity(new Intent(fragment.getActivity(), NewFolderActivity.class)
                    .putExtras(pageParams));
        } else if (item.getItemId() == MENU_NEW_DOC) {
            // Without an installed editor, the user is prompted to install one instead of the
            // document intent being started.
            if (!EditorIntents.isEditorInstalled()) {
                EditorIntents.promptEditorInstall(fragment.getActivity());
            } else {

                // pageParams is included in create intent
                LotusUtils.startFragmentActivitySafely(fragment,
                        EditorIntents.createNewDocumentIntent(FilesProvider.filesUri, pageParams));
            }
        } else {
            // false tells the caller the item is not one of these, so it can fall back to its own
            // handling.
            return false;
        }
        return true;
    }
}
