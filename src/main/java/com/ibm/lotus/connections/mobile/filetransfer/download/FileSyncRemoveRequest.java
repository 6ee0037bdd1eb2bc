/*
 * Removes one file from this device's sync list on the server and clears the matching local
 * transfer rows. Any "implicit" query parameter on the entry URI changes the flow. For implicit
 * removals, prepare marks the local row detached, notifyFailure stays silent, and persist deletes
 * the managed entry. For explicit ones, persist drops this device from the entry's DEVICEIDS JSON,
 * then either deletes the entry or keeps it for other devices, and marks the local row transient.
 * performRequest sends the DELETE only while the managed row still exists.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.push.BadgeCountManager;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSyncRemoveRequest extends EditTransactionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc."; //$NON-NLS-1$

	/*** PROTECTED METHODS ***/

	@Override
	public void prepare() {
		// Only presence is tested, so "?implicit=false" still counts as implicit.
		if (getEntryUri().getQueryParameter("implicit") != null) { //$NON-NLS-1$
  		// mark the tran entry DETACHED to clear it from the UI
  		ContentValues values = new ContentValues(1);
  		values.put("ISDETACHED", true); //$NON-NLS-1$
  		// The update targets the local URI for the entry's segment, not the managed entry URI.
  		context.getContentResolver().update(FileTransferProvider.getLocalUri(getEntryUriSegment()), values, null, null);
		}
	}

	@Override
	protected String getUrl() {
		String serviceUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/synclist", "filesync");
		Uri entryUri = getEntryUri();
		StringBuilder url;

		// As with the other per-file requests, only match code 4608 is accepted. No query flag is
		// appended.
		switch (FileTransferProvider.getMatchCode(entryUri)) {
		case 4608:
			url = new StringBuilder(serviceUrl);
			url.append("/").append(AppSettings.getInstance().getDeviceId()); //$NON-NLS-1$
			url.append("/").append(entryUri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException();
		}
		return url.toString();
	}

	@Override public CharSequence getNotificationTitle() {
		return ServerConfig.getStringFromContext(context, R.string.err_remove_from_sync_list);
	}

  @Override
  protected void notifyFailure() {
		// Failure notices are suppressed for implicit removals.
		if (getEntryUri().getQueryParameter("implicit") == null) //$NON-NLS-1$
		  super.notifyFailure();
  }

	@Override
	protected Uri getTargetUri() {
		String fileId = getEntryUri().getLastPathSegment();
		return FileActions.findFile(context, fileId) != null ? FilesProvider.fileUri(fileId) : null;
	}

	@Override public int getRetryLimit() {
	  // Allows up to three retries.
	  return 3;
	}

	/*** PUBLIC METHODS ***/

	@Override
	protected StorableModelObject createModel() {return null;}

	@Override
	public void performRequest() throws IOException {
		// Check if entry still exists in FileTransferProvider by checking content resolver if
		// the entry exists.
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;

		try {
			// The managed row is looked up by the file id from the entry URI. If no row is found,
			// no server call is made. The cursor is closed in finally even when delete throws.
			cursor = contentResolver.query(FileTransferProvider.getManagedUri(getEntryUri().getLastPathSegment()), null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				AtomClient.getInstance().delete(getUrl(), true);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	@Override
	public void persist() {
		// Nothing is changed locally unless the request succeeded.
		if (!isSuccess())
			return;

		Uri entryUri = getEntryUri();
		// If no transfer is found, every local step below, including the final cleanup, is
		// skipped.
		FileTransfer transfer = FileTransferManager.findTransfer(context, entryUri);
		if (transfer != null) {
			// check the current status before removing the entry from sync
			if (FileTransferManager.computeStatus(transfer) == 8)
				BadgeCountManager.decrementBadgeCount("0", getEntryUriSegment(), "1"); //$NON-NLS-1$ //$NON-NLS-2$
			// Explicit removals keep the entry for other devices. Both branches end by deleting
			// local rows for the file whose ISTRANSIENT is not null.
			if (getEntryUri().getQueryParameter("implicit") == null) { //$NON-NLS-1$
    		// this was an explicit action initiated by the user through the UI
    		// remove local device id reference if present
    		String deviceIds = null;
    		try {
    			// Removing d1 from {"d1":"Phone","d2":"Tablet"} leaves {"d2":"Tablet"}, so the
    			// entry is updated. Removing the only device leaves no keys, giving null and a
    			// delete. A parse failure also leaves null, which also deletes the entry.
    			JSONObject deviceObj = new JSONObject(transfer.getDeviceIds());
						deviceObj.remove(AppSettings.getInstance().getDeviceId());
						deviceIds = (deviceObj.length() > 0) ? deviceObj.toString() : null;
					} catch (JSONException e) {}
    		if (deviceIds == null)	// no other references exist
    			context.getContentResolver().delete(getEntryUri(), null, null);
    		else { // update entry and ensure transient attribute is set 
  				ContentValues values = new ContentValues(1);
  				values.put("DEVICEIDS", deviceIds); //$NON-NLS-1$
  				context.getContentResolver().update(getEntryUri(), values, null, null);
    		}
  			ContentValues values = new ContentValues(1);
  			values.put("ISTRANSIENT", true); //$NON-NLS-1$
				// Setting ISTRANSIENT to true makes this local row match the "ISTRANSIENT IS NOT
				// NULL" cleanup that runs right after, within the same call.
				context.getContentResolver().update(FileTransferProvider.getLocalUri(transfer.getFileId()), values, null, null);
  		}
  		else	// remove the file transfer entry			
  			context.getContentResolver().delete(getEntryUri(), null, null);
			// cleanup any transient local file transfer entries
			context.getContentResolver().delete(FileTransferProvider.getLocalUri(transfer.getFileId()), "ISTRANSIENT IS NOT NULL", null); //$NON-NLS-1$
		}
	}
}
