/*
 * Collects an account's server URL, username and password, then runs the whole sign-in chain for
 * it. The chain can take a data-center and federated-token detour, fetches the security
 * configuration with certificate and client-certificate prompts, may show a terms-of-use dialog,
 * verifies the credentials, waits for a data-service sync, loads the mobile configuration and runs
 * device-administration checks that end in authComplete finishing with RESULT_OK. Asynchronous
 * results arrive through the static ConnectionCallbacks singleton, which forwards them to the
 * instance registered last, and the current auth session is handed to the next instance across
 * configuration changes. Dialogs triggered while the screen is paused are parked in pending fields
 * and shown from onResume. A process-wide logging-in flag in ConnectionsApplication, changed
 * through updateLoggingInState, gates re-entry, receivers and background completions.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.account.AccountMigrationException;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.admin.ConnectionsAdminReceiver;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.admin.LifecycleCallback;
import com.ibm.lotus.connections.mobile.auth.AuthCredentials;
import com.ibm.lotus.connections.mobile.auth.AuthHandlerBase;
import com.ibm.lotus.connections.mobile.auth.AuthCallback;
import com.ibm.lotus.connections.mobile.auth.CertificateDescriber;
import com.ibm.lotus.connections.mobile.auth.FederatedAuthRetriever;
import com.ibm.lotus.connections.mobile.auth.SecurityConfigCallback;
import com.ibm.lotus.connections.mobile.auth.OauthAuthentication;
import com.ibm.lotus.connections.mobile.auth.SecurityConfigLoader;
import com.ibm.lotus.connections.mobile.auth.ServerAuthenticator;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.communities.events.EventAlarmService;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.SecurityRequiredActivity;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.push.GCMIntentService;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.ibm.lotus.connections.mobile.services.ConnectionsAppService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.LockoutModeListener;
import com.ibm.lotus.connections.mobile.support.NetworkConnectivityReceiver;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountTypeRegistry;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.DeviceSettings;
import com.ibm.lotus.connections.mobile.support.settings.PreferenceGroup;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.ibm.lotus.connections.mobile.views.TermsUsageWebView;
import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.FingerprintAuthenticator;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.ClientCertificateChecker;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.InformationPagePrefs;
import com.pelrara.android.common.d.auth.request.BearerTokenInterceptor;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.logging.privacy.DataCategory;
import com.pelrara.android.common.logging.privacy.LogObfuscator;
import com.pelrara.android.common.logging.privacy.SensitiveDataRegistry;
import com.pelrara.android.common.logging.masking.Sha256Hasher;
import com.pelrara.android.common.mdm.MDM;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLProtocolException;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LifecycleCallback so the device administration step can report back through
 * onRefresh, onPaused, onProgress, onCancelled, onFinish and onReset, with getHandler giving it
 * this screen's handler. Each of those callbacks clears the stored security task; onCancelled and
 * onFinish do so only after their cancel check, the others first.
 */
public class ConfigureConnectionsCredentials extends ConfigureConnectionsBase implements LifecycleCallback {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-X00, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Elapsed milliseconds of the last login, measured from loginStartTime. It is written when the
	 * logging-in flag goes from true to false and again in authComplete, e.g. a start of 10000 and
	 * an end of 13500 give 3500. Being static, the value outlives this activity instance.
	 */
	private static long loginDurationMillis = 0;

	/**
	 * Lock and condition that hand the data service's completion from the broadcast receiver to
	 * the background thread started in onAuthenticationResult. Both are created lazily in
	 * registerDataServiceReceiver and kept for the life of the instance, so the waiter and the
	 * receiver always share one pair.
	 */
	private ReentrantLock dataServiceLock;
	private Condition dataServiceCondition;
	/**
	 * Last "state" extra from the data service broadcast: 0 is logged as a sync start, 1 as
	 * finished and 2 as failed. The waiting thread reads it after it wakes to pick the next step.
	 */
	private int dataServiceState;
	/**
	 * Null whenever unregistered; both register methods return early when their receiver is
	 * non-null, so calling them from both onResume and handleLogin never registers twice.
	 */
	BroadcastReceiver dataServiceReceiver;
	BroadcastReceiver infoPageReceiver;
	/**
	 * Set when a certificate warning arrives while paused; onResume then shows dialog 1003 with
	 * pendingCertBundle, and onPrepareDialog clears the flag. The bundle carries cert_hash_code,
	 * the host and a flag naming the step to retry.
	 */
	private boolean pendingCertDialog;
	private Bundle pendingCertBundle;
	/**
	 * Same deferral for the terms dialog 1004; onResume clears it just before showing the dialog.
	 */
	private boolean pendingTermsDialog;
	/**
	 * True between onPause and onResume; each place that would show a dialog or launch the
	 * information page from a background result checks it and parks the request instead.
	 */
	private boolean paused;

	/**
	 * Filled from the intent extras in validateIntent and later replaced by storeUserInput,
	 * checkForExistingAccount and onAuthenticationResult when a stored account matches, so a
	 * reference captured earlier may point to a previous object.
	 */
	private Account account = null;
	private AccountType accountType;
	
	/**
	 * Ids of the device-administration message dialogs. Their text comes from dialogTitleId and
	 * dialogMessageId, string resource ids that are saved and restored with the instance state so
	 * a recreated dialog shows the same text.
	 */
	public final int deviceAdminDialogId = 1104;
	public final int deviceAccessDialogId = 1106;
	public int dialogMessageId = 0;
	public int dialogTitleId = 0;

	/**
	 * Non-null only while device administration checks run or have been restored;
	 * onSaveInstanceState records its presence so onRestoreInstanceState can reattach the
	 * callback, and authComplete and onReset set it back to null.
	 */
	private DeviceAdministration deviceAdminManager = null;

	/**
	 * Decides whether the show-fields menu item is visible. populateFields sets it from the server
	 * host check or the account type id, and onCreateOptionsMenu reads it.
	 */
	private boolean showFieldsMenu = false;

	/**
	 * Auth error waiting to be shown from onResume. The bundle holds the text under
	 * auth_error_message_key and is cleared when dialog 1005 is prepared, confirmed or dismissed.
	 */
	private boolean pendingAuthError = false;
	private Bundle authErrorBundle = null;

	/**
	 * Data center URL currently ticked in dialog 1006; the OK button copies it into the account
	 * and resets it to null.
	 */
	private String selectedDataCenterUrl = null;

	/**
	 * True when the account arrived with an id above zero or checkForExistingAccount switched to a
	 * stored account. It chooses the field layout, lets handleLogin skip validateFields for
	 * internal calls, and decides when the next step is posted in onDataServiceStatusChanged.
	 */
	private boolean hasExistingAccount = false;
	/**
	 * Set when handleLogin starts a login for a stored account with no typed or stored password. A
	 * later credential failure then reports an expired session instead of the server's message,
	 * unless that message is the IP-restriction one.
	 */
	private boolean autoLoginAttempted = false;

	/**
	 * OAuth re-authentication progress: 0 means none needed, 1 means needed, 2 means onResume has
	 * started it. onCreate sets 1 for a password prompt, onAuthComplete sets 0 on success and 1 on
	 * failure, and the value survives recreation through the saved state.
	 */
	private int oauthReauthState = 0;
	/**
	 * Wall-clock milliseconds at which handleLogin passed validation; the base for
	 * loginDurationMillis.
	 */
	private long loginStartTime = 0;
	
	@Override
	public boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.entry("onCreate");
		setContentView(R.layout.config_connections);

		// Tints the OK button only when the global settings store holds a ThemeColor or
		// ForegroundColor node; without them the layout's own colours stay.
		if (AppSettings.getGlobalStore().findNode("ThemeColor") != null) {
			ViewTinter.tintBackground((View) okButton());
		}
		if (AppSettings.getGlobalStore().findNode("ForegroundColor") != null) {
			ViewTinter.tintTextView(okButton());
		}

		paused = false;
		progressMessageRes = R.string.logging_in;
		handler = new Handler();

		// Registers with the callback singleton before anything else, so results from a session
		// retained from a previous instance reach this one; onDestroy unregisters.
		ConnectionCallbacks.getInstance().register(this);

		// validateIntent has already called finish when the account or account type extra is
		// missing, so nothing else may run.
		if (!validateIntent(getIntent())) {
			AppLogger.exit("onCreate - invalid intent");
			return;
		}
		// A fresh start clears the global logging-in flag, while a recreation restores the saved
		// value. A restored true makes the branch below take the "already logging in" path instead
		// of starting a second login.
		ConnectionsApplication.setLoggingIn(savedInstanceState == null ? false : savedInstanceState.getBoolean("isLoggingIn", false));

		// Auth session handed over by onRetainCustomNonConfigurationInstance of the previous
		// instance; it is given this instance's new handler so its later results are posted
		// through it.
		Object object = getLastCustomNonConfigurationInstance();
		if (object instanceof AuthHandlerBase) {
			authSession = (AuthHandlerBase) object;
			authSession.setHandler(handler);
		}

		boolean withoutFingerprint = AccountManager2.isFingerprintLockRequired(account, getActivity());
		if (withoutFingerprint) {
			// no fingerprint hardware, disabling the remember password option
			AccountManager2.clearPassword(account);
		}

		// populateFields relies on account and accountType having been set by validateIntent.
		populateFields(getIntent());

