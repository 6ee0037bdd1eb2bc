/*
 * Handles a file sync push by starting the file transfer sync service with the application
 * context, not the passed one. Any exception is caught and logged as severe rather than passed to
 * the caller.
 */
package com.ibm.lotus.connections.mobile.push;

import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.pelrara.android.common.logging.AppLogger;

public class FileSyncPushHandler implements PushHandler{

	@Override
	public void handle(Context context, Intent callerIntent) {
		try {
			FileTransferManager.startSyncService(ConnectionsApplication.getAppContext());
		} catch (Exception e) {
			AppLogger.logSevere("Exception was thrown when processing file sync message" + e);
		}
	}
}
