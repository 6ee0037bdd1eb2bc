/*
 * Decides at launch which account configuration screen to show, and passes each screen's result
 * back to its own caller. onCreate first applies the device block-code and TimeBombCheck gates. It
 * then handles a special upgradeAppExtra key (wipe, compliance update, process kill or a message
 * dialog), then tries to route from URI query parameters through configureFromQuery, and otherwise
 * falls back to the active account, the stored accounts or the start screen. Every child screen is
 * started with startActivityForResult under one of four request codes, and onActivityResult picks
 * the next screen or finishes. A ProgressTask held in activeTask survives configuration changes
 * and reports back through onRefresh and showProgress, while addNewAccount and noPasswordSwitch
 * carry routing choices from onCreate into later results.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.admin.ConnectionsAdminReceiver;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.mdm.MDMActivity;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.accounts.AccountsListingActivity;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountTypeRegistry;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.galvonor.passcode.activities.PasscodeBaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Finishes with RESULT_OK when configuration is skipped, or when adding an account is abandoned
 * while no account is active. It finishes with RESULT_CANCELED on a cancel, a handled upgrade key
 * or a completed progress task, and otherwise passes the credentials screen's own result code
 * through.
 */
public class ConfigureConnectionsContainerActivity extends MDMActivity implements ProgressCallback, PasscodeBaseActivity {

    private static final String COPYRIGHT = ("Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    "
    + "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted "
    + "by GSA ADP Schedule Contract with Example Corp.");
    /**
     * Request codes handed to startActivityForResult and switched on in onActivityResult;
     * REQUEST_GET_ACCOUNT_TYPE and REQUEST_SPLASH_SCREEN share one handler because both screens
     * return a chosen account type.
     */
    private static final int REQUEST_GET_ACCOUNT_TYPE = 1;
    private static final int REQUEST_SPLASH_SCREEN = 2;
    private static final int REQUEST_GET_CREDENTIALS = 3;
    private static final int REQUEST_CONFIGURE_ACCOUNTS = 4;
    /**
     * Background task currently running, if any; it is handed to the next instance through
     * onRetainNonConfigurationInstance, reattached in onCreate, detached in onDestroy and cleared
     * in onRefresh.
     */
    private ProgressTask activeTask;
    /**
     * Set only from the add_new_account_extra intent extra; while it is true and no account is
     * active, backing out of the listing ends with RESULT_OK and backing out of credentials shows
     * the listing, instead of cancelling.
     */
    private boolean addNewAccount;
    /**
     * Forwarded to the credentials screen as switchAccountNoPassword by startCredentials, so it
     * must hold its final value before that call; configureFromQuery sets it true and clears it
     * only for the account that is already active.
     */
    private boolean noPasswordSwitch;

