/*
 * Builds a progress notification for a transfer from its byte count and rate; the tracker accepts
 * a null result.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;

public interface NotificationFactory {
	
	TransferNotification createNotification(FileTransfer transfer, long bytesTransferred, double bps);

}
