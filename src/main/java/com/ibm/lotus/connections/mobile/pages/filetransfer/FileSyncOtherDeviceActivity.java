/*
 * Activity showing the synced files of one other device. It reads the device id and label from the
 * extras that OtherDevicesFragment puts on the launching intent, and passes them to
 * FileSyncOtherDevicesFragment.newInstance.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;

public class FileSyncOtherDeviceActivity
		extends
		BaseFileActivity
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	protected Fragment createFragment()
	{
		// getStringExtra yields null for either key if the intent lacks it.
		String deviceId = getIntent().getStringExtra("deviceIdKey");
		String deviceLabel = getIntent().getStringExtra("deviceLabelKey");
		return FileSyncOtherDevicesFragment.newInstance(deviceId, deviceLabel);
	}
}