    /**
     * Creates the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: reattach any retained task, run the block-code and time-bomb
        // gates, handle an upgrade key, try query-parameter routing, and only then pick a screen
        // from the stored account state.
        super.onCreate(savedInstanceState);

        // A task retained from the previous instance is rebound here, so its progress and
        // completion callbacks reach this live activity instead of the destroyed one.
        Object lastInstance = getLastNonConfigurationInstance();
        if (lastInstance instanceof ProgressTask) {
            this.activeTask = (ProgressTask) lastInstance;
            this.activeTask.setCallback(this);
        }

        // The gates and all routing run only on a fresh start; a restored instance returns early
        // and relies on the child screen it had already started to deliver its result to
        // onActivityResult.
        if (savedInstanceState == null) {
            // Device Compatibility Check
            boolean enabled = checkDeviceCompatibility(this);
            if (enabled) {
            } else {
                finish();
                return;
            }

            // When the time-bomb check fails, TimeBombActivity is launched and this activity ends
            // as a cancelled login, so none of the routing below runs.
            if (TimeBombCheck.INSTANCE.isSatisfied(this)) {
                // Everything is fine, continue with initializing.
            } else {
                // Time bomb is on, display out of date screen
                AppLogger.logFine("TimeBomb is enabled, displaying it.");
                ConnectionsLauncher.launch(this, TimeBombActivity.class);
                // Return that user has failed the "login"
                setResult(RESULT_CANCELED);

                // And close this activity
                finish();
                return;
            }
        } else {
            // Restored instance: nothing more to start
            return;
        }

        // The launching intent carries every routing choice read below: the upgrade key, the URI
        // query, skip_config, add_new_account_extra, and an explicitly chosen account and account
        // type.
        Intent i = getIntent();
        // A null intent yields a null key, which TextUtils.isEmpty treats like an empty one, so
        // the special flows are skipped.
        final String upgradeApp = i == null ? null : i.getStringExtra("com.ibm.lotus.connections.mobile.upgradeAppExtra");
        AppLogger.logFine("%s, Intent received with upgrade key %s", getClass().getSimpleName(), upgradeApp);

        // A non-empty key selects one special flow; wipeData and configProfileNotInstalled only
        // count as handled when their admin condition holds, and otherwise normal routing
        // continues below.
        if (i != null && !TextUtils.isEmpty(upgradeApp)) {
            // Second call to super.onCreate before starting the upgrade tasks
            super.onCreate(savedInstanceState);
            AppLogger.logFine("Upgrade app key is %s", upgradeApp);
            boolean processHandled = false;

            // Keys are compared ignoring case, so WIPEDATA and wipeData both match.
            if ("wipeData".equalsIgnoreCase(upgradeApp)) {
                // Wipe requested, show spinner and process
                if (DeviceAdministration.isWipeRequested()) {
                    processHandled = true;
                    // The last constructor argument is true when the
                    // wipeDataSuppressPostWipeStatus extra is absent and false when any value is
                    // present; the task reuses spinner dialog 1340.
                    activeTask = new AdminLoadTask(this, this, 1340, i.getStringExtra("com.ibm.lotus.connections.mobile.wipeDataSuppressPostWipeStatus") == null);
                    activeTask.execute((Void[]) null);
                }
            } else if ("configProfileNotInstalled".equalsIgnoreCase(upgradeApp)) {
                // The admin state is reset before the compliance task starts, so the same removal
                // is not handled twice by a later launch.
                if (ConnectionsAdminReceiver.isProfileRemoved()) {
                    // Compliance check requested, show spinner and process
                    processHandled = true;
                    // The task is moved to the back before the compliance update runs, so the app
                    // leaves the screen while the task works.
                    moveTaskToBack(true);
                    ConnectionsAdminReceiver.resetState();
                    activeTask = new ComplianceUpdateTask(this, this, 1340);
                    activeTask.execute((Void[]) null);
                }
            } else if ("killProcess".equalsIgnoreCase(upgradeApp)) {
                // killProcess is always treated as handled; the app is sent to the back and
                // killApp is called, with no further screen started here.
                moveTaskToBack(true);
                processHandled = true;
                DeviceAdministration.getInstance(this).killApp();
            } else {
                // Any other key is shown as a message; confirming it logs out
                showDialog(4013);
                processHandled = true;
            }

            // Every handled key except wipeData logs the user out on a background thread; on an
            // initial login the account that was active is also removed.
            if (processHandled) {
                // A special flow was started, so the login is cancelled
                if (!"wipeData".equalsIgnoreCase(upgradeApp)) {
                    if (i.getBooleanExtra("com.ibm.lotus.connections.mobile.initialLogin", false)) {
                        TaskExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                // The active account is read before logout, so that exact account
                                // can be removed afterwards.
                                Account activeAccount = AccountManager2.getActiveAccount();

                                // On initial login the active account is logged out and removed
                                AccountManager2.logout(false);
                                AccountManager2.removeAccount(activeAccount);
                            }
                        });
                    } else {
                        TaskExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                AccountManager2.logout(false);
                            }
                        });
                    }
                }
                // Only wipeData finishes at once; the other flows leave the activity open so their
                // task or dialog can complete, with onRefresh finishing it later.
                setResult(RESULT_CANCELED);
                if ("wipeData".equalsIgnoreCase(upgradeApp)) {
                    finish();
                }
                return;
            }
        }

        // Query parameters, when present, can route straight to credentials for the named server
        // and user.
        if (i != null) {
            AppLogger.logFine("%s, starting with an intent", getClass().getSimpleName());
            // parseUriParameters returns null for a missing URI or an empty query, and otherwise a
            // map holding only the non-empty values.
            HashMap<String, String> params = parseUriParameters(i.getData());

            // An account server may also be passed as the "parsedAccountServer" extra
            if (i.getExtras() != null && i.getExtras().getString("parsedAccountServer") != null) {
                if (params == null) {
                    params = new HashMap<String, String>();
                }

                if (!params.containsKey("accountserver")) {
                    params.put("accountserver", i.getExtras().getString("parsedAccountServer"));
                }
            }

            if (params != null) {
                AppLogger.logFine("should process query parameters");
                // configureFromQuery returns false only when the server value is null, so in
                // practice a present server ends onCreate here.
                if (params.containsKey("accountserver")) {
                    boolean configuringFromQueryParams = configureFromQuery(params);

                    if (configuringFromQueryParams) {
                        return;
                    }
                } else {
                    // Without an explicit server, one is derived from originalUrl by joining its
                    // scheme, the text ://, and its authority; for an https URL on host:8443 the
                    // path and query are dropped and only https, ://, host:8443 remain.
                    if (params.containsKey("originalUrl")) {
                        try {
                            Uri originalUrl = Uri.parse(params.get("originalUrl"));
                            params.put("accountserver", originalUrl.getScheme() + "://" + originalUrl.getAuthority());
                            boolean configuringFromQueryParams = configureFromQuery(params);

                            if (configuringFromQueryParams) {
                                return;
                            }
                        }
                        catch (Exception ex) {
                            AppLogger.logFineThrowable(ex);
                        }
                    }
                }
            }
        }

        // skip_config bypasses every screen and reports success to the caller at once.
        if (i != null && i.getBooleanExtra("skip_config", false)) {
            AppLogger.logFine("%s, skipping this activity", getClass().getSimpleName());

            // Intent was fired with the skip config param. So just finish successfully
            setResult(RESULT_OK);
            finish();
        } else {
            // Should we force them into account flow?
            addNewAccount = (i == null) ? false : i.getBooleanExtra("add_new_account_extra", false);

            if (addNewAccount) {
                AppLogger.logFine("%s, requested to add a new account", getClass().getSimpleName());
                // Adding an account goes to the start screen without the accounts-listing shortcut
                // that routeToStartScreen(true) allows.
                addNewAccount();
            } else {
                // An account and account type passed together in the intent are used directly; if
                // either one is missing, the stored account state decides.
                noPasswordSwitch = i.getBooleanExtra("switchAccountNoPassword", false);
                final Account account = i.getParcelableExtra("account");
                final AccountType accountType = i.getParcelableExtra("accountType");

                if (account == null || accountType == null) {
                    final Account activeAccount = AccountManager2.getActiveAccount();
                    if (activeAccount != null) {
                        AppLogger.logFine("%s, starting up the active account", getClass().getSimpleName());
                        this.startCredentials(AccountManager2.getAccountType(activeAccount), activeAccount);
                    } else {
                        // Any non-null stored account array sends the user to the listing, even
                        // with no active account.
                        final Account[] storedAccounts = AccountManager2.loadAccounts();
                        if (storedAccounts != null) {
                            AppLogger.logFine("%s, Starting accounts listing.", getClass().getSimpleName());
                            this.showAccountsListing();
                        } else {
                            AppLogger.logFine("%s, No active accounts, no configured accounts, starting to configure app", getClass().getSimpleName());

                            // For a managed app with no stored accounts, the code waits up to 5000
                            // ms for initialisation and, if the config service is available, up to
                            // another 5000 ms for config, each wait behind spinner dialog 1340.
                            if (AppSettings.isMdmManaged()) {
                                boolean mdmInitialized = MDM.instance().isInitComplete();
                                // Either init completes OR we timeout (5000 ms).
                                if (!mdmInitialized) {
                                    this.showDialog(1340);
                                    mdmInitialized = MDM.instance().waitForInit(5000);
                                    this.dismissDialog(1340);
                                }

                                if (mdmInitialized) {
                                    AppLogger.logFine("%s, MDM managed, checking for configured accounts", getClass().getSimpleName());

                                    // requestConfig reports whether the config service is
                                    // available; only then is it worth waiting for config.
                                    boolean isServiceAvail = MDM.instance().requestConfig(this);
                                    if (isServiceAvail) {
                                        this.showDialog(1340);
                                        final boolean configSucceeded = MDM.instance().waitForConfig(5000);
                                        this.dismissDialog(1340);

                                        if (configSucceeded) {
                                            AppLogger.logFine("%s, MDM managed, configured accounts found and set", getClass().getSimpleName());
                                        }
                                    }
                                }

                                // Only a log entry; the fallthrough to routeToStartScreen happens
                                // whether or not initialisation or config succeeded.
                                if (!mdmInitialized) {
                                    AppLogger.logFine("%s, MDM managed, but SDK is not initializing in the maximum timeout", getClass().getSimpleName());
                                }
                            }

                            // skipSplashScreen true lets a managed app that gained accounts from
                            // config go straight to the listing.
                            this.routeToStartScreen(true);
                        }
                    }
                } else {
                    AppLogger.logFine("%s, starting with an account", getClass().getSimpleName());
                    this.startCredentials(accountType, account);
                }
            }
        }
    }

    private void addNewAccount() {
        // Passing false means the listing shortcut is never taken, so the user always sees type
        // selection, a splash screen or credentials.
        this.routeToStartScreen(false);
    }

    private void routeToStartScreen(boolean skipSplashScreen) {
        // All three conditions must hold for the listing; for example, a managed app with two
        // accounts goes to the listing, while an unmanaged one with two accounts still gets type
        // selection.
        if ((skipSplashScreen) && AppSettings.isMdmManaged() && AccountManager2.getAccountCount() > 0) {
            this.showAccountsListing();
        } else {
            final List<AccountType> accountTypes = AccountTypeRegistry.getInstance().getAccountTypes();
            // With more than one registered type the user chooses one; otherwise the single
            // registered type is used directly.
            if (accountTypes.size() > 1) {
                // Show the "Getting Started" workflow if there is more than one account type.
                this.startAccountTypeSelection();
            } else {
                // Find the one and only account type
                final AccountType accountType = accountTypes.get(0);
                // A splash image counts only when it is non-null and positive; for example, an
                // image value of 0 skips the splash and opens credentials for a new account preset
                // with the type's URL.
                if ((accountType.getSplashScreenImageAsInteger() != null) && (accountType.getSplashScreenImageAsInteger() > 0)) {
                    // The one and only account type has a splash screen. Show it
                    this.showSplashScreen(accountType);
                } else {
                    // The one and only account type has no splash screen. Show the credentials form.
                    final Account account = new Account();
                    account.setUrl(accountType.getUrl());
                    this.startCredentials(accountType, account);
                }
            }
        }
    }

    /**
     * Handles the result of one of the activities that this one starts
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancel ends this activity as cancelled, except one case: an account listing
        // cancelled while adding an account with no active account ends with RESULT_OK.
        if (resultCode == RESULT_CANCELED) {
            AppLogger.logFine("%s, result was cancelled", getClass().getSimpleName());
            if (requestCode == REQUEST_CONFIGURE_ACCOUNTS && addNewAccount && AccountManager2.getActiveAccount() == null) {
                // Adding an account was abandoned and there is no active account: finish with RESULT_OK
                setResult(RESULT_OK);
                finish();
            } else {
                this.cancelAndFinish();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_GET_ACCOUNT_TYPE:
            case REQUEST_SPLASH_SCREEN:
                // Result code 1001 is logged as a back press and cancels; any other code hands the
                // returned data to handleAccountTypeResult, which starts credentials only if the
                // data carries an accountType.
                if (resultCode == 1001) {
                    AppLogger.logFine("%s, user pressed back from getting started", getClass().getSimpleName());
                    cancelAndFinish();
                } else {
                    handleAccountTypeResult(resultCode, data);
                }
                break;

            case REQUEST_GET_CREDENTIALS:
                switch (resultCode) {
                    // Back from credentials is resolved in order: a no-password switch cancels;
                    // adding with no active account shows the listing; a single account type
                    // cancels; stored accounts show the listing; single account mode 1 cancels;
                    // otherwise type selection is shown.
                    case 1001:
                        AppLogger.logFine("%s, user pressed back from creds", getClass().getSimpleName());
                        if (noPasswordSwitch) {
                            AppLogger.logFine("%s, was attempting to switch to account with no pwd, finishing", getClass().getSimpleName());
                            cancelAndFinish();
                        } else {
                            if (addNewAccount && AccountManager2.getActiveAccount() == null) {
                                AppLogger.logFine("%s, displaying accounts listing", getClass().getSimpleName());
                                // after finishing with credentials, we want to show the account listing because we wanted to
                                // add a new account, but we don't have an active account
                                showAccountsListing();
                            } else {
                                // With only one account type there is no other screen to return
                                // to, so leaving credentials leaves the app.
                                if (AccountTypeRegistry.getInstance().getAccountTypes().size() == 1) {
                                    AppLogger.logFine("%s, only one account, exiting app", getClass().getSimpleName());
                                    cancelAndFinish();
                                } else {
                                    if (AccountManager2.loadAccounts() != null) {
                                        AppLogger.logFine("%s, starting account listing", getClass().getSimpleName());
                                        showAccountsListing();
                                    } else {
                                        // For example, with two account types, no stored accounts
                                        // and single account mode 1, backing out of credentials
                                        // cancels instead of offering type selection.
                                        if ((AppSettings.getInstance().getSingleAccountMode() == 1)) {
                                            AppLogger.logFine("%s, back from credentials page with 1 account allowed, "
                                                    + "user does not wish to login, exiting app", getClass().getSimpleName());
                                            cancelAndFinish();
                                        } else {
                                            AppLogger.logFine("%s, displaying getting started", getClass().getSimpleName());
                                            this.startAccountTypeSelection();
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Code 1002 while not adding an account routes to the listing or back to
                    // configuration; while adding, it falls through and finishes with 1002 as the
                    // result.
                    case 1002:
                        AppLogger.logFine("%s, Negative info page response", getClass().getSimpleName());

                        if (!addNewAccount) {
                            if (AccountManager2.loadAccounts() != null) {
                                AppLogger.logFine("Not creating a new account but there are existing accounts" +
                                                ", taking user to account listing");
                                showAccountsListing();
                                break;
                            } else {
                                AppLogger.logFine("Not creating a new account and no existing accounts" +
                                                ", taking user back to configure the app");
                                addNewAccount();
                                break;
                            }
                        }
                        // intentional fall through
                    default:
                        // The credentials result code is passed through unchanged; for example,
                        // RESULT_OK from credentials finishes this activity with RESULT_OK.
                        AppLogger.logFine("%s, finishing ourself", getClass().getSimpleName());
                        setResult(resultCode);
                        finish();
                        break;
                }
                break;

            case REQUEST_CONFIGURE_ACCOUNTS:
                // Code 1001 from the listing ends with RESULT_OK when adding with no active
                // account, and cancels otherwise.
                if (resultCode == 1001) {
                    // only applies to the account listing activity
                    AppLogger.logFine("%s, user pressed back from accounts listing", getClass().getSimpleName());
                    if (addNewAccount && AccountManager2.getActiveAccount() == null) {
                        AppLogger.logFine("%s, finishing activity to stop app", getClass().getSimpleName());
                        setResult(RESULT_OK);
                        finish();
                        return;
                    } else {
                        AppLogger.logFine("%s, treating as a cancel request", getClass().getSimpleName());
                        cancelAndFinish();
                        return;
                    }
                }

                // The listing can ask for a new account; configuration then restarts from the
                // start screen.
                if (data.getBooleanExtra("add_new_account_extra", false)) {
                    AppLogger.logFine("%s, Configuring a new account", getClass().getSimpleName());
                    addNewAccount();
                    break;
                }

                // make sure we have received the new account to start the flow for that instead of our cached account
                if (data != null && data.hasExtra("account")) {
                    // toggling
                    AppLogger.logFine("%s, toggling account", getClass().getSimpleName());
                    final Account toggledAccount = data.getParcelableExtra("account");
                    this.startCredentials(AccountTypeRegistry.getInstance().getAccountTypeById(toggledAccount.getAccountTypeId()), toggledAccount);
                    break;
                }

            // Any other request code, and a listing result carrying neither extra, reaches the
            // superclass handler.
            default:
                AppLogger.logFine("%s, default handler for activity result", getClass().getSimpleName());
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Creates a dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only two ids are built here: 1340, a spinner shared by every progress flow, and 4013,
        // the upgrade message; other ids go to the superclass.
        Dialog dialog = null;
        switch (id) {
            case 1340:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(this.getString(R.string.loading));
                // Not dismissable
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 4013:
                Intent i = getIntent();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // The dialog text is the raw upgradeAppExtra value from the launching intent, the
                // same key that chose this dialog in onCreate.
                dialogBuilder.setMessage(i.getStringExtra("com.ibm.lotus.connections.mobile.upgradeAppExtra"));
                dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts a LogoutTask that uses spinner id 1340; the task is
                        // stored in activeTask so it is retained if the activity is recreated.
                        activeTask = new LogoutTask(ConfigureConnectionsContainerActivity.this, 1340);
                        activeTask.execute((Void[]) null);
                    }
                });

                // Not cancellable, so OK is the only way out and it always leads to logout.
                dialogBuilder.setCancelable(false);
                dialog = dialogBuilder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Configure a dialog before it is shown
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // A progressMessage in the args replaces the spinner text; with no args or no message, the
        // current text is kept, which is the loading string on first display.
        super.onPrepareDialog(id, dialog, args);
        String progressMessage;
        switch (id) {
            case 1340:
                progressMessage = null;
                if (args != null) {
                    progressMessage = args.getString("progressMessage");
                }

                if (progressMessage != null) {
                    ((ProgressDialog) dialog).setMessage(progressMessage);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Save the state of the activity
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Handing the running task to the next instance keeps a rotation from losing its
        // completion callback; with no task, the superclass value is used.
        return this.activeTask == null ? super.onRetainNonConfigurationInstance() : this.activeTask;
    }

    /**
     * Cleanup the activity
     */
    @Override
    protected void onDestroy() {
        // The callback is detached so a task finishing after destruction does not call into this
        // dead instance; the next instance reattaches in onCreate.
        super.onDestroy();
        if (this.activeTask != null)
            this.activeTask.setCallback((ProgressCallback) null);
    }

