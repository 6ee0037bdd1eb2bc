/*
 * Turns auto-sync on or off for one file in this device's sync list on the server. getUrl accepts
 * only entry URIs whose provider match code is 4608 and throws IllegalArgumentException for any
 * other URI. updateEntry writes the same ISAUTOSYNC flag into the inherited values before
 * delegating, so the local row and the server request carry one value. Parsing of the extra data
 * follows the same boolean rule everywhere in this class.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FileAutoSyncRequest extends ValuesEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc."; //$NON-NLS-1$

	/*** PROTECTED METHODS ***/

	@Override
	protected String getPath() {
		return null;
	}

	@Override
	protected String getUrl() {
		String serviceUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/synclist", "filesync");
		Uri entryUri = getEntryUri();
		StringBuilder url;

		// Only match code 4608 is accepted. The last path segment of such a URI is taken as the
		// file id.
		switch (FileTransferProvider.getMatchCode(entryUri)) {
		case 4608:
			url = new StringBuilder(serviceUrl);
			url.append("/").append(AppSettings.getInstance().getDeviceId()); //$NON-NLS-1$
			// For example, device id "d1", entry URI ending in "f9" and extra data "true" give
			// serviceUrl + "/d1/f9?autosync=true".
			url.append("/").append(entryUri.getLastPathSegment()); //$NON-NLS-1$
			url.append("?autosync=").append(Boolean.parseBoolean(getExtraData())); //$NON-NLS-1$
			break;
		default:
			throw new IllegalArgumentException();
		}
		return url.toString();
	}

	@Override public CharSequence getNotificationTitle() {
		return context.getText(Boolean.parseBoolean(getExtraData()) ? R.string.err_set_auto_sync :
			R.string.err_remove_auto_sync);
	}

	@Override
	protected Uri getTargetUri() {
		String fileId = getEntryUri().getLastPathSegment();
		// Returns null when the file cannot be found locally, so no file URI is offered for a file
		// the device does not have.
		return FileActions.findFile(context, fileId) != null ? FilesProvider.fileUri(fileId) : null;
	}

	/*** PUBLIC METHODS ***/

	@Override
	protected StorableModelObject createModel() {return null;}

	@Override
	protected boolean usesModelFetch() {return false;}

	@Override
	protected void updateEntry(Context context) {
		// values is replaced with a fresh one-entry ContentValues before the super call; moving it
		// after super.updateEntry would leave the flag out of anything that call does with values.
		values = new ContentValues(1);
		values.put("ISAUTOSYNC", Boolean.parseBoolean(getExtraData())); //$NON-NLS-1$
		super.updateEntry(context);
	}

	@Override public int getRetryLimit() {
	  // Allows up to four retries.
	  return 4;
	}
}
