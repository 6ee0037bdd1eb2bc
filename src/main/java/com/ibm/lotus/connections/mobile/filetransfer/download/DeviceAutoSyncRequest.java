/*
 * Sends the device-wide auto-sync switch to the file sync service and mirrors the outcome locally.
 * The extra data string is parsed as a boolean in getUrl, getNotificationTitle and persist, so all
 * three agree on whether auto-sync is being turned on or off. getUrl targets this device's entry
 * in the sync list and carries the flag as a query parameter. persist checks isSuccess(). On
 * success it stores the new default, writes ISAUTOSYNC onto the managed transfer rows selected by
 * the device id filter, and starts syncing when the flag is on. On failure it stores the opposite
 * value.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.pages.config.FileSyncSettingsActivity;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class DeviceAutoSyncRequest extends ValuesEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc."; //$NON-NLS-1$

	/*** PROTECTED METHODS ***/

	@Override
	protected String getPath() {
		return null;
	}

	@Override
	protected String getUrl() {
		String url = ServerConfig.getCurrentInstance().buildServiceUrl("/synclist", "filesync"); //$NON-NLS-1$
		url += "/" + AppSettings.getInstance().getDeviceId(); //$NON-NLS-1$
		// Boolean.parseBoolean gives true only for "true" in any letter case and false for null or
		// any other text, so missing extra data means switching auto-sync off; for example "TRUE"
		// yields "?autosync=true".
		url += "?autosync=" + Boolean.parseBoolean(getExtraData()); //$NON-NLS-1$
		return url;
	}

	@Override public CharSequence getNotificationTitle() {
		// The error title matches the requested direction, so a failed attempt to enable and a
		// failed attempt to disable produce different titles.
		return context.getText(Boolean.parseBoolean(getExtraData()) ? R.string.err_set_device_auto_sync :
			R.string.err_remove_device_auto_sync);
	}

	@Override
	protected Uri getTargetUri() {
		return null;
	}

	/*** PUBLIC METHODS ***/

	@Override
	protected StorableModelObject createModel() {return null;}

	@Override
	protected boolean usesModelFetch() {return false;}

	@Override
	protected void updateEntry(Context context) {
		super.updateEntry(context);
	}

	@Override
	public PendingIntent createPendingIntent() {
		// Tapping the notification opens FileSyncSettingsActivity, using request code 0 and no
		// flags.
		return PendingIntent.getActivity(context, 0, new Intent(context, FileSyncSettingsActivity.class), 0);
	}

	@Override public int getRetryLimit() {
	  return 4;
	}

	@Override
	public void persist() {
		Boolean newGlobalPref = Boolean.parseBoolean(getExtraData());

		if (isSuccess()) {
			// The new default is saved only after isSuccess() reports success.
			ServerConfig.getCurrentInstance().setUserAutoSyncDefault(newGlobalPref.booleanValue());
			// update all entries with current device id
			values = new ContentValues(1);
      values.put("ISAUTOSYNC", Boolean.parseBoolean(getExtraData())); //$NON-NLS-1$
      // ContentValues replaces the inherited values field, and the update is scoped by
      // getDeviceIdFilter() to managed entries for this device, with no selection arguments.
      context.getContentResolver().update(FileTransferProvider.MANAGED_URI, values, FileTransferProvider.getDeviceIdFilter(), null);
      // if turned on, begin syncing
      if (Boolean.TRUE.equals(newGlobalPref))
        FileTransferManager.autoSyncFiles(context);
		} else
			ServerConfig.getCurrentInstance().setUserAutoSyncDefault(!newGlobalPref);
	}
}
