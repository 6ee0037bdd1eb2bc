/*
 * Builds the actions dialog for one file transfer: picks status rows and actions from the
 * transfer's computed status and local state, then carries out delete, gallery and export actions.
 * Export takes several steps: a storage-permission check, a file-browser activity that returns a
 * folder, and a check for an existing file of the same name. When that file exists, a confirm
 * dialog asks before overwriting. The chosen folder path is held in a field until the fragment is
 * resumed, so the export or the confirm dialog is shown only while the fragment is in the
 * foreground.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.pelrara.android.common.FileBrowser;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.FileUtils.FileOpenCallback;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.mdm.MDM;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FileTransferActionsDialog extends BaseFileSyncDialog {

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Permission request codes; each one ties a storage-permission grant to the method annotated
	 * with the same value.
	 */
	private static final int WRITE_EXPORT = 1424;
  private static final int WRITE_GALLERY = 1423;
	
  /**
   * Folder path returned by the file browser, held here until handlePendingExport can use it while
   * resumed.
   */
  private String attachFilePath;
  /**
   * The overwrite confirmation currently shown, kept so onPause can dismiss it.
   */
  private FileExistsDialog pendingDialog;
  
  @NonNull
  @Override
  public Dialog onCreateDialog( Bundle savedInstanceState ) {
      AlertDialog.Builder builder = createBuilder();

      ArrayList<DialogActionItem> actions = new ArrayList<DialogActionItem>();

      int status = FileTransferManager.computeStatus( transfer );
      	
      // The sync rows are used only when the status is not 2 and the server offers "filesync".
      // Otherwise a file that is held locally gets a bare dialog with just a delete action.
      if( status != 2 && ServerConfig.getCurrentInstance().hasService( "filesync" ) ) {
        if( status == 4 ) {
          setPrimaryStatus( R.string.up_to_date );
          setSecondRowText( R.string.last_synced, TextFormatUtils.formatRelativeDate( getActivity(), transfer.getTimeEndAsLong() ).toString() );
          hideThirdRow();
          // An up-to-date file can only be removed from sync.
          actions.add(new RemoveFromSyncItem());
        }
        else if( status == 8 ) {
          setPrimaryStatus( R.string.requires_sync );
          String updated = "";
          // The "updated" text stays empty when the server gave no modification time, so the row
          // still shows, with a blank value.
          if( !TextUtils.isEmpty( transfer.getLastmodifiedtime() ) )
              updated = TextFormatUtils.formatRelativeDate( getActivity(), transfer.getLastmodifiedtimeAsDate() ).toString();

          String downloadSize = FileActions.formatFileSize( getActivity(), transfer.getMediaSizeAsLong() );
          setSecondRowText( R.string.filesync_updated, updated );
          setThirdRowText( R.string.download_size, downloadSize );
          actions.add(new SyncCurrentVersionItem());
          actions.add(new RemoveFromSyncItem());
        }
    		else {
    				setPrimaryStatus( R.string.not_synced );
    				// Unlike the status-8 branch, this reads the raw media size string and parses
    				// it as a long.
    				setSecondRowText( R.string.download_size, FileActions.formatFileSize( getActivity(), Long.parseLong( transfer.getMediaSize() ) ) );
    				hideThirdRow();
    				actions.add( new AddToSyncItem() );
    		}
      }
      else if( FileTransferManager.isLocallyAvailable( transfer ) ) {
    					hidePrimaryRow();
    					hideSecondRow();
    					hideThirdRow();
    					hideActionsSeparator();
    					hideAutoSyncRow();
    
    					// Only allow deleting a file from outside filesync
    					actions.add(new DeleteItem());
      }

      // The progress area is hidden in every case, since this dialog shows no transfer in
      // progress.
      hideProgress();
            
      // The extra actions below are offered only for transfers that were neither cancelled nor
      // ended with an exception.
      if ( !transfer.getIsCancelledAsBoolean() && !transfer.getIsExceptionAsBoolean() ) { 
        File currentFile = FileTransferManager.getExistingFile(transfer.getLocalMediaPath());
          if (currentFile!=null)
          try {
          // A decrypted copy is looked for only when the file lives under the private account
          // folder. The copy is a file of the same name in the public account folder.
          if (currentFile
              .getAbsolutePath()
              .startsWith(
                  MobileFileUtils.getPrivateAccountDir(null).getAbsolutePath())) {
            File publicDir = MobileFileUtils
                .getPublicAccountDir(null);
            File publicFile = new File(publicDir,
                currentFile.getName());
            if (publicFile.exists()) {
                actions.add(new DeleteDecryptedItem());
            }
          }
        } catch (FileNotFoundException e2) {
            // nothing
        }
          
          String mimeType = transfer.getMimeType();
          // Offered only when the server allows it and the whole MIME type matches image or video.
          // For example, "image/png" matches, but "application/pdf" does not. The transfer must
          // also be marked local; a null flag counts as not local.
          if (ServerConfig.getCurrentInstance().isExportToGalleryAllowed()
                  && mimeType !=null 
                  && (mimeType.matches("image/.*") || mimeType.matches("video/.*"))
                  && transfer.getIsLocalAsBoolean()!=null
                  && transfer.getIsLocalAsBoolean()) {
              actions.add(new AddToGalleryItem());    
          }
          // MDM constraints
            boolean isMdmExportAllowed = false;
            try {
                // Under MDM, export needs both the export and the save-as flags; otherwise the
                // server config alone decides, and a missing config means no export.
                if (AppSettings.isMdmManaged())
                    isMdmExportAllowed = MDM.instance().isMdmIsExportAllowed() && MDM.instance().isMdmIsSaveAsAllowed();
                else
                    isMdmExportAllowed = ServerConfig.getCurrentInstance() != null ? ServerConfig.getCurrentInstance().isExportAllowed() : false;

                // Export is offered only for a local file stored under the private account folder.
                if (currentFile != null
                        && isMdmExportAllowed
                        && currentFile
                        .getAbsolutePath()
                        .startsWith(
                                MobileFileUtils.getPrivateAccountDir(null).getAbsolutePath()))
                    if(transfer.getIsLocalAsBoolean()!=null
                            && transfer.getIsLocalAsBoolean())
                    actions.add(new ExportItem());
            } catch (FileNotFoundException e1) {
                // nothing
            }

      }

      // Format list items
      DialogActionItem[] actionsArray = new DialogActionItem[actions.size()];
      // The adapter takes an array, so the list is copied into one of exactly its size.
      actions.toArray( actionsArray );
      populateActions( actionsArray );

      builder.setView( dialogView );
      return builder.create();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 3002 is both the request code used in pickExportDestination and the result code this
      // method expects from the file browser.
      if (requestCode == 3002 && resultCode == 3002) {
    	 attachFilePath = data.getStringExtra( "attachFile" );
         // If the fragment is not resumed yet, this call does nothing and onResume picks up the
         // stored path.
         handlePendingExport();
      }
  }
  
  @Override
  public void onPause() {
  	super.onPause();
    // The confirm dialog is dropped on pause. Because attachFilePath was already cleared, it is
    // not shown again on resume.
    if( pendingDialog != null ) {
	    pendingDialog.dismiss();
	    pendingDialog = null;
    }
  }

  @Override
  public void onResume() {
  	super.onResume();
  	// Handle a pending export
  	handlePendingExport();
  }
  
  private void handlePendingExport() {
    // Runs only with a path waiting and the fragment resumed, so a result that arrives early waits
    // for onResume.
    if( !TextUtils.isEmpty( attachFilePath ) && isResumed() ) {
      File dest = LotusUtils.resolveFile(attachFilePath);
      // The path is cleared before use so that a later onResume does not start the same export
      // again.
      attachFilePath = null;
      // Looks for a file named after the transfer's title in the chosen folder. For example,
      // folder "/sdcard/Docs" and title "a.pdf" check "/sdcard/Docs/a.pdf".
      if( LotusUtils.resolveFile( dest.getAbsolutePath() + "/" + transfer.getTitle() ).exists() ) {
      	pendingDialog = new FileExistsDialog();
      	pendingDialog.showForExisting( this, transfer, dest );
      }
      else {
      	exportFile( this, transfer, dest );
      	dismiss();
      }
    }
  }

  /**
   * Static so the confirm dialog can call it with its own saved references to the fragment and
   * transfer.
   */
  private static void exportFile( Fragment target, FileTransfer transfer, final File dest ) {
  	FileTransferManager.exportTransfer( target, transfer, dest, true,
  	    new FileOpenCallback() {
  	      @Override
  	      public void onResult( Fragment target, boolean success, String destPath ) {
  	        // The success toast is skipped when the callback has no fragment to show it from.
  	        if( success && target != null )
  	          Toast.makeText( target.getActivity(), String.format( target.getString( R.string.exported_file_to ),
  	              ConnectionsApplication.getUiConfig().formatForDisplay( destPath, "file" ) ), Toast.LENGTH_LONG ).show();
  	      }
  	    });
  }

    /**
     * Also called by the permissions library after a grant with the WRITE_GALLERY code, as well as
     * directly when the helper reports that the permission is already held.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(WRITE_GALLERY)
    private void addToGallery() {
        FileTransferManager.openMediaFile(this, getActivity(), transfer);
        dismiss();
    }


    /**
     * Asks before exporting over an existing file. It keeps the destination, the transfer and the
     * actions fragment so that it can still finish the export after being recreated.
     */
    public static class FileExistsDialog extends ConfirmDialogBuilder {
    	private File destDir;
    	private FileTransferActionsDialog targetFragment;
    	private FileTransfer transfer;
    	
			public void showForExisting( FileTransferActionsDialog target, FileTransfer transfer, File destDir ) {
	      this.destDir = destDir;
	      this.transfer = transfer;
	      this.targetFragment = target;
				// The message is built from the application context rather than from the target
				// fragment.
				showMessage( target, "", ConnectionsApplication.getAppContext().getString( R.string.err_file_already_exists_min ), true, false, false );
			}

	    @Override
	    public void onPositive( Fragment f ) {
	      // Exports only when all the saved state is present and the actions fragment is still
	      // attached. Either way, both dialogs close.
	      if( destDir != null && targetFragment != null && !targetFragment.isDetached() && transfer != null )
	        exportFile( targetFragment, transfer, destDir );

	      // Dismiss before "Continue" dialog
	      super.onPositive( f );
	      
	      // Dismiss main fragment
	      if( targetFragment != null )
	        targetFragment.dismiss();
	    }

	    @Override
	    public void onNegative( Fragment f ) {
	      // Dismiss before ConfirmFragment
	      super.onNegative( f );
	      // Declining also closes the actions dialog, so the export flow ends completely.
	      if( targetFragment != null )
	        targetFragment.dismiss();
	    }
	   
	    @NonNull
	    @Override
	    public Dialog onCreateDialog( Bundle savedInstanceState ) {
	    	// Restores the state saved in onSaveInstanceState. The actions fragment is found again
	    	// by its tag, which showForTransfer set to its class name.
	    	if( savedInstanceState != null ) {
	    		String destPath = savedInstanceState.getString( FILE_DEST_KEY, null );
	    		if( !TextUtils.isEmpty( destPath ) )
	    			destDir = new File( destPath );
	    		
	    		transfer = savedInstanceState.getParcelable( FILE_TRANSFER_KEY );

	    		String targetTag = savedInstanceState.getString( TARGET_FRAGMENT_TAG_KEY, null );
	    		if( !TextUtils.isEmpty( targetTag ) ) {
		    		try {
			        // If the tag names a fragment of another type, the cast fails and
			        // targetFragment stays null, so the positive button then only closes this
			        // dialog.
			        targetFragment = (FileTransferActionsDialog)getActivity().getSupportFragmentManager().findFragmentByTag( targetTag );
		    		}
		    		catch( ClassCastException e ){}
	    		}
	    	}
	    			
	    	return super.onCreateDialog( savedInstanceState );
	    }

	    @Override
	    protected AlertDialog.Builder createAlertBuilder() {
	      AlertDialog.Builder builder = super.createAlertBuilder(); 
	      // Adds a "Continue" positive button whose clicks come back to this dialog's onPositive.
	      builder.setPositiveButton( R.string.btn_continue, this );
	      return builder;
	    }

  		private static final String FILE_DEST_KEY = "destDirKey";
  		private static final String FILE_TRANSFER_KEY = "transferKey";
  		private static final String TARGET_FRAGMENT_TAG_KEY = "targetTagKey";
	    
			@Override
	    public void onSaveInstanceState( Bundle outstate ) {
				outstate.putString( FILE_DEST_KEY, destDir.getAbsolutePath() );
				outstate.putParcelable( FILE_TRANSFER_KEY, transfer );
				outstate.putString( TARGET_FRAGMENT_TAG_KEY, targetFragment.getTag() );
				super.onSaveInstanceState( outstate );
	    }
    }

    protected class ExportItem extends DialogActionItem {
        public ExportItem() {
            label = getString( R.string.export );
            clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> a, View v, int i, long id ) {
                    // The destination picker opens at once only when the helper reports the
                    // permission as held. Otherwise it opens after a grant through the
                    // WRITE_EXPORT annotation.
                    if (PermissionHelper.requestWriteStoragePermission(getActivity(), FileTransferActionsDialog.this, WRITE_EXPORT))
                        pickExportDestination();
                }
            };
        }
    }

    @pub.devrel.easypermissions.AfterPermissionGranted(WRITE_EXPORT)
    private void pickExportDestination() {
        // The file browser is opened only when external storage is mounted; otherwise a toast asks
        // for an SD card.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (sdCardExist) {
            Intent intent = new Intent(getActivity(),
                    FileBrowser.class);
            // Asks the browser to select a folder, and passes the app's bidi and text-direction
            // settings so that it lays out text the same way.
            intent.putExtra("fileSelectionMode", 1);
            intent.putExtra("bidiEnabled", AppSettings.getInstance().isBidiSupported());
            intent.putExtra("textDirection", AppSettings.getInstance().getTextDirection());
            startActivityForResult(intent, 3002);
        } else {
            // ask user to insert sd card
            Toast.makeText(getActivity(), R.string.no_sdcard,
                    Toast.LENGTH_LONG).show();
        }
    }

    protected class DeleteItem extends DialogActionItem {

			public DeleteItem() {
				// The label says "remove download" when the server offers the "downloads" service,
				// and "delete" otherwise.
				label = getString( ServerConfig.getCurrentInstance().hasService( "downloads" ) ? R.string.download_remove : R.string.delete );
				clickListener = new OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> a, View v, int i, long id ) {
		        // The local transfer is deleted through the content provider using its local URI.
		        // The dialog closes whether or not there was a transfer.
		        if( transfer != null )
		        	getActivity().getContentResolver().delete( FileTransferProvider.getLocalTransferUri( transfer ), null, null );
						FileTransferActionsDialog.this.dismiss();
					}
				};
			}
    }

    protected class AddToGalleryItem extends DialogActionItem {
            public AddToGalleryItem() {
                label = getString( R.string.add_to_gallery );
                clickListener = new OnItemClickListener() {
                    @Override
                    public void onItemClick( AdapterView<?> a, View v, int i, long id ) {
                        if (PermissionHelper.requestWriteStoragePermission(getActivity(), FileTransferActionsDialog.this, WRITE_GALLERY))
                            addToGallery();
                    }
                };
            }
     }

    protected class DeleteDecryptedItem extends DialogActionItem {

			public DeleteDecryptedItem() {
				label = getString( R.string.delete_decrypted_file );
				clickListener = new OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> a, View v, int i, long id ) {

						try {
              File publicDir = MobileFileUtils
                  .getPublicAccountDir(null);
              File currentFile = FileTransferManager
                  .getExistingFile(transfer
                    .getLocalMediaPath());
              if (currentFile != null) {
                  File publicFile = new File(publicDir,
                      currentFile.getName());
                  if (publicFile.exists()) {
                    // Only the public copy with the same name is deleted; the file in the private
                    // folder stays.
                    publicFile.delete();               
                 }
            }
						} catch (FileNotFoundException e) {
              // nothing
            }
						// The dialog closes whether the copy was found, deleted or the folder
						// lookup failed.
						FileTransferActionsDialog.this.dismiss();
					}
				};
			}
    }
 }
