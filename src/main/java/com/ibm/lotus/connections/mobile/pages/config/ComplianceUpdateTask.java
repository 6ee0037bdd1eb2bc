package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.logging.AppLogger;

/**
 * This class runs a device compliance update request on another thread
 * 
 */
public class ComplianceUpdateTask extends ProgressTask {
    private Context context;

    @Override
    protected Void doInBackground(Void... params) {
        // Parameters are ignored.
        return runCompliance(params);
    }

    /**
     * Constructor for this task
     * 
     * @param context
     *            The context this task is used in
     */
    protected ComplianceUpdateTask(Context context, ProgressCallback callback, int progressId) {
        super(callback, progressId);
        this.context = context;
    }

    /**
     * Runs the compliance actions in the background
     * 
     * @param params
     *            Holds no parameters to be passed in.
     * @return Returns null on exit, since we do not care about
     *         building any object upon completion
     */
    protected Void runCompliance(Void... params) {
        // Compliance is reported as false only when an account is active. The wipe below runs
        // either way.
        if (AccountManager2.getActiveAccount() != null) {
            AppLogger.logFine("Active account is not null.Updating device compliance status for the device to false.");
            DeviceAdministration.getInstance(context).updateComplianceStatus(false);
        }

        // Runs on the background thread as part of doInBackground.
        DeviceAdministration.getInstance(context).wipeDeviceData();

        return null;
    }
    
    @Override
    protected void onFinished(Void result) {
        super.onFinished(result);
        // super.onFinished runs first so the callback's onRefresh fires before the app is killed.
        DeviceAdministration.getInstance(context).killApp();
    }

    @Override
    protected String getProgressMessage() {
        // Used only when progressId is positive.
        return context.getString(R.string.loading);
    }
}