		// Branch order decides which startup path wins. A pending OAuth re-auth comes first and is
		// started later in onResume, then the fingerprint case, then a login already in flight,
		// then a pending account migration that onResume prompts for, then the bypass, and only
		// then the normal form.
		if (requiresOAuth() && getIntent().hasExtra("extra_prompt_password") && oauthReauthState == 0) {
			// oAuth requires reauth flow.. so indicate oAuth needs reauth
			AppLogger.exit("onCreate -- OAuth needs to reauth. Exiting to do reauth flow.");
			oauthReauthState = 1;
		} else if (withoutFingerprint) {
			AppLogger.exit("onCreate -- Insufficient hardware for fingerprint. Exiting");
			focusEmptyField(getIntent());
		} else if (ConnectionsApplication.isLoggingIn()) {
			AppLogger.exit("onCreate - already logging in");
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("migrate_account_url")) {
				AppLogger.exit("onCreate -- Account url migration requested from server. Exiting to do account url migration flow.");
			} else if (tryBypassLogin()) {
				AppLogger.info("onCreate -- Bypassing Login");
				beginLogin(true);
			} else {
				// Automatic login is tried only for a stored account that is not queued for
				// deletion and only when the authentication mode is not 1, the value
				// tryBypassLogin logs as locked out.
				if (hasExistingAccount && AuthenticationModePrefs.getMode(PreferenceManager.getDefaultSharedPreferences(this)) != 1
						&& !account.getQueueForDeleteAsBoolean()) {
					// Offline with a remembered password or a saved session cookie: the account is
					// made active with its stored credentials, services are warmed up and the
					// screen returns RESULT_OK at once, with no server round trip.
					if ((AccountManager2.isRememberPassword(account) || !TextUtils.isEmpty(account.getAdvancedAuthCookieSave()))
							&& !LotusUtils.isNetworkAvailable(this)) {
						AppLogger.info("User is offline and credentials are remembered, letting them in");
						AccountManager2.setActiveAccount(account);
						HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), account.getUsername());
						HttpManager.getInstance().setPassword(account.getPassword());
						ServerConfig.getCurrentInstance().copyAuthPrefsFromDefaults();
						updateLoggingInState(false);
						ServerConfig.getCurrentInstance().warmUpServices();
						setResult(Activity.RESULT_OK);
						finish();
						AppLogger.exit("onCreate - user is off line");
						return;
					}
					AppLogger.info("Account exists and have credentials, starting login process");
					AppLogger.exit("exiting onCreate");
					// Starts the login but does not return, so the focus, keyboard and EULA steps
					// below still run for the visible form.
					beginLogin(false);
				}
				focusEmptyField(getIntent());
				adjustSoftInputMode();
				EulaDialog.show(this, false);
				AppLogger.exit("onCreate");
			}
		}
	}

	/**
	 * Asks the user whether the account should be moved to the given server URL.
	 */
	private void promptAccountMigration(final Account account, final String serverUrl) {
		// The account and URL travel in the dialog bundle that onCreateDialog reads for id 1108.
		Bundle args = new Bundle();
		args.putParcelable("account", account);
		args.putString("migrate_account_url", serverUrl);
		
		// Update the intent with the migration URL, in case we pause + resume and need to get the server URL again
		final Intent intent = new Intent(getIntent());
		// Writing the URL into the activity intent lets onResume call this method again after a
		// pause; onMigrationDismissed removes it.
		intent.putExtra("migrate_account_url", serverUrl);
		setIntent(intent);

		hideProgress();
		showDialog(1108, args);
	}

	/**
	 * Handles when an account redirect prompt is cancelled or the database update fails
	 * @param dialog
	 */
	private void onMigrationDismissed(final DialogInterface dialog) {
		// Runs from the OK and Cancel buttons and again from the dismiss listener, so one tap can
		// run it twice; the second run only repeats the removal and the dismiss.
		AppLogger.debug("Account Migration failed or was cancelled, not modifying the account and resuming login.");
		
		// Allow the login to complete
		Intent intent = new Intent(getIntent());
		// Without the extra, onResume no longer prompts, and onCreate's migration branch is not
		// taken after a recreation.
		intent.removeExtra("migrate_account_url");
		setIntent(intent);
		dialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The show-fields item only reveals the account name and server fields; any other item
		// goes to the base class.
		case R.id.menu_show_fields:
			showMoreFields();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Picks the first empty field among server, username and password, falling back to password
	 * when all are filled. For example, a filled server and an empty username give the username
	 * field. Focus is requested only when the chosen field is focusable.
	 */
	private void focusEmptyField(Intent intent) {
		EditText currentFocus = serverEdit();

		if (!TextUtils.isEmpty(currentFocus.getText())) {
			currentFocus = usernameEdit();
			if (!TextUtils.isEmpty(currentFocus.getText())) {
				currentFocus = passwordEdit();
			}
		}

		if (currentFocus.isFocusable()) {
			currentFocus.requestFocus();
		}
	}

	/**
	 * Each view accessor looks its view up again with findViewById on every call; no view is
	 * cached, so the results always reflect the current layout.
	 */
	private TextView secondaryTextView() {
		return (TextView) findViewById(R.id.add_account_secondary_text);
	}

	private TextView infoTextView() {
		return (TextView) findViewById(R.id.add_account_info_text);
	}

	private EditText accountNameEdit() {
		return (EditText) findViewById(R.id.add_account_name_edit);
	}

	private TextInputLayout accountNameLayout() {
		return (TextInputLayout) findViewById(R.id.add_account_name_hint);
	}

	private EditText serverEdit() {
		return (EditText) findViewById(R.id.add_account_server_edit);
	}

	private TextInputLayout serverLayout() {
		return (TextInputLayout) findViewById(R.id.add_account_server_hint);
	}

	private EditText usernameEdit() {
		return (EditText) findViewById(R.id.add_account_username_edit);
	}

	private TextInputLayout usernameLayout() {
		return (TextInputLayout) findViewById(R.id.add_account_username_hint);
	}

	private EditText passwordEdit() {
		return (EditText) findViewById(R.id.add_account_password_edit);
	}

	private TextInputLayout passwordLayout() {
		return (TextInputLayout) findViewById(R.id.add_account_password_hint);
	}

	private CheckBox rememberPasswordBox() {
		return (CheckBox) this.findViewById(R.id.remember_pw);
	}

	private ImageButton continueButton() {
		return (ImageButton) findViewById(R.id.continue_button);
	}
	
	private Button okButton() {
		return (Button) findViewById(R.id.ok_button);
	}

	@Override
	public CharSequence getActionBarTitle() {
		// Resolves the type lazily from the intent, falling back to the registry's different
		// account type. The title is the type's primary text, else the registry's primary text,
		// else the product name when there is no server config, a known type or a known active
		// account, and otherwise the server config's app name.
		if (accountType == null) {
			accountType = getIntent().getParcelableExtra("accountType");
		}
		if (accountType == null) {
			accountType = AccountTypeRegistry.getDifferentAccountType();
		}
		String ab = null;
		if (accountType != null) {
			ab = accountType.getConfigPanelPrimaryText();
		}
		AppLogger.info("ConfigureConnectionsCredentials.getActivityTitle primaryText=" + ab);
		if (TextUtils.isEmpty(ab)) {
			ab = AccountTypeRegistry.getInstance().getPrimaryText();
			AppLogger.info("ConfigureConnectionsCredentials.getActivityTitle accountsListingPrimaryText=" + ab);
			if (TextUtils.isEmpty(ab)) {
				ab = (ServerConfig.getCurrentInstance() == null || AccountTypeRegistry.isKnownAccountType(accountType) || AccountTypeRegistry.isKnownAccount(AccountManager2.getActiveAccount())) ? getString(R.string.product_name) : ServerConfig.getCurrentInstance().getAppName();
				AppLogger.info("ConfigureConnectionsCredentials.getActivityTitle" + " ServerConfig.getCurrentInstance() == null =" + (ServerConfig.getCurrentInstance() == null));
				AppLogger.info("ConfigureConnectionsCredentials.getActivityTitle" + " AccountTypeManager.isPredefinedAccountType(accountType) =" + AccountTypeRegistry.isKnownAccountType(accountType));
				AppLogger.info("ConfigureConnectionsCredentials.getActivityTitle" + " AccountTypeManager.isPredefinedAccountType(AccountManager.getActiveAccount()) =" + AccountTypeRegistry.isKnownAccount(AccountManager2.getActiveAccount()));
				AppLogger.info("ConfigureConnectionsCredentials.getActivityTitle" + " product_name or appName=" + ab);
			}
		}
		return ab;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Visibility follows showFieldsMenu as it stands when the menu is built; populateFields
		// sets it during onCreate.
		MenuItem more_fields = menu.findItem(R.id.menu_show_fields);
		if (more_fields != null) {
			more_fields.setVisible(showFieldsMenu);
		}

		return true;
	}

	@Override
	public void onPause(){
		super.onPause();
		AppLogger.logMethod();
		// While this is true, dialogs and the information page raised by background results are
		// parked instead of shown.
		paused = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppLogger.logMethod();

		// Saved so onCreate and onRestoreInstanceState can bring back the login flag, the progress
		// indicator, the device admin callback, the admin dialog texts and the OAuth re-auth step.
		outState.putBoolean("isLoggingIn", ConnectionsApplication.isLoggingIn());
		outState.putBoolean("showingProgressDialog", isProgressShowing());
		if (deviceAdminManager != null) {
			AppLogger.info("Saving device administration");
			outState.putBoolean("initDeviceAdminCallback", true);
		}
		outState.putInt("dialogTitle", dialogTitleId);
		outState.putInt("dialogMessage", dialogMessageId);
		outState.putInt("oauthReauth", oauthReauthState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppLogger.logMethod();
		// Shows progress again if it was visible before recreation.
		if (savedInstanceState.getBoolean("showingProgressDialog", false)) {
			showProgress();
		}
		// A device admin run was in progress, so the new instance takes over its callback. When
		// setCallbackAndCheckPending returns true, the whole security sequence restarts from
		// performSecurityChecks.
		if (savedInstanceState.getBoolean("initDeviceAdminCallback", false)) {
			deviceAdminManager = DeviceAdministration.getInstance(this);
			AppLogger.info("Restoring device admin");
			if (deviceAdminManager.setCallbackAndCheckPending(this)) {
				// We could not register the call back as the previous device
				// admin failed to complete.
				// Trigger device administration again
				AppLogger.info("DeviceAdministration CallBack has failed. Starting device admin checks again.");
				performSecurityChecks();
			}
		}

		// Missing keys default to 0, which leaves no admin dialog text and no pending OAuth
		// re-auth.
		dialogTitleId = savedInstanceState.getInt("dialogTitle", 0);
		dialogMessageId = savedInstanceState.getInt("dialogMessage", 0);
		oauthReauthState = savedInstanceState.getInt("oauthReauth", 0);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Hands the running auth session to the next instance, which picks it up in onCreate with
		// getLastCustomNonConfigurationInstance.
		if (authSession == null) {
			return super.onRetainCustomNonConfigurationInstance();
		}

		return authSession;
	}

	@Override
	protected void onDestroy() {
		AppLogger.entry("onDestroy");

		// Both the progress indicator and the overlay are closed through hideProgress before the
		// window goes away.
		if (isProgressShowing()) {
			hideProgress();
		}
		if (isOverlayShowing()) {
			hideProgress();
		}

		// unregister clears the target only while it is still this instance, so a newer instance
		// that has already registered keeps receiving results.
		ConnectionCallbacks.getInstance().unregister(this);

		super.onDestroy();

		// Receivers are released after super.onDestroy; both methods return quietly when already
		// unregistered.
		unregisterDataServiceReceiver();
		unregisterInfoPageReceiver();

		paused = false;

		// Clears the retained session's handler; a recreated instance sets its own in onCreate.
		if (authSession != null) {
			authSession.setHandler(null);
		}

		// Detaches this instance from the device administration singleton so its callbacks stop
		// arriving here.
		if(deviceAdminManager != null){
			DeviceAdministration.getInstance(this).setCallbackAndCheckPending((LifecycleCallback)null);
		}
		AppLogger.exit("onDestroy");
	}

	@Override
	protected void onResume() {
		AppLogger.entry("onResume entered");
		super.onResume();
		AppLogger.logMethod();

		paused = false;

		// A blocked service status finishes the screen before any receiver is registered or dialog
		// replayed.
		if (!checkServiceStatus(this)) {
			this.finish();
		} else {
			// Ensure that the services are NOT blocked from starting up
			AppLogger.info("Setting serviceStartAllowed flag to true");
			// Set before the receivers and the login chain so services may start again.
			ConnectionsAppService.setServiceStartAllowed(true);

			registerDataServiceReceiver();
			registerInfoPageReceiver();

			// The info page receiver skips the launch while paused but the stored mode stays 1, so
			// the information page is launched here instead.
			if (InformationPagePrefs.getMode(PreferenceManager.getDefaultSharedPreferences(this)) == 1) {
				// Information page mode was started while we were away, redirect now
				launchInfoPage(this, InformationPagePrefs.getUrl(PreferenceManager.getDefaultSharedPreferences(this)));
			}
			// Replays requests parked while paused. The flags for 1003 and 1005 are cleared in
			// onPrepareDialog, the terms flag right here before the dialog is shown.
			if (pendingCertDialog && pendingCertBundle != null) {
				// Something we wanted presented to the user was attempted while we were paused, display it now
				showDialog(1003, pendingCertBundle);
			}
			if (pendingTermsDialog) {
				pendingTermsDialog = false;
				showDialog(1004);
			}
			if (pendingAuthError && authErrorBundle != null) {
				showDialog(1005, authErrorBundle);
			}

			// A migration prompt that was open, or requested while paused, is shown again from the
			// intent extra set by promptAccountMigration.
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("migrate_account_url")) {
				promptAccountMigration(account, extras.getString("migrate_account_url"));
			}

			// Step 1 moves to 2 only here, so OAuth authentication starts once per resume that
			// finds a pending re-auth for a stored account.
			if (requiresOAuth() && oauthReauthState == 1 && hasExistingAccount) {
				oauthReauthState = 2;
				// we need to reauth now for oAuth
				getOAuthHandler().authenticate();
			}

			AppLogger.exit("onResume");
		}
	}

	protected boolean checkServiceStatus(Activity activity) {
		// Only block codes 10004 and 10003 go to handleBlockCode, whose result decides whether the
		// screen may stay; any other status returns true.
		int status = AppSettings.getInstance().getBlockCode(this);

		if (10004 == status || 10003 == status) {
			return AppSettings.getInstance().handleBlockCode(this, status);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// A visible overlay is closed first and consumes the back press.
		if (!dismissOverlay()) {
			AppLogger.entry("onBackPressed");
			// Cancel any current auth attempt which may be processing
			updateLoggingInState(false);
			// Check login mode
			if (AuthenticationModePrefs.getMode(PreferenceManager.getDefaultSharedPreferences(this)) == 1) {
				// Log out in the background, then return to the launcher
				new AsyncTask<Void, Void, Void>() {

					// In mode 1 the account is logged out on a background thread, then on the main
					// thread this screen finishes and the launcher home opens.
					@Override
					protected Void doInBackground(final Void... params) {
						AccountManager2.logout(false);

						return null;
					}

					@Override
					protected void onPostExecute(final Void result) {
						onLogoutFinished(result);
					}

					private void onLogoutFinished(final Void result) {
						getActivity().finish();
						ConnectionsLauncher.launchHome(getActivity());
					}
				}.execute();

			} else {
				// Standard mode returns the user to the Account picker activity
				Intent retIntent = new Intent();
				// Other modes return result 1001 with the account and type so the caller can
				// reopen its picker with them.
				retIntent.putExtra("account", account);
				retIntent.putExtra("accountType", accountType);
				setResult(1001, retIntent);
				this.finish();
			}
			AppLogger.exit("onBackPressed");
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		// Dialog 1003 is created once with placeholder buttons; the text and all listeners are set
		// here on every show because the certificate hash, host and retry target change with each
		// warning.
		case 1003: {
			// Update the certificate warning dialog to display the current
			// application before becoming visible
			final int certHash = args.getInt("cert_hash_code");
			// Exactly one retry target is chosen per warning: cert_function_call_extra retries the
			// security-config fetch, cert_function_call_datacenter restarts the data center
			// lookup, and neither retries credential verification.
			final boolean fromFunctionCall = args.getBoolean("cert_function_call_extra");
			final boolean fromDataCenter = args.getBoolean("cert_function_call_datacenter");
			// A missing cert_host falls back to the host of the account URL.
			String host = args.getString("cert_host", getHostFromUrl(account.getUrl()));
			String message = String.format(getString(R.string.ssl_warn_text), 
					getString(R.string.app_name), host);
			((AlertDialog) dialog).setMessage(message);

			((AlertDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {

				// Cancelling stores policy 0 for this certificate hash and ends the login attempt.
				@Override
				public void onCancel(DialogInterface dialog) {
					AppSettings.getInstance().setIntPref(certHash, 0);
					// Cancel any current auth attempt which may be processing
					updateLoggingInState(false);
				}
			});

			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
				// Continue stores policy 2, which the terms web view accepts once before resetting
				// it to 0, then retries the step that raised the warning.
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Remember to continue
					AppSettings.getInstance().setIntPref(certHash, 2);
					if (fromFunctionCall) {
						retrieveFormAuthSettings(true);
					} else if (fromDataCenter) {
						retrieveDataCenterUrl(true);
					} else {
						verifyCreds(true);
					}
				} // end onClick()
			});

			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.btn_continue_always), new DialogInterface.OnClickListener() {
				// Continue always stores policy 1, which the terms web view accepts on every later
				// SSL error with this hash.
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Always continue
					AppSettings.getInstance().setIntPref(certHash, 1);
					if (fromFunctionCall) {
						retrieveFormAuthSettings(true);
					} else if (fromDataCenter) {
						retrieveDataCenterUrl(true);
					} else {
						verifyCreds(true);
					}
				} // end onClick()
			});

			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				// Cancel stores policy 0 so the next attempt warns again, and ends the login.
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Never continue
					AppSettings.getInstance().setIntPref(certHash, 0);
					// Cancel any current auth attempt which may be processing
					updateLoggingInState(false);
				} // end onClick()
			});

			// Clears the replay flag; pendingCertBundle remains but is only shown again when the
			// flag is set anew.
			pendingCertDialog = false;
			break;
		}
		case 1004: {
			// Determine the target URL from the account associated with this activity
			String termsUrl = AppSettings.getInstance().getTermsOfUsageUrl(account);
			// The unmodified terms URL is recorded as the last one shown; checkTermsOfUsage
			// compares against it to skip the dialog next time unless the server asks to prompt
			// always.
			AppSettings.getInstance().setLastTermsUrl(termsUrl);
			// Convert a relative terms URL to an absolute one
			try {
				URI absUrl = new URI(termsUrl);
				if (!absUrl.isAbsolute()) {
					String rootUrl = account.getUrl();
					rootUrl = rootUrl.replace(Uri.parse(rootUrl).getPath(), "");
					termsUrl = rootUrl + termsUrl;
				}
			} catch (URISyntaxException e) {
				AppLogger.exception(e);
			}

			AppLogger.info("Displaying terms of usage for server at %s", termsUrl);
			// Loaded on every show, so a dialog shown again after 1107 fetches the page afresh
			// under the newly stored certificate policy.
			final WebView termsWebView = (WebView) dialog.findViewById(R.id.webview);
			termsWebView.loadUrl(termsUrl);
			break;
		}
		case 1005:
			((AlertDialog) dialog).setMessage(args.getString("auth_error_message_key"));
			// Clears both pending fields so onResume does not show the same error again.
			pendingAuthError = false;
			authErrorBundle = null;
			break;
		case 1006: {
			String[] dataCenterUrls = args.getStringArray("datacenter_urls_key");
			// The list keeps its checked row between shows; with no row checked the first URL is
			// used, matching the initial selection set in onCreateDialog.
			int selectedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			if (selectedItem == AdapterView.INVALID_POSITION) {
				selectedDataCenterUrl = dataCenterUrls[0];
			} else {
				selectedDataCenterUrl = dataCenterUrls[selectedItem];
			}
			break;
		}
		case 1104:
		case 1106: {
			// Title and message are refreshed from the current resource ids because the same
			// dialog object is reused for different admin messages.
			dialog.setTitle(TextFormatUtils.formatWithAppName(this, dialogTitleId));
			String message = TextFormatUtils.formatWithAppName(this, dialogMessageId);
			((AlertDialog) dialog).setMessage(message);
			break;
		}
		default:
			break;
		}
	}

	private String getHostFromUrl(String url) {
		if (!url.startsWith("https")) {
			if (url.startsWith("http")) {
				url = url.replaceFirst("http", "https");
			} else {
				url = "https://" + account.getUrl();
			}
		}
		return Uri.parse(url).getHost();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;

		// Each case builds its dialog once per id; values that change from one show to the next
		// are set again in onPrepareDialog.
		switch (id) {
		case 1003:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.ssl_warn_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(true);

			// Set the message now, but update the text when the dialog gets
			// displayed to reflect current application
			builder.setMessage(R.string.ssl_warn_text);

			// The null listeners are placeholders that onPrepareDialog replaces.
			builder.setPositiveButton(R.string.btn_continue, null);

			builder.setNeutralButton(R.string.btn_continue_always, null);

			builder.setNegativeButton(R.string.btn_cancel, null);

			dialog = builder.create();
			break;
		case 1004:
			// The terms URL is loaded when the dialog is prepared
			builder = new AlertDialog.Builder(this);
			
			// OK accepts the terms and continues with credential verification with progress;
			// Cancel only closes the dialog, leaving the login stopped.
			View termsLayout = View.inflate(this, R.layout.terms_usage_dialog, null);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					verifyCreds(true);
				} // end onClick()
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				} // end onClick()
			});

			final AlertDialog termsDialog = builder.create();
			dialog = termsDialog;
			termsDialog.setView(termsLayout, 0, 0, 0, 0);

			TermsUsageWebView termsWebView = (TermsUsageWebView) termsLayout.findViewById(R.id.webview);
			termsWebView.setWebViewClient(new BaseWebViewClient() {
				// Keeps every link inside the terms web view instead of handing it to a browser.
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					view.loadUrl(url);

					return true;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Policy is keyed by the hash of the certificate's description, the same key
					// dialogs 1003 and 1107 write. Value 1 always proceeds, 2 proceeds once and
					// resets to 0, and anything else cancels the load.
					int currentCertHash = CertificateDescriber.describeCertificate(error).hashCode();
					switch (AppSettings.getInstance().getIntPref(currentCertHash)) {
					case 1:
						// Proceed to allow the user to login
						handler.proceed();
						break;
					case 2:
						// Reset to no policy which will warn during the next attempt
						AppSettings.getInstance().setIntPref(currentCertHash, 0);
						handler.proceed();
						break;
					default:
						// When the terms dialog is not showing, the load is cancelled quietly;
						// otherwise dialog 1107 asks the user, and its continue buttons show the
						// terms again.
						if (!termsDialog.isShowing()) {
							handler.cancel();
						} else {

							// Do not proceed, but do present a condensed validation dialog
							handler.cancel();

							Bundle args = new Bundle();
							args.putInt("cert_hash_code", currentCertHash);

							// Determine the correct URL to display in the cert dialog
							String host = error.getUrl();
							// The host for the prompt comes from the error URL, else the page URL,
							// else the original URL.
							if (TextUtils.isEmpty(host)) {
								host = view.getUrl();
								if (TextUtils.isEmpty(host)) {
									host = view.getOriginalUrl();
								}
							}
							args.putString("cert_url", host);
							// Dialog 1003 may never have been shown, in which case dismissDialog
							// throws and the exception is ignored.
							try {
								dismissDialog(1003);
							} catch (Exception e) {
							}
							showDialog(1107, args);
						}

						break;
					}
				}
			});
			break;
		case 1005:
			builder = new AlertDialog.Builder(this);

			builder.setTitle("");
			builder.setMessage(bundle.getString("auth_error_message_key"));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			// Defaults to true, so OK starts OAuth again when required. Only onAuthComplete stores
			// false, so a failed OAuth attempt is not restarted straight from its own error.
			final boolean oauthReauth = bundle.getBoolean("oauthReauth", true);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					authErrorBundle = null;
					if (requiresOAuth() && oauthReauth) {
						getOAuthHandler().authenticate();
					}
				}
			});

			dialog = builder.create();
			// Dismissal without OK also drops the bundle so onResume does not replay it.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					authErrorBundle = null;
				}
			});
			break;
		case 1006:
			builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setTitle(ServerConfig.getStringFromContext(this, R.string.select_account_type));
			final String[] dataCenterUrls = bundle.getStringArray("datacenter_urls_key");

			// The first URL is preselected, so pressing OK without touching the list uses it.
			selectedDataCenterUrl = dataCenterUrls[0];
			builder.setSingleChoiceItems(new ArrayAdapter<String>(this, R.layout.datacenter_picker_list_item, dataCenterUrls), 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedDataCenterUrl = dataCenterUrls[which];
				}
			});
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty choice does nothing; otherwise the account moves to that data
					// center and the auth endpoint lookup starts with progress.
					if (!TextUtils.isEmpty(selectedDataCenterUrl)) {
						account.setUrl(selectedDataCenterUrl);
						selectedDataCenterUrl = null;
						retrieveAuthEndpointUrl(true);
					}
				}
			});

			dialog = builder.create();
			break;
		// Plain notice whose OK only closes it; the login does not continue from here.
		case 1104:
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
			adBuilder.setTitle(TextFormatUtils.formatWithAppName(this, dialogTitleId));
			adBuilder.setMessage(TextFormatUtils.formatWithAppName(this, dialogMessageId));
			adBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			adBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Nothing to do
				}
			});

			dialog = adBuilder.create();
			break;
		case 1106:
			AlertDialog.Builder daBuilder = new AlertDialog.Builder(this);
			daBuilder.setTitle(TextFormatUtils.formatWithAppName(this, dialogTitleId));
			daBuilder.setMessage(TextFormatUtils.formatWithAppName(this, dialogMessageId));
			daBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			daBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Nothing to do
				}
			});

			dialog = daBuilder.create();
			// Dialog 1106 is the global access-denied notice shown by onProgress; dismissing it
			// resets the killProcess flag.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppLogger.info("Dismiss Listener called on wipe dialog.");
					ServerConfig.setFlag("killProcess", false);
				}
			});
			break;
		case 1107:
			final int currentCertHash1 = bundle.getInt("cert_hash_code");
			final String certUrl = bundle.getString("cert_url");

			// The host of the URL from the bundle is shown with the server config's app name, or
			// the app name resource when there is no config.
			Uri uri = Uri.parse(certUrl);
			String serverUrl = uri.getHost();
			String appName = ServerConfig.getCurrentInstance() == null ? getString(R.string.app_name) : ServerConfig.getCurrentInstance().getAppName();
			final String message = getString(R.string.ssl_warn_text, appName, serverUrl);

			AlertDialog.Builder sslBuilder = new AlertDialog.Builder(this);

			sslBuilder.setTitle(R.string.ssl_warn_title);
			sslBuilder.setMessage(message);
			// Not cancelable, so the user must pick one of the three policies.
			sslBuilder.setCancelable(false);
			// Both continue buttons show dialog 1004 again, whose prepare step reloads the terms
			// URL under the stored policy.
			sslBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Remember to continue
					AppSettings.getInstance().setIntPref(currentCertHash1, 2);

					// Display terms dialog again to trigger proper login flow
					showDialog(1004);
				}
			});

			sslBuilder.setNeutralButton(R.string.btn_continue_always, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Always continue
					AppSettings.getInstance().setIntPref(currentCertHash1, 1);

					// Display terms dialog again to trigger proper login flow
					showDialog(1004);
				}
			});

			sslBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Never continue
					AppSettings.getInstance().setIntPref(currentCertHash1, 0);
				}
			});

			dialog = sslBuilder.create();
			break;
		case 1108:
			final Account migrating = bundle.getParcelable("account");
			final String migrationUrl = bundle.getString("migrate_account_url");

			AlertDialog.Builder accountMigrationBuilder = new AlertDialog.Builder(this);
			accountMigrationBuilder.setTitle("");
			// The message names the target URL.
			final String androidServer = getString(R.string.server_migration_prompt, migrationUrl);
			accountMigrationBuilder.setMessage(androidServer);

			accountMigrationBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Moves the account to the new URL and clears its user id, so the id check in
					// onAuthenticationResult, which only runs for a non-empty id, accepts whatever
					// id the new server returns.
					migrating.setUrl(migrationUrl);

					// Force the auth flow to require a new user id
					migrating.setUserId(null);

					// The server field is updated too, because storeUserInput reads the URL back
					// from it during handleLogin.
					serverEdit().setText(migrationUrl);

					// A false result is only logged; the login continues either way.
					if (AccountManager2.updateAccount(migrating)) {
						AppLogger.debug("Migrated account to new Url");
					} else {
						AppLogger.debug("Failed to migrate account to new Url (or account is new)");
					}

					// The migration extra is removed before handleLogin(null) restarts the chain,
					// so onResume will not prompt again.
					onMigrationDismissed(dialog);

					handleLogin(null);
				}
			});

			accountMigrationBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					onMigrationDismissed(dialog);
				}
			});

			dialog = accountMigrationBuilder.create();

			// Ensure that the failure case gets this too
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				// Runs onMigrationDismissed for closes that use neither button.
				@Override
				public void onDismiss(DialogInterface dialog) {
					onMigrationDismissed(dialog);
				}
			});
			break;
		default:
			// Ids not handled here are built by the base class.
			dialog = super.onCreateDialog(id, bundle);
			break;
		}

		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 0 is the information page started by launchInfoPage.
		case 0:
			// OK restarts the chain through handleLogin(null), which skips field validation for a
			// stored account.
			if (resultCode == Activity.RESULT_OK) {
				// Continue the login flow
				AppLogger.info("Result from displaying info page is OK, restarting login process");
				handleLogin(null);
			} else if (resultCode == 1152) {
				// Result 1152 ends the attempt, turns information page mode off, clears cookies
				// and returns 1002 to the caller; RESULT_CANCELED below does the same except the
				// cookies and result.
				AppLogger.info("Result from displaying info page is NEGATIVE, finishing activity");
				// Cancel any current auth attempt which may be processing
				updateLoggingInState(false);

				// Disable the information page so we don't use it again
				InformationPagePrefs.setMode(
						PreferenceManager.getDefaultSharedPreferences(this), 
						0, 
						null);

				AppSettings.getInstance().clearCookies();

				setResult(1002);
				finish();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Information page was cancelled, take no further action
				AppLogger.info("Result from displaying info page is CANCELED");
				// Cancel any current auth attempt which may be processing
				updateLoggingInState(false);
				// Disable the information page so we don't use it again
				InformationPagePrefs.setMode(
						PreferenceManager.getDefaultSharedPreferences(this), 
						0, 
						null);
			}
			break;
		// Request 1 is the add-device-admin screen opened by onCancelled; on OK the config
		// settings are applied on a worker thread.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Runnable config = new Runnable() {
					@Override
					public void run() {
						deviceAdminManager.applyConfigSettings(false);
					} // end run()
				};
				TaskExecutor.execute(config);
			} else {
				// Declining shows dialog 1104 with the admin-failed text, and the login stops
				// there.
				AppLogger.info("Config profile was cancelled by user");
				hideProgress();
				dialogTitleId = R.string.device_admin_title;
				dialogMessageId = R.string.device_admin_failed;
				showDialog(1104);
			}
			break;
		case 2:
			// Request 2 is SecurityRequiredActivity opened by onFinish; the result code is ignored
			// and the device password is checked directly, including its expiry.
			DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			if (dpm.isActivePasswordSufficient() && !DeviceAdministration.getInstance(this).isPasswordExpired()) {
				AppLogger.info("Password is sufficient. Completing activity");
				Runnable configPass = new Runnable() {
					@Override
					public void run() {
						deviceAdminManager.completeSecurityChecks();
					} // end run()
				};
				TaskExecutor.execute(configPass);
			} else {
				AppLogger.info("Password is insufficient. Display failure dialog");
				hideProgress();
				dialogTitleId = R.string.device_admin_title;
				dialogMessageId = R.string.update_password_failed;
				showDialog(1104);
			}
			break;

		case 4:
			// Request 4 is the federated auth activity; its result goes to the
			// FederatedAuthRetriever session, which reports through ConnectionCallbacks.
			if (authSession != null && authSession instanceof FederatedAuthRetriever) {
				((FederatedAuthRetriever) authSession).handleActivityResult(resultCode, account, data, ConnectionCallbacks.getInstance(), handler);
			}
			break;
		default:
			break;
		}

		// super runs after every case, so the base class sees all results as well.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean validateIntent(Intent intent) {
		// Both extras are required; without them the screen finishes with RESULT_CANCELED.
		if (intent == null || !intent.hasExtra("account") || !intent.hasExtra("accountType")) {
			AppLogger.error("no account or account type passed in.");
			setResult(Activity.RESULT_CANCELED);
			finish();

			return false;
		}

		// Fields that are already set are not overwritten from the intent.
		if (accountType == null) {
			accountType = intent.getParcelableExtra("accountType");
		}
		if (accountType == null) {
			accountType = AccountTypeRegistry.getDifferentAccountType();
		}

		if (account == null) {
			account = intent.getParcelableExtra("account");
		}
		// An id above zero marks a stored account; zero or less is treated as new.
		if (account != null && account.getIdAsLong() > 0) {
			hasExistingAccount = true;
		}
		return true;
	}

	private void populateFields(Intent intent) {
		boolean showInfoText = false;

		TextView secondaryText = secondaryTextView();
		TextView infoText = infoTextView();

		EditText accNameEdit = accountNameEdit();
		EditText serverUrlEdit = serverEdit();
		EditText usernameEdit = usernameEdit();
		EditText passwordEdit = passwordEdit();

		// With the password prompt extra the info text asks to authenticate under OAuth, reports
		// an expired session when a session cookie is saved, and otherwise reports that login
		// failed.
		boolean passwordPrompt = intent.hasExtra("extra_prompt_password");
		// The configuration page is locked for account changes if the application allows a single account only
		boolean redirectLocked = AppSettings.getInstance().getSingleAccountMode() == 1; 
		// The secondary text comes from the account type and is hidden later when empty.
		String secondaryTextString = accountType.getConfigPanelSecondaryTextAsString();
		secondaryText.setText(secondaryTextString);
		String infoMessage = null;
		if (passwordPrompt) {
			if (requiresOAuth()) {
				infoMessage = getString(R.string.login_authenticate);
			} else if (account.getAdvancedAuthCookieSave() != null) {
				infoMessage = getString(R.string.err_session_expired);
			} else {
				infoMessage = getString(R.string.err_cant_login);
			}
			infoText.setText(infoMessage);
		}

		// The account name falls back to the type's name; an empty result leaves the field as it
		// is.
		String accountName = account.getAccountName();
		if (TextUtils.isEmpty(accountName)) {
			accountName = accountType.getName();
		}
		if (!TextUtils.isEmpty(accountName)) {
			accNameEdit.setText(accountName);
		}

		// URL source order is account, account type, then the MDM policy; a found value is also
		// written back to the account.
		String accountUrl = getServerUrl(account, accountType);
		String serverUrl;
		if (TextUtils.isEmpty(accountUrl)) {
			serverUrl = getMdmServerUrl(account);
		} else {
			serverUrl = accountUrl;
		}
		if (!TextUtils.isEmpty(serverUrl)) {
			serverUrlEdit.setText(serverUrl);

			if (account != null) {
				this.account.setUrl(serverUrl);
			}

			// In single account mode 1 the server field is locked once a value is known.
			if (redirectLocked) {
				// Prevent changes to the configured server URL
				serverUrlEdit.setEnabled(false);
			}
		} else {
			serverUrlEdit.setEnabled(true);
		}

		String username = getUsername(account, accountType);
		// The MDM username fallback is skipped under OAuth.
		if (TextUtils.isEmpty(username) && !requiresOAuth()) {
			username = getMdmUsername(account);
		}
		if (!TextUtils.isEmpty(username)) {
			usernameEdit.setText(username);

			if (account != null) {
				account.setUsername(username);
			}

			if (redirectLocked) {
				// Prevent changes to the configured user name
				usernameEdit.setEnabled(false);
			}
		} else {
			usernameEdit.setEnabled(true);
		}
		// Resets the typeface of the password field to the default.
		passwordEdit.setTypeface(Typeface.DEFAULT);
		// Keyboard Done acts like the OK button but passes null, which handleLogin treats like an
		// internal call for stored accounts and so skips validateFields.
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handleLogin(null);
					handled = true;
				}
				return handled;
			}
		});
		// Password source order is account, then account type.
		String password = account.getPassword();
		if (TextUtils.isEmpty(password)) {
			password = accountType.getPassword();
			if (!TextUtils.isEmpty(password)) {
				passwordEdit.setText(password);
			}
		} else {
			passwordEdit.setText(password);
		}

		CheckBox rmbPwd = rememberPasswordBox();
		boolean showRemPwdLayout;
		// The remember box is hidden when a fingerprint lock is required; stored accounts follow
		// isRememberPasswordAllowed, showing it when that throws, and new accounts always show it.
		// Most layout branches below override this value again.
		if (AccountManager2.isFingerprintLockRequired(account, getActivity())) {
			showRemPwdLayout = false;
		} else if (hasExistingAccount) {
			rmbPwd.setChecked(AccountManager2.isRememberPassword(account));
			try {
				showRemPwdLayout = AccountManager2.isRememberPasswordAllowed(account, true);
			} catch (Exception e) {
				AppLogger.info("Error retrieving remember pw state - " + e.getLocalizedMessage());
				showRemPwdLayout = true;
			}
		} else {
			rmbPwd.setChecked(AccountManager2.isRememberPassword(account));
			showRemPwdLayout = true;
		}

		// With the server locked the possibly MDM-supplied URL is checked, otherwise only the
		// account's own URL.
		String suggestedAccountUrl = redirectLocked ? serverUrl : accountUrl;
		// The accountType extra must be present here, which validateIntent guaranteed.
		showFieldsMenu = ServerConfig.isLotusLiveHost(ServerConfig.getAuthorityFromUrl(suggestedAccountUrl)) || getString(R.string.lotuslive_account_type).equals(((AccountType) intent.getExtras().get("accountType")).getId());
		if (showFieldsMenu) {
			setTitle(getString(R.string.smartcloud_account));
			usernameLayout().setHint(getResources().getString(R.string.email_address_hint));
		}

		boolean rememberPassword = account.getRememberPasswordAsBoolean();
		// Extra steps are needed for OAuth, or for a stored account without a username.
		boolean authRequiresAdditionalFields = (requiresOAuth() || (hasExistingAccount && TextUtils.isEmpty(username)));

		boolean showSecondaryText;
		boolean showAcctNameLayout;
		boolean showServerUrlLayout;
		boolean showUsernameLayout;
		boolean showPwdLayout;
		boolean showNewAcctFields;
		boolean showOkButton;
		// First match wins: a stored, remembered account on the show-fields host gets the full
		// form with OK; other show-fields cases get only the username with Continue; stored
		// accounts needing extra steps show only the info message when there is one, else
		// Continue; other stored accounts get username, password and OK.
		if (showFieldsMenu && hasExistingAccount && rememberPassword) {

			showSecondaryText = !TextUtils.isEmpty(secondaryTextString);
			showInfoText = !TextUtils.isEmpty(infoMessage);
			showAcctNameLayout = passwordPrompt ? false : accountType.getDisplayAccountNameAsBoolean();
			showServerUrlLayout = passwordPrompt ? false : accountType.getDisplayServerUrlAsBoolean();
			showOkButton = true;
			showNewAcctFields = false;
			showRemPwdLayout = true;
			showPwdLayout = true;
			showUsernameLayout = true;

		} else if (showFieldsMenu) {

			showSecondaryText = !TextUtils.isEmpty(secondaryTextString);
			showInfoText = !TextUtils.isEmpty(infoMessage);
			showAcctNameLayout = passwordPrompt ? false : accountType.getDisplayAccountNameAsBoolean();
			showServerUrlLayout = passwordPrompt ? false : accountType.getDisplayServerUrlAsBoolean();
			showOkButton = false;
			showNewAcctFields = true;
			showRemPwdLayout = false;
			showPwdLayout = false;
			showUsernameLayout = true;

		} else if (hasExistingAccount && authRequiresAdditionalFields && !TextUtils.isEmpty(infoMessage)) {
			// Only the info message stays visible, under the progress indicator.
			showProgress();

			showOkButton = false;
			showNewAcctFields = false;
			showRemPwdLayout = false;
			showPwdLayout = false;
			showUsernameLayout = false;
			showServerUrlLayout = false;
			showAcctNameLayout = false;
			showSecondaryText = false;
			showInfoText = true;

		} else if (hasExistingAccount && authRequiresAdditionalFields) {

			// showInfoText keeps its initial false in this branch.
			showSecondaryText = !TextUtils.isEmpty(secondaryTextString);
			showAcctNameLayout = passwordPrompt ? false : accountType.getDisplayAccountNameAsBoolean();
			showServerUrlLayout = passwordPrompt ? false : accountType.getDisplayServerUrlAsBoolean();
			showOkButton = false;
			showNewAcctFields = true;
			showRemPwdLayout = false;
			showPwdLayout = false;
			showUsernameLayout = false;

		} else if (hasExistingAccount) {

			// The only branch that keeps the remember-box visibility worked out above.
			showSecondaryText = !TextUtils.isEmpty(secondaryTextString);
			showInfoText = !TextUtils.isEmpty(infoMessage);
			showAcctNameLayout = passwordPrompt ? false : accountType.getDisplayAccountNameAsBoolean();
			showServerUrlLayout = passwordPrompt ? false : accountType.getDisplayServerUrlAsBoolean();
			showOkButton = true;
			showNewAcctFields = false;
			showPwdLayout = true;
			showUsernameLayout = true;

		} else {

			// New accounts land here: the server field is always shown, and the credentials are
			// asked for after Continue.
			showSecondaryText = !TextUtils.isEmpty(secondaryTextString);
			showInfoText = !TextUtils.isEmpty(infoMessage);
			showAcctNameLayout = passwordPrompt ? false : accountType.getDisplayAccountNameAsBoolean();
			showOkButton = false;
			showNewAcctFields = true;
			showRemPwdLayout = false;
			showPwdLayout = false;
			showUsernameLayout = false;
			showServerUrlLayout = true;

		}

		setFieldVisibility(showSecondaryText, showInfoText, showAcctNameLayout, showServerUrlLayout, showUsernameLayout, showPwdLayout, showRemPwdLayout, showNewAcctFields, showOkButton);
	}

	/**
	 * Each flag drives both the edit view and its TextInputLayout so a hint and its field are
	 * never shown apart; Continue follows showNewAcctFields and OK follows showOkButton.
	 */
	private void setFieldVisibility(boolean showSecondaryText, boolean showInfoText, boolean showAcctNameLayout, boolean showServerUrlLayout, boolean showUsernameLayout, boolean showPwdLayout, boolean showRemPwdLayout, boolean showNewAcctFields, boolean showOkButton) {
		secondaryTextView().setVisibility(showSecondaryText ? View.VISIBLE : View.GONE);
		infoTextView().setVisibility(showInfoText ? View.VISIBLE : View.GONE);
		accountNameEdit().setVisibility(showAcctNameLayout ? View.VISIBLE : View.GONE);
		accountNameLayout().setVisibility(showAcctNameLayout ? View.VISIBLE : View.GONE);
		serverEdit().setVisibility(showServerUrlLayout ? View.VISIBLE : View.GONE);
		serverLayout().setVisibility(showServerUrlLayout ? View.VISIBLE : View.GONE);
		usernameEdit().setVisibility(showUsernameLayout ? View.VISIBLE : View.GONE);
		usernameLayout().setVisibility(showUsernameLayout ? View.VISIBLE : View.GONE);
		passwordEdit().setVisibility(showPwdLayout ? View.VISIBLE : View.GONE);
		passwordLayout().setVisibility(showPwdLayout ? View.VISIBLE : View.GONE);
		rememberPasswordBox().setVisibility(showRemPwdLayout ? View.VISIBLE : View.GONE);
		continueButton().setVisibility(showNewAcctFields ? View.VISIBLE : View.GONE);
		okButton().setVisibility(showOkButton ? View.VISIBLE : View.GONE);	}

	/**
	 * Get the URL string that should be used to populate the Add Account UI using data from the AccountType and Account
	 */
	String getServerUrl(Account account, AccountType accountType) {
		String serverUrl = (account == null) ? null : account.getUrl();
		if (TextUtils.isEmpty(serverUrl)) {
			serverUrl = (accountType == null) ? null : accountType.getUrl();
		}

		return (TextUtils.isEmpty(serverUrl)) ? null : serverUrl;
	}

	/**
	 * Get the URL string that should be used to populate the Add Account UI using MDM policy data
	 */
	String getMdmServerUrl(Account account) {
		String serverUrl = null;
		// The MDM store may be absent; the value is read per account under the serverURL key, and
		// empty becomes null.
		PreferenceGroup pref = AppSettings.getMdmStore();
		if (pref != null) {
			serverUrl = (String) pref.readForAccount("serverURL", account);
			AppLogger.info("Checking MDM policies for serverUrl.  Result=" + serverUrl);
		}

		if (TextUtils.isEmpty(serverUrl)) {
			return null;
		}
		return serverUrl;
	}

	/**
	 * Get the username string that should be used to populate the Add Account UI using data from the AccountType and Account
	 */
	String getUsername(Account account, AccountType accountType) {
		// Same fallback as getServerUrl: account, then account type, empty becomes null.
		String username = (account == null) ? null : account.getUsername();
		if (TextUtils.isEmpty(username)) {
			username = (accountType == null) ? null : accountType.getUsername();
		}

		return (TextUtils.isEmpty(username)) ? null : username;
	}

	/**
	 * Get the username string that should be used to populate the Add Account UI using MDM policy data
	 */
	String getMdmUsername(Account account) {
		String username = null;
		PreferenceGroup pref = AppSettings.getMdmStore();
		if (pref != null) {
			// Read per account under the user key; empty becomes null.
			username = (String) pref.readForAccount("user", account);
			AppLogger.info("Checking MDM policies for username.  Result=" + username);
		}

		if (TextUtils.isEmpty(username)) {
			return null;
		}
		return username;
	}
	
	private boolean tryBypassLogin() {
		AppLogger.entry("bypassLogin");

		String username = account.getUsername();
		String password = account.getPassword();

		// An account queued for deletion never bypasses; instead all queued accounts are logged
		// out.
		if (account.getQueueForDeleteAsBoolean()) {
			AccountManager2.logoutQueuedAccounts(this);
		} else {
			Account activeAccount = AccountManager2.getActiveAccount();
			// A bypass needs this account to already be the active one and to have a username.
			if (activeAccount != null && activeAccount.getId() == account.getId() && !TextUtils.isEmpty(username)) {
				// Without a remembered password the bypass is refused, returning early when a
				// session cookie is saved and otherwise at the end.
				if (!AccountManager2.isRememberPassword(account) || TextUtils.isEmpty(password)) {
					if (account.getAdvancedAuthCookieSave() != null){
						return false;
					} 
				} else {
					AppLogger.info("starting with active account with remembered credentials.");
					// Do NOT bypass logins when the authentication mode is locked out
					if (AuthenticationModePrefs.getMode(PreferenceManager.getDefaultSharedPreferences(this)) == 1) {
						AppLogger.info("AuthenticationMode is locked out, will display panel");
					} else {
						ServerConfig serverConfig = ServerConfig.getCurrentInstance();
						// Also needs a server config offering at least one launcher service; a
						// count of 0 keeps the form on screen.
						if ((serverConfig == null) || (serverConfig.countLauncherServices(this) <= 0)){
							AppLogger.info("ServerConfig is null or launcher service count is 0, will display panel");
						}else {
							// The only success path: the account is made active before true is
							// returned.
							AccountManager2.setActiveAccount(account);

							AppLogger.exit("exiting bypassLogin, returning true");
							return true;
						}
					}
				}
			}

			AppLogger.exit("exiting bypassLogin");
		}

		return false;
	}

	private void finishWithCredentials() {
		AppLogger.info("setting users credentials and finishing activity.");
		// Used after a bypass: the stored credentials go to HttpManager, the server's default auth
		// prefs are copied, and after the client certificate check the configuration steps run
		// without credential verification.
		progressMessageRes = R.string.loading;
		HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), account.getUsername());
		HttpManager.getInstance().setPassword(account.getPassword());
		ServerConfig.getCurrentInstance().copyAuthPrefsFromDefaults();
		ClientCertificateChecker.check(new ClientCertificateChecker.Callback() {
			@Override
			public void onResult(boolean proceed) {
				if (proceed) {
					updateLoggingInState(true);
					setConfigAndLoadMobileConfig(false);
				} else {
					// A declined client certificate clears the alias and the MDM account and
					// reports the missing certificate.
					AppSettings.getInstance().setCertAlias((String) null);
					MDM.instance().setActiveMdmAccountId(null);
					showAlert(getString(R.string.err_client_cert_missing));
				}
			}
		}, this);
		hideProgress();
	}

	/**
	 * Creates and registers a BroadcastReceiver to determine if the Data Service has completed.
	 */
	private void registerDataServiceReceiver() {
		AppLogger.entry("createDataServiceReceiver");
		// Returns when already registered, and creates the lock and condition only once, so the
		// background waiter and this receiver always share the same pair.
		if (dataServiceReceiver != null) {
			AppLogger.exit("createDataServiceReceiver - receiver not null");
			return;
		}

		if (dataServiceLock == null) {
			dataServiceLock = new ReentrantLock();
		}

		if (dataServiceCondition == null) {
			dataServiceCondition = dataServiceLock.newCondition();
		}

		dataServiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLogger.entry("DataService BroadcastReceiver::onReceive");
				// A missing state defaults to 1, which counts as finished.
				dataServiceState = intent.getIntExtra("state", 1);
				switch (dataServiceState) {
				case 0:
					AppLogger.debug("DataService BroadcastReceiver:: Starting sync");
					break;
				// Failure and finish both wake the waiter, which then reads dataServiceState to
				// tell them apart.
				case 2:
					AppLogger.debug("DataService BroadcastReceiver:: Sync failed, falling through");
					/* fall through */
				case 1:
					AppLogger.debug("DataService BroadcastReceiver:: Sync finished");
					// signalAll requires holding the lock, so a signal cannot be sent until the
					// waiter has released the lock inside await.
					dataServiceLock.lock();
					try {
						AppLogger.debug("Data service update is complete, notifying waiting object");
						dataServiceCondition.signalAll();
					} finally {
						dataServiceLock.unlock();
					}
					break;
				default:
					break;
				}
				AppLogger.exit("DataService BroadcastReceiver::onReceive");
			}
		};
		IntentFilter dataServiceFilter = new IntentFilter();
		dataServiceFilter.addDataScheme("ibm-connections-mobile");
		dataServiceFilter.addDataAuthority(AppConstants.DATA_SERVICE_AUTHORITY, null);
		dataServiceFilter.addDataPath("/" + getCredentialsContainerId(), PatternMatcher.PATTERN_SIMPLE_GLOB);
		AppLogger.info("Intent filter data path for Data Service broadcast Receiver is %s", dataServiceFilter.getDataPath(0));
		registerReceiver(dataServiceReceiver, dataServiceFilter);
		// The connectivity listener is tied to this receiver's lifetime, so network loss is
		// reported only while it is registered.
		NetworkConnectivityReceiver.addListener(ConnectionCallbacks.getInstance());

		AppLogger.exit("exiting createDataServiceReceiver");
	}

	/**
	 * Remove the BroadcastReceiver to determine if the Data Service has completed.
	 */
	private void unregisterDataServiceReceiver() {
		AppLogger.entry("unregisterDataServiceReceiver");
		if (dataServiceReceiver == null) {
			AppLogger.exit("unregisterDataServiceReceiver - receiver is already null, returning");
			return;
		}

		// Unregistering also removes the connectivity listener added with it.
		unregisterReceiver(dataServiceReceiver);
		dataServiceReceiver = null;
		NetworkConnectivityReceiver.removeListener(ConnectionCallbacks.getInstance());
		AppLogger.exit("unregisterDataServiceReceiver");
	}

	private void registerInfoPageReceiver() {
		AppLogger.entry("createInfoPageReceiver");

		if (infoPageReceiver != null) {
			AppLogger.exit("createInfoPageReceiver - receiver not null");
			return;
		}

		infoPageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts outside a login are ignored, without touching the result code.
				if (!ConnectionsApplication.isLoggingIn()) {
					// We don't care about ordered information page triggers if we are not logging in
					AppLogger.info("not logging in, returning");
					return;
				}

				// Did we get signaled with a information page mode?
				switch (intent.getIntExtra("lockout_mode_type", 0)) {
				// Type 1 hides progress and launches the information page unless a cancel was
				// requested or the screen is paused; while paused, onResume launches it from the
				// stored mode.
				case 1:
					// Display the information page
					ConfigureConnectionsCredentials.this.hideProgress();

					AppLogger.info("Information page mode detected, launching info page");
					// Returning here skips setting the result code, so the broadcast chain goes
					// on.
					if (cancelRequested) {
						AppLogger.info("cancel requested though, not launching info page");
						return;
					}
					if (!paused) {
						launchInfoPage(context, InformationPagePrefs.getUrl(PreferenceManager.getDefaultSharedPreferences(context)));
					}
					// Stop the receiver chain so we display the information page
					setResultCode(LockoutModeListener.ALT_RESULT_CODE);
					// The alternate result code takes effect only for an ordered broadcast.
					break;
				case 2:
					// Type 2 only stops the chain.
					setResultCode(LockoutModeListener.ALT_RESULT_CODE);
					break;
				default:
					break;
				}

			}
		};
		IntentFilter ipFilter = new IntentFilter();
		ipFilter.addDataScheme("ibm-connections-mobile");
		// Matches data URIs whose authority is the lockout notification action.
		ipFilter.addDataAuthority(LockoutModeListener.NOTIFICATION_ACTION, null);
		registerReceiver(infoPageReceiver, ipFilter);

		AppLogger.exit("createInfoPageReceiver");
	}

	/**
	 * Remove the BroadcastReceiver for the Information Page.
	 */
	private void unregisterInfoPageReceiver() {
		if (infoPageReceiver != null) {
			unregisterReceiver(infoPageReceiver);
			infoPageReceiver = null;
		}
	}

	private void beginLogin(boolean usedFingerprint) {
		// The fingerprint prompt runs first only when the account requires it; usedFingerprint
		// passes through unchanged to continueAfterFingerprint.
		if (AccountManager2.requiresFingerprint(account)) {
			promptBiometricLogin(usedFingerprint);
		} else {
			continueAfterFingerprint(usedFingerprint);
		}
	}

	private void promptBiometricLogin(boolean usedFingerprint) {
		// The callback clears the stored password when fingerprint authentication reports an
		// error.
		FingerprintAuthenticator.getInstance().authenticate(getFragmentManager(), null, new FingerprintCallback(passwordEdit(), usedFingerprint));
	}

	private void continueAfterFingerprint(boolean usedFingerprint) {
		// True finishes with the stored credentials; false runs the normal chain through
		// handleLogin(null).
		if (usedFingerprint) {
			showProgress();
			finishWithCredentials();
		} else {
			handleLogin(null);
		}
	}

	/**
	 * Shows the account name and server fields.
	 */
	private void showMoreFields() {
		AppLogger.entry("showMore");
		accountNameEdit().setVisibility(View.VISIBLE);
		accountNameLayout().setVisibility(View.VISIBLE);
		serverEdit().setVisibility(View.VISIBLE);
		serverLayout().setVisibility(View.VISIBLE);
		AppLogger.exit("showMore");
	}

	public void handleLogin(View v) {
		AppLogger.entry("handleLogin");
		// Clears any earlier cancel. The layout's click handler passes the button view, while
		// internal calls pass null.
		cancelRequested = false;

		// lconn is true unless the account's type id matches the account type string also compared
		// in populateFields and shouldRetrieveDataCenter.
		boolean lconn = !getString(R.string.lotuslive_account_type).equals(account.getAccountTypeId());
		// False only for lconn accounts with a saved session cookie, e.g. lconn true and a cookie
		// present gives false; every other combination gives true.
		boolean requiresAuthSession = !(lconn && !TextUtils.isEmpty(account.getAdvancedAuthCookieSave()));
		// Hide the soft keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before progress appears.
		inputManager.hideSoftInputFromWindow(passwordEdit().getWindowToken(), 0);

		// Cookies are cleared when signing in to an account that is not active, so another
		// account's session does not carry over.
		if (!account.getIsActiveAsBoolean()) {
			AppSettings.getInstance().clearCookies();
		}

		// Internal login for a stored account with no password anywhere. For lconn accounts
		// without a saved cookie it stops when switching without a password, when the password is
		// not remembered, or when no ltpatoken cookie is stored; otherwise it marks
		// autoLoginAttempted.
		if (hasExistingAccount && v == null && TextUtils.isEmpty(passwordEdit().getText()) && TextUtils.isEmpty(account.getPassword())) {
			if ((getIntent().getBooleanExtra("switchAccountNoPassword", false) || !AccountManager2.isRememberPassword(account))
					&& lconn && requiresAuthSession) {
				return;
			}
			// confirm session cookies exist
			List<Cookie> cooks = HttpManager.getInstance().getCookieStore().getCookies();
			if ((cooks == null || cooks.isEmpty() || !hasLtpaToken(cooks)) && lconn && requiresAuthSession) {
				return;
			}
			autoLoginAttempted = true;
		}

		// Internal calls for stored accounts skip validateFields; button presses and new accounts
		// must pass it.
		if ((hasExistingAccount && v == null) || validateFields()) {
			// ServerConfig is pointed at the account before any network step.
			ServerConfig.forAccount(account);
			loginStartTime = System.currentTimeMillis();

			AppLogger.info("Login startTime = " + loginStartTime);

			showProgress();

			// Registered before any step that can lead to the data service broadcast.
			registerDataServiceReceiver();
			updateLoggingInState(true);
			// storeUserInput must run before checkForExistingAccount, which looks the account up
			// by the URL and username just stored.
			storeUserInput();
			checkForExistingAccount();
			// Continues to startLoginProcess once a client certificate is available or not needed;
			// a missing one clears the alias and shows an alert.
			final ClientCertificateChecker.Callback loginCallback = new ClientCertificateChecker.Callback() {
				@Override
				public void onResult(final boolean proceed) {
					if (proceed) {
						startLoginProcess();
					} else {
						AppSettings.getInstance().setCertAlias((String) null);
						hideProgress();
						showAlert(getString(R.string.err_client_cert_missing));
					}
				}
			};

			// Have to log current user out first
			Account currentActiveAccount = AccountManager2.getActiveAccount();
			if (currentActiveAccount != null && (!currentActiveAccount.getUsername().equals(account.getUsername()) || !currentActiveAccount.getUrl().contains(account.getUrl()))) {
				AppLogger.info("logging active user out first");
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(final Void... params) {
						AppLogger.info("logging out current user first");
						AccountManager2.logout(false);

						return null;
					}

					@Override
					protected void onPostExecute(final Void result) {
						onLogoutFinished(result);
					}

					private void onLogoutFinished(final Void result) {
						// Refresh the listener receiver status which would have been disabled on the logout
						AppLogger.info("resetting the servicesStartAllowed flag to true after logging the user out.");
						ConnectionsAppService.setServiceStartAllowed(true);
						ClientCertificateChecker.check(loginCallback, getActivity());
					}
				}.execute();
			} else {
				ClientCertificateChecker.check(loginCallback, this);
			}
			AppLogger.exit("handleLogin");
		} else {
			AppLogger.exit("handleLogin with invalid fields");
		}
	}

	/**
	 * Case-insensitive name prefix match; an empty list gives false.
	 */
	private boolean hasLtpaToken(List<Cookie> cookies) {
		boolean res = false;
		for (Cookie ck : cookies) {
			if (ck.getName().toLowerCase().startsWith("ltpatoken")) {
				res = true;
				break;
			}
		}
		return res;
	}

	private boolean validateFields() {
		AppLogger.entry("validateFields");

		boolean isValid = false;
		EditText serverEdit = serverEdit();
		String serverUrl = serverEdit.getText().toString().trim();
		// The server URL is checked only when its field is visible: empty gives the server alert,
		// disallowed characters the invalid-characters alert.
		if (serverEdit.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(serverUrl)) {
				showAlert(getString(R.string.validation_server));
				AppLogger.exit("validateFields");
				return isValid;
			} else if (!hasValidUrlChars(serverUrl)) {
				showAlert(getString(R.string.err_invalid_chars));
				return isValid;
			}
		}

		EditText usernameEdit = usernameEdit();
		String username = usernameEdit.getText().toString().trim();

		EditText passwordEdit = passwordEdit();
		String password = passwordEdit.getText().toString().trim();
		TextInputLayout usernameLayout = usernameLayout();
		TextInputLayout passwordLayout = passwordLayout();
		// Credential checks count only visible fields and trimmed text, so whitespace is empty;
		// both empty gives one combined alert, then the username alert, then the password alert.
		if ((passwordEdit.getVisibility() == View.VISIBLE) && passwordLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(password) && TextUtils.isEmpty(username)) {
			showAlert(getString(R.string.validation_user_pwd));
			AppLogger.exit("validateFields");
		} else if ((usernameEdit.getVisibility() == View.VISIBLE) && usernameLayout.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(username))) {
			showAlert(getString(R.string.validation_user));
			AppLogger.exit("validateFields");
		} else if ((passwordEdit.getVisibility() == View.VISIBLE) && passwordLayout.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(password))) {
			showAlert(getString(R.string.validation_pwd));
			AppLogger.exit("validateFields");
		} else {
			AppLogger.exit("validateFields");
			isValid = true;
		}
		return isValid;
	}

	private boolean hasValidUrlChars(String serverUrl) {

		if (serverUrl.matches(".*[\\W&&[^/:.-]].*")) {
			return false;
		} else {
			return true;
		}
	}

	private void storeUserInput() {
		AppLogger.entry("storeUserInput");
		String serverUrl = serverEdit().getText().toString().trim();

		// Strip off trailing /
		if (serverUrl.endsWith("/"))
			serverUrl = serverUrl.substring(0, serverUrl.length() - 1);

		String username = usernameEdit().getText().toString().trim();
		String password = passwordEdit().getText().toString().trim();
		boolean remember = rememberPasswordBox().isChecked();
		String accountName = accountNameEdit().getText().toString().trim();

		if (account.getIdAsLong() != 0) {
			// When a stored account's URL no longer contains the typed one, or the username
			// changed, a new Account takes the input so the stored one is not overwritten.
			if (!account.getUrl().contains(serverUrl) || !account.getUsername().equals(username)) {
				account = new Account();
			}
		}

		account.setUrl(serverUrl);
		AppLogger.info("server: %s", serverUrl);

		account.setUsername(username);
		if (!TextUtils.isEmpty(username)) {
			SensitiveDataRegistry.getInstance().register(DataCategory.getInstance(), Sha256Hasher.getInstance(), username);
		}
		AppLogger.debug("user name: %s", LogObfuscator.getInstance().obfuscate(username));

		account.setRememberPassword(remember);

		// The password is kept for new accounts or when remembering is on; otherwise
		// setHttpBasicCredentials reads it from the field later.
		if (account.getIdAsLong() == 0 || AccountManager2.isRememberPassword(account)) {
			account.setPassword(password);
		}
		AccountManager2.applyAccountNameAndType(account, accountName, accountType);
		AppLogger.info("account name: %s", accountName);
		AppLogger.exit("storeUserInput");
	}

	private void checkForExistingAccount() {
		AppLogger.entry("checkForExistingAccount");

		// Bail if we were cancelled
		if (cancelRequested) {
			// A cancelled attempt keeps the typed account as it is.
			AppLogger.exit("checkForExistingAccount - cancel requested");
			return;
		}

		// Under OAuth the lookup waits until a user id is known.
		if (requiresOAuth() && TextUtils.isEmpty(account.getUserId())) {
			// the userId is not known yet for oAuth
			return;
		}

		AppLogger.debug("Checking for an account with server %s and user %s", account.getUrl(), LogObfuscator.getInstance().obfuscate(account.getUsername()));
		// A matching stored account takes over; it keeps the typed name and remember choice, and
		// the typed password only when remembering.
		Account existingAccount = AccountManager2.findAccountByUrlAndUsername(account.getUrl(), account.getUsername());
		if (existingAccount != null) {
			AppLogger.info("Found an existing account, switching to it");
			String password = account.getPassword();
			String name = account.getAccountName();
			boolean rememberPwd = AccountManager2.isRememberPassword(account);

			account = existingAccount;
			hasExistingAccount = true;
			account.setRememberPassword(rememberPwd);
			if (rememberPwd) {
				account.setPassword(password);
			}
			AccountManager2.applyAccountNameAndType(account, name, accountType);
		}
		AppLogger.exit("checkForExistingAccount");
	}

	private void startLoginProcess() {
		String authority = null;
		AppLogger.entry("startLoginProcess");

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Reset to normal auth mode in case we get canceled and tried this before
		AuthenticationModePrefs.setMode(sharedPrefs, 0);
		// Reset any special information page handling to be default
		InformationPagePrefs.setMode(sharedPrefs, 0, null);
		// Modes and the alternative auth URL are reset so leftovers from a cancelled attempt don't
		// affect this one; commit writes synchronously.
		sharedPrefs.edit().putString("alternativeAuthUrl", null).commit();

		if (account != null) {
			// Get authority
			try {
				// Authority fallback is the Uri authority, then scheme, then path; e.g.
				// server.test without a scheme yields server.test from the path. A parse error
				// leaves authority null, and the MDM account is set only when parsing got that
				// far.
				Uri base = Uri.parse(account.getUrl());
				authority = base.getAuthority();
				if (authority == null) {
					authority = base.getScheme();
				}
				if (authority == null) {
					authority = base.getPath();
				}
				MDM.instance().setActiveMdmAccountId(account.getMdmAccountId());
			} catch (Exception e) {
				// ignored, the authority stays unknown
			}
		}

		// Accounts matching shouldRetrieveDataCenter go through the data center lookup first;
		// others go straight to the security-config fetch.
		if (shouldRetrieveDataCenter(authority)) {
			retrieveDataCenterUrl(false);
		} else {
			retrieveFormAuthSettings(false);
		}

		AppLogger.exit("startLoginProcess");
	}

	private boolean shouldRetrieveDataCenter(String authority) {
		// A null or empty authority leaves the decision to the account type alone.
		return accountType.getId().equalsIgnoreCase(getString(R.string.lotuslive_account_type)) || (!TextUtils.isEmpty(authority) && ServerConfig.isLotusLiveHost(authority));
	}

	private void retrieveDataCenterUrl(boolean progress) {
		AppLogger.entry("retrieveDataCenterUrl");

		if (progress) {
			showProgress();
		}
		// Clear any previously set basic auth credentials
		HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), (String) null);
		// The HttpManager user and password are cleared before the lookup;
		// onDataCenterUrlRetrieval puts them back with setHttpBasicCredentials.
		HttpManager.getInstance().setPassword((String) null);

		// Replacing authSession makes the new retriever the one retained across recreation.
		authSession = new FederatedAuthRetriever();
		((FederatedAuthRetriever) authSession).retrieveDataCenterUrls(handler, account, ConnectionCallbacks.getInstance());
		AppLogger.exit("retrieveDataCenterUrl");
	}

	private void retrieveAuthEndpointUrl(boolean progress) {
		AppLogger.entry("retrieveAuthEndpointUrl");

		if (progress) {
			showProgress();
		}
		// Clear any previously set basic auth credentials
		HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), (String) null);
		HttpManager.getInstance().setPassword((String) null);

		authSession = new FederatedAuthRetriever();
		((FederatedAuthRetriever) authSession).retrieveAuthEndpoint(handler, account, ConnectionCallbacks.getInstance());
		AppLogger.exit("retrieveAuthEndpointUrl");
	}

	private void onDataCenterUrlRetrieval(String[] dataCenterUrls, int certHash, AuthCredentials error) {
		AppLogger.entry("onDataCenterUrlRetrieval");
		// Credentials are restored first, whatever the outcome.
		setHttpBasicCredentials();

		// A certHash other than -1 means a certificate warning; its retry restarts this lookup
		// through the datacenter flag.
		if (certHash != -1) {
			AppLogger.info("warning user about certificate");
			hideProgress();
			pendingCertBundle = new Bundle();
			pendingCertBundle.putInt("cert_hash_code", certHash);
			pendingCertBundle.putBoolean("cert_function_call_datacenter", true);
			pendingCertBundle.putString("cert_host", error.getHost());
			if (paused) {
				pendingCertDialog = true;
			} else {
				showDialog(1003, pendingCertBundle);
			}
			AppLogger.exit("onFormAuthRetrievalCompletion - cert issues");
			return;
		}

		if (error != null) {
			AppLogger.info("error occurred retrieving data center url");
			onAuthError(error);
			AppLogger.exit("onDataCenterUrlRetrieval - error occurred retrieving data center url");
			return;
		}

		if (dataCenterUrls != null && dataCenterUrls.length > 0) {
			// A single URL is taken directly; several open picker 1006; a null or empty list ends
			// here without hiding progress.
			if (dataCenterUrls.length == 1) {
				account.setUrl(dataCenterUrls[0]);
				retrieveAuthEndpointUrl(true);
			} else {
				hideProgress();

				Bundle args = new Bundle();
				args.putStringArray("datacenter_urls_key", dataCenterUrls);
				showDialog(1006, args);
			}
		}
		AppLogger.exit("onDataCenterUrlRetrieval");
	}

	private void onAuthEndpointRetrieval(String authEndpointUrl, int certHash, AuthCredentials error) {
		AppLogger.entry("onAuthEndpointRetrieval");

		setHttpBasicCredentials();

		// The retry target is the data center lookup as well, since the same flag is set.
		if (certHash != -1) {
			AppLogger.info("warning user about certificate");
			hideProgress();
			pendingCertBundle = new Bundle();
			pendingCertBundle.putInt("cert_hash_code", certHash);
			pendingCertBundle.putBoolean("cert_function_call_datacenter", true);
			pendingCertBundle.putString("cert_host", error.getHost());
			if (paused) {
				pendingCertDialog = true;
			} else {
				showDialog(1003, pendingCertBundle);
			}
			AppLogger.exit("onFormAuthRetrievalCompletion - cert issues");
			return;
		}

		if (error != null) {
			AppLogger.info("error occurred retrieving auth endpoint url");
			onAuthError(error);
			AppLogger.exit("onAuthEndpointUrlRetrieval - error occurred retrieving auth endpoint url");
			return;
		}

		// Stored as alternativeAuthUrl, which startLoginProcess clears on the next attempt.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("alternativeAuthUrl", authEndpointUrl).commit();

		retrieveFederatedAuthTokens(account, authEndpointUrl, true);
		AppLogger.exit("onAuthEndopintUrlRetrieval");
	}

	private void retrieveFederatedAuthTokens(Account account, String authEndpoint, boolean progress) {
		AppLogger.entry("retrieveFederatedAuthTokens");

		if (progress) {
			showProgress();
		}

		// Tokens are fetched at once when the endpoint's method is advancedForm or a password has
		// been typed. Otherwise the username, password and OK controls are revealed, and the chain
		// waits for another OK press.
		if ("advancedForm".equals(FederatedAuthRetriever.getAuthMethod(authEndpoint))) {
			authSession = new FederatedAuthRetriever();
			((FederatedAuthRetriever) authSession).retrieveTokens(account, handler, authEndpoint, ConnectionCallbacks.getInstance());
		} else if (!TextUtils.isEmpty(passwordEdit().getText().toString())) {
			authSession = new FederatedAuthRetriever();
			((FederatedAuthRetriever) authSession).retrieveTokens(account, handler, authEndpoint, ConnectionCallbacks.getInstance());
		} else {
			hideProgress();
			usernameEdit().setVisibility(View.VISIBLE);
			usernameLayout().setVisibility(View.VISIBLE);
			passwordEdit().setVisibility(View.VISIBLE);
			passwordLayout().setVisibility(View.VISIBLE);
			rememberPasswordBox().setVisibility(View.VISIBLE);
			continueButton().setVisibility(View.GONE);
			okButton().setVisibility(View.VISIBLE);
		}
		AppLogger.exit("retrieveFederatedAuthTokens");
	}

	private void onFederatedAuthTokensRetrieval(int certHash, AuthCredentials error) {
		AppLogger.entry("onFederatedAuthTokensRetrieval");

		// Same certificate path as above, plus the MDM account is cleared.
		if (certHash != -1) {
			AppLogger.info("warning user about certificate");
			hideProgress();
			pendingCertBundle = new Bundle();
			pendingCertBundle.putInt("cert_hash_code", certHash);
			pendingCertBundle.putBoolean("cert_function_call_datacenter", true);
			pendingCertBundle.putString("cert_host", error.getHost());
			if (paused) {
				pendingCertDialog = true;
			} else {
				showDialog(1003, pendingCertBundle);
			}
			AppLogger.exit("onFormAuthRetrievalCompletion - cert issues");
			MDM.instance().setActiveMdmAccountId(null);
			return;
		} 
		
		// After success the security-config fetch runs again without progress, through
		// restartFormAuth.
		if (error != null) {
			AppLogger.info("federated authentication error occurred");
			onAuthError(error);
			AppLogger.exit("onFederatedAuthTokensRetrieval - federated authentication error occurred");
			return;
		}

		// signed in at the data center: the form sign-in goes on there with its session
		restartFormAuth();
		AppLogger.exit("onFederatedAuthTokensRetrieval");
	}

	private void startFederatedAuthActivity(Class<? extends Activity> intentClass, Bundle args) {
		hideProgress();
		Intent intent = new Intent(this, intentClass);
		intent.putExtras(args);
		// Request code 4 routes the result back through onActivityResult to the federated session.
		startActivityForResult(intent, 4);
	}

	private void restartFormAuth() {
		// Entry used by the callback singleton; runs the fetch without showing progress.
		retrieveFormAuthSettings(false);
	}

	private void onAuthComplete(boolean didAuth, @Nullable String errorMessage) {
		if (didAuth) {
			// Success resets the re-auth step and restarts the chain.
			oauthReauthState = 0;
			handleLogin(null);
		} else {
			// Failure marks re-auth as needed and shows error 1005 through runOnUiThread, or parks
			// it while paused.
			oauthReauthState = 1;
			hideProgress();
			authErrorBundle = new Bundle();
			// An empty message gives the generic text; otherwise the message is formatted into the
			// generic-error string.
			String errorTxt = TextUtils.isEmpty(errorMessage) ? getString(R.string.err_occurred) : getString(R.string.err_generic_error_occured, errorMessage);
			authErrorBundle.putString("auth_error_message_key", errorTxt);
			// False keeps the dialog's OK from starting OAuth again right after this failure.
			authErrorBundle.putBoolean("oauthReauth", false);
			if (paused) {
				pendingAuthError = true;
			} else if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(1005, authErrorBundle);
					}
				});
			}
		}
	}

	private void clearStoredCredentials() {
		// Runs after a successful OAuth login: hides and empties the credential fields, empties
		// the account's username and password, turns remembering off, saves the account and clears
		// HttpManager's user and password.
		usernameLayout().setVisibility(View.GONE);
		passwordLayout().setVisibility(View.GONE);

		EditText usernameEdit = usernameEdit();
		usernameEdit.setVisibility(View.GONE);
		usernameEdit.setText((String) null);

		EditText passwordEdit = passwordEdit();
		passwordEdit.setVisibility(View.GONE);
		passwordEdit.setText((String) null);

		CheckBox rememberPasswordBox = rememberPasswordBox();
		rememberPasswordBox.setVisibility(View.GONE);
		rememberPasswordBox.setChecked(false);

		account.setUsername("");
		account.setPassword(null);
		account.setRememberPassword(false);
		AccountManager2.updateAccount(account);
		HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), (String) null);
		HttpManager.getInstance().setPassword((String) null);
	}

	@Override
	public void onConnectivityChanged(NetworkInfo networkInfo) {
		AppLogger.entry("connectivityChanged");
		// Only a login in progress is aborted; null counts as disconnected, which
		// onAuthenticationResult relies on when it passes null.
		if (ConnectionsApplication.isLoggingIn() && (networkInfo == null || !networkInfo.isConnected())) {
			AppLogger.errorResource(R.string.err_no_network, (Object[]) null);
			cancelProgress();
			updateLoggingInState(false);
			showAlert(getString(R.string.err_no_network));
		}
		AppLogger.exit("connectivityChanged");
	}

	private void setHttpBasicCredentials() {
		AppLogger.info("setting http client basic credentials");
		HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), account.getUsername());
		String password;
		// Stored accounts that don't remember the password take it from the field; new or
		// remembering accounts use the account's password, set by storeUserInput.
		if (account.getIdAsLong() != 0 && !AccountManager2.isRememberPassword(account)) {
			password = passwordEdit().getText().toString();
		} else {
			password = account.getPassword();
		}
		HttpManager.getInstance().setPassword(password);
	}

	private void retrieveFormAuthSettings(boolean progress) {
		AppLogger.entry("retrieveFormAuthSettings");

		if (progress) {
			showProgress();
		}

		// Credentials are set before the fetch so it runs with them.
		setHttpBasicCredentials();

		// The result returns through the onAuthResult overload with key aliases, which calls
		// onFormAuthRetrievalCompletion.
		authSession = new SecurityConfigLoader();
		((SecurityConfigLoader) authSession).fetchSecurityConfig(this, account, handler, ConnectionCallbacks.getInstance(), true);
		AppLogger.exit("retrieveFormAuthSettings");
	}

	@SuppressLint("NewApi")
	private void onFormAuthRetrievalCompletion(boolean success, final int certHash, String rootUrl, 
			String[] keyAliases, final boolean ignoreInstalledCerts, String host, 
			int keyUse, Exception e) {
		AppLogger.entry("onFormAuthRetrievalCompletion");
		// Bail if we were cancelled
		if (cancelRequested) {
			// A cancelled attempt drops the result.
			AppLogger.exit("onFormAuthRetrievalCompletion - cancel requested");
			return;
		}
		
		// Failure handling order is certificate warning, account migration, then OAuth; a failure
		// matching none continues to the checks below.
		if (!success) {
			// The retry target here is this fetch, through cert_function_call_extra.
			if (certHash != -1) {
				AppLogger.info("warning user about certificate");
				hideProgress();
				pendingCertBundle = new Bundle();
				pendingCertBundle.putInt("cert_hash_code", certHash);
				pendingCertBundle.putBoolean("cert_function_call_extra", true);
				pendingCertBundle.putString("cert_host", host);
				if (paused) {
					pendingCertDialog = true;
				} else {
					showDialog(1003, pendingCertBundle);
				}
				AppLogger.exit("onFormAuthRetrievalCompletion - cert issues");
				return;
			}

			// The server asked to move the account; prompt 1108 takes over.
			if (e != null && e instanceof AccountMigrationException) {
				promptAccountMigration(account, ((AccountMigrationException) e).getServerUrl());
				return;
			}

			if (requiresOAuth()) {
				hideProgress();
				this.authErrorBundle = new Bundle();
				// A JSONException starts OAuth directly; any other failure shows the
				// untrusted-certificate message.
				if (e != null && e instanceof JSONException) {
					getOAuthHandler().authenticate();
					return;
				} else {
					authErrorBundle.putString("auth_error_message_key", getString(R.string.err_untrusted_server_cert_on_oauth));
				}

				if (!authErrorBundle.isEmpty()) {
					if (paused) {
						pendingAuthError = true;
					} else if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(1005, authErrorBundle);
							}
						});
					}
				}
				return;
			}
		}

		// A client certificate is requested: the user picks an alias in the system KeyChain
		// chooser limited to these aliases, host and key use.
		if (keyAliases != null && host != null) {
			AppLogger.info("Prompting user to select a client certificate");
			hideProgress();

			final String retryUrl = rootUrl;
			KeyChain.choosePrivateKeyAlias(this.getActivity(), new KeyChainAliasCallback() {
				@Override
				public void alias(final String retVal) {
					// A chosen alias is stored, injected and the fetch retried. No choice
					// continues to the terms check only when ignoreInstalledCerts is false and
					// does nothing otherwise. Follow-ups are posted to handler rather than run
					// inside the callback.
					if (retVal != null || !ignoreInstalledCerts) {
						if (retVal != null) {
							AppSettings.getInstance().setCertAlias(retVal);
							PressRestrictedWebView.injectClientCert(account, null);

							handler.post(new Runnable() {
								@Override
								public void run() {
									retrieveFormAuthSettings(true);
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showProgress();
									checkTermsOfUsage(retryUrl);
								}
							});
						}
					}
				}
			}, keyAliases, null, host, keyUse, null);

			AppLogger.exit("onFormAuthRetrievalCompletion - client cert selection");
			return;
		}

		// An SSL protocol error after the user picked a certificate with ignoreInstalledCerts set
		// counts as a rejection: the alias is cleared, an alert names the host and the login ends.
		if (e != null && e instanceof SSLProtocolException && AppSettings.getInstance().getCertAlias() != null && ignoreInstalledCerts) {
			AppLogger.info("Client Certificate user chose was rejected");
			AppSettings.getInstance().setCertAlias((String) null);
			hideProgress();
			showAlert(getString(R.string.client_cert_rejected, getHostFromUrl(this.account.getUrl())));
			AppLogger.exit("onFormAuthRetrievalCompletion - client cert rejected");
			updateLoggingInState(false);
			return;
		}

		if (requiresOAuth()) {
			// The fields are cleared and the layout rebuilt for OAuth.
			passwordEdit().setText("");
			usernameEdit().setText("");
			populateFields(getIntent());
			
			OauthAuthentication oAuthAuth = getOAuthHandler();
			
			// A chosen certificate alias is handed to the OAuth handler.
			if (ignoreInstalledCerts) {
				String alias = AppSettings.getInstance().getCertAlias();
				if (!TextUtils.isEmpty(alias)) {
					oAuthAuth.setClientCertAlias(alias);
				}
			}
		
			// Token cases in order: not authenticated with no saved cookie clears the token and
			// authenticates; a valid token goes to terms and is pushed; switching without a
			// password goes to terms; anything else resets the OAuth singleton and authenticates
			// with a fresh handler.
			if (!oAuthAuth.isAuthenticated() && TextUtils.isEmpty(account.getAdvancedAuthCookieSave())) {
				BearerTokenInterceptor.getInstance().clearToken();
			} else if (!BearerTokenInterceptor.getInstance().isTokenExpired()) {
				// An empty rootUrl falls back to the account URL.
				checkTermsOfUsage(TextUtils.isEmpty(rootUrl) ? this.account.getUrl() : rootUrl);
				oAuthAuth.pushAccessToken();
				return;
			} else if (getIntent().getExtras().containsKey("switchAccountNoPassword")) {
				checkTermsOfUsage(rootUrl);
				return;
			} else {
				// bearer token no longer valid.. reset it all and try again
				BearerTokenInterceptor.getInstance().clearToken();
				OauthAuthentication.clearInstance();
				// authSession is dropped if it still holds the old OAuth handler, so
				// getOAuthHandler builds a new one.
				if (authSession != null && authSession instanceof OauthAuthentication) {
					authSession = null;
				}
				oAuthAuth = getOAuthHandler();
			}
			oAuthAuth.authenticate();
		} else if (!TextUtils.isEmpty(passwordEdit().getText().toString())) {
			// Without OAuth, a typed password continues; otherwise the fields are revealed as in
			// retrieveFederatedAuthTokens.
			checkTermsOfUsage(rootUrl);
		} else {
			hideProgress();
			usernameEdit().setVisibility(View.VISIBLE);
			usernameLayout().setVisibility(View.VISIBLE);
			passwordEdit().setVisibility(View.VISIBLE);
			passwordLayout().setVisibility(View.VISIBLE);
			rememberPasswordBox().setVisibility(View.VISIBLE);
			continueButton().setVisibility(View.GONE);
			okButton().setVisibility(View.VISIBLE);
		}
		AppLogger.exit("onFormAuthRetrievalCompletion");
	}

	private void checkTermsOfUsage(String rootUrl) {
		// A null rootUrl keeps the account URL; otherwise one trailing slash is removed and the
		// URL stored.
		if (rootUrl != null) {
			if (rootUrl.endsWith("/"))
				rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
			account.setUrl(rootUrl);
			AppLogger.info("setting account's url to %s", rootUrl);
		}

		AppSettings settings = AppSettings.getInstance();
		String termsUrl = settings.getTermsOfUsageUrl(account);

		// Shown when a terms URL exists and either prompt-always is set or it differs from the
		// last one recorded by onPrepareDialog; e.g. last /t1 and current /t2 prompt, while /t1
		// again goes straight to verifyCreds(false).
		if (termsUrl != null && (settings.isTermsPromptAlways(account) || !termsUrl.equals(settings.getLastTermsUrl()))) {
			AppLogger.info("Terms of usage need to be displayed from '%s'", termsUrl);
			hideProgress();
			if (paused) {
				pendingTermsDialog = true;
			} else {
				showDialog(1004);
			}
		} else {
			verifyCreds(false);
		}
	}

	private void verifyCreds(boolean displayProgress) {
		AppLogger.entry("verifyCreds");

		if (displayProgress) {
			showProgress();
		}

		// Replaces authSession; the result returns through ConnectionCallbacks to
		// onAuthenticationResult.
		authSession = new ServerAuthenticator();
		((ServerAuthenticator) authSession).authenticate(this, account.getUrl(), handler, ConnectionCallbacks.getInstance());
		AppLogger.exit("verifyCreds");
	}

	public void onAuthenticationResult(boolean validCredentials, boolean userEnteredLogin, String errorMessage, int currentCertHash, String cerURL, int rt, byte[] data, String serverUrl) {
		AppLogger.entry("onAuthenticationResult(%s, %s, %s, %d, %s, %d, %s, %s)", Boolean.toString(validCredentials), Boolean.toString(userEnteredLogin), errorMessage, currentCertHash, cerURL, rt, data == null ? "null" : "byte array",
				serverUrl);
		// A cancelled attempt only clears the MDM account.
		if (cancelRequested) {
			MDM.instance().setActiveMdmAccountId(null);

			AppLogger.exit("onAuthenticationResult - cancel requested");
			return;
		}
		
		int mode = InformationPagePrefs.getMode(PreferenceManager.getDefaultSharedPreferences(this));
		// In information page mode the page's own result restarts or ends the login through
		// onActivityResult.
		if (mode == 1) {
			// The information page handles the outcome
			AppLogger.exit("onAuthenticationResult - detected information page mode is set");
			return;
		}

		// Failure clears the certificate alias, the MDM account and the HTTP auth state before
		// choosing between a certificate warning, offline handling and an error message.
		if (!validCredentials) {
			AppSettings.getInstance().setCertAlias((String) null);
			MDM.instance().setActiveMdmAccountId(null);
			HttpManager.getInstance().clearAuthState();
			hideProgress();

			// With neither retry flag set, the warning retries credential verification; without
			// serverUrl the host falls back to the account URL's.
			if (currentCertHash != -1) {
				AppLogger.info("warning user about suspect certificate");
				pendingCertBundle = new Bundle();
				pendingCertBundle.putInt("cert_hash_code", currentCertHash);
				pendingCertBundle.putBoolean("cert_function_call_extra", false);
				if (!TextUtils.isEmpty(serverUrl)) {
					pendingCertBundle.putString("cert_host", Uri.parse(serverUrl).getHost());
				}

				if (paused) {
					pendingCertDialog = true;
				} else {
					showDialog(1003, pendingCertBundle);
				}
			} else if (!LotusUtils.isNetworkAvailable(this.getApplicationContext())) {
				// Offline reuses onConnectivityChanged with null to abort and alert.
				onConnectivityChanged((NetworkInfo) null);
				updateLoggingInState(false);
			} else {
				// OAuth failure starts OAuth again; the logging-in flag stays set.
				if (requiresOAuth()) {
					getOAuthHandler().authenticate();
					return;
				} else if (account.getAdvancedAuthCookieSave() != null) {
					// A saved session cookie is discarded; data center accounts with no server
					// message restart from the data center lookup.
					account.setAdvancedAuthCookieSave(null);
					if (shouldRetrieveDataCenter(Uri.parse(account.getUrl()).getAuthority()) && TextUtils.isEmpty(errorMessage)) {
						retrieveDataCenterUrl(false);
						return;
					}
				}
				updateLoggingInState(false);
				String message;
				if (TextUtils.isEmpty(errorMessage)) {
					message = getString(R.string.err_cant_connect);
				} else {
					message = errorMessage;
				}
				// The session-expired text replaces the message once, since the flag is reset.
				if (autoLoginAttempted && !getString(R.string.err_cant_login_ip_restriction).equals(errorMessage)) {
					autoLoginAttempted = false;
					message = getString(R.string.err_session_expired);
				}
				AppLogger.info("authAttempted == %s, warning user with message %s", Boolean.toString(userEnteredLogin), message);
				showAlert(message);
			}
			AppLogger.exit("onAuthenticationResult - auth failed");
		} else {
			// Type 2 is parsed as JSON; type 1 (HTML), other types and parse failures are all
			// refused as an invalid server version.
			if (rt == 2) {
				AppLogger.info("JSON response, parsing it to check for server version");
				String responseData = new String(data);
				JSONObject jObj = null;
				String userId = null;
				try {
					jObj = new JSONObject(responseData);
					if (jObj.has("version")) {
						Object version = jObj.get("version");
						if (version instanceof String && compareVersions((String) version, "3.0.1.1") < 0) {
							// Illegal server version
							AppLogger.info("Invalid server version detected, warning user");
							updateLoggingInState(false);
							showInvalidServerVersion();
							AppLogger.exit("onAuthenticationResult - invalid server version");
							return;
						}

						// A missing, empty or literal "null" user id is refused.
						if (!jObj.has("userId") || TextUtils.isEmpty(jObj.getString("userId")) || "null".equals(jObj.getString("userId"))) {
							AppLogger.info("Invalid userid detected, warning user");
							updateLoggingInState(false);
							hideProgress();
							showAlert(getString(R.string.err_cant_login));
							AppLogger.exit("onAuthenticationResult - invalid user id");
							return;
						}

						// A known id that differs from the server's shows a mismatch alert and
						// reveals the credential fields when a username was typed; under OAuth the
						// cookie is dropped, the account saved and the token pushed.
						if (!TextUtils.isEmpty(account.getUserId()) && !jObj.getString("userId").equals(account.getUserId())) {
							// User id from server does not match the current user id
							AppLogger.info("UserId from server does not match current UserId");
							updateLoggingInState(false);
							hideProgress();
							showAlert(getString(R.string.err_user_account_not_matching));
							if (!TextUtils.isEmpty(usernameEdit().getText())) {
								usernameLayout().setVisibility(View.VISIBLE);
								usernameEdit().setVisibility(View.VISIBLE);
								passwordLayout().setVisibility(View.VISIBLE);
								passwordEdit().setVisibility(View.VISIBLE);
							}

							if (requiresOAuth()) {
								account.setAdvancedAuthCookieSave(null);
								AccountManager2.updateAccount(account);
								getOAuthHandler().pushAccessToken();
							}

							AppLogger.exit("onAuthenticationResult - user id does not match");
							return;
						}

						// Under OAuth the id is stored on the account and the token pushed.
						userId = jObj.getString("userId");

						// save what the user id is for future reference for this account
						if (requiresOAuth()) {
							account.setUserId(userId);
							AccountManager2.updateAccount(account);
							getOAuthHandler().pushAccessToken();
						}
					}
				} catch (JSONException e) {
					// This is not a JSON response, warn user
					AppLogger.info("Exception while parsing JSON, warning user of invalid server version");
					updateLoggingInState(false);
					showInvalidServerVersion();
					AppLogger.exit("onAuthenticationResult - json parsing exception");
					return;
				}
				AppLogger.info("Finished parsing JSON response");
				AppLogger.info("setting current account as active one");
				// New accounts (id 0) look for a stored account at serverUrl with the same user id
				// before being added.
				if (account.getIdAsLong() == 0) {
					AppLogger.info("Current account doesn't have an id, checking for existance of account with same url and user name");
					boolean found = false;
					Account[] actList = AccountManager2.findAccountsByUrl(serverUrl);
					if (actList != null) {
						for (Account actItem : actList) {
							String loginRspUserId = actItem.getUserId();
							if (!TextUtils.isEmpty(loginRspUserId) && loginRspUserId.equals(userId)) {
								AppLogger.info("found an existing account with same server and user name");

								account = actItem;
								found = true;
								break;
							}
						}
					}
					String url = serverUrl;
					Uri uri = Uri.parse(url);
					final String LAST_STR = "/oauth";
					if ("oauth".equals(uri.getLastPathSegment())) {
						String path = uri.getPath();
						int lastStartIndex = path.lastIndexOf(LAST_STR);
						path = path.substring(0, lastStartIndex);

						Uri.Builder builder = uri.buildUpon();
						builder.path(path);

						uri = builder.build();

						url = uri.toString();
					}

					AppLogger.info("setting account url to be %s", url);
					account.setUrl(url);
					
					// The password is blanked unless remembering, before the account is saved.
					if (!AccountManager2.isRememberPassword(account)) {
						account.setPassword("");
					}
					if (!found) {
						// Single account mode other than -1 caps stored accounts at that number;
						// e.g. mode 1 with one stored account blocks adding.
						if (AppSettings.getInstance().getSingleAccountMode() != -1) {
							Account[] accounts = AccountManager2.loadAccounts();
							if (accounts != null && accounts.length >= AppSettings.getInstance().getSingleAccountMode()) {
								updateLoggingInState(false);
								showMaxAccountsError();
								return;
							}
						}

						AppLogger.info("Adding account to database");
						// A new account is added already active.
						account.setIsActive(true);
						AccountManager2.addAccount(account);
						AppLogger.info("Finished adding account to database");
					}
				}
				AppLogger.info("Setting this account to be active");
				// Found and new accounts alike become active, then the cached singletons are reset
				// so they rebuild for this account.
				AccountManager2.setActiveAccount(account);
				if (requiresOAuth()) {
					clearStoredCredentials();
				}
				AppLogger.info("resetting %s and %s", ServerConfig.class.getCanonicalName(), DeviceSettings.class.getCanonicalName());
				ServerConfig.clearInstances();
				DeviceSettings.reset();
				CoachmarkManager.clearInstance();
				LoginDataHelper.handleLoginData(data, this);

				Runnable config = new Runnable() {
					@Override
					public void run() {
						AppLogger.entry("dataServiceStart Thread");
						// The lock is held from before the service starts until await releases it,
						// so the receiver, which must take the same lock to signal, cannot signal
						// before this thread is waiting.
						dataServiceLock.lock();

						IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
						Intent que = builder.createIntent(ConfigureConnectionsCredentials.this.getApplicationContext(), ConnectionsServicesProvider.APP_SYNC_URI, 3, true);
						// notificationId matches the data path the receiver filters on.
						que.putExtra("notificationId", Integer.toString(getCredentialsContainerId()));
						AppLogger.info("Notification ID for data service: %s", Integer.toString(getCredentialsContainerId()));

						// The response type and data are forwarded when present.
						if (rt != 0) {
							que.putExtra("data_type", rt);
						}

						if (data != null) {
							// Pass the response data to the service for parsing
							que.putExtra("data", data);
						}
						builder.startIntent(ConfigureConnectionsCredentials.this.getApplicationContext(), que);

						try {
							// Waits up to 30 seconds; a timeout unregisters the receiver and
							// alerts on the UI thread.
							if (dataServiceCondition.await(30000L, TimeUnit.MILLISECONDS)) {
								AppLogger.info("Data Service finished with status code %d", Integer.valueOf(dataServiceState));
								// A login cancelled during the wait stops here.
								if (!ConnectionsApplication.isLoggingIn()) {
									AppLogger.exit("dataServiceStart Thread - not logging in");
									return;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onDataServiceStatusChanged(dataServiceState);
									}
								});
							} else {
								unregisterDataServiceReceiver();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										updateLoggingInState(false);
										showAlert(getString(R.string.err_cant_connect));
									}
								});
							}
						} catch (InterruptedException e) {
							// Interruption is handled like a timeout.
							AppLogger.exception(e);
							unregisterDataServiceReceiver();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideProgress();
									updateLoggingInState(false);
									showAlert(getString(R.string.err_cant_connect));
								}
							});
						} finally {
							dataServiceLock.unlock();
						}
						AppLogger.exit("dataServiceStart Thread");
					}
				};
				// Runs off the main thread because it blocks on the condition.
				TaskExecutor.execute(config);

				AppLogger.exit("onAuthenticationResult");
			} else if (rt == 1) {
				AppLogger.info("Auth was successful, but HTML was returned, warning user of invalid server version");
				updateLoggingInState(false);
				showInvalidServerVersion();
				AppLogger.exit("onAuthenticationResult - auth successful, html returned");
			} else {
				AppLogger.info("Auth was successful, but unknown response type, warning of invalid server version");
				updateLoggingInState(false);
				showInvalidServerVersion();
				AppLogger.exit("onAuthenticationResult - auth successful, unknown response type");
			}
		}
	}

	private int getCredentialsContainerId() {
		return R.id.credentials_container;
	}

	private static int compareVersions(String version, String minimum) {
		String[] v = version.trim().split("\\.");
		String[] m = minimum.split("\\.");
		for (int i = 0; i < Math.max(v.length, m.length); i++) {
			try {
				int a = i < v.length ? Integer.parseInt(v[i].trim()) : 0;
				int b = i < m.length ? Integer.parseInt(m[i]) : 0;
				if (a != b) {
					return a < b ? -1 : 1;
				}
			} catch (NumberFormatException e) {
				return version.compareTo(minimum);
			}
		}
		return 0;
	}

	private void showMaxAccountsError() {
		// Hides progress before the alert; the caller has already ended the login.
		hideProgress();
		AppLogger.errorResource(R.string.err_max_accounts, new Object[0]);
		showAlert(getString(R.string.err_max_accounts));
	}

	private void showInvalidServerVersion() {
		hideProgress();
		AppLogger.errorResource(R.string.invalid_server_ver, new Object[0]);
		showAlert(getString(R.string.invalid_server_ver));
	}

	private void showServerConfigError(String error) {
		hideProgress();
		AppLogger.errorResource(R.string.get_server_config_error, error);
		showAlert(getString(R.string.get_server_config_error, error));
	}

	protected void onDataServiceStatusChanged(int statusCode) {
		AppLogger.entry("onDataServiceStatusChanged, status = %s", new Object[] { statusCode });

		switch (statusCode) {
		case 1:
			// Status 1 is success; the receiver is released first, as no further broadcast is
			// awaited.
			unregisterDataServiceReceiver();

			if (cancelRequested) {
				AppLogger.exit("onDataServiceStatusChanged - cancel requested");
				return;
			}

			// After the sync the server config must report version 3.0.1 or later.
			if (!ServerConfig.getCurrentInstance().isVersionAtLeast301()) {
				updateLoggingInState(false);
				showServerConfigError(getString(R.string.invalid_server_ver));
				AppLogger.exit("onDataServiceStatusChanged - invalid server version");
				return;
			}
			// The active account must have a user id after the sync.
			if (TextUtils.isEmpty(AccountManager2.getActiveAccount().getUserId())) {
				updateLoggingInState(false);
				showServerConfigError(getString(R.string.username_hint));
				AppLogger.exit("onDataServiceStatusChanged - empty user id");
				return;
			}

			Runnable task = new Runnable() {

				@Override
				public void run() {
					Runnable doNext = new Runnable() {

						@Override
						public void run() {
							setConfigAndLoadMobileConfig(true);
						}
					};
					try {
						// Existing accounts post setConfigAndLoadMobileConfig(true) at once, while
						// warm-up, profile refresh and config loading run in parallel; new
						// accounts post it from finally after them. An UnknownHostException swaps
						// in the connectivity handler, which changes only what a new account runs.
						if (hasExistingAccount) {
							handler.post(doNext);
						}
						AppLogger.entry("initServicesThread");

						ServerConfig.getCurrentInstance().warmUpServices();

						AppLogger.info("Updating account's profile");
						AccountManager2.refreshAccount(account);
						// The real user name is registered so the logging layer can mask it.
						SensitiveDataRegistry.getInstance().register(DataCategory.getInstance(), Sha256Hasher.getInstance(), account.getRealUserName());

						ServerConfig.getCurrentInstance().loadMobileConfiguration(true, true);
					} catch (Exception e) {
						AppLogger.info("Caught an exception while initializing services: %s", e.getClass().getCanonicalName());
						if (e instanceof UnknownHostException) {
							AppLogger.errorWithException(e, R.string.err_no_network, (Object[]) null);
							doNext = new Runnable() {
								@Override
								public void run() {
									onConnectivityChanged((NetworkInfo) null);
								}
							};
						}
					} finally {
						if (!hasExistingAccount) {
							handler.post(doNext);
						}
						AppLogger.exit("initServicesThread");
					}
				}
			};
			TaskExecutor.execute(task);

			break;
		case 2:
			// Status 2 is failure: the login ends with the invalid-version alert and the receiver
			// is released.
			updateLoggingInState(false);
			AppLogger.errorResource(R.string.get_server_config_error, new Object[] { getString(R.string.io_failure) });
			showInvalidServerVersion();
			unregisterDataServiceReceiver();
			break;
		default:
			break;
		}

		AppLogger.exit("onDataServiceStatusChanged");
	}

	private void setConfigAndLoadMobileConfig(boolean displayProgress) {
		AppLogger.entry("setConfigAndLoadMobileConfig");

		// A cancelled attempt stops before any service starts.
		if (cancelRequested) {
			AppLogger.exit("setConfigAndLoadMobileConfig - cancel requested");
			return;
		}

		// On a worker, records the server contact, stores the auth type used, starts the event
		// alarm and edit services, and runs the post-login helper, while LocationPermissionTask
		// loads the mobile configuration in parallel.
		Runnable serverContactRunnable = new Runnable() {

			@Override
			public void run() {
				AppLogger.entry("storeAuthAndStartAlarmServices");
				ServerConfig.getCurrentInstance().recordServerContact();

				// Store the authentication type for this server
				AppLogger.info("storing auth type used");
				final Context context = getActivity();

				AppPreferences prefs = AppPreferences.getInstance(context);
				ServerConfig.getCurrentInstance().setAuthTypeUsed(prefs.getAuthType());

				context.startService(EventAlarmService.createIntent(context, 10));

				AppLogger.exit("storeAuthAndStartAlarmServices");

				// Start the edit service
				context.startService(new Intent(context, EditService.class));

				LoginDataHelper.handlePostLogin(context.getApplicationContext());
			}
		};
		TaskExecutor.execute(serverContactRunnable);

		new LocationPermissionTask().execute(Boolean.valueOf(displayProgress));

		AppLogger.exit("setConfigAndLoadMobileConfig");
	}

	/**
	 * Loads the mobile configuration and fetches the bearer token in the background, then on the
	 * main thread starts location tracking when allowed and posts the security checks.
	 */
	private class LocationPermissionTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			boolean displayProgress = params[0];
			AppLogger.entry("handleLocationPermissionsTask loadMobileConfiguration tread");

			ServerConfig.getCurrentInstance().loadMobileConfiguration(true, displayProgress);

			if (ServerConfig.getCurrentInstance() != null) {

				AppLogger.entry("retrieveBearerToken");
				ServerConfig.getCurrentInstance().fetchBearerToken();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void current) {
			// Tracking starts on API 23 and up when geolocation is exposed with a report URL and
			// the permission request with code 1401 returns true.
			if (ServerConfig.getCurrentInstance() != null) {
				// Start location tracking if it is enabled and the permission is granted
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						ServerConfig.getCurrentInstance().isGeoLocationExposed() && ServerConfig.getCurrentInstance().getGeoLocationReportUrl() != null
						&& PermissionHelper.requestLocationPermission(ConfigureConnectionsCredentials.this, 1401)) {
					startLocationTracking();
				}

				// performSecurityChecks is posted, not called, so it runs after this method
				// returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						performSecurityChecks();
					}
				});
				AppLogger.exit("handleLocationPermissionsTask task");
			}
		}
	}

	private OauthAuthentication getOAuthHandler() {
		OauthAuthentication oAuthHandler;
		// An OAuth session already in authSession is reused; otherwise the singleton is fetched
		// and stored there so it is retained across recreation.
		if (authSession != null && authSession instanceof OauthAuthentication) {
			oAuthHandler = (OauthAuthentication) authSession;
		} else {
			oAuthHandler = OauthAuthentication.getInstance(getApplicationContext(), account, ConnectionCallbacks.getInstance());
			authSession = oAuthHandler;
		}
		return oAuthHandler;
	}

	private boolean requiresOAuth() {
		// Auth type 0 means OAuth only when the account has marshalled OAuth data; any other type
		// means OAuth exactly when bit 0x40 is set, e.g. 0x41 gives true and 0x01 false.
		boolean requiredOAuth = true;
		AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
		int authType = prefs.getAuthType();
		if (authType == 0) {
			if (account == null || OauthAuthentication.marshalOauthData(account).keySet().size() <= 0) {
				requiredOAuth = false;
			}
		} else if ((authType & 0x40) == 0) {
			requiredOAuth = false;
		}
		return requiredOAuth;
	}

	/**
	 * With this annotation the permission library calls the method again once the request with
	 * code 1401 is granted.
	 */
	@pub.devrel.easypermissions.AfterPermissionGranted(1401)
	private void startLocationTracking() {
		LocationService.startTracking();
		PushNotifier.schedule(144000);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
		AppLogger.info("Location service permission denied by user");
	}

	public void authComplete() {
		AppLogger.entry("authComplete");
		// Ends the login: hides progress, releases the info page receiver and clears the
		// logging-in flag, which also clears the MDM account.
		hideProgress();
		unregisterInfoPageReceiver();
		updateLoggingInState(false);

		// Push registration runs in the background only for a registered device with push enabled
		// and a non-empty sender id.
		if (DeviceSettings.getInstance(this) != null && DeviceSettings.getInstance(this).getDeviceRegistered()
				&& ServerConfig.getCurrentInstance() != null
				&& ServerConfig.getCurrentInstance().isPushEnabled()
				&& !ServerConfig.getCurrentInstance().getGcmSenderId().equals("")) {
			GCMIntentService.registerInBackground(this, ServerConfig.getCurrentInstance().getGcmSenderId());
		}

		// Device administration is torn down and config updates started before the duration is
		// recorded and RESULT_OK returned.
		DeviceAdministration.destroy();
		deviceAdminManager = null;
		ConfigUpdateManager.start(getApplicationContext());
		
		loginDurationMillis = System.currentTimeMillis() - loginStartTime;
		AppLogger.info("Login complete.  Total login time = " + loginDurationMillis);

		// Done
		setResult(Activity.RESULT_OK);
		finish();

		AppLogger.exit("authComplete");
	}

	private void performSecurityChecks() {
		AppLogger.entry("performSecurityChecks");

		BitmapCache2.display(this, ServerConfig.getCurrentInstance().getLogoLocation(), null, null);
		BitmapCache2.display(this, ServerConfig.getCurrentInstance().getAppNameImage(), null, null);

		// Completes at once when offline, or when mobile admin is disabled and either the device
		// is registered or neither push nor the filesync service is on; otherwise device
		// administration runs on a worker.
		if (!DeviceSettings.getInstance(getActivity()).isMobileAdminEnabled()
				&& (!ServerConfig.getCurrentInstance().isPushEnabled() && !ServerConfig.getCurrentInstance().hasService("filesync")
				|| DeviceSettings.getInstance(this).getDeviceRegistered()) || !LotusUtils.isNetworkAvailable(this)) {
			authComplete();
		} else {
			Runnable security = new Runnable() {
				@Override
				public void run() {
					AppLogger.entry("mobileAdminEnabled thread");
					Activity parentActivity = getActivity();
					deviceAdminManager = DeviceAdministration.getInstance(parentActivity);
					// The callback is set before any step so results reach this instance.
					deviceAdminManager.setCallbackAndCheckPending(ConfigureConnectionsCredentials.this);
					deviceAdminManager.setSecurityEnabled(true);
					// An unregistered device registers; a registered one with mobile admin enabled
					// loads the config profile; otherwise nothing runs here.
					if (!DeviceSettings.getInstance(parentActivity).getDeviceRegistered()) {
						AppLogger.info("Registering device");
						deviceAdminManager.registerDevice();
					} else if (DeviceSettings.getInstance(parentActivity).isMobileAdminEnabled()) {
						AppLogger.info("Loading config profile");
						deviceAdminManager.loadConfigProfile();
					}
					AppLogger.exit("mobileAdminEnabled thread");
				} // end run()
			};
			// The Future is stored so each lifecycle callback can clear it.
			DeviceAdministration.getInstance(this).setSecurityTask(TaskExecutor.submit(security));
		}

		AppLogger.exit("performSecurityChecks");
	}

	/**
	 * Callback indicating device registration failed for the user.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onRefresh() {
		AppLogger.entry("registrationFailed");
		// Clears the security task before the dialog, even when cancelled.
		DeviceAdministration.getInstance(this).setSecurityTask((Future) null);
		hideProgress();

		// If the action has been cancelled, don't bother showing the dialog
		if (cancelRequested) {
			AppLogger.exit("registrationFailed - cancel requested");
			return;
		}

		dialogTitleId = R.string.registration_failed_title;
		dialogMessageId = R.string.registration_failed_message;
		showDialog(1104);
		AppLogger.exit("registrationFailed");
	}

	/**
	 * Callback indicating no device registration was found for the user.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onPaused() {
		AppLogger.entry("registrationNotFound");
		// Clears the security task before the dialog, even when cancelled.
		DeviceAdministration.getInstance(this).setSecurityTask((Future) null);
		hideProgress();

		// If the action has been cancelled, don't bother showing the dialog
		if (cancelRequested) {
			AppLogger.exit("registrationNotFound - cancel requested");
			return;
		}

		dialogTitleId = R.string.registration_failed_title;
		dialogMessageId = R.string.registration_not_found;
		showDialog(1104);
		AppLogger.exit("registrationNotFound");
	}

	/**
	 * Callback indicating that access has been denied.
	 * 
	 * @param type
	 *            the access denied type
	 * @param global
	 *            whether the access denial applies to the whole device
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onProgress(int type, boolean global) {
		AppLogger.entry("accessDenied");
		DeviceAdministration.getInstance(this).setSecurityTask((Future) null);

		// A non-global denial logs the account out on a background thread and allows services to
		// start again afterwards.
		if (!global) {
			// Log user out of account
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					AccountManager2.logout(false);

					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					onLogoutFinished(result);
				}

				private void onLogoutFinished(final Void result) {
					// Refresh the listener receiver status which would have been disabled on the logout
					AppLogger.info("Resetting the servicesStartAllowed flag to true after logging the user out.");
					ConnectionsAppService.setServiceStartAllowed(true);
				}
			}.execute();
		}

		hideProgress();

		// If the action has been cancelled, don't bother showing the dialog
		if (cancelRequested) {
			AppLogger.exit("accessDenied - cancel requested");
			return;
		}

		dialogTitleId = R.string.device_admin_title;
		// Type 0 uses the user text, any other type the device text; global denials use dialog
		// 1106, others 1104.
		if (type == 0) {
			dialogMessageId = R.string.user_access_denied;
		} else {
			dialogMessageId = R.string.device_access_denied;
		}

		if (global) {
			showDialog(1106);
		} else {
			showDialog(1104);
		}
		AppLogger.exit("accessDenied");
	}

	/**
	 * Callback when device administration requires a configuration profile.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCancelled() {
		AppLogger.entry("configProfileRequired");

		// If the action has been cancelled, don't bother showing the dialog
		if (cancelRequested) {
			AppLogger.exit("configProfileRequired - cancel requested");
			return;
		}

		DeviceAdministration.getInstance(this).setSecurityTask((Future) null);
		// We don't have the config profile, so prompt to accept
		AppLogger.info("Displaying intent to accept profile " + getPackageName());
		// Asks the system to enable this app's admin receiver; the result arrives in
		// onActivityResult under request code 1.
		ComponentName devAdminReceiver = new ComponentName(getPackageName(), ConnectionsAdminReceiver.class.getName());
		Intent permIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		permIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdminReceiver);
		AppLogger.info("Installing config profile");
		LotusUtils.startActivityForResult(this, permIntent, 1);
		AppLogger.exit("configProfileRequired");
	}

	/**
	 * Callback when device registration requires a password update flow.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onFinish() {
		AppLogger.entry("passwordUpdateRequired");

		// If the action has been cancelled, don't bother showing the dialog
		if (cancelRequested) {
			AppLogger.exit("passwordUpdateRequired - cancel requested");
			return;
		}

		DeviceAdministration.getInstance(this).setSecurityTask((Future) null);

		Intent intent = new Intent(this, SecurityRequiredActivity.class);
		// The result arrives in onActivityResult under request code 2, which checks the device
		// password.
		startActivityForResult(intent, 2);
		AppLogger.exit("passwordUpdateRequired");
	}

	@Override
	public Handler getHandler() {
		return handler;
	}


	/**
	 * Callback when device administration completes.
	 */
	@Override
	public void onReset() {
		AppLogger.entry("securityChecksCompleted");

		// Clears and destroys device administration before the cancel check, so a cancelled
		// attempt still releases it.
		DeviceAdministration.getInstance(this).setSecurityTask((Future) null);
		DeviceAdministration.destroy();
		deviceAdminManager = null;

		if (cancelRequested) {
			AppLogger.exit("securityChecksCompleted - cancel requested");
			return;
		}

		authComplete();
		AppLogger.exit("securityChecksCompleted");
	}

	private void launchInfoPage(Context context, String serverUrl) {
		AppLogger.entry("launchInfoPage(url = %s)", new Object[] { serverUrl });
		// Request code 0 routes the page's result to onActivityResult.
		LotusUtils.startActivityForResult(this, IntentUtils.createInfoPageIntent(context), 0);
		AppLogger.exit("launchInfoPage");
	}

	/**
	 * Sets the logging in state and the active MDM account.
	 * 
	 * @param value
	 *            The logging in state
	 */
	private void updateLoggingInState(boolean value) {
		// The old value is read first so the duration is logged only on a true-to-false change;
		// false to false logs nothing.
		boolean wasLoggingIn = ConnectionsApplication.isLoggingIn();
		ConnectionsApplication.setLoggingIn(value);

		// Starting with an active account sets its MDM id; stopping clears it; starting without
		// one leaves it unchanged.
		if (value && AccountManager2.getActiveAccount() != null) {
			MDM.instance().setActiveMdmAccountId(AccountManager2.getActiveAccount().getMdmAccountId());
		} else if (!value) {
			MDM.instance().setActiveMdmAccountId(null);
		}

		if (!value && wasLoggingIn) {
			loginDurationMillis = System.currentTimeMillis() - loginStartTime;
			AppLogger.info("Login complete.  Total login time=" + loginDurationMillis);
		}
	}

	private void onAuthError(AuthCredentials error) {
		hideProgress();

		// Errors with code 111 are not shown in a dialog
		if (error.getCode() != 111) {
			// Errors with code 111 show nothing; the MDM account is cleared in every case.
			authErrorBundle = new Bundle();
			authErrorBundle.putString("auth_error_message_key", error.getMessage());
			if (paused) {
				pendingAuthError = true;
			} else if (!isFinishing()) {
				showDialog(1005, authErrorBundle);
			}
		}
		MDM.instance().setActiveMdmAccountId(null);
	}
	
    /** 
     * Resizes the layout for the soft keyboard and shows the keyboard.
     */
    private void adjustSoftInputMode() {
        // Resizes the layout for the keyboard and asks for it to be shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void startIntent(Intent data) {
    	// Hides progress before launching an intent passed in by the callback singleton.
    	hideProgress();
    	startActivity(data);
    }

	/**
	 * The second constructor argument holds the usedFingerprint flag from promptBiometricLogin,
	 * handed on to continueAfterFingerprint on success.
	 */
	class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {
		
		private EditText passwordField;
		private boolean rememberPassword;

		public FingerprintCallback(EditText passwordField, boolean rememberPassword) {
			this.passwordField = passwordField;
			this.rememberPassword = rememberPassword;
		}
		
		@Override
		public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
			continueAfterFingerprint(rememberPassword);
		}

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			// An error wipes the password in the field, the account, the checkbox state and the
			// store, so the next login asks for it again.
			clearPasswordField();
			account.setPassword("");
			account.setRememberPassword(false);
			rememberPasswordBox().setChecked(false);
			AccountManager2.clearPassword(account);
		}

		private void clearPasswordField() {
			if (passwordField != null) {
				passwordField.setText("");
			}
		}
	}


	/**
	 * Static singleton that keeps long-running sessions apart from any one activity instance; each
	 * forwarder drops the result when no target is registered.
	 */
	public static class ConnectionCallbacks implements AuthCallback, 
	SecurityConfigCallback, 
	OauthAuthentication.AuthListener, 
	FederatedAuthRetriever.Callback, 
	NetworkConnectivityReceiver.Listener {
		/**
		 * Created lazily on first getInstance and kept for the life of the process.
		 */
		private static ConnectionCallbacks instance;
		private ConfigureConnectionsCredentials target;

		public void unregister(ConfigureConnectionsCredentials target) {
			// If another instance has registered since, the older instance's onDestroy leaves that
			// registration in place.
			if(this.target == target) {
				// don't delete if different, to handle ordering of destroy
				this.target = null;
			}
		}

		public void register(ConfigureConnectionsCredentials target) {
			// Replaces any previous target; only one instance receives results at a time.
			this.target = target;
		}

		public static ConnectionCallbacks getInstance() {
			if (instance == null) {
				instance = new ConnectionCallbacks();
			}
			return instance;
		}

		@Override
		public void onAuthResult(boolean validCredentials, boolean userEnteredLogin, String errorMessage, int currentCertHash, String cerURL, int rt, byte[] data, String serverUrl) {
			if (target != null) {
				target.onAuthenticationResult(validCredentials, userEnteredLogin, errorMessage, currentCertHash, cerURL, rt, data, serverUrl);
			}
		}

		@Override
		public void onAuthResult(boolean success, int certHash, String rootUrl, 
				String[] keyAliases, boolean ignoreInstalledCerts, String host, 
				int keyUse, Exception e) {
			if (target != null) {
				target.onFormAuthRetrievalCompletion(success, certHash, rootUrl, 
						keyAliases, ignoreInstalledCerts, host, keyUse, e);
			}
		}

		@Override
		public void onDataCenterUrlRetrieval(String[] dataCenterUrls, int certHash, AuthCredentials error) {
			if (target != null) {
				target.onDataCenterUrlRetrieval(dataCenterUrls, certHash, error);
			}
		}

		@Override
		public void onAuthEndpointRetrieval(String authEndpointUrl, int certHash, AuthCredentials error) {
			if (target != null) {
				target.onAuthEndpointRetrieval(authEndpointUrl, certHash, error);
			}
		}

		@Override
		public void onFederatedAuthTokensRetrieval(int certHash, AuthCredentials error) {
			if (target != null) {
				target.onFederatedAuthTokensRetrieval(certHash, error);
			}
		}

		@Override
		public void startFederatedAuthActivity(Class<? extends Activity> intentClass, Bundle args) {
			if (target != null) {
				target.startFederatedAuthActivity(intentClass, args);
			}
		}

		@Override
		public void restartFormAuth() {
			if (target != null) {
				target.restartFormAuth();
			}
		}

		@Override
		public void onNetworkChanged(NetworkInfo networkInfo) {
			if (target != null) {
				target.onConnectivityChanged(networkInfo);
			}
		}

		@Override
		public void onLaunchIntent(Intent data) {
			if (target != null) {
				target.startIntent(data);
			}
		}

		@Override
		public void onAuthComplete(boolean didAuth, @Nullable String error) {
			if (target != null) {
				target.onAuthComplete(didAuth, error);
			}
		}
	}
}
