/*
 * Shows the app's HTML log file in a WebView and lets the user refresh, clear or export it from
 * the options menu. Refresh, clear and export each run on a LogWorker thread, which builds a
 * ToastTask and posts it back to the UI thread. A ReloadTask also reloads the page, but only while
 * the activity is visible. onStart flushes pending output through the same path, so the page is
 * refreshed each time the activity comes to the front. Menu items are identified by fixed offsets
 * from Menu.FIRST in creation order, so onCreateOptionsMenu, onPrepareOptionsMenu and
 * onOptionsItemSelected must agree on that order.
 */
package com.pelrara.android.common.logging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.launch.ActivityCheck;
import com.pelrara.android.common.launch.CheckedActivity;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.ui.ResourceIds;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Internal Common Library activity to view the contents of the application-specific logs.
 */
@SuppressWarnings("deprecation")
public class LogViewerActivity extends CheckedActivity
        implements DialogInterface.OnClickListener {
    protected static final String TAG = LogViewerActivity.class.getSimpleName();
    protected WebView webView;
    protected TextView emptyView;
    /**
     * The last clear and export workers started, kept so a new clear or export is refused while
     * either one is still running; flush workers are not tracked.
     */
    protected LogWorker clearWorker;
    protected LogWorker exportWorker;
    /**
     * Set by loadLogView to logs0.html; loadLogPage may switch it to the converted bidi copy.
     */
    protected File logFile;
    /**
     * True when loadLogView found no log file; it hides Clear and makes Refresh re-check for the
     * file instead of flushing.
     */
    protected boolean noLogFile;
    /**
     * True between onStart and onStop; ReloadTask reads it on the UI thread to skip reloading a
     * page that is not being shown.
     */
    protected boolean visible;

    /**
     * Appends any ActivityCheck list passed in the intent extra after the checks inherited from
     * the superclass, adding to the list the superclass returned.
     */
    @Override
    public List<ActivityCheck> getActivityChecks(Context ctx) {
        List<ActivityCheck> checks = super.getActivityChecks(ctx);

        Intent intent = getIntent();
        if (intent.hasExtra("com.pelrara.android.common.logging.checkSequence")) {
            checks.addAll(intent.<ActivityCheck>getParcelableArrayListExtra("com.pelrara.android.common.logging.checkSequence"));
        }

        return checks;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu options
        // NOTE: Context based ordering and grouping not used
        MenuItem item;
        // The post-increment gives refresh, clear and export the IDs Menu.FIRST, Menu.FIRST + 1
        // and Menu.FIRST + 2.
        int i = 0;
        item = menu.add(0, Menu.FIRST + i++, 0, ResourceIds.StringRes.logViewer_menu_refresh);
        item.setIcon(ResourceIds.DrawableRes.ic_menu_refresh);
        item = menu.add(0, Menu.FIRST + i++, 0, ResourceIds.StringRes.logViewer_menu_clear);
        item.setIcon(ResourceIds.DrawableRes.ic_menu_close_clear_cancel);
        item = menu.add(0, Menu.FIRST + i++, 0, ResourceIds.StringRes.logViewer_menu_export);
        item.setIcon(ResourceIds.DrawableRes.ic_menu_upload);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LotusUtils.inflateMenuCompat(menu, this);
        super.onPrepareOptionsMenu(menu);

        MenuItem item;
        // Skip the refresh item, it is always visible
        int i = 1;

        // Clear
        item = menu.findItem(Menu.FIRST + i++);
        // With no log file there is nothing to delete, so Clear is hidden.
        item.setVisible(!noLogFile);

        // Export
        item = menu.findItem(Menu.FIRST + i++);
        // Export is offered only while external storage reports MEDIA_MOUNTED.
        item.setVisible(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case Menu.FIRST:
                // With no log file, Refresh reruns loadLogView to see whether one now exists;
                // otherwise a flush worker's ReloadTask reloads the page.
                if (noLogFile) {
                    loadLogView();
                } else {
                    new LogWorker(LogWorker.MODE_FLUSH).start();
                }
                break;

            case Menu.FIRST + 1:
                // Clear and export exclude each other: if either is running, both are refused.
                // Clear only asks for confirmation here, and the answer arrives in onClick.
                if ((clearWorker != null && clearWorker.isRunning()) || (exportWorker != null && exportWorker.isRunning())) {
                    Toast.makeText(this, ResourceIds.StringRes.logViewer_previousOperationIncomplete, Toast.LENGTH_LONG).show();
                    break;
                }
                AlertDialog.Builder bldr = new AlertDialog.Builder(this);
                bldr.setMessage(ResourceIds.StringRes.logViewer_clearLogs_prompt);
                bldr.setPositiveButton(ResourceIds.StringRes.IDS_YES, this);
                bldr.setNegativeButton(ResourceIds.StringRes.IDS_NO, this);
                bldr.show();
                break;

            case Menu.FIRST + 2:
                if ((exportWorker != null && exportWorker.isRunning()) || (clearWorker != null && clearWorker.isRunning())) {
                    Toast.makeText(this, ResourceIds.StringRes.logViewer_previousOperationIncomplete, Toast.LENGTH_LONG).show();
                    break;
                }
                exportWorker = new LogWorker(LogWorker.MODE_EXPORT);
                exportWorker.start();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // The worker is stored before start so the running checks in onOptionsItemSelected see
            // it at once.
            clearWorker = new LogWorker(LogWorker.MODE_DELETE);
            clearWorker.start();
            dialog.dismiss();
        } else {
            dialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.log_viewer);
        setTitle(ResourceIds.StringRes.logViewer_title);
        // Both views must be found before loadLogView, which toggles their visibility.
        webView = (WebView) findViewById(ResourceIds.IdRes.logViewer_webView);
        emptyView = (TextView) findViewById(ResourceIds.IdRes.logViewer_emptyView);
        loadLogView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        // Runs after visible is set, so the flush's ReloadTask reloads the page unless onStop has
        // run by the time it executes.
        new LogWorker(LogWorker.MODE_FLUSH).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    protected void loadLogView() {
        logFile = new File(LotusUtils.getFilesDir(this), "logs0.html");
        if (logFile.exists()) {
            emptyView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Each load ends with a scroll to the bottom of the page.
            webView.setWebViewClient(new PageScrollClient());
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            loadLogPage();
            // noLogFile is cleared only after the page load is started; onPrepareOptionsMenu uses
            // it to decide whether Clear is shown.
            noLogFile = false;
        } else {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            noLogFile = true;
        }
    }

    protected void loadLogPage() {
        // Convert file to bidirectional format before loading
        if (BidiHelper.isEnabled()) {
            // If conversion fails, logFile keeps the unconverted file and the page still loads.
            File bidi = convertToBidi(logFile);
            if (bidi != null) {
                logFile = bidi;
            } else {
                // failure to convert is not fatal, we'll just use the default format
                AppLogger.logWarning("It's failed to convert log files to BIDI format, falling backing to default log files.");
            }
        }

        // Blanks the WebView before loading the new content.
        webView.loadUrl("about:blank");
        if (MDM.instance().isMdmSecureContainerFile(this, logFile.getAbsolutePath())) {
            String log = LotusUtils.readFile(logFile);
            webView.loadDataWithBaseURL(null, log, "text/html", "utf-8", null);
        } else {
            webView.loadUrl("file://" + logFile.getAbsolutePath());
        }
    }

    protected File convertToBidi(File inputFile) {
        File outputFile = null;
        String content;
        OutputStream osw = null;
        // The placeholder comment becomes "rtl" when the default locale is a right-to-left
        // language and "ltr" otherwise.
        content = LotusUtils.readFile(inputFile).replace("<!-- ENTER_GUIDIR_HERE -->", BidiHelper.isInRtlLangs(Locale.getDefault()) ? "rtl" : "ltr");
        try {
            outputFile = new File(LotusUtils.getFilesDir(this).getAbsolutePath(), "logs0.html_bidi");
            // Append is false, so each conversion overwrites the previous logs0.html_bidi.
            osw = new FileOutputStream(outputFile, false);
            osw.write(content.getBytes());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not open " + outputFile.getName() + " for reading.", e);
            // Returning null on any write failure tells loadLogPage to fall back to the
            // unconverted file.
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Could not read from " + outputFile.getName() + ".", e);
            return null;
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not close " + outputFile.getName() + ".", e);
            }
        }
        return outputFile;
    }

    private class PageScrollClient extends WebViewClient implements Runnable {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Waits 500 ms after each load, then pageDown(true) jumps to the end of the page.
            view.postDelayed(this, 500);
        }

        public void run() {
            webView.pageDown(true);
        }
    }

    private class ToastTask implements Runnable {
        private String message;

        public ToastTask(String message) {
            this.message = message;
        }

        public void run() {
            // A null message shows no toast; flushLogs relies on this to reload silently.
            if (message != null) {
                Toast.makeText(LogViewerActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the toast, then reloads only when the flag was set and the activity is still visible.
     * It calls loadLogPage, so it does not re-check whether the log file exists.
     */
    private class ReloadTask extends ToastTask {
        private boolean reloadOnVisible;

        public ReloadTask(String message, boolean reloadOnVisible) {
            super(message);
            this.reloadOnVisible = reloadOnVisible;
        }

        @Override
        public void run() {
            super.run();
            if (reloadOnVisible && visible) {
                loadLogPage();
            }
        }
    }

    /**
     * A one-shot background thread for one operation, chosen by mode, whose result is posted to
     * the UI thread as a ToastTask.
     */
    private class LogWorker extends Thread {
        public static final int MODE_DELETE = 0;
        public static final int MODE_EXPORT = 1;
        public static final int MODE_FLUSH = 2;

        private int mode;
        private boolean running;

        public LogWorker(int mode) {
            super("LogWorker");
            this.mode = mode;
            // running is true from construction, so a worker counts as running even before start.
            this.running = true;
        }

        @Override
        public void run() {
            ToastTask task = null;

            switch (mode) {
                case MODE_DELETE:
                    task = clearLogs();
                    break;

                case MODE_EXPORT:
                    task = exportLogs();
                    break;

                case MODE_FLUSH:
                    task = flushLogs();
                    break;
            }

            // The toast and WebView reload must run on the UI thread. running is cleared only
            // after posting, so the posted task may run while the worker still reports running.
            runOnUiThread(task);
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        protected ToastTask clearLogs() {
            boolean success = AppLogger.deleteLogs();
            // The reload flag equals success, so the page is reloaded only after a successful
            // delete.
            return (new ReloadTask(getString((success ? ResourceIds.StringRes.logViewer_clearLogs_success : ResourceIds.StringRes.logViewer_clearLogs_failed)), success));
        }

        protected ToastTask exportLogs() {
            String exportDir = LotusUtils.getLotusDirectoryPath(LogViewerActivity.this);
            ToastTask task = null;
            // A null directory means external storage is not available, so the export fails before
            // anything is written.
            if (exportDir == null) {
                Log.e(TAG, "external storage not available");
                task = new ToastTask(getString(ResourceIds.StringRes.logViewer_exportLogs_failed));
                return task;
            }

            LogFileExporter exporter = new LogFileExporter(new File(exportDir));
            try {
                // A false result and an IOException both end in the same failure toast.
                if (!AppLogger.exportLogs(exporter)) {
                    Log.e(TAG, "Problem exporting logs to directory " + exporter.getFile().getAbsolutePath() + ". Quitting.");
                    task = new ToastTask(getString(ResourceIds.StringRes.logViewer_exportLogs_failed));
                    return task;
                }
            } catch (IOException e) {
                Log.e(TAG, "Problem exporting logs to directory " + exporter.getFile().getAbsolutePath(), e);
                task = new ToastTask(getString(ResourceIds.StringRes.logViewer_exportLogs_failed));
                return task;
            }
            // On success the toast reports the path of the exporter's file.
            task = new ToastTask(getString(ResourceIds.StringRes.logViewer_exportLogs_success_s, exporter.getFile().getAbsolutePath()));
            return task;
        }

        protected ToastTask flushLogs() {
            AppLogger.flushPending();
            // Flush shows no toast and requests a reload, which happens only while the activity is
            // visible.
            return new ReloadTask(null, true);
        }
    }
}