    private void handleAccountTypeResult(int resultCode, Intent data) {

        // With no data or no accountType extra nothing is started, and the activity stays open.
        if (data != null && data.hasExtra("accountType")) {
            this.startAccountTypeConfig((AccountType) data.getParcelableExtra("accountType"));
        }
    }

    public void startAccountTypeConfig(AccountType selectedType) {
        // A null type is ignored; otherwise credentials start for a new account preset with the
        // type's URL.
        if (selectedType != null) {
            // Start the credential screen for the new account type.
            final Account account = new Account();
            account.setUrl(selectedType.getUrl());
            this.startCredentials(selectedType, account);
        }
    }

    /**
     * Shared by every cancel path, so the caller always sees RESULT_CANCELED before this activity
     * closes.
     */
    private void cancelAndFinish() {
        this.setResult(RESULT_CANCELED);

        this.finish();
    }

    private void startAccountTypeSelection() {
        // Its result returns under REQUEST_GET_ACCOUNT_TYPE and is handled with the splash-screen
        // result.
        startActivityForResult(new Intent(ConfigureConnectionsContainerActivity.this, ConfigureAccountType.class), REQUEST_GET_ACCOUNT_TYPE);
    }

    private void showSplashScreen(final AccountType accountType) {
        Intent intent = new Intent(ConfigureConnectionsContainerActivity.this, SplashScreenActivity.class);
        intent.putExtra("accountType", accountType);
        // The splash screen gets the chosen type and returns under REQUEST_SPLASH_SCREEN.
        startActivityForResult(intent, REQUEST_SPLASH_SCREEN);
    }

