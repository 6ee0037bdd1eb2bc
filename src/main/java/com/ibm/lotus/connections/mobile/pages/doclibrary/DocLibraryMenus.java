/*
 * Builds the doc library's upload and new-folder menu items and handles their clicks. addMenuItems
 * adds icon-only items with ids 0 to 3, and handleMenuItem acts on those same ids, so the two must
 * stay in step. Clicks on ids 0 to 2 open the upload chooser with an argument bundle from
 * createUploadArguments, and id 3 starts the new-folder screen. Any other id returns false, so the
 * caller can pass the click to its own default handling.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Common menu logic for folders.
 */
public class DocLibraryMenus {
	
	/**
	 * Add the menu items.
	 */
	public static void addMenuItems(MenuAwareFragment fragment, Menu menu, MenuInflater inflater, String communityUuid, boolean isShareDocType) {
		FragmentActivity activity = fragment.getActivity();
        
		ServerConfig serverConfig = ServerConfig.getCurrentInstance();

    	// Upload items need a current server config that allows import. When isShareDocType is
    	// true, the edit-content permission check is skipped.
    	if (serverConfig != null && serverConfig.isImportAllowed() && 
    			(isShareDocType || CommunityUtils.hasEditContentPermission(activity, communityUuid))) {

			// The photo and video items share one condition: either camera or gallery import being
			// allowed adds both.
			if (serverConfig.isImportFromCameraAllowed() || serverConfig.isImportFromGalleryAllowed()) {
				// Picture or use camera.
				menu.add(0, 0, 0, "").setIcon(R.drawable.ic_file_photo_light);
				
				// Video or use camera.
				menu.add(0, 1, 0, "").setIcon(R.drawable.ic_file_video_light);
			}

			// Upload from SD card.
			if (serverConfig.isImportFromSdCardAllowed()) {
				menu.add(0, 2, 0, "").setIcon(R.drawable.ic_file_light);
			}
    	}
    	
		// Create a folder.
		if (isShareDocType) {
			// The create-folder item depends only on isShareDocType and not on the import
			// settings, so it can appear even when no upload item does.
			menu.add(0, 3, 0, "").setIcon(R.drawable.ic_folder_light);
		}
	}

	/**
	 * Handle menu item clicks.
	 */
	public static boolean handleMenuItem(MenuAwareFragment fragment, MenuItem item, String libraryId, String entryId, boolean isShareDocType) {
		// The bundle is built on every click, including id 3 and unmatched ids, though only the
		// upload branches use it.
		Bundle bundle = createUploadArguments(fragment.getActivity(), libraryId, entryId, isShareDocType);
		
		boolean result = true;
		if (item.getItemId() == 0) {
			// The three booleans choose which upload source the chooser offers: photo for id 0,
			// video for id 1 and SD card for id 2.
			UploadHelpers.showUploadMenu(fragment, true, false, false, bundle);
		} else if (item.getItemId() == 1) {
			UploadHelpers.showUploadMenu(fragment, false, true, false, bundle);
		} else if (item.getItemId() == 2) {
			UploadHelpers.showUploadMenu(fragment, false, false, true, bundle);
		} else if (item.getItemId() == 3) {
			Intent newFolderIntent = new Intent(fragment.getActivity(), NewDocLibraryFolderActivity.class);
			// The new folder is placed by library id and by the entry id, which may be null.
			newFolderIntent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", libraryId);
			newFolderIntent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
			fragment.startActivity(newFolderIntent);
		} else {
			// Returning false tells the caller this click was not handled here.
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Generate the Bundle object to hold the arguments used to identify the container
	 * the file will be uploaded to.
	 */
	public static Bundle createUploadArguments(Context context, String libraryId, String entryId, boolean isShareDocType) {
	    Bundle bundle = new Bundle();
        bundle.putString("com.ibm.lotus.connections.mobile.containerIdExtra", libraryId);
        // A null entryId leaves the key out of the bundle instead of storing a null value.
        if (entryId != null) {
            bundle.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        }
        bundle.putBoolean("com.ibm.lotus.connections.mobile.ShareDocType", isShareDocType);
        // The upload chooser is given the form to launch for the chosen file, and is limited to a
        // single upload.
        bundle.putParcelable("fileIntent", new Intent(context, DocLibraryUploadFileForm.class));
        bundle.putBoolean("singleUploadOnly", true);
		return bundle;
	}
}
