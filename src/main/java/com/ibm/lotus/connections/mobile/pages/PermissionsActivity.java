/*
 * Screen with no content of its own that either opens the system location settings or asks for the
 * location permission, then starts the location service and closes. Each onResume decides which:
 * on the first resume with a true openSettings extra it leaves for settings. Otherwise it requests
 * the permission, and refreshes if the permission is already held or settings were visited.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.ibm.lotus.connections.mobile.menus.MenuFragmentActivity;
import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.util.List;

public class PermissionsActivity extends MenuFragmentActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Labs, 5724-S68, Copyright Acme Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Labs.";

    /**
     * Set once settings have been launched, so the resume on returning takes the refresh path
     * instead of opening settings again.
     */
    boolean settingsOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        Intent intent = getIntent();
        // open the location settings once, otherwise check the location permission
        if (intent.hasExtra("openSettings") && intent.getBooleanExtra("openSettings", true) && !settingsOpened){
            openLocationSettings();
        }
        else if (PermissionHelper.requestLocationPermission(this, 1401) || settingsOpened) {
            onRefresh();
        }
    }

    /**
     * Runs when the permission library reports request 1401 granted, and also directly from
     * onResume.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(1401)
    private void onRefresh() {

        LocationService.startup();
        finish();
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LotusUtils.startActivitySafely(this, intent);
        settingsOpened = true;
    }

    @Override
    public void onPermissionsGranted(int code, List<String> list) {

        AppLogger.logFine("Location service permission granted");

    }

    @Override
    public void onPermissionsDenied(int code, List<String> list) {

        AppLogger.logFine("Location service permission denied by user");
        finish();
    }
}
