/*
 * Supplies download-specific string resources and the target activity to TransferNotification for
 * one FileTransfer. The only added behaviour is in showTitledMessage. For a transient transfer, it
 * sets the tap intent to open the file through FilesDataProvider.fileIntent and then calls the
 * base class.
 */
package com.ibm.lotus.connections.mobile.filetransfer.notification;

import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.TransferNotification;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;

public class FileDownloadNotification extends TransferNotification {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc."; //$NON-NLS-1$
	
	public FileDownloadNotification(Context context, FileTransfer transfer) {
		super(context, transfer);
	}

	@Override protected int getStartTitleResId() {return R.string.download_initial_text;}
	@Override protected int getStartMessageResId() {return R.string.download_starting_text;}
	/**
	 * The activity class comes from FileTransferManager, not from a fixed class here.
	 */
	@Override protected Class<?> getTargetActivity() {return FileTransferManager.getSyncActivityClass();}
	@Override protected int getProgressMessageResId() {return R.string.download_in_progress_notification_text;}
	@Override protected int getCompletedMessageResId() {return R.string.download_complete_text;}
	@Override protected int getCompletedTitleResId() {return R.string.download_complete_title;}

	@Override
  public void showTitledMessage(Context context, FileTransfer transfer) {
	  // orDefault treats a null transient flag as false. For non-transient transfers the tap
	  // intent is left as it is, and the intent is set before the super call.
	  if (EntryUtils.orDefault(transfer.getIsTransientAsBoolean(), false))
	    setTapIntent(context, FilesDataProvider.fileIntent(context, transfer.getFileId()));
	  super.showTitledMessage(context, transfer);
	}
}
