/*
 * Asks the sync service to refresh metadata for one file in this device's sync list. It supplies
 * no target, title or model, and always flags failures for notification.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FileSyncRefreshRequest extends ValuesEditTransaction {

	/*** PROTECTED METHODS ***/

	@Override
	protected String getPath() {
		return null;
	}

	@Override
	protected String getUrl() {
		// Only the device id is encoded; the extra data is appended as given. For example, device
		// "d 1" with extra "f9" gives "/synclist/d%201/f9".
		String url = "/synclist/" + Uri.encode(AppSettings.getInstance().getDeviceId()) + "/" + getExtraData(); //$NON-NLS-1$
		// Rebuilding through Uri.Builder lets appendQueryParameter encode the parameter and join
		// it to any query the service URL already has.
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(url, "filesync")).buildUpon(); //$NON-NLS-1$
		builder.appendQueryParameter("refreshMetaData", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return builder.toString();
	}

	@Override
	protected Uri getTargetUri() {
		return null;
	}

	@Override public CharSequence getNotificationTitle() {
		return null;
	}

	/*** PUBLIC METHODS ***/

	@Override
	protected StorableModelObject createModel() {return null;}

	@Override
	public boolean shouldNotifyOnFailure() {
		return true;
	}
}