    private void startCredentials(final AccountType accountType, final Account account) {
        Intent i = new Intent(this, ConfigureConnectionsCredentials.class);
        i.putExtra("accountType", accountType);
        i.putExtra("account", account);
        // The current noPasswordSwitch value is sent, so callers such as configureFromQuery set it
        // before calling.
        i.putExtra("switchAccountNoPassword", noPasswordSwitch);
        AppLogger.logFine("%s, starting activity %s", getClass().getSimpleName(), ConfigureConnectionsCredentials.class.getSimpleName());
        startActivityForResult(i, REQUEST_GET_CREDENTIALS);
    }

    private boolean configureFromQuery(HashMap<String, String> parsedParameters) {
        // Returns false only when no server is given; true means a credentials screen was started
        // or the activity finished after an error toast.
        boolean shouldReturn = true;
        final String server = parsedParameters.get("accountserver");
        final String user = parsedParameters.get("accountuser");
        final String accountType = parsedParameters.get("accounttype");
        Account foundAccount = null;
        AccountType foundAccountType = null;

        if (server == null) {
            // No server given. Bail out
            AppLogger.logExitValue("account server is null, exiting.");
            shouldReturn = false;
        } else {
            // An accounttype of cloud selects one string resource as the type id, and any other
            // value or none selects the other; this id is used only when a new account must be
            // created.
            final String defaultType = this.getString("cloud".equals(accountType) ? R.string.lotuslive_account_type
                    : R.string.different_account_type);
            // Start comparing with the active account (if any)
            noPasswordSwitch = true; // we'll be starting the credentials flow regardless
            Account activeAccount = AccountManager2.getActiveAccount();
            // Remain agnostic of the "http" prefix but do a deep check on the URLs
            if (activeAccount != null) {
                Uri requestUri = Uri.parse(server);
                // Matching is prefix based on the active account's actual server authority,
                // against either the raw server string or its parsed authority; for example, an
                // authority host:8443 matches a server whose scheme is https and whose authority
                // is host:8443 through the second test, because the raw string starts with the
                // scheme.
                boolean compatibleServers = (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(activeAccount
                        .getActualServerAuthority()) && server.startsWith(activeAccount.getActualServerAuthority()))
                        || (!TextUtils.isEmpty(requestUri.getAuthority()) && !TextUtils.isEmpty(activeAccount.getActualServerAuthority()) && requestUri
                                .getAuthority().startsWith(activeAccount.getActualServerAuthority()));
                // An absent or empty user matches any active account; otherwise usernames are
                // compared ignoring case.
                boolean compatibleUsers = (TextUtils.isEmpty(user) || activeAccount.getUsername().equalsIgnoreCase(user));

                if (compatibleServers && compatibleUsers) {
                    AppLogger.logFine("%s, starting up the active account", getClass().getSimpleName());
                    this.startCredentials(AccountManager2.getAccountType(activeAccount), activeAccount);
                    return shouldReturn;
                }
            }
            // See if any accounts exist with that server
            final Account[] accountsWithThisServer = AccountManager2.findAccountsByUrl(server);
            if (accountsWithThisServer != null && accountsWithThisServer.length > 0) { // at least one account with that
                                                                                       // server exists
                if (accountsWithThisServer.length != 1) { // multiple accounts with that server exist
                    AppLogger.logFine("Found multiple accounts for this server, looking for right one");
                    for (Account candidate : accountsWithThisServer) {
                        if (candidate.getUsername().equalsIgnoreCase(user)) { // found right account
                            AppLogger.logFine("Found right account");
                            foundAccount = candidate;
                            foundAccountType = AccountManager2.getAccountType(foundAccount);
                            // noPasswordSwitch is cleared only when the match has the same URL and
                            // username as the active account, compared exactly, including case.
                            if (AccountManager2.getActiveAccount() != null &&
                                    AccountManager2.getActiveAccount().getUrl().equals(foundAccount.getUrl()) &&
                                    AccountManager2.getActiveAccount().getUsername().equals(foundAccount.getUsername())) {
                                noPasswordSwitch = false; // user switching to remembered account
                            }
                            break;
                        }
                    }
                    // Unless getSingleAccountMode returns -1, a new account is refused once the
                    // stored count reaches that value; for example, mode 1 with one stored account
                    // shows the error toast and finishes.
                    if (foundAccount == null && AppSettings.getInstance().getSingleAccountMode() != -1) {
                        if ((AccountManager2.loadAccounts() != null) && (AccountManager2.loadAccounts().length >= AppSettings.getInstance().getSingleAccountMode())) {
                            //show error 
                            Toast.makeText(this, getText(R.string.err_ibmscp_account_num_failure),
                                          Toast.LENGTH_LONG).show();

                            AppLogger.logFine(
                                    "Didn't find account for user name %s." +
                                            " Unable to create a new account.", user);
                            finish();
                            return shouldReturn;
                        }
                    }
                    // No user match, so a new account is built from the query parameters under the
                    // default type.
                    if (foundAccount == null) {
                        AppLogger.logFine("didn't find account for user name %s", user);
                        foundAccountType = AccountManager2.getAccountTypeById(defaultType);
                        foundAccount = createAccountFromParams(parsedParameters, foundAccountType);
                    }
                } else { // only one account exists with that server
                    // A single account on this server with no user given is opened directly, and
                    // noPasswordSwitch stays true.
                    if (TextUtils.isEmpty(user)) {
                        AppLogger.logFine("account exists with this server, starting account");
                        this.startCredentials(
                                AccountManager2.getAccountTypeById(accountsWithThisServer[0]
                                        .getAccountTypeId()), accountsWithThisServer[0]);
                        return shouldReturn;
                    }

                    // The same username, ignoring case, reuses the stored account; any other
                    // username needs a new account, subject to the same limit check.
                    if (accountsWithThisServer[0].getUsername().equalsIgnoreCase(user)) { // account with same name exists
                        AppLogger.logFine("found existing account.");
                        foundAccount = accountsWithThisServer[0];
                        foundAccountType = AccountManager2.getAccountType(foundAccount);
                        if (AccountManager2.getActiveAccount() != null && AccountManager2.getActiveAccount().getUrl().equals(foundAccount.getUrl()) &&
                                AccountManager2.getActiveAccount().getUsername().equals(foundAccount.getUsername())) {
                            noPasswordSwitch = false; // user switching to remembered account
                        }
                    } else { // account with same name doesn't exist
                        if (AppSettings.getInstance().getSingleAccountMode() != -1) {
                            if ((AccountManager2.loadAccounts() != null) && (AccountManager2.loadAccounts().length >= AppSettings.getInstance().getSingleAccountMode())) {
                                //show error 
                                Toast.makeText(this, getText(R.string.err_ibmscp_account_num_failure),
                                              Toast.LENGTH_LONG).show();

                                AppLogger.logFine(
                                        "Account exists with this server, but not for this user." +
                                                " Unable to create a new account.");
                                finish();
                                return shouldReturn;
                            }
                        }
                        AppLogger.logFine("account exists with this server, but not for this user");
                        foundAccountType = AccountManager2.getAccountTypeById(defaultType);
                        foundAccount = createAccountFromParams(parsedParameters, foundAccountType);
                    }
                }
            } else { // no account with that server exists
                // No account uses this server, so a new one is created unless the single-account
                // limit is already reached.
                if (AppSettings.getInstance().getSingleAccountMode() != -1) {
                    if ((AccountManager2.loadAccounts() != null) && (AccountManager2.loadAccounts().length >= AppSettings.getInstance().getSingleAccountMode())) {
                        //show error 
                        Toast.makeText(this, getText(R.string.err_ibmscp_account_num_failure),
                                      Toast.LENGTH_LONG).show();

                        AppLogger.logFine(
                                "No account with given server exists." +
                                        " Unable to create a new account.");
                        finish();
                        return shouldReturn;
                    }
                }
                AppLogger.logFine("No account with given server exists, creating new account.");
                foundAccountType = AccountManager2.getAccountTypeById(defaultType);
                foundAccount = createAccountFromParams(parsedParameters, foundAccountType);
            }

            // Every path that did not return earlier ends here with a found or newly built
            // account.
            this.startCredentials(foundAccountType, foundAccount);
        }

        return shouldReturn;
    }

