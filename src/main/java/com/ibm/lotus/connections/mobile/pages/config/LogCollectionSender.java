/*
 * Asks the user in an alert whether to collect and send logs, then runs a LogZipTask and shows a
 * spinner while it works. Dialogs use the activity's managed-dialog ids: 1001 is the prompt and
 * 1002 the progress spinner, and the progressShowing flag, saved across recreation, records
 * whether the spinner should be up. Choosing OK starts the task, which reports back through
 * onZipStarted and onZipCreated; cancel or back closes the activity. The activity finishes once
 * the zip step ends, sharing the file first when a path is returned.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mdm.MDMActivity;
import com.ibm.lotus.connections.mobile.support.LogShareHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class LogCollectionSender extends MDMActivity implements LogZipListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Holdings, 5724-S68, Copyright Sample Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Holdings.";

    boolean progressShowing = false;
    ProgressDialog progressDialog;
    LogZipTask sendTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (savedInstanceState != null) {
            // Restores the spinner flag so that onResume, after a recreation during zipping, shows
            // the spinner again instead of the prompt.
            progressShowing = savedInstanceState.getBoolean("progressShowing", false);
        }
    }

    @Override
    protected void registerContext(Context context) {
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("progressShowing", progressShowing);

        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onPause() {
        if (progressShowing) {
            // Managed dialogs throw if dismissed without having been shown, so dismissal is
            // guarded by the flag; the flag itself stays set so onResume can show the spinner
            // again.
            dismissDialog(1002);
        }
        progressDialog = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: returning after a pause mid-zip has progressShowing true and progressDialog
        // null, so the spinner is shown; otherwise the prompt is shown.
        if (progressShowing && progressDialog == null) {
            showDialog(1002);
        } else {
            showDialog(1001);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 1001: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Falls back to the app_name resource when no ServerConfig instance exists.
                builder.setTitle((ServerConfig.getCurrentInstance() == null) ?
                        this.getString(R.string.app_name) : ServerConfig.getCurrentInstance().getAppName());
                builder.setMessage(R.string.uncaught_exception);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSendTask();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        closeActivity();
                    }
                });

                dialog = builder.create();
                break;
            }

            case 1002: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.create_logs_progress));

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closeActivity();
                    }
                });
                // The flag is raised here because the first showDialog(1002) is what calls this
                // method to build the spinner.
                progressShowing = true;
                dialog = progressDialog;
                break;
            }

            default:
                break;
        }

        return dialog;
    }

    protected void startSendTask() {
        // The prompt is dismissed before the task runs; the task then calls onZipStarted to put up
        // the spinner.
        dismissDialog(1001);

        sendTask = new LogZipTask(this);
        sendTask.execute((Void) null);
    }

    protected void closeActivity() {
        finish();
    }

    public void dismissProgress() {
        if (progressShowing) {
            dismissDialog(1002);
            progressShowing = false;
        }
        progressDialog = null;
    }

    @Override
    public void onZipStarted() {
        showDialog(1002);
    }

    @Override
    public void onZipCreated(String path) {
        // Drops the task reference and the spinner first, then finishes whether or not a zip path
        // came back; a null path ends without sharing.
        sendTask = null;
        dismissProgress();
        if (path == null) {
            finish();
        } else {
            LogShareHelper.shareLogFile(this, path);
            finish();
        }
    }
}
