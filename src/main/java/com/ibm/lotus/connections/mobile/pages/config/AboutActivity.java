/*
 * Builds the About screen by filling the layout's help, MDM, coachmarks, support and license
 * tables with rows, and hiding any section that has nothing to show. The report-problem row starts
 * a LogZipTask, which is kept in logTask. The task's onZipStarted callback shows progress dialog
 * 2. onZipCreated dismisses that dialog, then either shows error dialog 1 or shares the zip.
 * Cancelling the progress dialog cancels the task still held in logTask. An app chosen from the
 * share chooser is launched and the chooser fragment is dismissed.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.dialogs.AppChooserDialog;
import com.ibm.lotus.connections.mobile.mdm.MDMLogViewerActivity;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.support.LogShareHelper;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.util.Locale;
import java.util.Set;

public class AboutActivity extends ActionBarFragmentActivity implements AppChooserDialog.AppSelectionListener,
        LogZipListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Holds the running log-zip task so the progress dialog's cancel listener can stop it;
     * onZipCreated resets it to null.
     */
    private LogZipTask logTask;

    /**
     * Makes the coachmarks reset run at most once for this activity instance; the flag is a plain
     * field and is not restored in onCreate.
     */
    private boolean coachmarksResetDone;


    protected class AboutPlaceholder {
    }


    public AboutActivity() {
        super();
    }

    @Override
    public boolean showsActionBar() {
        return false;
    }

    @Override
    protected boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.about_activity);

        // Hide header tables if there's nothing to put in them
        if (TextUtils.isEmpty(getDocUrl())) {
            // Hide help section if there's no doc url
            View v = findViewById(R.id.helpHeader);
            // The hide branch tolerates a missing view.
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            v = findViewById(R.id.helpDivider);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            v = findViewById(R.id.helpTable);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        } else {
            TableLayout helpTable = (TableLayout) findViewById(R.id.helpTable);
            // Each section adds its rows followed by a one-pixel divider from createDividerRow,
            // wrapped in makeTransparent.
            TableViews.addTableRow(helpTable, makeTransparent(createHelpRow()));
            helpTable.addView(createDividerRow());

        }

        // If MDM managed, show mdm section
        addMdmSection();
        // If logged in, show coachmarks reset section
        addCoachmarksSection();

        TableLayout supportTable = (TableLayout) findViewById(R.id.supportTable);
        TableViews.addTableRow(supportTable, makeTransparent(createViewLogRow()));
        supportTable.addView(createDividerRow());
        TableViews.addTableRow(supportTable, makeTransparent(createReportProblemRow()));
        supportTable.addView(createDividerRow());
        TableViews.addTableRow(supportTable, makeTransparent(createDeviceIdRow()));
        supportTable.addView(createDividerRow());
        TableViews.addTableRow(supportTable, makeTransparent(createAppInfoRow()));
        supportTable.addView(createDividerRow());

        // The server-version row is added only when a server config exists, because
        // createServerVersionRow dereferences it without a check.
        if (ServerConfig.getCurrentInstance() != null) {
            TableViews.addTableRow(supportTable, makeTransparent(createServerVersionRow()));
            supportTable.addView(createDividerRow());
        }

        TableLayout agreementsTable = (TableLayout) findViewById(R.id.licenseTable);
        TableViews.addTableRow(agreementsTable, makeTransparent(createLicenseRow()));
        agreementsTable.addView(createDividerRow());
        TableViews.addTableRow(agreementsTable, makeTransparent(createNoticesRow()));
        agreementsTable.addView(createDividerRow());
    }

    private View createHelpRow() {
        // The label uses the server's app name when a config exists, and falls back to the
        // app_name resource otherwise.
        return TableViews.createClickableRow(this, getString(R.string.help_wiki, (ServerConfig
                .getCurrentInstance() == null) ? getString(R.string.app_name) : ServerConfig.getCurrentInstance()
                .getAppName()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDocUrlClick(v);
            }
        });
    }

    private void addMdmSection() {
        TableLayout mdmManagedTable = (TableLayout) findViewById(R.id.mdmTable);
        // The managing package is read first because it alone decides, at the end of this method,
        // whether the whole MDM section is hidden. A managed device with an empty package name
        // still gets its row built, but the row is then hidden.
        final String mdmPackage = MDM.instance().getMdmManagingPackage();
        final Intent mdmLaunchIntent;
        AppLogger.logFine("AboutActivity.createmdmSectionRow MDM isManaged=" + MDM.instance().isMDMManaged(),
                new Object[0]);
        if (MDM.instance().isMDMManaged()) {
            ViewGroup mdmManagedRow = TableViews.createTableRow(this);
            PackageManager pm = asActivity().getPackageManager();
            mdmLaunchIntent = MDM.instance().getMDMAgentLaunchIntent(this);
            OnClickListener launchListener = null;
            // Without a launch intent there is no listener, so the icon and label are shown but
            // cannot be clicked.
            if (mdmLaunchIntent != null) {
                launchListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LotusUtils.startActivitySafely(asActivity(), mdmLaunchIntent);
                    }
                };
            }

            ImageView imgView = new ImageView(this);
            Drawable mdmIcon = MDM.instance().getMdmManagingPackageIcon();
            AppLogger.logFine("AboutActivity.createMdmSectionRow has mdmIcon=" + (mdmIcon != null), new Object[0]);

            // The icon loaded from the package manager replaces the MDM-provided one when the
            // package is installed; on NameNotFoundException the MDM icon, possibly null, is kept.
            try {
                PackageInfo info = pm.getPackageInfo(MDM.instance().getMdmManagingPackage(), 0);
                mdmIcon = info.applicationInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                /* No icon */
            }

            if (mdmIcon != null) {
                imgView.setImageDrawable(mdmIcon);
                // The icon is clickable only when it exists and a launch intent was found.
                if (launchListener != null) {
                    imgView.setOnClickListener(launchListener);
                }
            }

            mdmManagedRow.addView(imgView);

            String mdmLabel = MDM.instance().getMdmManagingPackageLabel(this);
            AppLogger.logFine("AboutActivity.createmdmSectionRow mdmLabel=" + mdmLabel, new Object[0]);
            View mdmManagedTextView = TableViews.createFieldView(this, mdmLabel);
            if (launchListener != null) {
                mdmManagedTextView.setOnClickListener(launchListener);
            }
            mdmManagedRow.addView(mdmManagedTextView);

            makeTransparent(mdmManagedRow);
            TableViews.addTableRow(mdmManagedTable, mdmManagedRow);
            mdmManagedTable.addView(createDividerRow());

        }
        // Hide the MDM section when no managing package is known
        if (TextUtils.isEmpty(mdmPackage)) {
            findViewById(R.id.mdmHeader).setVisibility(View.GONE);
            findViewById(R.id.mdmDivider).setVisibility(View.GONE);
            mdmManagedTable.setVisibility(View.GONE);
        }
    }

    private void addCoachmarksSection() {
        TableLayout coachmarksTable = (TableLayout) findViewById(R.id.coachmarksTable);

        // The reset row appears only while an account is active; otherwise the header, divider and
        // table are all hidden.
        if (AccountManager2.getActiveAccount() != null) {
            TableViews.addTableRow(coachmarksTable, makeTransparent(TableViews.createStringRow(this,
                    R.string.coachmarks_reset, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first tap clears the coachmark manager and the stored set of
                            // shown coachmarks, then shows a toast; later taps do nothing.
                            if (!coachmarksResetDone) {
                                CoachmarkManager.clearInstance();
                                if (ServerConfig.getCurrentInstance() != null)
                                    ServerConfig.getCurrentInstance().setCoachmarksShown((Set) null);
                                Toast.makeText(v.getContext(), getString(R.string.coachmarks_reset_complete),
                                        Toast.LENGTH_LONG).show();
                                coachmarksResetDone = true;
                            }
                        }
                    })));
            coachmarksTable.addView(createDividerRow());
        } else {
            findViewById(R.id.coachmarksHeader).setVisibility(View.GONE);
            findViewById(R.id.coachmarksDivider).setVisibility(View.GONE);
            coachmarksTable.setVisibility(View.GONE);
        }
    }

    private View createViewLogRow() {
        return TableViews.createStringRow(this, R.string.view_log, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MDMLogViewerActivity.class));
            }
        });
    }

    private View createReportProblemRow() {
        return TableViews.createStringRow(this, R.string.report_problem, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On MobileIron-managed devices, logs are sent right away only if write-storage
                // permission is already held. Otherwise, once the user grants the permission,
                // request code 1427 leads EasyPermissions to call sendLogs through its
                // AfterPermissionGranted annotation.
                if (AppSettings.isMobileIronManaged()) {
                    if (PermissionHelper.requestWriteStoragePermission(v.getContext(), AboutActivity.this, 1427))
                        sendLogs();
                } else
                    sendLogs();
            }
        });
    }

    @pub.devrel.easypermissions.AfterPermissionGranted(1427)
    private void sendLogs() {
        // A new task is created on each request and kept in logTask so that cancelling the
        // progress dialog can reach it.
        logTask = new LogZipTask(this);
        logTask.execute((Void) null);
    }

    private View createDeviceIdRow() {
        Context context = asActivity();
        // The device ID is read, or created on first use, under the "DEVICE_ID" key and formatted
        // into the device_id string.
        return TableViews.createTextRow(context, String.format(getString(R.string.device_id),
                LotusUtils.getOrCreateDeviceId(this, "DEVICE_ID")));
    }

    private View createAppInfoRow() {
        AppSettings setting = AppSettings.getInstance();
        Context context = asActivity();
        return TableViews.createTextRow(context, setting.getBuildString());
    }

    private View createServerVersionRow() {
        Context context = asActivity();
        return TableViews.createTextRow(context, String.format(getString(R.string.serverversion), ServerConfig
                .getCurrentInstance().getConnectionsVersion()));
    }

    private View createLicenseRow() {
        return TableViews.createStringRow(asActivity(), R.string.license_agreement, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument(v, false);
            }
        });
    }

    private View createNoticesRow() {
        return TableViews.createStringRow(asActivity(), R.string.notices, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument(v, true);
            }
        });
    }

    private View createDividerRow() {
        View line = new View(this);
        // Width -1 is MATCH_PARENT, so the divider spans the table and is one pixel tall.
        TableLayout.LayoutParams p = new TableLayout.LayoutParams(-1, 1);
        line.setLayoutParams(p);
        line.setBackgroundColor(Color.parseColor("#222222"));

        return line;
    }

    private View makeTransparent(View row) {
        // Returns the same view so the call can wrap a row inline before it is added.
        row.setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
        return row;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Security checks run in the background on each resume, but only while an account is
        // active.
        if (AccountManager2.getActiveAccount() != null) {
            DeviceAdministration devAdmin = DeviceAdministration.getInstance(this);
            devAdmin.runSecurityChecksInBackground();

        }
    }

    public void handleDocUrlClick(View v) {
        // The URL is rebuilt on every click, so it follows the current locale; an empty URL makes
        // the click do nothing.
        String docUrl = getDocUrl();
        if (!TextUtils.isEmpty(docUrl)) {
            Intent docUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(docUrl));
            LotusUtils.startActivitySafely(v.getContext(), docUrlIntent);
        }
    }

    public void openDocument(View v, boolean notice) {
        // The view is not used; the notice flag alone decides whether notices or the license
        // agreement is shown.
        EulaDialog.show(this, true, notice);
    }

    @Override
    public void onAppSelected(ResolveInfo app, Intent intent) {
        // After the chosen app starts, the chooser is found by its class simple name as the
        // fragment tag. dismissAllowingStateLoss avoids an exception if the activity's state was
        // already saved.
        LogShareHelper.startResolvedActivity(this, app, intent);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AppChooserDialog.class.getSimpleName());
        if (fragment != null) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static String getDocUrl() {
        AppSettings setting = AppSettings.getInstance();
        String dus = setting.getProductDocUrl();
        // Returning null for an empty setting is what makes onCreate hide the help section.
        if (TextUtils.isEmpty(dus)) {
            return null;
        } else {
            Uri.Builder uri = Uri.parse(dus).buildUpon();
            // The default locale is appended as "lang"; for example, a doc URL with path /help in
            // an en_US locale becomes /help?lang=en_US.
            uri.appendQueryParameter("lang", Locale.getDefault().toString());
            return uri.toString();
        }
    }

    @Override
    public void onZipCreated(String zipPath) {
        // The progress dialog (id 2) is closed first; a null zip path means zipping failed, so
        // error dialog 1 is shown instead of sharing.
        dismissDialog(2);
        logTask = null;
        if (zipPath == null) {
            showDialog(1);
        } else {
            LogShareHelper.shareLogFile(this, zipPath);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 1 is the send-logs error alert and id 2 is the zip progress spinner; any other id
        // goes to the superclass.
        switch (id) {
            case 1:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setIcon(android.R.drawable.ic_dialog_alert);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage(R.string.err_unable_send_logs);
                // The OK handler is empty because the alert closes itself when the button is
                // pressed.
                builder1.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder1.create();
                break;
            case 2:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.create_logs_progress));
                // Cancelable lets the user back out; the listener then cancels any running task
                // with interruption allowed.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (logTask != null) {
                            logTask.cancel(true);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onZipStarted() {
        // The progress dialog is built on first use by onCreateDialog with id 2 and closed again
        // in onZipCreated.
        showDialog(2);
    }
}