    private Account createAccountFromParams(HashMap<String, String> parsedParameters, AccountType foundAccountType) {
        Account foundAccount;
        foundAccount = new Account();
        // Missing keys give null fields; for example, a query with only a server yields an account
        // with a URL but no username or name.
        foundAccount.setUrl(parsedParameters.get("accountserver"));
        foundAccount.setUsername(parsedParameters.get("accountuser"));
        foundAccount.setAccountName(parsedParameters.get("accountname"));
        // The type must be non-null, since its id is read here.
        foundAccount.setAccountTypeId(foundAccountType.getId());
        return foundAccount;
    }

    private void showAccountsListing() {
        Intent accountsIntent = new Intent(this, AccountsListingActivity.class);
        // selectNewAccount is always true for this listing, and its result returns under
        // REQUEST_CONFIGURE_ACCOUNTS.
        accountsIntent.putExtra("selectNewAccount", true);
        startActivityForResult(accountsIntent, REQUEST_CONFIGURE_ACCOUNTS);
    }

    /**
     * Parse the passed URI for any query parameters
     * 
     * @param uri The uri from the intent
     * @return The key->value parameter storage if there are any query parameters
     */
    private HashMap<String, String> parseUriParameters(Uri uri) {
        // Stays null unless the URI has a non-empty query, which callers treat as no parameters.
        HashMap<String, String> parsedParameters = null;
        // get URL parameters

        if (uri != null) {
            AppLogger.logFine("intent's URI: %s", uri.toString());
            if (TextUtils.isEmpty(uri.getQuery())) {
                AppLogger.logExitValue("null query");
            } else if (TextUtils.isEmpty(uri.getQuery())) {
                AppLogger.logExitValue("null or empty key value pair");
            } else {
                // Only the five known keys are read; other query parameters are ignored.
                parsedParameters = new HashMap<String, String>(5);
                String accountname = uri.getQueryParameter("accountname");
                String accountserver = uri.getQueryParameter("accountserver");
                String accountuser = uri.getQueryParameter("accountuser");
                String orignialUrl = uri.getQueryParameter("originalUrl");
                String accounttype = uri.getQueryParameter("accounttype");

                // The url parameter serves as a fallback for originalUrl; for example, a query
                // with url set and accountuser empty yields a map holding only originalUrl.
                if (orignialUrl == null) {
                    orignialUrl = uri.getQueryParameter("url");
                }
                // Empty values are dropped, so containsKey checks by callers mean the value is
                // present and non-empty.
                if (!TextUtils.isEmpty(accountname))
                    parsedParameters.put("accountname", accountname);

                if (!TextUtils.isEmpty(accountserver))
                    parsedParameters.put("accountserver", accountserver);

                if (!TextUtils.isEmpty(accountuser))
                    parsedParameters.put("accountuser", accountuser);

                if (!TextUtils.isEmpty(orignialUrl))
                    parsedParameters.put("originalUrl", orignialUrl);

                if (!TextUtils.isEmpty(accounttype))
                    parsedParameters.put("accounttype", accounttype);

                // All five values are logged, including the ones that were null or empty and were
                // not stored.
                AppLogger.logFine("storing [%s]: %s", "accountname", accountname);
                AppLogger.logFine("storing [%s]: %s", "accountserver", accountserver);
                AppLogger.logFine("storing [%s]: %s", "accountuser", accountuser);
                AppLogger.logFine("storing [%s]: %s", "originalUrl", orignialUrl);
                AppLogger.logFine("storing [%s]: %s", "accounttype", accounttype);
            }
        }

        return parsedParameters;
    }

