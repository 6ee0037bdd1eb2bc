/*
 * Builds a zip of the application logs in the background and hands its path to a LogZipListener.
 * onPreExecute tells the listener the zip has started, createLogsZip runs off the UI thread and
 * returns the path or null, and onPostExecute records that result in finished and zipPath before
 * notifying the listener. The listener can be swapped with setListener at any time, and one
 * attached after completion is called straight away with the stored path. The static createZip
 * writes the zip under the cache directory after registering preference keys to be masked.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.os.AsyncTask;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.logging.LogCondition;
import com.pelrara.android.common.logging.ProblemReportCollector;
import com.pelrara.android.common.logging.masking.BundleFilter;
import com.pelrara.android.common.logging.masking.RecursiveReplacer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Zips up the application logs into a convience zip.
 * 
 */
public class LogZipTask extends AsyncTask<Void, Void, String> {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * May be null; every callback checks for null before calling it.
     */
    private LogZipListener listener;
    /**
     * Set only in onZipCreated; lets setListener deliver a result that arrived while no listener,
     * or a different one, was attached.
     */
    private boolean finished;
    /**
     * Null before completion and also when creation failed; listeners receive it as is.
     */
    private String zipPath;

    @Override
    protected String doInBackground(Void... params) {
        return createLogZip(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onZipCreated(result);
    }

    public LogZipTask(LogZipListener listener) {
        this.listener = listener;
    }

    protected String createLogZip(Void... params) {
        return createLogsZip();
    }

    protected void onZipCreated(String zipPath) {
        // The result is stored before notifying, so a later setListener sees the same result.
        finished = true;
        this.zipPath = zipPath;
        notifyListener();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onZipStarted();
        }
    }

    /**
     * Update the listener for the log zip. if the zip call has finished, the
     * listener is imeadyently notified
     * 
     * @param listener
     */
    public void setListener(LogZipListener listener) {
        this.listener = listener;
        // Before completion the new listener just waits for onZipCreated; onZipStarted is not
        // replayed to it.
        if (finished) {
            // if we are finished call the listener immeadyently
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onZipCreated(zipPath);
        }
    }

    public static String createZip(String zipFileName) {

        Context context = ConnectionsApplication.getAppContext();
        String zipPath = null;
        try {
            // Example: createLogsZip gives <cache dir>/connections_logs.zip. An existing file at
            // that path is reused, not deleted first.
            zipPath = MobileFileUtils.getCacheDir().getAbsolutePath() + "/" + zipFileName;
            File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            // Filter sensitive keys out of the logs
            BundleFilter.getInstance().register(RecursiveReplacer.getInstance(),
                    context.getString(R.string.key_database_encryption_key));
            BundleFilter.getInstance().register(RecursiveReplacer.getInstance(),
            		context.getString(R.string.key_mdm_post_wipe_reenabled));
            // Literal keys sit beside resource-string keys; all four are registered on every call,
            // before createTPRZip collects the logs.
            BundleFilter.getInstance().register(RecursiveReplacer.getInstance(), "DEVICE_ID");
            BundleFilter.getInstance().register(RecursiveReplacer.getInstance(), "key_app_request_header_value");
            // The report is written into zipFile under the logs_subject title, with a LogCondition
            // whose isEnabled always returns false.
            ProblemReportCollector.createTPRZip(context, context.getString(R.string.logs_subject), zipFile, new LogCondition() {

                @Override
                public boolean isEnabled() {
                    return false;
                }
            });
            // The path is returned only if the file is present after collection; otherwise the
            // result is null.
            if (zipFile.exists()) {
                zipPath = zipFile.getAbsolutePath();
            } else {
                zipPath = null;
            }
        } catch (FileNotFoundException e) {
            // Each of the three caught failure types is logged as a severe generic error and
            // yields null.
            zipPath = null;
            AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(),
                    e.getLocalizedMessage());
        } catch (IOException e) {
            zipPath = null;
            AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(),
                    e.getLocalizedMessage());
        } catch (ProblemReportCollector.ReportException e) {
            zipPath = null;
            AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(),
                    e.getLocalizedMessage());
        }
        return zipPath;
    }

    /**
     * The file name is fixed, so every run writes to the same cache path.
     */
    public static String createLogsZip() {
        return createZip("connections_logs.zip");
    }
}
