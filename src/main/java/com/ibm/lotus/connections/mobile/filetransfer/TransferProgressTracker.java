/*
 * Adds up a transfer's byte count. Once both more than 4 KB and more than 500 ms have passed since
 * the last report, it looks the transfer up again, asks the NotificationFactory for a notification
 * and updates it. The same periodic check ends the transfer by throwing when the transfer is gone,
 * cancelled or flagged with an error, or its thread is interrupted.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

/**
 * Tracks the progress of a data transfer operation.
 * <p>The tracker records the number of bytes transferred via {@link #addBytes(int)} and posts progress update notifications.</p>
 */
public class TransferProgressTracker {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


	// Framework:
	private Context context;
	private NotificationFactory listener;
	private Uri uri;
	
	// Transfer Progress Tracking:
	private long bytesTransferred;
	private long lastReportedBytes;
	/**
	 * Set at construction, so the first report can come no sooner than 500 ms after the tracker is
	 * created.
	 */
	private long lastReportTime = System.currentTimeMillis();
	
	
	public TransferProgressTracker(Context aContext, Uri aUri, NotificationFactory aListener) {
		context = aContext;
		listener = aListener;
		uri = aUri;
	}
	
	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public void addBytes(int aNumberOfByte) throws IOException {
		bytesTransferred += aNumberOfByte;
		long now = System.currentTimeMillis();
		long reportingIntervalMS = now - lastReportTime;
		
		// report only after more than 500 ms and more than 4KB since the last report
		if (bytesTransferred - lastReportedBytes > 4096 && reportingIntervalMS > 500) {

			// The transfer is looked up again by URI on each report, so a cancellation or deletion
			// made elsewhere is seen. A missing record aborts before any notification is made.
			FileTransfer transfer = FileTransferManager.findTransfer(context, uri);
			if (transfer == null) {
				AppLogger.logFine("File upload removed, throwing an exception.");
				throw new TransferAbortedException();
			}
			
			long bytes = bytesTransferred - lastReportedBytes;
			long seconds = reportingIntervalMS;
			// seconds holds the interval in milliseconds, so the result is kibibytes per second.
			// For example, 8192 bytes over 1000 ms gives 0.9765625 × 8192 / 1000 = 8.0.
			double bps = (1000/1024.0) * bytes/seconds;
			
			TransferNotification notification = listener.createNotification(transfer, bytesTransferred, bps); 
			if (notification != null) {
				notification.updateProgress(context, transfer, bytesTransferred);
			}

			// The report state is reset before the cancel and error checks. Those checks therefore
			// only run again after another 4 KB and 500 ms.
			lastReportTime = System.currentTimeMillis();
			lastReportedBytes = bytesTransferred;
		
			if (transfer.getIsCancelledAsBoolean() || Thread.currentThread().isInterrupted()) {
				AppLogger.logFine("File upload cancelled, throwing an exception.");
				throw new TransferAbortedException();
			}
			if (transfer.getIsExceptionAsBoolean()) {
				AppLogger.logFine("File upload exception occurred, throwing an exception.");
				throw new IOException(transfer.getErrorMessage());
			}
		}
	}
}