    /**
     * Called when the task is complete
     * 
     * @see
     *      com.ibm.lotus.connections.mobile.pages.config.ProgressCallback#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Called when a background task completes; the spinner is closed, the task is released,
        // and the activity finishes as cancelled, just as a handled upgrade flow does.
        this.dismissDialog(1340);
        this.activeTask = null;
        // The config is complete
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Shows a progress dialog
     * 
     * @see
     *      com.ibm.lotus.connections.mobile.pages.config.ProgressCallback#showProgress(int,%20android.os
     *      .Bundle)
     */
    @Override
    public void showProgress(int dialogId, Bundle bundle) {
        // Shows the dialog with the given id; tasks passing 1340 get the non-cancellable spinner
        // built in onCreateDialog.
        this.showDialog(dialogId);
    }

    /**
     * protected member function to check the device compatibility;
     * an unsupported block code is handed to the settings.
     * 
     * @param activity Instance Activity if it is not compatible with this device
     */
    protected boolean checkDeviceCompatibility(Activity activity) {
        // Only block codes 10004 and 10003 are handed to handleAccountTypeResult's sibling,
        // handleBlockCode, whose answer decides whether onCreate continues; any other code passes.
        int blockCode = AppSettings.getInstance().getBlockCode((Context)this);
        if ((10004 == blockCode) ||
                (10003) == blockCode) {
            return AppSettings.getInstance().handleBlockCode(this, blockCode);
        }
        return true;
    }

}
