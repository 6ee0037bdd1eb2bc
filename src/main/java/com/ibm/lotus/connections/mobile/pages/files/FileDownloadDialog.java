package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncCallback;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FileDownloadDialog 
extends BaseFileSyncDialog 
implements FileSyncCallback 
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


	TextView statsText;
	ProgressBar progressBar;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = createBuilder();
		setPrimaryText(R.string.download_initial_text);
		hideSecondRow();
		hideThirdRow();
		hideActionsSeparator();
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progressDialogBar);
		statsText = (TextView) dialogView.findViewById(R.id.progressDialogSecondaryText);
		
		populateActions(getButtons());
		builder.setView(dialogView);
		return builder.create();
	}
	
	@Override
	public void onResume() {
		// Close the dialog when the transfer is gone, cancelled or failed.
		FileTransfer ft = FileTransferManager.findTransfer(getActivity(), getTransferUri());
        
		// check if we've completed or been cancelled
		if (ft == null || ft.getIsCancelledAsBoolean() || ft.getIsExceptionAsBoolean()) {
			dismiss();
		} else {
			// If the file is completed download, update the dialog
			if (ft.getIsCompleteAsBoolean()) {
				updateProgress(ft.getLocalMediaSizeAsLong(), ft.getLocalMediaSizeAsLong(), 0);
			}
			// If the download is not yet completed, attach a listener 
			// so the dialog gets updates of the status. 
			else {
				FileDownloader.addListener(getTransferUri(), this, null);
			}
		}
		super.onResume();
	}
	
	@Override 
	public void onPause() {
		FileDownloader.removeListener(getTransferUri(), this);
		super.onPause();
	}
	
	protected DialogActionItem[] getDefaultButtons() {
		DialogActionItem[] items;
		items = new DialogActionItem[] {new OpenSyncItem()};
		return items;
	}
	
	/**
	 * Button is different depending on existing service 
	 */
	protected DialogActionItem[] getButtons() {
		DialogActionItem[] items;
		 
		if (ServerConfig.getCurrentInstance().hasService("filesync")) {
			items = new DialogActionItem[] {new CancelButton(), new OpenSyncItem()};
		}
		else {
			items = new DialogActionItem[] {new CancelButton()};
		}
		return items;
	}

	/**
	 * Get the URI used by the file transfer provider.
	 */
	private Uri getTransferUri() {
		String fileId = transfer.getFileId();
		Uri uri;
		if (Boolean.TRUE.equals(transfer.getIsManagedAsBoolean())) {
			uri = FileTransferProvider.getManagedUri(fileId);
		} 
		else {
			String versionId = transfer.getVersionId();
			uri = FileTransferProvider.getLocalVersionUri(fileId, 
						TextUtils.isEmpty(versionId) ? transfer.getLocalVersionId() : versionId);
		}
		return uri;
	}
	
	
	// --------------------------------------------------------------------
	// Receive the FileSyncCallback
	// --------------------------------------------------------------------
	@Override
	public void onTransferProgress(FileDownloader downloader, Object tag) {
		updateProgress(downloader.getTotalSize(), downloader.getBytesTransferred(), downloader.getTransferRate());
	}
	/**
	 * 
	 * @param totalSize Size of the file being downloaded in bytes. 
	 * @param bytesTransferred Bytes down loaded so far.
	 * @param transferRate Rate at which the file is downloaded
	 */
	protected void updateProgress(long totalSize, long bytesTransferred, double transferRate) {
		String totalText =  FileActions.formatFileSize(getActivity(), totalSize);
		int percent;
		if (totalSize == 0) {
			// An empty file has nothing to count; it is done once its transfer is complete.
			FileTransfer ft = FileTransferManager.findTransfer(getActivity(), getTransferUri());
			percent = ft != null && ft.getIsCompleteAsBoolean() ? 100 : 0;
		} else {
			percent = (int) (100.0 * bytesTransferred / totalSize);
		}
		String transferredText =  FileActions.formatFileSize(getActivity(), bytesTransferred);
		String stats;
		if (percent == 100) {
			setPrimaryText(R.string.filesync_download_complete);
			stats = String.format(getString(R.string.download_complete_stats), totalText, totalText);
			populateActions(getDefaultButtons()); 
		}
		else { 
			stats = String.format(getString(R.string.download_in_progress_stats), transferredText, totalText, (int)transferRate);
		}
		statsText.setText(stats);
		progressBar.setProgress(percent);
	}

	
	// --------------------------------------------------------------------
	// Action items 
	// --------------------------------------------------------------------
	protected class CancelButton extends DialogActionItem {
		public CancelButton() {
			super();
			this.label = getString(ServerConfig.getCurrentInstance().hasService("filesync") ?
					R.string.cancel_sync : R.string.cancel_download
					);
			this.clickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					FileDownloader.cancel(getActivity(), getTransferUri());
					dismiss();
				}	
			};
		}
	}
	
}
