/*
 * Enrols the device with a security service, downloads a configuration profile and writes its
 * password rules into Android's DevicePolicyManager, polls the service for access denial or remote
 * wipe, and registers the push token. A single shared instance holds the state. registerDevice
 * leads to handleRegistrationResult, then loadConfigProfile and handleConfigStatus, then
 * applyConfigSettings or removeDeviceAdmin, and most paths end in completeSecurityChecks, which
 * runs checkAccessDenial and handleSecurityStatus. Most outcomes split on isEnabled: when set,
 * results go to the LifecycleCallback through its handler and pendingCallback records any that
 * could not be delivered; when clear, the user gets a redirect broadcast instead.
 * runSecurityChecksInBackground repeats the access and profile checks once their intervals lapse,
 * and destroy waits for that pass before dropping the instance.
 */
package com.ibm.lotus.connections.mobile.admin;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.account.ContactSyncer;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.DeviceSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The constructor is protected, so code outside subclasses and the package obtains the object
 * through getInstance, and the static instance field is the one shared object until destroy clears
 * it.
 */
public class DeviceAdministration {
	private static final String LOG_TAG = DeviceAdministration.class
			.getName();

	private static int notificationId;
	// For wipe Requests
	private static boolean wipeRequested = false;
	/**
	 * Set by removeDeviceAdmin when it deactivates the admin and cleared by
	 * consumeAdminRemovedFlag, which reports it once.
	 */
	private static boolean adminRemoved = false;

	/**
	 * Written by handleAccessDenialResponse and read by handleSecurityStatus on a 205 reply: true
	 * selects the device-denied message and reason code 1, false the user-denied message and
	 * reason code 0.
	 */
	private boolean deviceLevelDenial;
	private boolean registrationSucceeded = false;
	/**
	 * HTTP status of the last loadConfigProfile or checkAccessDenial request. Both reset it to 0
	 * first, so 0 remains when a request throws before a status is read, except that
	 * checkAccessDenial turns an I/O failure into 200.
	 */
	private int statusCode = 0;
	/**
	 * FutureTask of the background pass while it runs, otherwise null; destroy blocks on it.
	 */
	private static Future<?> securityTask = null;
	/**
	 * Delay before the next push-token retry. It starts at two minutes (120,000 ms), doubles after
	 * each scheduled retry, and returns to two minutes once the token is stored.
	 */
	private static int retryDelayMs = 2 * 60 * 1000;
	// Used to retry push token registration
	private static Timer retryTimer = null;
	/**
	 * Retries scheduled so far; once it reaches 10 the next attempt stores the token whatever the
	 * reply.
	 */
	private static int retryCount = 0;
	/**
	 * Last profile body parsed from a 200 reply in loadConfigProfile; applyConfigSettings reads
	 * all policy keys from it.
	 */
	private JSONObject configProfile = null;
	/**
	 * Value of the configTS header from the last response that carried one; a response without the
	 * header leaves the earlier value in place.
	 */
	private String configTimestamp = null;
	/**
	 * Latest profile response. Its entity is consumed in loadConfigProfile, and
	 * applyConfigSettings later reads only its headers.
	 */
	private HttpResponse lastResponse = null;
	private DeviceSettings deviceStore;
	private Context context = null;
	/**
	 * Names ConnectionsAdminReceiver as the admin to the policy manager; every policy call passes
	 * it.
	 */
	ComponentName adminComponent = null;
	DevicePolicyManager policyManager = null;
	/**
	 * DevicePolicyManager looked up by name for reflective calls to setters and getters that may
	 * be absent on older platforms; stays null if the lookup failed.
	 */
	Class<?> devicePolicyClass = null;
	/**
	 * Last compliance value passed to updateComplianceStatus.
	 */
	public boolean compliant = false;
	/**
	 * Set whenever a result was meant for the callback but no callback was registered or posting
	 * to its handler threw; setCallbackAndCheckPending clears it and reports it once.
	 */
	private boolean pendingCallback = false;
	private LifecycleCallback callback = null;
	/**
	 * Set through setSecurityEnabled. True routes results to the callback; false routes them to
	 * redirect broadcasts, or to nothing in completeSecurityChecks.
	 */
	private boolean isEnabled = false;
	protected static DeviceAdministration instance = null;
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Co., 5724-S68, Copyright Sample Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Co.";

	/**
	 * Resolves the settings store, admin component and policy service once. A failing class lookup
	 * is swallowed and leaves devicePolicyClass null, so later reflective calls throw into their
	 * catch blocks.
	 */
	protected DeviceAdministration(Context context) {
		this.context = context;
		deviceStore = DeviceSettings.getInstance(this.context);
		adminComponent = new ComponentName(this.context,
				ConnectionsAdminReceiver.class);
		policyManager = (DevicePolicyManager) this.context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		try {
			devicePolicyClass = Class
					.forName("android.app.admin.DevicePolicyManager");
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the shared instance on first call and keeps that call's Context; later calls ignore
	 * their argument until destroy resets instance.
	 */
	public static DeviceAdministration getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceAdministration(context);
		}
		return instance;
	}

	/**
	 * True when the app is an active device administrator, so the device's own lock enforces the
	 * passcode policy.
	 */
	public static boolean isDeviceAdminActive() {
		// If no instance exists yet, this creates it with the application context.
		DeviceAdministration admin = getInstance(ConnectionsApplication.getAppContext());
		return admin.policyManager != null && admin.policyManager.isAdminActive(admin.adminComponent);
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Each request gets a fresh context whose cookie store is a copy of HttpManager's cookies at
	 * this moment, so the request carries the current session cookies.
	 */
	private BasicHttpContext createHttpContext(HttpManager httpManager) {
		BasicHttpContext localcontext = new BasicHttpContext();
		localcontext.setAttribute(ClientContext.COOKIE_STORE,
				new ConnectionCookieStore(httpManager));
		return localcontext;
	}

	/**
	 * Posts the device name, id, OS, OS level and build to the service's /devices endpoint. A 200
	 * reply must be JSON with a nonce; the nonce is stored along with the OS level and build, so
	 * updateDeviceDetails later sees no change and handleAccessDenialResponse can match a wipe
	 * nonce. Without a service location it returns at once, with no callback and no broadcast.
	 */
	public void registerDevice() {
		HttpManager httpManager = HttpManager.setContext(context);
		registrationSucceeded = false;
		String url = "";
		BasicHttpContext localcontext = createHttpContext(httpManager);
		HttpResponse serverResponse = null;

		if (deviceStore == null)
			deviceStore = DeviceSettings.getInstance(context);
		if (deviceStore != null) {

			String server = deviceStore.getServiceLocation();
			if (server == null)
				return;
			url = server + "/devices";
			AppLogger.logFine("Registration being called with url " + url);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("deviceName", AppSettings
					.getInstance().getDeviceName()));
			String deviceId = AppSettings.getInstance().getDeviceId();
			params.add(new BasicNameValuePair("deviceId", deviceId));
			AppLogger.logFine("The device id is " + deviceId);
			// When LotusUtils.isQnx() is true the OS is reported as BB-ANDROID.
			String deviceOS = LotusUtils.isQnx() ? "BB-ANDROID"
					: "ANDROID";
			params.add(new BasicNameValuePair("deviceOS", deviceOS));
			params.add(new BasicNameValuePair("deviceOSLevel", LotusUtils
					.getOsVersion()));
			params.add(new BasicNameValuePair("buildLevel", AppSettings
					.getInstance().getVersionName()));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				serverResponse = httpManager.execute(httpPost, localcontext);

				int responseStatusCode = serverResponse.getStatusLine()
						.getStatusCode();
				AppLogger.logFine("StatusCode for device registration is "
						+ responseStatusCode);

				// Update successful
				if (responseStatusCode == HttpStatus.SC_OK) {

					String responseBody = EntityUtils.toString(
							serverResponse.getEntity(), "UTF-8");
					JSONObject jsonData = new JSONObject(responseBody);
					deviceStore.setDeviceRegistered(true);
					// getString throws when the nonce key is missing. That exception lands in the
					// generic catch, which leaves registrationSucceeded false.
					String nonce = jsonData.getString("nonce");
					deviceStore.setNonce(nonce);
					deviceStore.setOsLevel(LotusUtils.getOsVersion());
					deviceStore.setBuildId(AppSettings.getInstance()
							.getVersionName());
					AppLogger.logFine("Device successfully registered");
					registrationSucceeded = true;
				} else {
					AppLogger
							.logSevere("Device could not be registered.Please contact Administrator");
					MobileFileUtils.consumeEntity(serverResponse.getEntity());
					registrationSucceeded = false;
				}
			} catch (IOException e) {
				registrationSucceeded = true;
				AppLogger.logFinerThrowableMessage(e,
						"IoException occurred during device registration");

			} catch (Exception e) {
				registrationSucceeded = false;
				AppLogger.logSevereResourceWithCause(e,
						R.string.err_generic_error, e.getClass()
								.getCanonicalName(), e.getLocalizedMessage());
				e.printStackTrace();
			} finally {

				// Releases the connection whichever branch ran.
				if (serverResponse != null)
					MobileFileUtils.consumeEntity(serverResponse.getEntity());
			}
		}

