/*
 * Base class for a status-bar notification that follows one file transfer from start to finish.
 * The constructor builds an ongoing progress notification and posts it at once. updateProgress
 * reposts it with a new percentage, and showTitledMessage or showMessage turn it into a
 * dismissible completion message. Every post and cancel uses the file id as tag with id 0, so they
 * all replace or remove the same notification. Subclasses supply the string resources and the
 * activity opened on tap.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public abstract class TransferNotification {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	private NotificationCompat.Builder builder;
	/**
	 * Tag for the notification manager. It is set from the transfer in the constructor and never
	 * changed afterwards.
	 */
	private String fileId;


	public TransferNotification(Context context, FileTransfer transfer) {
		builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(false);
		builder.setOngoing(true);
		builder.setSmallIcon(R.drawable.notification_icon);
		// The abstract resource getters and createIntent run here, before any subclass field
		// initializers. Implementations should therefore not depend on subclass fields.
		builder.setContentTitle(context.getString(getStartTitleResId()));
		builder.setWhen(System.currentTimeMillis());
		builder.setColor(context.getResources().getColor(R.color.OBAMA_BLUE));
		fileId = transfer.getFileId();

		builder.setContentText(String.format(context.getString(getStartMessageResId()), ConnectionsApplication.getUiConfig().formatForDisplay(transfer.getTitle())));
		builder.setProgress(100, 0, false);

		Intent tapIntent = createIntent(context, fileId);
		// A subclass may override createIntent to return null, which leaves the notification with
		// no tap action.
		if (tapIntent != null) {
			setTapIntent(context, tapIntent);
		}
		
		// then post this notification so that it appears
		postNotification(context);
	}
	
	protected abstract int getStartTitleResId();
	protected abstract int getStartMessageResId();
	protected abstract Class<?> getTargetActivity();
	protected abstract int getProgressMessageResId();
	protected abstract int getCompletedMessageResId();
	protected abstract int getCompletedTitleResId();


	public void updateProgress(Context context, FileTransfer transfer, long writtenBytes) {
		long length = transfer.getLocalMediaSizeAsLong();
		
		// Computed in double, so the product cannot overflow. For example, 2,500,000 of 10,000,000
		// bytes gives 25.
		int percentage = (int) (100.0 * writtenBytes / length);
		
		String message = context.getString(getProgressMessageResId(), ConnectionsApplication.getUiConfig().formatForDisplay(transfer.getTitle()), FileActions.formatFileSize(context, writtenBytes), FileActions.formatFileSize(context, length));
		
		builder.setContentText(message);
		builder.setProgress(100, percentage, false);
		
		postNotification(context);
	}
	
	public void showTitledMessage(Context context, FileTransfer transfer) {
		// The title is used as is here, without the display formatting applied in the start and
		// progress messages.
		String msg = String.format(context.getString(getCompletedMessageResId()), transfer.getTitle());
		finishWithMessage(context, msg);
	}

	public void showMessage(Context context, FileTransfer transfer, String msg) {
		finishWithMessage(context, msg);
	}
	
	public void cancel(Context context) {
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(fileId, 0);
	}

	
	protected void postNotification(Context context) {
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.notify(fileId, 0, builder.build());
	}
	
	private void finishWithMessage(final Context context, String msg) {
		String title = TextFormatUtils.formatWithAppName(context, getCompletedTitleResId());
		builder.setContentTitle(title);
		builder.setContentText(msg);
		builder.setWhen(System.currentTimeMillis());
		// A zero maximum removes the progress bar. Auto-cancel on and ongoing off let the user
		// dismiss the finished notification, or clear it by tapping.
		builder.setProgress(0,0,false);
		builder.setAutoCancel(true);
		builder.setOngoing(false);
				
		postNotification(context);
	}
	
	protected void setTapIntent(Context context, Intent intent) {
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(pendingIntent);
	}

	protected Intent createIntent(final Context context, String fileId) {
		return new Intent(context, getTargetActivity());
	}
}
