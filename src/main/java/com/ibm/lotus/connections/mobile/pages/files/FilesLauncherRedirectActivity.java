/*
 * Turns an incoming launch into the intent for the screen to open. With an active account and the
 * files service, the "action" extra is matched by name to a FileAction. List actions open the
 * files screen with a selection URI, and item actions open file or folder details with the UID
 * extra. Anything unmatched opens the files screen with no selection. Without an active account or
 * intent, resolution is left to the base class; without the files service, it falls back to the
 * default intent.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Select where to go to based on the Action.
 */
public class FilesLauncherRedirectActivity extends LauncherRedirectActivity {

  /**
   * Constant names must equal the action strings exactly, since they are looked up with valueOf.
   * For example, "MyFiles" matches, but "myfiles" throws and is reported as an invalid action.
   */
  private enum FileAction {
    MyFiles, 
    PublicFiles, 
    SharedWithMe, 
    SharedByMe, 
    MyCollections, 
    CollectionsSharedWithMe,
    PublicCollections, 
    Subscribe, 
    Unsubscribe, 
    About, 
    UserUpdates, 
    CollectionFiles,
    Comment
  }
  
  @Override
  protected Intent resolveLaunchIntent(Context context) {
    Intent intent = null;
    // Both an active account and a launching intent are needed; otherwise resolution is left to
    // the base class.
    if (AccountManager2.getActiveAccount() != null && getIntent() != null) {
      
      // This check comes before the extras are read, so servers without the files service never
      // reach the action switch.
      if (!ServerConfig.getCurrentInstance().hasService("files")) {
          return fallbackToDefaultIntent(context);
      }

      Bundle extras = getIntent().getExtras();
      String action = extras.getString("action");
      // Only the item actions use this UID; list actions ignore it.
      String entryUuid = extras.getString(Intent.EXTRA_UID);
      
      // Based on the Action, set the corresponding Activity              
      if (!TextUtils.isEmpty(action)) {
        try {
          switch (FileAction.valueOf(action)) {
          case MyFiles: {
            intent = createFilesIntent();
            intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.filesUri.toString());
            break;
          }
          case PublicFiles: {
        	intent = createFilesIntent();
        	// If public files are turned off, the files screen still opens but with no selection,
        	// the same as the default.
        	if (ServerConfig.getCurrentInstance().isPublicFilesAllowed()) {
        		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.publicFilesUri.toString());
        	}
        	break;
          }
          case SharedWithMe: {
            intent = createFilesIntent();
            intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.filesSharedWithMeUri.toString());
            break;
          }
          case SharedByMe: {
            intent = createFilesIntent();
            intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.filesSharedByMeUri.toString());
            break;
          }
          case MyCollections: {
            intent = createFilesIntent();            
            intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.foldersUri.toString());
            break;            
          }
          case CollectionsSharedWithMe: {
            intent = createFilesIntent();            
            intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.foldersSharedWithMeUri.toString());
            break;            
          }
          case PublicCollections: {
            intent = createFilesIntent();
            if (ServerConfig.getCurrentInstance().isPublicFilesAllowed()) {
	            intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", FilesProvider.publicFoldersUri.toString());
            }
            break;            
          }
          case Subscribe: {
            intent = new Intent(this, FileDetails.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryUuid);                      
            // Follow and unfollow both open file details and pass the request as the intent
            // action.
            intent.setAction("follow");
            break;            
          }
          case Unsubscribe: {
            intent = new Intent(this, FileDetails.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryUuid);                      
            intent.setAction("unfollow");
            break;            
          }
          case About: {
            intent = new Intent(this, FileDetails.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryUuid);            
            break;            
          }
          // Comment opens the same details screen as About, with no extra action.
          case Comment: {
            intent = new Intent(this, FileDetails.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryUuid);            
            break;
          }
          case UserUpdates: {
            // Leaves intent null, so after the error the default files screen is still opened.
            showInvalidActionError();
            break;
          }
          case CollectionFiles: {
            intent = new Intent(this, FolderDetails.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryUuid);
            break;
          }
          }
        }
        catch (IllegalArgumentException e) {
          // Unknown action names land here; intent stays null and the default below applies.
          showInvalidActionError();
        }
      }

      // A null intent here covers an empty action, UserUpdates and unknown action names.
      if (intent == null) {
        // Show Files UI by default
        intent = createFilesIntent();
      }
    }
    else {
      
      intent = super.resolveLaunchIntent(context); 
    }

    return intent;
  }

  private Intent createFilesIntent() {
    return new Intent(this, Files.class);
  }

}
