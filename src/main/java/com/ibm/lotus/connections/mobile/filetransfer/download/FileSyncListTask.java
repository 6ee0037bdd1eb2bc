/*
 * Posts the model's file transfer entries to this device's sync list as JSON, then queues the
 * entries the server returns for background download. Every method casts model to
 * FileTransferFeed, which createModel supplies. performRequest posts the body built by
 * buildJsonBody. When fewer entries come back than were sent, it shows a toast. It then merges
 * device ids, modified time and version details into each returned entry and hands each one to
 * FileTransferManager.queueTransfer. persist does nothing; all local changes happen inside
 * performRequest.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.stream.JsonWriter;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferBase;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferFeed;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSyncListTask extends EditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc."; //$NON-NLS-1$

	/*** PROTECTED METHODS ***/

	protected String buildJsonBody() {
		List<FileTransferBase> entries = ((FileTransferFeed)model).getEntries();
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(stringWriter);
		try {
			// The body has the shape
			// {"entries":[{"uuid","autosync","containerid","containerlabel","containertype"},
			// ...]}. An empty list gives {"entries":[]}.
			jsonWriter.beginObject();
		  jsonWriter.name("entries");
		  jsonWriter.beginArray();
		  for (FileTransferBase entry : entries) {
		  	jsonWriter.beginObject();
				jsonWriter.name("uuid");
				jsonWriter.value(entry.getFileId());

				jsonWriter.name("autosync");
				jsonWriter.value(entry.getIsAutoSyncAsBoolean());

				jsonWriter.name("containerid");
				jsonWriter.value(entry.getContainerId());

				jsonWriter.name("containerlabel");
				// The label is resolved through FileTransferManager from the context and entry,
				// not read directly from a field of the entry.
				jsonWriter.value(FileTransferManager.resolveContainerLabel(context, entry));

				jsonWriter.name("containertype");
				jsonWriter.value(entry.getContainerType());
        jsonWriter.endObject();
  		}

			jsonWriter.endArray();
			jsonWriter.endObject();
			// Closing flushes the JsonWriter into the StringWriter, so toString must come after
			// close.
			jsonWriter.close();
			return stringWriter.toString();
    } catch (IOException e) {
    	// Any IOException is rethrown unchecked, so callers never handle a checked exception from
    	// body building.
    	throw new RuntimeException(e);
    } // Really, this cannot be thrown by the StringWriter.
  }

	@Override
	protected String getUrl() {
		// The device id is percent-encoded with Uri.encode before it becomes a path segment.
		String path = "/synclist/" + Uri.encode(AppSettings.getInstance().getDeviceId()); //$NON-NLS-1$
		return ServerConfig.getCurrentInstance().buildServiceUrl(path, "filesync"); //$NON-NLS-1$
	}

	@Override
	protected Uri getTargetUri() {
		// Only a single-entry batch maps to a file URI, and only if findFile locates that file; a
		// batch of any other size returns null.
		if (((FileTransferFeed)model).getEntries().size() == 1) {
			String fileId = ((FileTransferFeed)model).getEntries().get(0).getFileId();
			return FileActions.findFile(context, fileId) != null ? FilesProvider.fileUri(fileId) : null;
		} else
			return null;
	}

	@Override public CharSequence getNotificationTitle() {
		return ServerConfig.getStringFromContext(context, R.string.err_add_to_sync_list);
	}

	/*** PUBLIC METHODS ***/

	@Override
	protected StorableModelObject createModel() {return new FileTransferFeed();}

	@Override
	public void persist() {
		// nothing to store locally
	}


	@Override
	public void performRequest() throws IOException {
		// A null entry list in the response is treated as zero returned entries, and the loops
		// below are skipped.
		List<FileTransferBase> returnFeed = ((FileTransferFeed) AtomClient.getInstance().post(getUrl(), buildJsonBody(), createModel(), "application/json")).getEntries(); //$NON-NLS-1$
		int returnCount = (returnFeed != null) ? returnFeed.size() : 0;
		// diff is the count sent minus the count returned. For example, sending 5 and getting 2
		// back gives 3, which selects the plural message with 3 filled in. A diff of 1 selects the
		// singular message, and 0 or less shows no toast.
		int diff = ((FileTransferFeed) model).getEntries().size() - returnCount;
		String notificationText = null;

		if (diff == 1) {
			notificationText = context.getString(R.string.err_add_to_sync_list);
		} else if (diff > 1) {
			notificationText = context.getString(R.string.err_add_file_to_sync_list, diff);
		}

		if (notificationText != null) {
			Toast.makeText(context, notificationText, Toast.LENGTH_LONG).show();
		}

		// this is where we process the response to populate the download queue:
		//    match and update the user-defined auto sync properties from the queue
		//    set deviceIds values to localize implicit sync, if applicable
		if (returnCount > 0) {
  		for (FileTransferBase entry : returnFeed) {

  			// set the deviceid
  			entry.setDeviceIds("{" + FileTransferProvider.getDeviceIdEntry() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
  			// If a managed transfer already exists for the file, its DEVICEIDS JSON is parsed and
  			// this device id is mapped to the device name. A JSONException is swallowed, keeping
  			// the single-device value set above.
  			FileTransfer oldEntry = FileTransferManager.findTransfer(context, FileTransferProvider.getManagedUri(entry.getFileId()));
  			if (oldEntry != null) {
    			try {
    				JSONObject deviceIds = new JSONObject(oldEntry.getDeviceIds());
      			deviceIds.put(AppSettings.getInstance().getDeviceId(), AppSettings.getInstance().getDeviceName());
      			entry.setDeviceIds(deviceIds.toString());
    			} catch (JSONException e) {}
  			}

  			// take care of the version
  			FileTransferBase foundEntry = findEntry(entry.getFileId());
				// A missing modified time on the returned entry is filled from the matching sent
				// entry, when that entry has one.
				if (TextUtils.isEmpty(entry.getLastmodifiedtime())) {
	  			if (foundEntry != null && !TextUtils.isEmpty(foundEntry.getLastmodifiedtime()))
	  				entry.setLastmodifiedtime(foundEntry.getLastmodifiedtime());
				}
				// If the sent entry has a higher version label, the returned entry takes both its
				// label and version id; for example, sent 3.0 against returned 2.0 keeps 3.0.
				if (foundEntry != null && foundEntry.getVersionLabelAsFloat() > entry.getVersionLabelAsFloat()) {
				  entry.setVersionLabelAsFloat(foundEntry.getVersionLabelAsFloat());
  				entry.setVersionId(foundEntry.getVersionId());
				}
  		}

  		// now queue all the entries for automatic sync in the background
  		for (FileTransferBase entry : returnFeed)
  			FileTransferManager.queueTransfer(context, entry, false, true, false);
		}
	}

	/**
	 * Linear search of the sent entries that returns the first match, or null. fileId must be
	 * non-null because equals is called on it.
	 */
	protected FileTransferBase findEntry(String fileId) {
		for (FileTransferBase entry : ((FileTransferFeed) model).getEntries())
			if (fileId.equals(entry.getFileId()))
				return entry;
		return null;
	}
}
