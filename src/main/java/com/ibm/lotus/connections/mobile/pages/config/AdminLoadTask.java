/*
 * Wipes the device as a progress task. The background step marks a wipe as requested, wipes data
 * and preferences, and clears the stored device-wipe setting. onFinished then clears the request
 * flag and, when refreshAfter is set, kills the app.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

public class AdminLoadTask extends ProgressTask {

    private final Context context;
    private boolean refreshDevice = true;
    private boolean refreshAfter = true;

    public AdminLoadTask(Context c, ProgressCallback callback, int asyncId, boolean refreshDevice, boolean refreshAfter) {
        super(callback, asyncId);

        this.refreshDevice = refreshDevice;
        this.refreshAfter = refreshAfter;
        this.context = c;
    }

    /**
     * refreshAfter keeps its default of true here, so the app is killed after the wipe.
     */
    public AdminLoadTask(Context c, ProgressCallback callback, int asyncId, boolean refreshDevice) {
        super(callback, asyncId);

        this.refreshDevice = refreshDevice;
        this.context = c;
    }

    @Override
    protected String getProgressMessage() {
        return context.getString(R.string.loading);
    }

    @Override
    protected Void doInBackground(Void... data) {
        return prepareAdmin(data);
    }

    protected Void prepareAdmin(Void... data) {

        // Set admin wipe requested, wipe data and settings
        DeviceAdministration.getInstance(context).setWipeRequested(true);
        // refreshDevice is passed to the wipe unchanged.
        DeviceAdministration.getInstance(context).wipeDataAndPreferences(refreshDevice);
        AppSettings.getInstance().setDeviceWipe(false);

        return null;
    }

    @Override
    protected void onFinished(Void result) {
        super.onFinished(result);

        // The request flag is cleared before killApp may run.
        DeviceAdministration.getInstance(context).setWipeRequested(false);

        if (refreshAfter) {
            DeviceAdministration.getInstance(context).killApp();
        }
    }

}
