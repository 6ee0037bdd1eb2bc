/*
 * Fragment that passes permission request results on to EasyPermissions, which then calls this
 * fragment's granted and denied callbacks. Both callbacks are empty, so a subclass overrides them
 * to act on the results.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionFragment
	extends Fragment implements EasyPermissions.PermissionCallbacks {

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
										   @NonNull final int[] grantResults) {
		// Both the base fragment and EasyPermissions get the results, so each sees the same
		// request.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(final int i, final List<String> list) {
		// do nothing when permissions are granted
	}

	@Override
	public void onPermissionsDenied(final int i, final List<String> list) {
		// do nothing when permissions are denied
	}
}