		// In enabled mode the chain continues through handleRegistrationResult. Otherwise only a
		// failure produces a redirect broadcast, and a success does nothing further.
		if (isEnabled) {
			handleRegistrationResult(registrationSucceeded);
		} else {
			if (!registrationSucceeded) {
				ServerConfig.sendRedirectBroadcast(
						context.getString(R.string.registration_failed_message),
						false);
			}
		}
	}

	/**
	 * On success it downloads the profile when DeviceSettings has mobile admin enabled, or goes
	 * straight to completeSecurityChecks when it does not. On failure it asks the callback to
	 * refresh.
	 */
	private void handleRegistrationResult(boolean registrationSucceeded) {
		if (registrationSucceeded
				&& DeviceSettings.getInstance(context).isMobileAdminEnabled()) {
			loadConfigProfile();
		} else if (registrationSucceeded) {
			completeSecurityChecks();
		} else {
			if (callback != null) {
				try {
					// Callbacks are posted to the callback's own Handler, so they run on that
					// handler's thread rather than on the caller's thread.
					callback.getHandler().post(new Runnable() {
						public void run() {
							callback.onRefresh();
						}
					});

				} catch (Exception e) {
					AppLogger
							.logFinerThrowableMessage(
									e,
									"Exception occurred during callback for device registration failure");

					pendingCallback = true;
				}
			} else {
				pendingCallback = true;
			}
		}
	}

	/**
	 * Fetches the service's /configprofile, sending the stored configTS so the server can reply
	 * 304 when the cached profile is current. The check time is stored before the request, so the
	 * background scheduler measures its interval from the attempt whether or not it succeeds.
	 */
	public void loadConfigProfile() {
		statusCode = 0;
		lastResponse = null;
		HttpManager httpManager = HttpManager.setContext(context);
		BasicHttpContext localcontext = createHttpContext(httpManager);

		if (deviceStore == null)
			deviceStore = DeviceSettings.getInstance(context);

		String server = deviceStore.getServiceLocation();
		if (server != null) {

			String url = server + "/configprofile";
			try {
				boolean postpend = true;
				// Example: a stored configTS of 17 gives
				// /configprofile?configTS=17&device_OS=ANDROID, and an empty one gives
				// /configprofile?device_OS=ANDROID.
				if (!TextUtils.isEmpty(deviceStore.getConfigTs())) {
					url = url + "?configTS=" + deviceStore.getConfigTs();
				} else {
					postpend = false;
				}

				if (postpend) {
					url = url + "&device_OS=ANDROID";
				} else {
					url = url + "?device_OS=ANDROID";
				}

				AppLogger
						.logFine("Loading config profile from server being called with url "
								+ url);
				deviceStore.setConfigLastCheckTs(System.currentTimeMillis());
				HttpGet httpGet = new HttpGet(url);
				lastResponse = httpManager.execute(httpGet, localcontext);
				statusCode = lastResponse.getStatusLine().getStatusCode();
				AppLogger.logFine("StatusCode from loadConfigProfile is "
						+ statusCode);
				// Update successful
				if (statusCode == HttpStatus.SC_OK) {
					String responseBody = EntityUtils.toString(
							lastResponse.getEntity(), "UTF-8");
					AppLogger.logFine("ConfigProfile is " + responseBody);
					// Only a 200 replaces configProfile; other codes keep the earlier profile.
					configProfile = new JSONObject(responseBody);
				}
			} catch (IOException e) {
				AppLogger
						.logFinerThrowableMessage(e,
								"IoException occurred when loading config profile.");
			} catch (Exception e) {
				AppLogger.logSevereResourceWithCause(e,
						R.string.err_generic_error, e.getClass()
								.getCanonicalName(), e.getLocalizedMessage());
				e.printStackTrace();
				// A non-I/O failure, such as a body that is not JSON, returns here without calling
				// handleConfigStatus, so the chain stops after the finally block.
				return;

			} finally {

				if (lastResponse != null)
					MobileFileUtils.consumeEntity(lastResponse.getEntity());
			}
			// An I/O failure reaches here with statusCode 0 when no response arrived.
			// handleConfigStatus treats 0 as an error and ends in completeSecurityChecks.
			handleConfigStatus(statusCode);
		}
	}

	/**
	 * Maps the profile status: 200 applies the new profile, 304 re-checks against the current one,
	 * 204 removes device admin, and any other code, including 0, skips to completeSecurityChecks.
	 */
	private void handleConfigStatus(int statusCode) {

		AppLogger.logFine("StatusCode for load config profile is "
				+ statusCode);
		// Config Profile present and different
		if (statusCode == HttpStatus.SC_OK) {
			AppLogger.logFine("ConfigProfile is " + configProfile);
			applyConfigProfile(configProfile);

		} // Config Profile present and cached locally
		else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			AppLogger.logFine("Local config profile is current");

			// With the admin active the cached policy is still in force, so only the password
			// needs checking.
			if (policyManager.isAdminActive(adminComponent)) {
				if (isEnabled) {
					checkPasswordCompliance();
				} else {
					notifyCredentialsInvalid();
				}
			}// Device admin is not active
			else {
				// Log the user out. Must install the config profile
				AppLogger
						.logFine("Logging user out. Config Profile needs to be installed.");

				// Clearing configTS means the next loadConfigProfile sends no configTS parameter.
				deviceStore.setConfigTs("");
				ServerConfig
						.sendRedirectBroadcast(
								context.getString(R.string.install_config_profile),
								false);
			}
		} // No config profile . Remove device administration policies
		else if (statusCode == HttpStatus.SC_NO_CONTENT) {
			AppLogger.logFine("No config profile");
			removeDeviceAdmin();

		} // Some other error. Just complete security checks
		else {
			AppLogger
					.logSevere("Config profile could not be retrieved.Status code was "
							+ statusCode);
			completeSecurityChecks();
		}
	}

	/**
	 * Policies can only be set while the app is an active admin. Otherwise the user must activate
	 * it first, prompted through the callback's onCancelled when enabled or through a redirect
	 * broadcast when not. On that path the downloaded profile stays in configProfile and configTS
	 * is not updated.
	 */
	private void applyConfigProfile(JSONObject configProfile) {
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// This is the same component as adminComponent, built from the package and class names.
		ComponentName deviceAdmin = new ComponentName(context.getPackageName(),
				ConnectionsAdminReceiver.class.getName());
		if (dpm.isAdminActive(deviceAdmin)) {
			AppLogger
					.logFine("Device Admin is active.Applying config settings.");
			applyConfigSettings(true);

		} else {
			if (isEnabled) {
				if (callback != null) {
					try {
						callback.getHandler().post(new Runnable() {
							public void run() {
								callback.onCancelled();
							}
						});

					} catch (Exception e) {
						AppLogger
								.logFinerThrowableMessage(
										e,
										"Exception occurred during callback for config profile installation.");

						pendingCallback = true;
					}
				} else {
					pendingCallback = true;
				}
			} else {
				ServerConfig
						.sendRedirectBroadcast(
								context.getString(R.string.install_config_profile),
								false);
			}
		}

	}

	/**
	 * Runs when the server reports no profile. If the admin is active, it is deactivated, configTS
	 * is cleared and the user is notified with a link to security settings. A SecurityException
	 * from removeActiveAdmin is only logged, and the remaining steps still run.
	 * completeSecurityChecks follows whether or not the admin was active.
	 */
	private void removeDeviceAdmin() {
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName mDeviceAdmin = new ComponentName(context,
				ConnectionsAdminReceiver.class);
		if (dpm.isAdminActive(mDeviceAdmin)) {
			adminRemoved = true;
			try {
				dpm.removeActiveAdmin(mDeviceAdmin);
			} catch (SecurityException e) {
				AppLogger.logFine("Caught SecurityException!");
			}
			AppLogger.logFine("Removing config profile");
			String message = TextFormatUtils.formatWithAppName(context,
					R.string.device_admin_disabled);
			deviceStore.setConfigTs("");
			showNotification(context, message,
					Settings.ACTION_SECURITY_SETTINGS);

		}

		completeSecurityChecks();

	}

	/**
	 * Writes each profile field into the policy manager, using 0 for absent numeric keys, then
	 * records the new configTS and checks compliance. Any exception, for example a missing
	 * PasswordType key or a null configProfile, is logged and skips the remaining settings, but
	 * the compliance step after the try block still runs.
	 */
	public void applyConfigSettings(boolean showNotification) {
		AppLogger.logInfo("Applying config settings : " + showNotification);
		try {

			String password_quality = "";
			password_quality = configProfile.getString("PasswordType");

			// An empty PasswordType clears the quality requirement. A non-empty value other than
			// the four recognised names leaves the current quality unchanged.
			if (password_quality != null
					&& !password_quality.equalsIgnoreCase("")) {
				if (password_quality.equalsIgnoreCase("Something")) {
					policyManager.setPasswordQuality(adminComponent,
							DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
				} else if (password_quality.equalsIgnoreCase("Numeric")) {
					policyManager.setPasswordQuality(adminComponent,
							DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
				} else if (password_quality.equalsIgnoreCase("AlphaNumeric")) {
					policyManager
							.setPasswordQuality(
									adminComponent,
									DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
				} else if (password_quality.equalsIgnoreCase("Complex")) {
					// Complex sets its own quality and its per-character minimums through
					// reflection.
					applyComplexPasswordPolicy(configProfile);
				}
			} else {
				policyManager.setPasswordQuality(adminComponent,
						DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			}

			int minLength = 0;
			if (configProfile.has("MinLength")) {
				minLength = configProfile.getInt("MinLength");
			}

			// A MinLength of 0 removes the minimum-length requirement.
			policyManager.setPasswordMinimumLength(adminComponent, minLength);
			AppLogger.logFine("MinLength is " + minLength);

			int maxFailedAttempts = 0;
			if (configProfile.has("MaxFailedAttempts")) {
				maxFailedAttempts = configProfile.getInt("MaxFailedAttempts");
			}
			// A value of 0 turns off wiping after failed attempts.
			policyManager.setMaximumFailedPasswordsForWipe(adminComponent,
					maxFailedAttempts);
			AppLogger.logFine("MaxFailedAttempts is " + maxFailedAttempts);

			// The profile gives minutes: 5 becomes 300,000 ms, and 0 means no limit.
			int maxInactivity = 0;
			if (configProfile.has("MaxInactivity")) {
				maxInactivity = configProfile.getInt("MaxInactivity");
			}
			// Minutes to milliseconds
			policyManager.setMaximumTimeToLock(adminComponent, maxInactivity
					* 1000 * 60);
			AppLogger.logFine("MaxInactivity is " + maxInactivity);

			// The profile gives days. The cast to long before multiplying keeps the product from
			// overflowing int, so 90 days becomes 7,776,000,000 ms.
			int passwordExpTimeout = 0;
			if (configProfile.has("PasswordExpTimeout")) {
				passwordExpTimeout = configProfile.getInt("PasswordExpTimeout");
			}
			AppLogger.logFine("PasswordExpTimeout is " + passwordExpTimeout);
			try {
				// Called by reflection because setPasswordExpirationTimeout is absent on older
				// platforms. NoSuchMethodException is ignored, while other reflection errors reach
				// the outer catch.
				Method m = devicePolicyClass.getMethod(
						"setPasswordExpirationTimeout",
						new Class[] { ComponentName.class, long.class });
				// expiration in milliseconds
				m.invoke(policyManager, new Object[] { adminComponent,
						(long) passwordExpTimeout * 24 * 60 * 60 * 1000 });
			} catch (NoSuchMethodException e) {
				// Method not available on this platform version.
			}
			int passwordHistRestriction = 0;
			if (configProfile.has("PasswordHistRestriction")) {
				passwordHistRestriction = configProfile
						.getInt("PasswordHistRestriction");
			}
			AppLogger.logFine("Pwd hist restriction is "
					+ passwordHistRestriction);
			invokePolicyIntSetter("setPasswordHistoryLength",
					passwordHistRestriction);

			String initialConfigTS = "";
			// Headers are read only when a profile request was made. A direct call with
			// lastResponse null leaves initialConfigTS empty, so no notification is shown.
			if (lastResponse != null) {
				Header configHeader = lastResponse.getFirstHeader("configTS");

				if (configHeader != null) {
					configTimestamp = configHeader.getValue();
				}
				// The old configTS is captured before it is overwritten, so the check below can
				// tell a first install from a replacement.
				initialConfigTS = deviceStore.getConfigTs();
				if (configTimestamp != null) {
					deviceStore.setConfigTs(configTimestamp);
				}
				AppLogger.logFine("Config profile responseHeader is "
						+ configTimestamp);
			}

			// Show notification if a previous config profile was replaced
			if (showNotification && !initialConfigTS.equalsIgnoreCase("")) {
				String message = TextFormatUtils.formatWithAppName(context,
						R.string.device_admin_updated);
				showNotification(context, message,
						Settings.ACTION_SECURITY_SETTINGS);
			}
			AppLogger.logFine("Config settings have been applied");

		} catch (Exception e) {
			AppLogger.logSevereResourceWithCause(e,
					R.string.err_generic_error, e.getClass()
							.getCanonicalName(), e.getLocalizedMessage());
		}
		// In enabled mode the device is marked compliant on the server and the current password is
		// then verified. Otherwise a password that fails the new policy, or has expired, logs the
		// user out.
		if (isEnabled) {
			updateComplianceStatus(true);
			checkPasswordCompliance();
		} else {
			notifyCredentialsInvalid();
		}
	}

	/**
	 * Sets complex quality and the per-class minimums, each defaulting to 0 when its key is
	 * absent. The quality constant is read by reflection, so platforms without it skip only that
	 * step. The individual setters go through invokePolicyIntSetter, which ignores missing
	 * methods. Any other exception, such as a non-numeric value, ends the method silently and
	 * keeps the settings made so far.
	 */
	private void applyComplexPasswordPolicy(JSONObject configProfile) {
		try {
			Class<?> cls = Class
					.forName("android.app.admin.DevicePolicyManager");
			try {
				// getField throws rather than returning null when the field is absent, so
				// NoSuchFieldException is what actually guards older platforms.
				Field f = cls.getField("PASSWORD_QUALITY_COMPLEX");
				AppLogger.logFine("field is " + f);
				if (f != null) {
					policyManager.setPasswordQuality(adminComponent,
							f.getInt(policyManager));

				}
			} catch (NoSuchFieldException ex) {
				// Bypass exception as this api may not be available on the
				// device.
			}
			int minLetters = 0;
			if (configProfile.has("MinLettersInPwd")) {
				minLetters = configProfile.getInt("MinLettersInPwd");
			}
			AppLogger.logFine("Min Letters " + minLetters);
			invokePolicyIntSetter("setPasswordMinimumLetters", minLetters);
			int minLowerCaseLetters = 0;
			if (configProfile.has("MinLowCaseLettersInPwd")) {
				minLowerCaseLetters = configProfile
						.getInt("MinLowCaseLettersInPwd");
			}
			AppLogger.logFine("MinLowCaseLettersInPwd :" + minLowerCaseLetters);
			invokePolicyIntSetter("setPasswordMinimumLowerCase",
					minLowerCaseLetters);
			int minUpperCaseLetters = 0;
			if (configProfile.has("MinUpperCaseLettersInPassword")) {
				minUpperCaseLetters = configProfile
						.getInt("MinUpperCaseLettersInPassword");
			}
			AppLogger.logFine("MinUpperCaseLettersInPassword : "
					+ minUpperCaseLetters);
			invokePolicyIntSetter("setPasswordMinimumUpperCase",
					minUpperCaseLetters);

			int minNonLetterPassword = 0;
			if (configProfile.has("MinNonLetterInPassword")) {
				minNonLetterPassword = configProfile
						.getInt("MinNonLetterInPassword");
			}
			AppLogger.logFine("MinNonLetterInPassword :"
					+ minNonLetterPassword);
			invokePolicyIntSetter("setPasswordMinimumNonLetter",
					minNonLetterPassword);
			int minDigits = 0;

			if (configProfile.has("MinDigitsInPassword")) {
				minDigits = configProfile.getInt("MinDigitsInPassword");
			}

			AppLogger.logFine("MinDigitsInPassword : " + minDigits);
			invokePolicyIntSetter("setPasswordMinimumNumeric", minDigits);

			int minSymbolsInPassword = 0;
			if (configProfile.has("MinSymbolsInPassword")) {
				minSymbolsInPassword = configProfile
						.getInt("MinSymbolsInPassword");
			}

			AppLogger.logFine("MinSymbolsInPassword : "
					+ minSymbolsInPassword);
			invokePolicyIntSetter("setPasswordMinimumSymbols",
					minSymbolsInPassword);

		} catch (Exception e) {

			// Complex password policies are not supported here; ignore.
		}
	}

	/**
	 * Looks up a DevicePolicyManager setter taking (ComponentName, int) and calls it. Any failure,
	 * including a missing method, is dropped, so one unsupported policy does not stop the others.
	 */
	private void invokePolicyIntSetter(String methodName, int policyValue) {
		try {
			Method m = devicePolicyClass.getMethod(methodName,
					new Class[] { ComponentName.class, int.class });
			m.invoke(policyManager, new Object[] { adminComponent, policyValue });
		} catch (Exception e) {
			// set method does not exist. Probably running on an older platform
			// version that does
			// not support this policy.
		}
	}

	/**
	 * Returns the expiry as milliseconds since the epoch, or 0 when the getter is missing or
	 * fails. isPasswordExpired treats 0 as no expiry.
	 */
	private long getPasswordExpirationTime() {
		long passwordExpTime = 0;
		try {
			Method m = devicePolicyClass.getMethod("getPasswordExpiration",
					new Class[] { ComponentName.class });
			Long expiryTime = (Long) m.invoke(policyManager,
					new Object[] { adminComponent });
			AppLogger.logFine("Password Expires at " + expiryTime + " "
					+ new Date(expiryTime));
			passwordExpTime = expiryTime;
		} catch (Exception e) {
			// get method does not exist. Probably running on an older platform
			// version
			// that does not support this policy.
		}
		return passwordExpTime;
	}

	/**
	 * Builds an activity PendingIntent for the given settings action, or an empty intent when
	 * action is null, and hands it to PushNotifier with the device_admin_title string formatted by
	 * TextFormatUtils.
	 */
	public static int showNotification(Context context, String message,
			String action) {
		AppLogger.logFine("Notification being added with message " + message);
		String title = TextFormatUtils.formatWithAppName(context,
				R.string.device_admin_title);

		Intent notificationIntent = new Intent();
		if (action != null)
			notificationIntent.setAction(action);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		PushNotifier.showNotification(message, contentIntent, title);
		return notificationId;
	}

	/**
	 * Test-and-clear: returns true once after each removal by removeDeviceAdmin, then false until
	 * the next one.
	 */
	public static boolean consumeAdminRemovedFlag() {
		if (adminRemoved) {
			adminRemoved = false;
			return true;
		}
		return false;
	}

	/**
	 * The password passes when the platform deems it sufficient for the active policy and
	 * isPasswordExpired reports it unexpired; otherwise the security activity is requested.
	 */
	private void checkPasswordCompliance() {

		if (policyManager.isActivePasswordSufficient() && !isPasswordExpired())

			completeSecurityChecks();
		else {
			startSecurityActivity();
		}
	}

	/**
	 * Posts a notification when expiry is within 24 hours (86,400,000 ms), including after it has
	 * passed. Example: expiry two hours ahead notifies and returns false, while expiry one second
	 * ago notifies and returns true. An expiry of 0 skips both.
	 */
	public boolean isPasswordExpired() {

		boolean expired = false;
		long expiryTime = getPasswordExpirationTime();
		AppLogger.logFine("Expiry time is " + expiryTime);
		if (expiryTime != 0) {
			long timeLeft = expiryTime - System.currentTimeMillis();
			AppLogger.logFine("Password expires in " + timeLeft);
			// 24 hours notice for password exp
			if (timeLeft <= 24 * 60 * 60 * 1000L) {
				AppLogger.logFine("Password  to expire within a day. Current time is  "
						+ new Date(System.currentTimeMillis()));
				showNotification(context,
						context.getString(R.string.password_expired),
						Settings.ACTION_SECURITY_SETTINGS);
			}
			if (timeLeft < 0) {
				AppLogger.logFine("Password has expired.");
				expired = true;
			}

		}
		return expired;
	}

	/**
	 * Used when security is disabled. It logs the user out with a redirect broadcast when the
	 * password fails the policy or has expired, and does nothing when the password complies.
	 */
	private void notifyCredentialsInvalid() {
		if (!policyManager.isActivePasswordSufficient()) {
			AppLogger
					.logFine("Logging user out. Current credentials do not comply with credential policy.");
			ServerConfig.sendRedirectBroadcast(
					TextFormatUtils.formatWithAppName(context,
							R.string.device_admin_updated_relogin), false);
		} else if (isPasswordExpired()) {
			AppLogger.logFine("Logging user out. Credentials have expired.");
			ServerConfig.sendRedirectBroadcast(
					context.getString(R.string.update_password_failed), false);
		}

	}

	/**
	 * 
	 * Requests the security activity through the registered callback.
	 */
	public void startSecurityActivity() {
		AppLogger.logFine("Starting security  activity");
		// The request is delivered as onFinish on the callback's handler; with no callback it is
		// remembered only through pendingCallback.
		if (callback != null) {
			try {
				callback.getHandler().post(new Runnable() {
					public void run() {
						callback.onFinish();
					}
				});

			} catch (Exception e) {
				AppLogger
						.logFinerThrowableMessage(
								e,
								"Exception occurred during request for security activity.");

				pendingCallback = true;
			}

		} else {
			pendingCallback = true;
		}
	}

	/**
	 * Asks the service's /security endpoint whether this device and user may still connect. Codes
	 * 200 and 204 are only logged here, 205 has its denial or wipe headers parsed, and
	 * handleSecurityStatus then acts on the code. With no active account, no user name or no
	 * service location, nothing is sent and no handler runs.
	 */
	public void checkAccessDenial() {
		statusCode = 0;

		HttpManager httpManager = HttpManager.setContext(context);
		BasicHttpContext localcontext = createHttpContext(httpManager);
		HttpResponse serverResponse = null;
		Account acc = AccountManager2.getActiveAccount();
		String userName = null;
		if (acc != null) {
			userName = acc.getUsername();
			// Falls back to the user id when the account has no user name.
			if (TextUtils.isEmpty(userName)) {
				userName = acc.getUserId();
			}
		}
		String server = deviceStore.getServiceLocation();
		if (server != null && userName != null) {
			// The single-argument URLEncoder.encode uses the platform default charset.
			String url = server
					+ "/security?deviceId="
					+ LotusUtils.getOrCreateDeviceId(context,
							"DEVICE_ID") + "&userId="
					+ URLEncoder.encode(userName);
			try {
				AppLogger.logFine("Checking for access denial with url " + url);
				// Stamped before the request, so a failing call still waits a full interval before
				// the next background check.
				deviceStore.setAccessDenialLastCheckTs(System
						.currentTimeMillis());
				HttpGet httpGet = new HttpGet(url);
				serverResponse = httpManager.execute(httpGet, localcontext);
				statusCode = serverResponse.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {
					AppLogger
							.logFine("Received normal  status code  for access denial check with url "
									+ url);
				} else if (statusCode == HttpStatus.SC_NO_CONTENT) {
					AppLogger
							.logFine("Received 204  status code  for access denial check with url "
									+ url);
				} else if (statusCode == HttpStatus.SC_RESET_CONTENT) {
					AppLogger
							.logFine("Received 205  status code  for access denial check with url "
									+ url);
					handleAccessDenialResponse(serverResponse);

				} else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
					AppLogger
							.logSevere(" Received 400 status code on checkAccessDenial. Bad request sent. Url is "
									+ url);
				} else {
					AppLogger
							.logSevere("Access Denial check failed with "
									+ statusCode + " status code. Url is " + url);
				}
			} catch (IOException e) {
				AppLogger
						.logFinerThrowableMessage(e,
								"IoException occurred during access denial check.");
				// An I/O failure is treated as 200, so handleSecurityStatus takes the normal
				// allowed path.
				statusCode = HttpStatus.SC_OK;
			} catch (Exception e) {
				AppLogger.logSevereResourceWithCause(e,
						R.string.err_generic_error, e.getClass()
								.getCanonicalName(), e.getLocalizedMessage());
				e.printStackTrace();
			} finally {

				if (serverResponse != null)
					MobileFileUtils.consumeEntity(serverResponse.getEntity());
			}

			// A non-I/O failure keeps whatever code was read, or 0, and handleSecurityStatus does
			// nothing for 0.
			handleSecurityStatus(statusCode);
		}

	}

	/**
	 * Sends a PUT only when the OS level or build differs from the stored values. A 200 stores the
	 * new values so the same change is not resent; other replies and failures leave the cache
	 * alone, so the next call tries again.
	 */
	public void updateDeviceDetails() {

		String cachedOSLevel = deviceStore.getOsLevel();
		String cachedBuildId = deviceStore.getBuildId();

		AppLogger.logFine("Executing UpdateDeviceDetails");

		if (!cachedOSLevel.equalsIgnoreCase(LotusUtils.getOsVersion())
				|| !cachedBuildId.equalsIgnoreCase(AppSettings.getInstance()
						.getVersionName()))
			// Update device OS Level and build level
			try {
				HttpManager httpManager = HttpManager.getInstance();
				String server = deviceStore.getServiceLocation();
				if (server != null) {
					// All details travel as query parameters, and only the device name is
					// URL-encoded as UTF-8.
					String url = server
							+ "/devices?deviceId="
							+ LotusUtils.getOrCreateDeviceId(context,
									"DEVICE_ID")
							+ "&deviceOSLevel="
							+ LotusUtils.getOsVersion()
							+ "&buildLevel="
							+ AppSettings.getInstance().getVersionName()
							+ "&deviceName="
							+ URLEncoder.encode(AppSettings.getInstance().getDeviceName(), "UTF-8");

					HttpPut httpPut = new HttpPut(url);
					AppLogger.logFine("UpdateDeviceDetails posted with " + url);

					HttpResponse response = httpManager.execute(httpPut);

					int statusCode = response.getStatusLine().getStatusCode();
					MobileFileUtils.consumeEntity(response.getEntity());
					AppLogger
							.logFine("Response code from put for updateDeviceDetails is  "
									+ statusCode);
					// Update successful
					if (statusCode == HttpStatus.SC_OK) {
						deviceStore.setOsLevel(LotusUtils.getOsVersion());
						deviceStore.setBuildId(AppSettings.getInstance()
								.getVersionName());
					}
				}
			} catch (IOException e) {
				AppLogger
						.logFinerThrowableMessage(e,
								"IoException occurred when updating device details.");

			} catch (Exception e) {
				AppLogger.logSevereResource(R.string.err_generic_error, e
						.getClass().getCanonicalName(), e.getLocalizedMessage());

				AppLogger.logFinerThrowableMessage(e,
						"Exception occurred when updating device details.");
			}

	}

	/**
	 * Turns the access check's code into an action: 200 means allowed, 204 means the server has no
	 * registration for the device, and 205 means denied or wipe. Any other code, including 0 and
	 * 400, does nothing.
	 */
	private void handleSecurityStatus(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {

			if (isEnabled) {
				if (callback != null) {
					try {
						callback.getHandler().post(new Runnable() {
							public void run() {
								callback.onReset();
							}
						});
					} catch (Exception e) {
						AppLogger
								.logFinerThrowableMessage(
										e,
										"Exception occurred during callback for security checks completed.");

						pendingCallback = true;
					}
				} else {
					pendingCallback = true;
				}
			}

		} // Device registration not found
		else if (statusCode == HttpStatus.SC_NO_CONTENT) {
			// Marking the device unregistered makes refreshDeviceStatus register it again on its
			// next call.
			DeviceSettings.getInstance(context).setDeviceRegistered(false);

			if (isEnabled) {
				if (callback != null) {
					try {
						callback.getHandler().post(new Runnable() {
							public void run() {
								callback.onPaused();
							}
						});
					} catch (Exception e) {
						AppLogger
								.logFinerThrowableMessage(
										e,
										"Exception occurred during callback for device registration not found.");

						pendingCallback = true;
					}
				} else {
					pendingCallback = true;
				}
			} else {
				ServerConfig.sendRedirectBroadcast(
						context.getString(R.string.registration_not_found),
						false);
			}

		} else if (statusCode == HttpStatus.SC_RESET_CONTENT) {
			int deniedMessage = 0;
			int reasonCode = 0;
			if (deviceLevelDenial) {
				deniedMessage = R.string.device_access_denied;
				reasonCode = 1;

			} else {
				deniedMessage = R.string.user_access_denied;

			}
			if (isEnabled) {
				if (callback != null) {
					// The wipe runs before onProgress is posted, so the callback runs after the
					// data is gone. wipeRequested is still set and is passed along.
					if (wipeRequested) {
						wipeDeviceData();
					}

					try {
						final int denied = reasonCode;
						callback.getHandler().post(new Runnable() {
							public void run() {
								callback.onProgress(denied, wipeRequested);
							}
						});

					} catch (Exception e) {
						AppLogger
								.logFinerThrowableMessage(
										e,
										"Exception occurred during callback for access denied.");

						pendingCallback = true;
					}
				} else {
					pendingCallback = true;
				}

			} else {
				// While force refresh is set, the background runner skips profile loads.
				deviceStore.setForceRefresh(true);
				// Redirect the user to have some visual feedback
				ServerConfig.sendRedirectBroadcast(wipeRequested ? "wipeData"
						: context.getString(deniedMessage), false);
			}
		}
	}

	/**
	 * Reads a 205 reply. A NONCE header is a wipe request, honoured only when it equals the nonce
	 * saved at registration. Without that header the reply is a denial, device-level unless
	 * ACCESS_DENIED is user, and the stored cookies are cleared. Example: a NONCE equal to the
	 * stored one sets wipeRequested, while a different NONCE is only logged and both flags keep
	 * their reset values.
	 */
	private void handleAccessDenialResponse(HttpResponse httpResponse) {
		boolean accessDenied = false;
		String deviceNonce = "";

		// Both flags are reset on every call, so a previous response cannot carry over.
		wipeRequested = false;
		deviceLevelDenial = true;
		Header deviceNonceHeader = httpResponse.getFirstHeader("NONCE");
		if (deviceNonceHeader != null) {
			deviceNonce = deviceNonceHeader.getValue();
		} else {

			Header header = httpResponse.getFirstHeader("ACCESS_DENIED");
			if (header != null) {
				String value = header.getValue();
				if (value.equalsIgnoreCase("user")) {
					deviceLevelDenial = false;
				}
			}
			accessDenied = true;
		}
		AppLogger.logFine("Accessdenied is " + accessDenied);
		try {
			if (!TextUtils.isEmpty(deviceNonce)) {
				AppLogger.logFine("Remote wipe request");
				if (deviceNonce.equals(deviceStore.getNonce())) {
					wipeRequested = true;
				} else {
					AppLogger
							.logSevere("Remote wipe for app data could not be carried out. Device nonce is different from that of server");
				}
			} else {

				// No nonce was sent, so no remote wipe; clear the cookies.
				if (accessDenied) {

					AppSettings.getInstance().clearCookies();

				}
			}

		} catch (Exception e) {
			AppLogger.logSevereResourceWithCause(e,
					R.string.err_generic_error, e.getClass()
							.getCanonicalName(), e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tells the service's /security endpoint that this device's data was wiped. The reply is not
	 * examined, and failures are only logged.
	 */
	private void postAccessDenialSuccess() {
		HttpManager httpManager = HttpManager.setContext(context);
		BasicHttpContext localcontext = createHttpContext(httpManager);
		String server = deviceStore.getServiceLocation();
		if (server != null) {
			String url = server + "/security";
			HttpResponse serverResponse = null;

			try {
				Log.d(LOG_TAG, "Posting Access Denial Success with " + url);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("deviceId", LotusUtils
						.getOrCreateDeviceId(context,
								"DEVICE_ID")));

				params.add(new BasicNameValuePair("dataWiped", "true"));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				serverResponse = httpManager.execute(httpPost, localcontext);

			} catch (Exception e) {
				AppLogger.logSevereResourceWithCause(e,
						R.string.err_generic_error, e.getClass()
								.getCanonicalName(), e.getLocalizedMessage());
				e.printStackTrace();
			} finally {

				if (serverResponse != null)
					MobileFileUtils.consumeEntity(serverResponse.getEntity());
			}
		}
	}

	/**
	 * Deletes everything under the parent of LotusUtils.getFilesDir and under the external files
	 * directory, overwriting each file before it is deleted. Each result is only logged, and a
	 * failure in the first does not stop the second.
	 */
	public void wipeAppData() {
		Log.d(LOG_TAG, "Started Wiping App Data");
		File fileObj = LotusUtils.getFilesDir(context).getParentFile();
		Log.d(LOG_TAG, "Internal storage dir is " + fileObj);
		boolean deleteSuccess = false;
		if (fileObj != null)
			deleteSuccess = deleteFilesRecursively(fileObj);

		Log.d(LOG_TAG, "Deleted internal storage " + deleteSuccess);

		deleteSuccess = false;
		fileObj = LotusUtils.getExternalFilesDirectory(context);

		Log.d(LOG_TAG, "External storage dir is " + fileObj);

		if (fileObj != null) {
			deleteSuccess = deleteFilesRecursively(fileObj);
		}

		Log.d(LOG_TAG, "Deleted external storage " + deleteSuccess);
		Log.d(LOG_TAG, "Ended Wiping App Data");
	}

	public void wipeDeviceData() {
		wipeDataAndPreferences(true);
	}

	/**
	 * Removes contacts, logs out, deletes files, then clears preferences. The dataWiped report is
	 * sent only for a server-requested wipe when showmessage is true, which wipeDeviceData passes.
	 */
	public void wipeDataAndPreferences(boolean showmessage) {
		AppLogger.logFine("wipeDataAndPreferences called");
		// clear contacts
		ContactSyncer.deleteAll();

		AccountManager2.logout(true);
		wipeAppData();
		clearPreferences();
		if (wipeRequested && showmessage) {
			postAccessDenialSuccess();
		}

	}

	/**
	 * commit writes synchronously, so the preferences are gone before the method returns.
	 */
	private void clearPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Log.d(LOG_TAG, "Preferences before removal are " + prefs.getAll());
		// Clear preferences;
		Editor ed = prefs.edit();
		ed.clear();
		ed.commit();
		Log.d(LOG_TAG, "Preferences after removal are " + prefs.getAll());
	}

	/**
	 * Depth-first delete: each plain file is overwritten by FileWiper and then deleted by the
	 * recursive call, and each directory is emptied before its own delete. The return value covers
	 * only dir itself, so a child that could not be removed makes the directory delete fail.
	 */
	private boolean deleteFilesRecursively(File dir) {

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File child = new File(dir, children[i]);
				if (!child.isDirectory()) {
					FileWiper wiper = new FileWiper(child);
					boolean scrambleSuccessful = wiper.overwriteFile();
					AppLogger.logFine("File : " + children[i]
							+ " .Scramble Successful : " + scrambleSuccessful);
				}
				boolean success = deleteFilesRecursively(child);

				AppLogger.logFine("Deleted file is " + children[i]
						+ " . Delete successful : " + success);

			}
		}

		// Delete the file or the now empty directory
		return dir.delete();
	}

	/**
	 * Ends this process at once, so no code after this call runs.
	 */
	public void killApp() {
		Log.d(LOG_TAG, "Stopping app " + context.getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Stores the status locally before sending, so it survives a failed PUT. A 200 clears the
	 * stored value, and refreshDeviceStatus resends any value still stored. Example: false stays
	 * stored as the string false until the server accepts it.
	 */
	public void updateComplianceStatus(boolean compliantParam) {
		compliant = compliantParam;
		String deviceCompliance = String.valueOf(compliant);
		deviceStore.setCompStatus(deviceCompliance);
		try {
			HttpManager httpManager = HttpManager.getInstance();
			String server = deviceStore.getServiceLocation();
			if (server != null) {
				String url = server
						+ "/devices?deviceId="
						+ LotusUtils.getOrCreateDeviceId(context,
								"DEVICE_ID") + "&compliant="
						+ compliant;

				HttpPut httpPut = new HttpPut(url);
				AppLogger.logFine("UpdateComplianceStatus posted with " + url);

				HttpResponse response = httpManager.execute(httpPut);

				int statusCode = response.getStatusLine().getStatusCode();
				MobileFileUtils.consumeEntity(response.getEntity());

				// Update successful
				if (statusCode == HttpStatus.SC_OK) {
					deviceStore.setCompStatus("");
				}
				AppLogger
						.logFine("Response code from put for updateComplianceStatus is  "
								+ statusCode);
			}
		} catch (IOException e) {
			AppLogger
					.logFinerThrowableMessage(e,
							"IoException occurred when sending complaince status.");

		} catch (Exception e) {
			AppLogger.logSevereResource(R.string.err_generic_error, e.getClass()
					.getCanonicalName(), e.getLocalizedMessage());

			AppLogger.logFinerThrowableMessage(e,
					"Exception occurred when updating device details.");
		}
	}

	/**
	 * Last step of the chain, and a no-op while disabled. With mobile admin enabled it continues
	 * to the access check. Otherwise it calls onReset directly on the current thread, not through
	 * the handler as the other callbacks do.
	 */
	public void completeSecurityChecks() {
		AppLogger.logFine("Complete security checks called");
		if (isEnabled) {
			updateDeviceDetails();
			if (DeviceSettings.getInstance(context).isMobileAdminEnabled()) {
				checkAccessDenial();
			} else if (callback != null) {
				callback.onReset();
			} else {
				pendingCallback = true;
			}
		}
	}

	/**
	 * Cookie store seeded with a copy of HttpManager's cookies when it is built. The one-element
	 * array passed to toArray only gives the element type; an empty list leaves null in it, which
	 * addCookies skips.
	 */
	private class ConnectionCookieStore extends BasicCookieStore {
		public ConnectionCookieStore(HttpManager httpManager) {
			addCookies(httpManager.getCookieStore2().getCookies()
					.toArray(new BasicClientCookie[] { new BasicClientCookie(
							"", "") }));
		}

	}

	/**
	 * Sends the push token, device id, account id and locale to the account's push endpoint. The
	 * token is saved to ServerConfig after a 200 or once ten retries have been used. Other replies
	 * schedule a retry, while exceptions neither save nor retry.
	 */
	public void registerPushToken(final String registrationId) {
		String url;
		if (AccountManager2.getActiveAccount() != null) {

			url = AccountManager2.getActiveAccount().getUrl();
			String path = null;
			try {
				// Trims one trailing slash from the server path, so /mobile/ becomes /mobile. If
				// the lookup throws, /mobile is used.
				path = ServerConfig.getCurrentInstance().getServerHost();
				int slashIndex = path.lastIndexOf("/");
				if (slashIndex == path.length() - "/".length()) {
					path = path.substring(0, slashIndex);
				}
			} catch (Exception e) {
				path = "/mobile";
			}

			// Use the configured path unless the account URL already ends
			// with it.
			if (!url.endsWith(path) && !url.endsWith(path + "/oauth")) {
				// Replaces the whole path of the account URL and keeps its scheme and host.
				url = Uri.parse(url).buildUpon().path(path).toString();
			}

			String requestUrl = url + "/push/AddPushToken";

			HttpResponse serverResponse = null;
			try {

				HttpManager httpManager = HttpManager.getInstance();
				AppLogger.logFine("URL for registerTokenWithServer is "
						+ requestUrl);

				HttpPost httpPost = new HttpPost(requestUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("pushToken", registrationId));

				String deviceId = LotusUtils.getOrCreateDeviceId(context,
						"DEVICE_ID");
				params.add(new BasicNameValuePair("deviceId", deviceId));
				AppLogger.logFine("The device id is " + deviceId);

				params.add(new BasicNameValuePair("accountId", AccountManager2
						.getActiveAccount().getUserId()));

				String userLocale = Locale.getDefault().toString();
				params.add(new BasicNameValuePair("userLocale", userLocale));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// Execute HTTP Post Request
				serverResponse = httpManager.execute(httpPost);

				int statusCode = serverResponse.getStatusLine().getStatusCode();
				// Example of the retry bound: after ten failed attempts retryCount is 10, so the
				// eleventh attempt stores the token whatever its status and resets the delay.
				if (statusCode == 200 || retryCount >= 10) {
					retryDelayMs = 2 * 60 * 1000;
					retryCount = 0;
					ServerConfig.getCurrentInstance().setGcmRegistrationId(
							registrationId);
				} else {
					scheduleTokenRegistrationRetry(registrationId);
				}
				AppLogger
						.logFine("Response code from post for registerTokenWithPushServer is  "
								+ statusCode);

			} catch (IOException e) {
				AppLogger.logFinerThrowableMessage(e,
						"IoException occurred when registering push token.");

			} catch (Exception e) {
				AppLogger.logSevereResource(R.string.err_generic_error, e.getClass()
						.getCanonicalName(), e.getLocalizedMessage());

				AppLogger.logFinerThrowableMessage(e,
						"Exception occurred when registering push token.");
			} finally {
				MobileFileUtils.consumeResponse(serverResponse);
			}
		}
	}

	/**
	 * Runs registerPushToken again after retryDelayMs, then doubles the delay, giving 2, 4, 8
	 * minutes and so on. Any earlier timer is cancelled so only one retry is pending, and the
	 * retry runs on the new Timer's thread.
	 */
	private void scheduleTokenRegistrationRetry(final String registrationId) {
		AppLogger
				.logFine("Scheduling for registering token with server again with reg id "
						+ registrationId);
		TimerTask tt = new TimerTask() {
			public void run() {
				registerPushToken(registrationId);
			}
		};
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		retryTimer = new Timer();
		retryTimer.schedule(tt, new Date(System.currentTimeMillis()
				+ retryDelayMs));
		retryDelayMs = 2 * retryDelayMs;
		retryCount++;
	}

	/**
	 * Builds the push URL the same way as registerPushToken and posts a delete for this device id,
	 * but only while a network is connected. The reply code is logged, not checked, and there is
	 * no retry.
	 */
	public void unregisterPushToken() {
		String url;

		url = AccountManager2.getActiveAccount().getUrl();
		String path = null;
		try {
			path = ServerConfig.getCurrentInstance().getServerHost();
			int slashIndex = path.lastIndexOf("/");
			if (slashIndex == path.length() - "/".length()) {
				path = path.substring(0, slashIndex);
			}
		} catch (Exception e) {
			path = "/mobile";
		}

		if (!url.endsWith(path) && !url.endsWith(path + "/oauth")) {
			url = Uri.parse(url).buildUpon().path(path).toString();
		}

		String requestUrl = url
				+ "/push/DeletePushToken?deviceId="
				+ LotusUtils.getOrCreateDeviceId(context,
						"DEVICE_ID");

		HttpResponse serverResponts = null;
		try {
			if (LotusUtils.isNetworkConnected(context)) {
				HttpManager httpManager = HttpManager.getInstance();
				AppLogger.logFine("URL for unRegisterTokenWithServer is "
						+ requestUrl);

				HttpPost httpPost = new HttpPost(requestUrl);

				// Execute HTTP Post Request
				serverResponts = httpManager.execute(httpPost);

				AppLogger
						.logFine("Response code from post for unRegisterTokenWithPushServer is  "
								+ serverResponts.getStatusLine()
										.getStatusCode());
			} else {
				AppLogger
						.logFiner("No connectivity, unable to unRegister push token.");
			}
		} catch (IOException e) {
			AppLogger.logFinerThrowableMessage(e,
					"IoException occurred when unRegistering push token.");
		} catch (Exception e) {
			AppLogger.logSevereResource(R.string.err_generic_error, e.getClass()
					.getCanonicalName(), e.getLocalizedMessage());

			AppLogger.logFinerThrowableMessage(e,
					"Exception occurred when unRegistering push token.");
		} finally {
			if (serverResponts != null)
				MobileFileUtils.consumeEntity(serverResponts.getEntity());
		}
	}

	/**
	 * Queues one pass on TaskExecutor. A pass does nothing unless mobile admin is enabled, the
	 * device is online and no other pass holds the DeviceSettings dirty flag. It then runs
	 * whichever of the access check and the profile load has passed its interval, which is stored
	 * in minutes.
	 */
	public void runSecurityChecksInBackground() {

		@SuppressWarnings({ "rawtypes" })
		final FutureTask[] taskHolder = { null };

		Runnable r = new Runnable() {
			public void run() {

				if (deviceStore == null) {
					deviceStore = DeviceSettings.getInstance(context);
					if (deviceStore == null) {
						return;
					}
				}
				if (deviceStore.isMobileAdminEnabled()) {
					AppLogger
							.logFine("Sec Mgmt enabled.Running performSecurityChecks");
					if (!LotusUtils.isNetworkConnected(context)) {
						AppLogger
								.logFine("Device is offline. Bypassing security checks");
					} else if (deviceStore.getConfigDirty()) {
						AppLogger
								.logFine("Another thread already running.Returning from performSecurityChecks");
					} else {
						securityTask = taskHolder[0];
						// The flag lives in DeviceSettings and stops overlapping passes; the
						// finally block clears it together with securityTask.
						deviceStore.setConfigDirty(true);
						try {
							boolean runAccessDenialCheck = false;
							boolean runProfileLoad = false;
							// Example: with an interval of 30, the access check runs once more
							// than 1,800,000 ms have passed since the stored timestamp.
							if (System.currentTimeMillis()
									- deviceStore
											.getAccessDenialLastCheckTs() > deviceStore
									.getSecurityCheckInterval() * 1000 * 60) {
								runAccessDenialCheck = true;
							}
							if (System.currentTimeMillis()
									- deviceStore.getConfigLastCheckTs() > deviceStore
									.getConfigProfileCheckInterval() * 1000 * 60) {
								runProfileLoad = true;
							}

							if (runAccessDenialCheck || runProfileLoad) {
								if (runAccessDenialCheck) {
									AppLogger
											.logFine("Access Denial background check being done.");
									checkAccessDenial();
								}

								// Profile loads are skipped while force refresh is set, which
								// handleSecurityStatus sets after a denial in disabled mode.
								if (runProfileLoad
										&& !deviceStore.getForceRefresh()) {
									AppLogger
											.logFine("Config Profile background check being done.");
									loadConfigProfile();
								}
							}
						} finally {
							securityTask = null;
							deviceStore.setConfigDirty(false);
						}
					}
				}
			}
		};
		taskHolder[0] = new FutureTask<Object>(r, null);

		TaskExecutor.execute(taskHolder[0]);

	}

	/**
	 * Cancels any pending push retry, blocks until a running background pass ends, then drops the
	 * instance so the next getInstance builds a new one. Exceptions from the wait are logged, and
	 * the instance is still cleared.
	 */
	public static void destroy() {
		AppLogger.logFine("Destroying deviceAdministration instance");
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
		if (securityTask != null) {
			try {
				AppLogger
						.logFine("Waiting for the background thread to complete in device admin.");
				securityTask.get();
				AppLogger
						.logFine("After the background thread completed in device admin.");
			} catch (Exception e) {
				AppLogger
						.logFineThrowableMessage(e,
								"Exception thrown while destroying device adminsitration instance.");
			}
		}

		instance = null;
	}

	/**
	 * This instance method writes the static flag, so the change is seen through isWipeRequested
	 * and by every caller.
	 */
	public void setWipeRequested(boolean wipeRequested) {
		DeviceAdministration.wipeRequested = wipeRequested;
	}

	public static boolean isWipeRequested() {
		return wipeRequested;
	}

	/**
	 * Registers first if the stored flag says the device is unregistered, then sends changed
	 * device details and any compliance status still waiting.
	 */
	public void refreshDeviceStatus() {
		if (!deviceStore.getDeviceRegistered()) {
			AppLogger.logFine("Registering device");
			registerDevice();
		}
		updateDeviceDetails();
		String compStatus = deviceStore.getCompStatus();
		if (!compStatus.equalsIgnoreCase("")) {
			updateComplianceStatus(Boolean.valueOf(compStatus));
		}

	}

	/**
	 * Installs the callback and reports, once, whether a result was missed while none could be
	 * delivered. Only the fact is kept, not which result it was.
	 */
	public boolean setCallbackAndCheckPending(LifecycleCallback callback) {

		boolean pending = false;
		this.callback = callback;
		if (pendingCallback) {
			pendingCallback = false;
			pending = true;
		}
		return pending;

	}

	/**
	 * Lets callers register a running task so that destroy waits for it.
	 */
	public void setSecurityTask(Future<?> task) {
		securityTask = task;

	}

	public void setSecurityEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;

	}

}
