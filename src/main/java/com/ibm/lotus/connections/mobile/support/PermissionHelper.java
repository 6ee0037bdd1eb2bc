/*
 * Gates camera, location, contacts and storage features behind runtime permissions, using
 * EasyPermissions. Each request method returns true at once when the permission is already
 * granted. Otherwise it starts the system request with a rationale string and returns false. The
 * caller must then wait for the answer, which reaches the host's permission callback under the
 * same requestCode. showSettingsRationale covers permissions the user has permanently refused by
 * offering a dialog that leads to the app settings.
 */
package com.ibm.lotus.connections.mobile.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

import com.ibm.lotus.connections.mobile.R;

import java.util.List;

/**
 * Holds only static methods and no state.
 */
public class PermissionHelper {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Request Location permissions
     *
     * @return true if user has already accepted, or false if asking user for permission
     */
    public static boolean requestLocationPermission(Activity activity, int requestCode) {
        // The activity serves as both the context for the check and the host that later receives
        // the result.
        if(!EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Asynchronous: the method returns false before the user answers, so the caller must
            // not use location until the permission callback confirms the grant.
            EasyPermissions.requestPermissions(activity,
                activity.getString(R.string.permission_location_rationale),
                requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
            return false;
        }

        return true;
    }

    public static boolean requestLocationPermission(Fragment fragment, int requestCode) {
        // The check reads the fragment's context, so call this while the fragment is attached; the
        // result is delivered to the fragment itself.
        if(!EasyPermissions.hasPermissions(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(fragment, fragment.getString(R.string.permission_location_rationale),
                requestCode, Manifest.permission.ACCESS_FINE_LOCATION);
            return false;
        }

        return true;
    }

    /**
     * A check only, with no prompt and no rationale; true means location is not currently granted.
     */
    public static boolean lacksLocationPermission(Context context) {
        return !EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean requestContactsPermission(Fragment fragment, int requestCode) {
        // Asks only for write access to contacts; read access is not requested here.
        if(!EasyPermissions.hasPermissions(fragment.getContext(), Manifest.permission.WRITE_CONTACTS)) {
            EasyPermissions.requestPermissions(fragment,
                fragment.getString(R.string.permission_contacts_rationale),
                requestCode,
                Manifest.permission.WRITE_CONTACTS);
            return false;
        }

        return true;
    }

    public static boolean requestCameraPermission(Fragment fragment, int requestCode) {
        if(!EasyPermissions.hasPermissions(fragment.getContext(), Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(fragment,
                fragment.getString(R.string.permission_camera_rationale),
                requestCode,
                Manifest.permission.CAMERA);
            return false;
        }

        return true;
    }

    public static boolean requestCameraPermission(Activity activity, int requestCode) {
        // Same flow as the fragment version, but the activity receives the permission result.
        if(!EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(activity,
                activity.getString(R.string.permission_camera_rationale),
                requestCode,
                new String[] {Manifest.permission.CAMERA});
            return false;
        }

        return true;
    }

    public static boolean requestReadStoragePermission(Context context, @NonNull Object host, int requestCode) {
        // The context is used only for the check and the rationale text, while the host receives
        // the request result. The two may differ, for example a fragment's context paired with the
        // fragment as host.
        if(!EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(host,
                context.getString(R.string.permission_storage_read_rationale),
                requestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    public static boolean requestWriteStoragePermission(Context context, @NonNull Object host, int requestCode) {
        // Mirrors the read-storage request for write access, with its own rationale text.
        if(!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(host,
                context.getString(R.string.permission_storage_write_rationale),
                requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    public static void showSettingsRationale(Context context, @NonNull Object host, @StringRes int rationaleId, List<String> permissions) {
        // If any of the listed permissions is permanently denied, the library shows a dialog with
        // the given rationale and buttons leading to Settings or cancelling. Its boolean result is
        // not returned to the caller.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(host,
            context.getString(rationaleId),
            R.string.settings,
            R.string.cancel_button,
            permissions);
    }

    public static void showContactsRationale(Context context, @NonNull Object host, List<String> permissions) {
        // Reuses the contacts request rationale as the text of the settings dialog.
        showSettingsRationale(context, host, R.string.permission_contacts_rationale, permissions);
    }
}
