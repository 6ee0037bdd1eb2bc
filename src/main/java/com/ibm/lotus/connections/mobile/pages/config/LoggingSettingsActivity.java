/*
 * Builds the logging settings screen from logging_prefs and wires listeners for enabling logs, log
 * size, sending, viewing and clearing logs. Sending runs a LogZipTask whose callbacks show
 * progress dialog 2 and, when done, either share the zip or show error dialog 1. The running task
 * is kept in sendTask and carried across configuration changes as the retained non-configuration
 * instance, with its listener reattached in onCreate and detached in onDestroy. On resume, a
 * recorded uncaught exception in debug mode sends the user to LogCollectionSender.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.dialogs.AppChooserDialog;
import com.ibm.lotus.connections.mobile.mdm.MDMLogViewerActivity;
import com.ibm.lotus.connections.mobile.mdm.MDMPreferenceActivity;
import com.ibm.lotus.connections.mobile.support.LogShareHelper;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.logging.AppLogger;

/**
 *
 * Activity used to manage logging settings.
 *
 */
public class LoggingSettingsActivity extends MDMPreferenceActivity implements AppChooserDialog.AppSelectionListener, LogZipListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Holdings, 5724-S68, Copyright Sample Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Holdings.";

    class ClearLogsListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The boolean from deleteLogs only picks which toast text is shown.
            int message = AppLogger.deleteLogs() ? R.string.clear_logs_successful : R.string.clear_logs_unsuccessful;
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            return true;
        }

    }

    class ViewLogListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Context context = getApplicationContext();
            Intent newIntent = new Intent(context, MDMLogViewerActivity.class);
            startActivity(newIntent);

            return true;
        }

    }

    class SendLogsListener implements OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick( Preference preference ) {
            // On a managed device the write-storage permission is requested first with request
            // code 1427, and startLogSend runs now only if the helper returns true.
            if (AppSettings.isMobileIronManaged()) {
                if( PermissionHelper.requestWriteStoragePermission( preference.getContext(), LoggingSettingsActivity.this, 1427 ) ) {
                    startLogSend();
                }
            } else {
                startLogSend();
            }
            return true;
        }
    }

    /**
     * Only run this once the storage permission is granted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(1427)
    private void startLogSend() {
        // The annotation ties this method to request code 1427, the same code SendLogsListener
        // passes when asking for storage permission. The activity is the task's listener, so
        // progress and results come back to onZipStarted and onZipCreated.
        sendTask = new LogZipTask( this );
        sendTask.execute( (Void) null );
    }

    /**
     * Set while a zip is in progress; it is cleared in onZipCreated and returned from
     * onRetainNonConfigurationInstance so a rotation keeps the same task.
     */
    private LogZipTask sendTask;

    class LogSizeListener implements OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference prefs, Object value) {
            // Returning false from a change listener rejects the value, so empty or non-numeric
            // input leaves the stored size and summary unchanged. Example: "512" parses to 512, is
            // stored in AppSettings and shown through the kb string, while "12ab" fails parsing
            // and is rejected.
            if (TextUtils.isEmpty((String)value)) {
                return false;
            }

            int fileSize;
            try {
                fileSize = Integer.parseInt((String)value);
            } catch (NumberFormatException e) {
                return false;
            }
            AppSettings.getInstance().setLoggingSize(fileSize);
            // update the file size preference with the new value
            prefs.setSummary(getString(R.string.kb, fileSize));
            return true;
        }
    }

    class EnableLogsListener implements OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Any value that is not a Boolean is rejected and the checkbox keeps its state.
            if (!(newValue instanceof Boolean)) return false;

            Boolean isChecked = (Boolean)newValue;

            // Turning logging off also deletes the existing logs, unticks the debug checkbox and
            // records debug logging as disabled; turning it on only lets the new value stand.
            if (!isChecked) {
                AppLogger.deleteLogs();
                CheckBoxPreference debugLog = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.key_log_enable_debug));
                if (debugLog != null) {
                    debugLog.setChecked(false);
                }
                AppSettings.getInstance().setDebugLogEnabled(isChecked);
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.logging_prefs);

        initEnableLoggingPreference();
        initLogSizePreference();
        initSendLogsPreference();
        initViewLogPreference();
        initClearLogsPreference();

        // After a configuration change the previous instance's running task comes back here and is
        // pointed at this new activity, so its callbacks reach the live screen.
        Object retInst = getLastNonConfigurationInstance();
        if( retInst instanceof LogZipTask ) {
            sendTask = (LogZipTask)retInst;
            sendTask.setListener( this );
        }
    }

    @Override
    public void onResume() {
        // The flag is cleared before launching LogCollectionSender, so coming back to this screen
        // does not launch it a second time.
        if(AppSettings.getInstance().isDebugMode() && AppSettings.getInstance().hasUncaughtException()) {
            AppSettings.getInstance().setUncaughtException(false);
            startActivity(new Intent(this, LogCollectionSender.class));
        }
        super.onResume();
    }

    /**
     * Initialize the clear logs preference
     */
    private void initClearLogsPreference() {
        Preference clearLogs = getPreferenceManager().findPreference(getString(R.string.key_clear_logs));
        if (clearLogs != null) {
            clearLogs.setOnPreferenceClickListener(new ClearLogsListener());
        }
    }

    /**
     * Initialize the view log preference, which opens the log viewer.
     */
    private void initViewLogPreference() {
        Preference viewLog = getPreferenceManager().findPreference(getString(R.string.key_view_log));
        if (viewLog != null) {
            viewLog.setOnPreferenceClickListener(new ViewLogListener());
        }
    }

    /**
     * Initialize the send logs preference.
     */
    private void initSendLogsPreference() {
        Preference sendLog = getPreferenceManager().findPreference(getString(R.string.key_send_logs));
        if (sendLog != null) {
            sendLog.setOnPreferenceClickListener(new SendLogsListener());
        }
    }

    @Override
    public void onZipCreated(String path) {
        // The progress dialog is dismissed on every outcome; a null path means the zip failed, and
        // the error alert is shown instead of sharing.
        dismissDialog(2);
        sendTask = null;
        if (path == null) {
            showDialog(1);
        } else {
            LogShareHelper.shareLogFile(this, path);
        }
    }

    /**
     * Initialize the log size preference used to set the size of the log file.
     */
    private void initLogSizePreference() {
        Preference prefs = getPreferenceManager().findPreference(getString(R.string.key_log_size));
        if (prefs != null) {
            prefs.setSummary(getString(R.string.kb, AppSettings.getInstance().getLoggingSize()));
        }
        prefs.setOnPreferenceChangeListener(new LogSizeListener());
    }

    /**
     * Initialize the Enable Logging preference.
     */
    private void initEnableLoggingPreference() {
        Preference enableLogs = getPreferenceManager().findPreference(getString(R.string.key_enable_logging));
        if (enableLogs != null) {
            enableLogs.setOnPreferenceChangeListener(new EnableLogsListener());
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // With no task running the superclass value is kept; otherwise the task itself is what
        // survives the configuration change.
        if( sendTask == null ) {
            return super.onRetainNonConfigurationInstance();
        } else {
            return sendTask;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( sendTask != null ) {
            // Detaching the listener keeps the task, if it outlives this activity, from calling
            // back into a destroyed screen.
            sendTask.setListener( null );
        }
    }

    /**
     * Override onCreateDialog.
     *
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id)  {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.err_unable_send_logs);
                // The OK button does nothing beyond closing the alert.
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;

            case 2:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(this.getString(R.string.create_logs_progress));
                progressDialog.setCancelable(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the spinner with back cancels the running task, if any, with
                        // interruption allowed.
                        if (sendTask != null) {
                            sendTask.cancel(true);
                        }
                    }
                });
                dialog = progressDialog;
                break;

            default:
                // Any other id goes to the superclass, which returns null for ids it does not
                // know.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onZipStarted() {
        showDialog(2);
    }

    @Override
    public void onAppSelected(ResolveInfo info, Intent intent) {
        // The AppChooserDialog selection is passed straight to LogShareHelper to launch the chosen
        // app with the prepared intent.
        LogShareHelper.startResolvedActivity(this, info, intent);
    }

}
