/*
 * Gives TransferNotification the string resources for uploads and no target activity or intent.
 * Instead, showTitledMessage sets the tap action to open the uploaded file, using the file id
 * stored on the transfer.
 */
package com.ibm.lotus.connections.mobile.filetransfer.upload;

import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.TransferNotification;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

public class UploadNotification extends TransferNotification {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved."
			+ " US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public UploadNotification(Context context, FileTransfer file) {
		super(context, file);
	}

	@Override
	protected int getStartTitleResId() {
		return R.string.upload_initial_text;
	}

	@Override
	protected int getStartMessageResId() {
		return R.string.upload_starting_text;
	}

	@Override
	protected int getProgressMessageResId() {
		return R.string.upload_in_progress_notification_text;
	}

	@Override
	protected Class<?> getTargetActivity() {
		// No activity is set here; the tap action comes only from showTitledMessage.
		return null;
	}

	@Override
	protected int getCompletedMessageResId() {
		return R.string.upload_complete_text;
	}

	@Override
	protected int getCompletedTitleResId() {
		return R.string.upload_complete_title;
	}

	@Override
	protected Intent createIntent(Context context, String taskId) {
		// No default intent is built; the tap intent is set just before the message is shown.
		return null;
	}

	/*
	 * Points the notification's tap at the uploaded file before showing it
	 */
	@Override
	public void showTitledMessage(Context context, FileTransfer file) {
		// Uses the transfer's file id, so it should run only once that id is known, and it must
		// run before the superclass shows the message.
		setTapIntent(context, FilesDataProvider.fileIntent(context, file
				.getFileId()));
		super.showTitledMessage(context, file);
	}
}
