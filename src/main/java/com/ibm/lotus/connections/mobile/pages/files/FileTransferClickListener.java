/*
 * Click handler for a file's transfer icon. The constructor copies version data from the file into
 * the transfer and computes a numeric status once; both handleClick and getIconResource branch on
 * that cached status. Depending on the status and on whether the server offers the filesync
 * service, a click shows one of several dialogs, queues a download, or asks the user to connect to
 * a network. setIcon binds the icon chosen for the status and registers this object as the view's
 * click listener.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileTransferListFragment;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;

public class FileTransferClickListener implements View.OnClickListener {

	private FileTransfer transfer;
	private int transferState;
	private Fragment fragment;
	private File file;
	
	public FileTransferClickListener(Fragment fragment, FileTransfer transfer, File file)
	{
		this.transfer = transfer;
		this.fragment = fragment;
		this.file = file;

		FileTransferManager.updateVersionFromFile(transfer, file);
		// The status is fixed at construction, so the listener must be rebuilt to reflect later
		// changes to the transfer.
		transferState = FileTransferManager.computeStatus(transfer);
	}
	
	private void showDialog(BaseFileSyncDialog dialog)
	{
		dialog.showForTransfer(fragment.getFragmentManager(), transfer);
	}
	
	public void handleClick(Context context)
	{
		switch (transferState)
		{
		// Without filesync, status 2 shows the download actions dialog and stops. With filesync
		// there is no break, so control falls through into the status 0 handling below.
		case 2:
			if(! ServerConfig.getCurrentInstance().hasService("filesync")){
				
				// The flag is false when the click comes from a FileTransferListFragment and true
				// anywhere else.
				showDialog(DownloadActionsDialog.newInstance(  !(fragment instanceof FileTransferListFragment)));
				
				break;
			}
		case 0:
			
				// A missing transfer is created from the file so that a file with no transfer
				// record can still be queued or offered for sync.
				if (transfer==null && file!=null){
					transfer = FileTransferManager.transferFromFile(context, file);
				}
				
				if (transfer!=null){
						// With filesync the user decides in NotSyncedDialog. Without it the
						// download is queued at once when online; otherwise a notice asks for a
						// network connection.
						if(ServerConfig.getCurrentInstance().hasService("filesync")){
							showDialog(new NotSyncedDialog());
						}else
						if (LotusUtils.isNetworkConnected(context)) {
							FileTransferManager.queueTransfer(context, transfer, false, false);
						} else {
							String msg = context.getString(R.string.connect_to_network);
							new ConfirmDialogBuilder<>().show(fragment, -1, msg, false, false);
						}
				}
					
			break;
		case 1:
			
			showDialog( new FileDownloadDialog());
			
			break;
		case 4:
		
			showDialog(SyncStatusDialog.newInstance(  !(fragment instanceof FileTransferListFragment)));
			break;
		case 8:

			// open download options dialog
			
			showDialog(DownloadOptionsDialog.newInstance(false));
			
			break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		handleClick(v.getContext());
	}

	public int getIconResource(boolean isOverflow)
	{
		int resIcon = R.drawable.action_download_sync;

		// Status 2 keeps the sync icon only when filesync is absent; otherwise it falls into
		// default. Status 4 keeps the sync icon, 8 uses the no-sync icon, and every other value
		// uses the plain download icon.
		switch (transferState)
		{
		case 2:
			if(!ServerConfig.getCurrentInstance().hasService("filesync")){
				break;
			}
		default:
			resIcon = R.drawable.action_download;
			break;
		case 4:
			break;
		case 8:
			resIcon = R.drawable.action_download_nosync;
			break;
		}
		
		return resIcon;
	}
	
	public void setIcon(ImageView view, boolean isOverflow)
	{
		view.setImageResource(getIconResource(isOverflow));
		view.setOnClickListener(this);
	}

	public int getTransferState()
	{
		return transferState;
	}
	
}
