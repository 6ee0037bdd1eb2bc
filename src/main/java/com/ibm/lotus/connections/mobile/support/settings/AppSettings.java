/*
 * Holds the app-wide settings singleton over the default SharedPreferences, keeps lazily loaded
 * caches of MDM state, and builds a static tree of preference groups for global, MDM, per-account
 * and per-server settings. Screens call checkActivity, which walks an ordered table of conditions
 * through getBlockCode and passes the first failing code to handleBlockCode, which posts a
 * redirect onto the UI thread. The cookie methods copy cookies between the HTTP client's store and
 * the WebView CookieManager in both directions. The preference tree is created on first use of
 * getSettingsStore, but account nodes are only filled once initialize has set the initialized
 * flag, so initialize must run when accounts can be loaded. Setters commit each change
 * synchronously.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.mdm.ApplicationStateNotificationActivity;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.config.AccountSettingsFragment;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountNotPendingDeleteCheck;
import com.ibm.lotus.connections.mobile.pages.config.LogCollectionSender;
import com.ibm.lotus.connections.mobile.pages.config.MDMBlockCheck;
import com.ibm.lotus.connections.mobile.pages.config.MDMSelectiveWipeCheck;
import com.ibm.lotus.connections.mobile.pages.config.TimeBombActivity;
import com.ibm.lotus.connections.mobile.pages.config.TimeBombCheck;
import com.ibm.lotus.connections.mobile.providers.FilesDocumentProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.File;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Common settings class for any core Connections App
 */
public class AppSettings {

	/**
	 * Package name the app expects when it is not MDM-managed; isUnmanagedPackage compares the
	 * running package name against it.
	 */
	public static final String appId = PackageNames.basePackage;

	/**
	 * Lazily created by getInstance; the private constructor makes this the only instance.
	 */
	private static AppSettings instance = null;
	/**
	 * Built once by getUserAgent and kept for the life of the instance, so a later change of
	 * version or device id is not reflected.
	 */
	private String userAgent;
	/**
	 * Gates the entitlements-cookie handling in syncCookies; both entitlements branches there run
	 * only when this is true.
	 */
	private boolean cookieSyncEnabled = false;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Static, insertion-ordered map from each block condition to the code returned when it fails;
	 * built on the first call of getBlockConditions.
	 */
	private static LinkedHashMap<Condition, Integer> conditionBlocks;
	/**
	 * These three caches are null until first read from prefs; their setters update the cache
	 * together with the stored value, so later reads skip the preference lookup.
	 */
	private Boolean mdmBlockCache = null;
	private Boolean mdmWipeCache = null;
	private Boolean postWipeCache = null;
	/**
	 * Null until isGoodProviderPresent first tries to load the provider class, then holds that
	 * answer for the process.
	 */
	private static Boolean goodProviderPresent = null;
	/**
	 * Overwritten by setMdmBlockWithIntent on every call, including with null, and read back by
	 * getPendingIntent.
	 */
	private Intent pendingIntent = null;
	/**
	 * Static and held only in memory, so it starts as true again in each new process.
	 */
	private static boolean screenShotAllowed = true;

	/**
	 * Root of the preference tree, created once by openSettingsStore.
	 */
	private static FallbackPreferenceGroup settingsStore = null;

	/**
	 * Set by initialize; until then getAccountIds and getMdmAccountIds return empty sets, so the
	 * tree is built without account nodes.
	 */
	private static boolean initialized = false;

	/**
	 * Created once by getActionModeCallback and shared by every caller.
	 */
	private static ActionMode.Callback actionModeCallback;

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. "
			+ "All Rights Reserved.";
	/**
	 * Files registered by addTempFile and removed together by deleteTempFiles.
	 */
	private List<File> tempFiles = new ArrayList<File>();

	/**
	 * Reads the context from ConnectionsApplication, so the application context must be set before
	 * the first getInstance call.
	 */
	private AppSettings() {
		this.context = ConnectionsApplication.getAppContext();

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

	}

	/**
	 * Not synchronized; the first caller creates the instance and every later caller gets the same
	 * one.
	 */
	public static AppSettings getInstance() {
		if (instance == null)
			instance = new AppSettings();
		return instance;
	}

	/**
	 * Joins the product label, getVersionName and getDeviceId, each followed by a semicolon and
	 * the parts separated by single spaces, then caches the result.
	 */
	public String getUserAgent() {
		if (userAgent == null) {
			StringBuilder sb = new StringBuilder(20).append("Example Connections")
					.append(";").append(" ").append(getVersionName()).append(";")
					.append(" ").append(getDeviceId()).append(";");

			userAgent = sb.toString();
		}
		return userAgent;
	}

	/**
	 * Fills the version name into the R.string.build format string.
	 */
	public String getBuildString() {
		return String.format(context.getString(R.string.build), AppSettings
				.getInstance().getVersionName());
	}

	/**
	 * Appends the version code to the version name with a dot, so a name N with code 7 gives
	 * "N.7"; if the package lookup fails, the error is logged and "undefined" is returned.
	 */
	public String getVersionName() {
		String vn = "undefined";

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			vn = pi.versionName + "." + pi.versionCode;
			// A build whose name is the literal %buildId% and whose code is 1 reports the fixed
			// string 999.999.999 instead.
			if (vn.equalsIgnoreCase("%buildId%.1"))
				vn = "999.999.999";
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error,
					new Object[] { e.getClass().getCanonicalName(),
							e.getLocalizedMessage() });
		}

		return vn;
	}

	public  String getDeviceId(){
		return LotusUtils.getOrCreateDeviceId(this.context, "DEVICE_ID");
	}

	/**
	 * Any exception from the global settings lookup is swallowed and, like a null or empty name,
	 * leads to the device model being returned.
	 */
	public String getDeviceName() {
		String deviceName = null;

		try {
			deviceName = android.provider.Settings.Global.getString(
					ConnectionsApplication.getAppContext().getContentResolver(),
					Settings.Global.DEVICE_NAME);
		} catch (Exception e) {
		}

		return TextUtils.isEmpty(deviceName) ? LotusUtils.getDeviceModel()
				: deviceName;
	}

	// Logging options

	/**
	 * Set whether logcat logging is enabled.
	 * 
	 * @param enable
	 *            whether the logging is enabled or disabled.
	 */
	public void setLogCatEnabled(boolean enable){
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		prefs.edit().putBoolean("com.pelrara.android.common.LogCatEnabled", enable).commit();
	}

	/**
	 * Returns 0 when no size has been stored.
	 */
	public int getLoggingSize(){
		return prefs.getInt("com.pelrara.android.common.LoggingSize", 0);
	}
	
	/**
	 * Set the size of the log file.
	 */
	public void setLoggingSize(int loggingSize){
		prefs.edit().putInt("com.pelrara.android.common.LoggingSize", loggingSize).commit();
	}
	
	/**
	 * Set if debug logging is enabled
	 * @param enable whether debug logging is enabled
	 */
	public void setDebugLogEnabled(boolean enable) {
		prefs.edit().putBoolean(context.getString(R.string.key_log_enable_debug), enable).commit();
	}
	
	public boolean isDebugLogEnabled() {
		return prefs.getBoolean(context.getString(R.string.key_log_enable_debug), false);
	}
	
	public void setLogSetting(String identifier){
		// Stores the identifier through HttpManager.saveUserId into these same preferences.
		HttpManager.saveUserId(prefs, identifier);
	}
	
	public void setLogFileName(String value){
		// Passes the value to the shared HttpManager as its password, then has
		// AccountSettingsFragment reload the saved credentials.
		HttpManager.getInstance().setPassword(value);
		AccountSettingsFragment.loadSavedCredentials();
	}
	
	/**
	 * Figure out whether the cache size is limited
	 * 
	 * @return whether the cache size is limited
	 */
	public boolean isCacheLimited(){
		return prefs.getBoolean(context.getString(R.string.key_cache_limit), false);
	}
	
	/**
	 * Get the size for the cache
	 * 
	 * @return size of cache via preference
	 */
	public int getCacheSize(){
		// Falls back to 10000 when no size has been stored.
		return prefs.getInt(context.getString(R.string.key_cache_size), 10000);
	}
	
	/**
	 * Set the size of the cache
	 * 
	 * @param cacheSize
	 */
	public void setCacheSize(int cacheSize){
		prefs.edit().putInt(context.getString(R.string.key_cache_size), cacheSize).commit();
	}
	
	/**
	 * Figure out whether bi-directional text support is on or off
	 * 
	 * @return true to turn on, otherwise false
	 */
	public boolean isBidiSupported(){
		return prefs.getBoolean(context.getString(R.string.key_bidi_support), false);
	}
	
	public int getTextDirection(){
		int val = 0;
		// The direction is stored as a string; a missing value reads as "0", and non-numeric text
		// is caught and also yields 0.
		String o = prefs.getString(context.getString(R.string.key_text_direction), "0");
		try {
			val = Integer.parseInt(o);
		} catch (NumberFormatException nfe){}
		return val;
	}
	
	/**
	 * Clears and syncs the WebView cookies first, then the HTTP client's cookie store, so both
	 * stores end up empty.
	 */
	public void clearCookies(){
		CookieManager cookieManager2 = CookieManager.getInstance();
    	cookieManager2.removeAllCookie();
    	
    	CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    	cookieSyncManager.sync();
    	
    	//Clear the httpClient cookieStore as well
    	HttpManager.getInstance().clearCookies();
	}
	
	/**
	 * Sync cookies from internal HttpClient store to the WebView store.
	 * 
	 * @param cookieStore
	 *            The current CookieStore for the HttpClient
	 */
	public void syncCookies(CookieStore cookieStore) {
		// WebView cookies are set against the active account URL when there is one, otherwise
		// against each cookie's own domain.
		Account activeAccount = AccountManager2.getActiveAccount();
		String activeUrl = activeAccount != null ? activeAccount.getUrl() : null;
		CookieManager cookieManager = CookieManager.getInstance();
		
		Cookie entitlementsCookie = null;
		Cookie entitlementsCookieCopy = null;
		
		AppLogger.logFine("Syncing the following cookies:");
		
		// Holds the monitor of cookieStore across the whole copy loop and the entitlements step
		// that follows it.
		synchronized(cookieStore) {
        	List<Cookie> cookies = cookieStore.getCookies();
        	
        	for(Cookie cookie : cookies){
	        	String domain = cookie.getDomain();
				Date expiry = cookie.getExpiryDate();
				
				StringBuilder sb = new StringBuilder();
				// Builds a Set-Cookie style string: name=value, then optional domain and expires
				// parts, with the expiry written in Date.toString form.
				sb.append(cookie.getName()).append("=").append(cookie.getValue());
				//Remember entitlements cookies, split by whether their domain has a leading dot
				if(cookieSyncEnabled == true && ServerConfig.getCurrentInstance() != null && ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
					// A dot-prefixed entitlements cookie is kept as entitlementsCookie and any
					// other as entitlementsCookieCopy; a later cookie of the same kind replaces an
					// earlier one.
					if(cookie.getName().equals("entitlements")) {
						if(domain != null && domain.startsWith(".")) {
							entitlementsCookie = cookie;
						} else {
							entitlementsCookieCopy = cookie;
						}
					}
				}
				if(!TextUtils.isEmpty(domain)){
					sb.append("; ").append("domain=").append(domain);
				}
				if(expiry != null){
					sb.append("; ").append("expires=").append(expiry);
				}
				//If WASPostParam was set on the last request, don't sync it.
				if("WASPostParam".equals(cookie.getName())) {
					AppLogger.logFine("Cookie for WASPostParam was set on the last request, bypassing sync");
					continue;
				}
				AppLogger.logFine("Cookie: %s", cookie.getName());
				cookieManager.setCookie(activeUrl != null ? activeUrl : domain, sb.toString());
        	}
			// Runs only when an entitlements cookie without a leading dot was seen; it is re-added
			// to the HTTP client store and the WebView under the domain chosen below.
			if(cookieSyncEnabled == true && entitlementsCookieCopy != null) {
				String domain = entitlementsCookieCopy.getDomain();
				// A dot-prefixed entitlements cookie supplies the domain when present; otherwise
				// the domain is cut at its first dot, so app.b.c becomes .b.c, and a domain with
				// no dot, or null, is used unchanged.
				if(entitlementsCookie != null) {
					//If we have the entitlements cookie with the right domain, don't bother with the copy
					domain = entitlementsCookie.getDomain();
				} else if(domain != null && !domain.startsWith(".")) {
					//The domain lacks the leading dot needed for subdomains; use the part from the first dot on
					int index = domain.indexOf('.');
					if(index >= 0){
						domain = domain.substring(index);
					}
				}
				// The new cookie copies name, value, expiry, comment, path, secure flag and
				// version; only the domain differs.
				BasicClientCookie cookie = new BasicClientCookie(entitlementsCookieCopy.getName(),
						entitlementsCookieCopy.getValue());
				if(entitlementsCookieCopy.getExpiryDate() != null){
					cookie.setExpiryDate(entitlementsCookieCopy.getExpiryDate());
				}
				if(entitlementsCookieCopy.getComment() != null){
					cookie.setComment(entitlementsCookieCopy.getComment());
				}
				if(entitlementsCookieCopy.getPath() != null){
					cookie.setPath(entitlementsCookieCopy.getPath());
				}
				cookie.setSecure(entitlementsCookieCopy.isSecure());
				cookie.setVersion(entitlementsCookieCopy.getVersion());
				cookie.setDomain(domain);
				HttpManager.getInstance().getCookieStore2().addCookie(cookie);
				//Just set this cookie for the webview(there's only one)
				cookieManager.setCookie(domain, entitlementsCookieCopy.getName() +
						"=" +  entitlementsCookieCopy.getValue() + "; domain=" + domain);
			}
        }
		
		// Flushes the WebView cookie changes made above.
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Copies a WebView-style cookie header into the HTTP client store; a null URL or header
	 * returns without changes.
	 */
	public void syncCookiesForUrl(String url, String rawCookies) {
		if(url == null || rawCookies == null) {
			return;
		}
		
		String host = Uri.parse(url).getHost();
		CookieStore cookieStore = HttpManager.getInstance().getCookieStore2();
		// Example: "a=1; b=x=y; c" gives a with 1, b with x=y (the split limit of 2 keeps later
		// equals signs), and c with a null value; each gets the URL's host as domain, path "/" and
		// secure false.
		String[] cookies = rawCookies.split("; ");
		AppLogger.logFine("Syncing the following cookies with url:");
		
		for(String cookieString: cookies) {
			String[] cookieNV = cookieString.split("=", 2);
			String cookieName = cookieNV[0];
			String cookieValue = cookieNV.length == 2 ? cookieNV[1] : null;
			BasicClientCookie cookie = new BasicClientCookie(cookieName, cookieValue);
			cookie.setDomain(host);
			cookie.setPath("/");
			cookie.setSecure(false);
			//If WASPostParam was set on the last request, don't sync it.
			if("WASPostParam".equals(cookie.getName())) {
				AppLogger.logFine("Cookie for WASPostParam was set on the last request for url " + url);
				AppLogger.logFine("Bypassing sync of WASPostParam cookie");
				continue;
			}
			cookieStore.addCookie(cookie);
			AppLogger.logFine("Cookie: %s", cookie.getName());
		}
	}
	
	/**
	 * Checks conditions in insertion order and returns the code of the first one not satisfied, so
	 * a selective wipe (10003) wins over an MDM block (10004) and so on; 10000 means all passed.
	 */
	public int getBlockCode(Context context) {
		for (Map.Entry<Condition, Integer> block : getBlockConditions()
				.entrySet()) {
			if (!block.getKey().isSatisfied(context))
				return block.getValue().intValue();
		}
		return 10000;
	}

	/**
	 * Built once and shared by all callers since the map is static.
	 */
	private Map<Condition, Integer> getBlockConditions() {
		if (conditionBlocks == null) {
			conditionBlocks = new LinkedHashMap<Condition, Integer>();
			conditionBlocks.put(MDMSelectiveWipeCheck.INSTANCE, 10003);
			conditionBlocks.put(MDMBlockCheck.INSTANCE, 10004);
			conditionBlocks.put(ActiveAccountCheck.INSTANCE, 10001);
			conditionBlocks.put(ActiveAccountNotPendingDeleteCheck.INSTANCE, 10005);
			conditionBlocks.put(TimeBombCheck.INSTANCE, 10002);
		}
		return conditionBlocks;
	}

	/**
	 * Each known code posts its redirect to the UI thread and returns false at once, before the
	 * redirect runs; any other code, including 10000, returns true.
	 */
	public boolean handleBlockCode(final Activity activity, int blockCode) {
		switch (blockCode) {
		case 10004:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppLogger.logFine("%s, starting activity %s", getClass().getSimpleName(),
							ApplicationStateNotificationActivity.class.getSimpleName());
					// The notification screen gets the current MDM message and is started through
					// ConnectionsLauncher.createLaunchIntent.
					Intent markPendingDeleteIntent = new Intent(
							activity,
							ApplicationStateNotificationActivity.class)
							.putExtra(			
									"com.ibm.app.state.msg.key", 
									AppSettings.getInstance().getMdmMessage());

					activity.startActivity(ConnectionsLauncher.createLaunchIntent(activity, markPendingDeleteIntent));
				}
			});
			return false;
		case 10001:
		case 10005:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For 10001 and 10005, goes home only when logoutQueuedAccounts returns false.
					if (!AccountManager2.logoutQueuedAccounts(activity)) {
						ConnectionsLauncher.launchHome(activity);
					}
				}
			});
			return false;
		case 10002:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConnectionsLauncher.launch(activity, new Intent(activity, TimeBombActivity.class));
				}
			});
			return false;
		case 10003:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppLogger.logFine("%s, starting activity %s", getClass().getSimpleName(),
							ApplicationStateNotificationActivity.class.getSimpleName());
					// Marks the upgrade extra as wipeData, sets the suppress-post-wipe extra to
					// its own key name as value, and adds the MDM message.
					Intent wipeDataIntent = new Intent(activity,
							ApplicationStateNotificationActivity.class)
							.putExtra(
									"com.ibm.lotus.connections.mobile.upgradeAppExtra", 
									"wipeData")
							.putExtra(
									"com.ibm.lotus.connections.mobile.wipeDataSuppressPostWipeStatus", 
									"com.ibm.lotus.connections.mobile.wipeDataSuppressPostWipeStatus")
							.putExtra(			
									"com.ibm.app.state.msg.key", 
									AppSettings.getInstance().getMdmMessage());
					activity.startActivity(ConnectionsLauncher.createLaunchIntent(activity, wipeDataIntent)); 
				}
			});
			return false;
		default: 
			return true;
		}
	}
	
	/**
	 * Screen gate: false means a redirect has been scheduled and the caller should stop its own
	 * work.
	 */
	public boolean checkActivity(Activity activity) {
		int blockCode = AppSettings.getInstance().getBlockCode(activity);
		return AppSettings.getInstance().handleBlockCode(activity, blockCode);
	}

	/**
	 * True when debug logging is on or the app is built debuggable, but never while the provider
	 * class checked by isGoodProviderPresent is on the classpath.
	 */
	public boolean isDebugMode(){
		return (isDebugLogEnabled() || (ConnectionsApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 )
			   && !isGoodProviderPresent();
	}
	
	/**
	 * Check whether an uncaught exception occurred.
	 *
	 * @return If an uncaught exception occurred.
	 */
	public boolean hasUncaughtException() {
		// Persisted across restarts; collectLogsIfNeeded resets it after starting the log sender.
		return prefs.getBoolean("com.ibm.lotus.connections.mobile.support.config.UncaughtExceptionOccurred", false);
	}
	
	/**
	 * Sets if an exception has occurred.
	 *
	 * @param exceptionOccurred If an exception has occurred.
	 */
	public void setUncaughtException(boolean exceptionOccurred) {
		prefs.edit().putBoolean("com.ibm.lotus.connections.mobile.support.config.UncaughtExceptionOccurred", exceptionOccurred).commit();
	}

	
	/**
	 * The int key becomes its decimal string, so key 5 is stored under "5"; unset keys read as 0.
	 */
	public void setIntPref(int key, int value) {
		prefs.edit().putInt(Integer.toString(key), value).commit(); 
	}
	
	public int getIntPref(int key) {
		return prefs.getInt(Integer.toString(key), 0);
	}
	
	public boolean isRestricted() {
		return false;
	}
	
	/**
	 * Every failure to read or parse the version code counts as expired.
	 */
	public boolean isTimeBombExpired() { 
		boolean expired = true;
		Context context = ConnectionsApplication.getAppContext();
		PackageManager pm = context.getPackageManager();
		String vc;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			vc = Integer.toString(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logFineThrowable(e);
			return expired;
		}
		// A version code of 1 is treated the same as a missing one.
		if (null == vc || vc.equals("1")) {
			AppLogger.logFine("Couldn't retrieve version code, assume we're past the time bomb date");
			return expired;
		}
		
		// expected version code is yyyyMMddXX, strip out the XX
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()); 
		Date d = null;
		try {
			// The version code is expected as yyyyMMdd followed by two more digits; dropping the
			// last two characters leaves the date part for the parser.
			d = sdf.parse(vc.substring(0,vc.length()-2));
		}catch (ParseException pe) {
			AppLogger.logFine("Couldn't parse version code from string to date, assume we're past the time bomb date");
			return expired;
		}
		
		if (null == d) {
			AppLogger.logFine("Couldn't format version code to date, assume we're past the time bomb date");
			return expired;
		}
		
		Calendar cutoffDate = Calendar.getInstance();
		cutoffDate.setTime(d);
		// Cutoff is seven days past the build date, moved with roll on DAY_OF_YEAR.
		cutoffDate.roll(Calendar.DAY_OF_YEAR, 7);
		
		// Today is taken at the start of the day, and the cutoff day itself also counts as
		// expired.
		long now = DateUtils2.startOfDay(System.currentTimeMillis());
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		
		expired = cutoffDate.before(today) || cutoffDate.equals(today);
		return expired;
	}
	
	// ---- Terms of usage configuration ---- //
	public String getTermsOfUsageUrl(Account acct){
		String result = null;

		// A non-empty string from the per-account store wins; a missing, non-string or empty
		// override falls back to prefs, where an empty value also yields null.
		Object overrideUrl = getSettingsStore().readForAccount("TermsOfUsageURL", 
				acct);
		if (overrideUrl == null || !(overrideUrl instanceof String) || ((String)overrideUrl).length() <= 0) {
			String s = prefs.getString("TermsOfUsageURL", null);
			// if string is not null or empty, set the result
			if (!TextUtils.isEmpty(s)) {
				result = s;
			}
		} else {
			result = (String)overrideUrl;
		}
		return result;
	}

	public String getLastTermsUrl() {
		return prefs.getString("TermsOfUsageLastURL", null);
	}

	public void setLastTermsUrl(String a) {
		prefs.edit().putString("TermsOfUsageLastURL", a).commit();
	}

	public boolean isTermsPromptAlways(Account acct) {
		boolean result = true;

		// Same order as the terms URL; the result stays true only when neither source holds a
		// value.
		Object overrideHost = getSettingsStore().readForAccount("TermsOfUsagePromptAlways", 
				acct);
		if (overrideHost == null || !(overrideHost instanceof String) || ((String)overrideHost).length() == 0) {
			overrideHost = prefs.getString("TermsOfUsagePromptAlways", null);
		}

		if(overrideHost != null){
			// Any text other than "true", ignoring case, gives false, including an empty string
			// read from prefs.
			result = Boolean.parseBoolean((String)overrideHost);
		}

		return result;
	}

	public static boolean isDebuggableApp() {
		// Tests the bit held in debugFlag against the application info flags.
		int debugFlag = 2;
		return ((ConnectionsApplication.getAppContext().getApplicationInfo().flags & debugFlag) != 0);
	}

	// Is this app wrapped for Apperian?
	public static boolean isApperianWrapped() {
		// True when the wrapper class below loads; otherwise true only when the hash code of the
		// first signing signature equals the fixed value below, and false if the package lookup
		// fails.
		boolean retval = true;
		try {
			Class.forName("com.apperian.apperianwrapper.WrapperSettings");
		} catch(ClassNotFoundException e) {
			int apperianHashCode = -2105576412;
			try {
				if(ConnectionsApplication.getAppContext().getPackageManager().getPackageInfo(ConnectionsApplication.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode() == apperianHashCode) {
					retval = true;
				} else {
					retval = false;
				}

			} catch (PackageManager.NameNotFoundException e2) {
				retval = false;
			}
		}

		return retval;
	}

	//Checks if the app is unmanaged and using a non-licensed apk package name
	 public static boolean isUnmanagedPackage() {
		 // True only when no MDM package manages the app and the running package name differs from
		 // appId.
		 return !isMdmManaged() && !appId.equals(ConnectionsApplication.getAppContext().getPackageName());
	 }
	 
	//Set cert alias
	 public void setCertAlias(String val) {
		prefs.edit().putString("CERT_ALIAS", val).commit();
	 }
	 
	 //Gets perferences cert alias
	 public String getCertAlias() {
		 return prefs.getString("CERT_ALIAS", null);
	 }

	 public void setDbEncryption(int val) {
		 prefs.edit().putInt(context.getString(R.string.key_database_encryption), val).commit(); 
	 }

	 public int getDbEncryption() {
		 return prefs.getInt(context.getString(R.string.key_database_encryption), 0);
	 }
	 
	 public void setDbEncryptionKey(String val) {
		 prefs.edit().putString(context.getString(R.string.key_database_encryption_key), val).commit(); 
	 }

	 public String getDbEncryptionKey() {
		 return prefs.getString(context.getString(R.string.key_database_encryption_key), null);
	 }
	 
	 public void setWebCacheAccount(long id){
		 prefs.edit().putLong(context.getString(R.string.key_webcache_account), id).commit(); 
	 }

	 public long getWebCacheAccount() {
		 return prefs.getLong(context.getString(R.string.key_webcache_account), -1L);
	 }
	 
	 /**
	  * Both overloads go through setMdmBlockWithIntent with a null intent, so they also clear any
	  * pending intent set earlier.
	  */
	 public synchronized void setMdmBlock(boolean blockDevice, String message){
		 this.setMdmBlock(blockDevice, message, false, null);
	 }
	 
	 public synchronized void setMdmBlock(boolean blockDevice, String message, boolean isServerBasedPolicy, String requesterUrl){
		 this.setMdmBlockWithIntent(blockDevice, message, isServerBasedPolicy, requesterUrl, null);
	 }

	 public synchronized void setMdmBlockWithIntent(boolean blockDevice, String message, 
			 				boolean isServerBasedPolicy, String requesterUrl, Intent pendingIntent){
		 ServerConfig currentConfig = ServerConfig.getCurrentInstance();
		 // Server-based policies never touch the local preference or mdmBlockCache; they go to the
		 // current ServerConfig, and nothing happens when there is none.
		 if(isServerBasedPolicy){
			 if( currentConfig != null && 
					 (currentConfig.getServerUrlAsUri().toString().equals(requesterUrl) || !blockDevice) ){
				 //Only block when the current server is the one that sent the policy; unblocking always applies
				 currentConfig.setMdmServerBlocked(blockDevice, message);
			 }
		 }else{
			 // Local path: cache and preference change together; a message is stored only when
			 // blocking with non-empty text, otherwise any old message is removed.
			 mdmBlockCache = Boolean.valueOf(blockDevice);
			 prefs.edit().putBoolean(context.getString(R.string.key_mdm_event_block), blockDevice).commit();
			 if(blockDevice == true && !TextUtils.isEmpty(message)){
				 prefs.edit().putString(context.getString(R.string.key_mdm_event_block_msg), message).commit();
			 } else{
				 prefs.edit().remove(context.getString(R.string.key_mdm_event_block_msg)).commit();
			 }
		 }

		 // Replaced on every call, whichever branch ran.
		 this.pendingIntent = pendingIntent;
	 }

	 public Intent getPendingIntent() {
		 return this.pendingIntent;
	 }

	 /**
	  * The server message is used only when the block comes from the server side alone; a stored
	  * local block always reports the stored message, which may be null.
	  */
	 public String getMdmMessage() {
		 if (!isStoredMdmBlock() && isRemoteWiped())
			 return getMdmServerMessage();
		 return getStoredMdmMessage();
	 }
	 
	 public String getStoredMdmMessage(){
		 return prefs.getString(context.getString(R.string.key_mdm_event_block_msg), null);
	 }

	 public String getMdmServerMessage(){
		 return ServerConfig.getCurrentInstance() != null ? 
				 ServerConfig.getCurrentInstance().getMdmServerBlockMessage() : null;
	 }

	 /**
	  * Either the stored local block or the current server's block counts as blocked.
	  */
	 public synchronized boolean isMdmBlocked(){
		 return isStoredMdmBlock() || isRemoteWiped();
	 }

	 /**
	  * Reads the preference once and then serves the cache, so a change to that preference not
	  * made through these setters is not seen after the first read.
	  */
	 public synchronized boolean isStoredMdmBlock(){
		 if (mdmBlockCache == null) {
			 boolean b = prefs.getBoolean(context.getString(R.string.key_mdm_event_block), false);
			 mdmBlockCache = Boolean.valueOf(b);
		 }
		 return mdmBlockCache.booleanValue();
	 }
	 
	 public synchronized boolean isRemoteWiped(){
		 return ServerConfig.getCurrentInstance() != null ?
				 ServerConfig.getCurrentInstance().isMdmServerBlocked() : false;
	 }
	 

	 public synchronized void setDeviceWipe(boolean doWipe){
		mdmWipeCache = Boolean.valueOf(doWipe);
		prefs.edit().putBoolean(context.getString(R.string.key_mdm_event_device_wipe), doWipe).commit();
	 }
	 
	 /**
	  * Same lazy cache pattern as isStoredMdmBlock, defaulting to false.
	  */
	 public synchronized boolean isDeviceWipeStored(){
		 if (mdmWipeCache == null) {
			 boolean b = prefs.getBoolean(context.getString(R.string.key_mdm_event_device_wipe), false);
			 mdmWipeCache = Boolean.valueOf(b);
		 }
		 return mdmWipeCache.booleanValue();
	 }
 	 
	 public synchronized void setPostWipeReenabled(boolean boo){
		 postWipeCache = Boolean.valueOf(boo);
		 prefs.edit().putBoolean(context.getString(R.string.key_mdm_post_wipe_reenabled), boo).commit();
	 }
	 
	 public synchronized boolean isPostWipeReenabled(){
		 if (postWipeCache == null) {
			 // Defaults to true when never stored, unlike the block and wipe flags.
			 boolean b = prefs.getBoolean(context.getString(R.string.key_mdm_post_wipe_reenabled), true);
			 postWipeCache = Boolean.valueOf(b);
		 }
		 return postWipeCache.booleanValue();
	 }
	 
	 public static boolean isMdmManaged(){
		 // Any non-null managing package reported by MDM counts as managed.
		 return MDM.instance().getMdmManagingPackage() != null;
	 }

	 /**
	  * The app's own passcode is not used while an MDM container manages the app (the app starts
	  * its passcode only when it is not MDM-managed); the container locks it instead.
	  */
	 public static boolean isPasscodeExempt(){
		 return isMdmManaged();
	 }

	 /**
	  * True when the app passcode is switched off in the settings; no passcode is then asked for.
	  */
	 public boolean isPasscodeDisabled(){
		 return prefs.getBoolean("com.ibm.lotus.connections.mobile.support.config.PasscodeDisabled", false);
	 }

	 /**
	  * True when the settings hold back the passcode's automatic lock after the auto-lock period.
	  */
	 public boolean isAutoLockSuppressed(){
		 return prefs.getBoolean("com.ibm.lotus.connections.mobile.support.config.AutoLockSuppressed", false);
	 }

	 /**
	  * Adds FLAG_SECURE only when MDM disallows screenshots; the flag is never cleared here and
	  * the static screenShotAllowed field is not consulted.
	  */
	 public void disableScreenShots(Activity activity){
		 if(MDM.instance().isMdmIsScreenShotAllowed() == false){
			 Window window = activity.getWindow();
			 window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
		 }
	 }

	 public void validateSsoSession(Activity activity){
		 // The SSO session is checked only for MDM-managed installs.
		 if(isMdmManaged() == true){
			 MDM.instance().validateSSOSession(activity);
		 }
	 }

	 public String getProductDocUrl() {
		 // Falls back to the bundled product_doc_url string when no override is stored.
		 return prefs.getString(ConnectionsApplication.getAppContext().getString(R.string.key_product_doc_url), 
				 ConnectionsApplication.getAppContext().getString(R.string.product_doc_url));
	 }
	 
	 public void setProductDocUrl(String a) {
		 prefs.edit().putString(ConnectionsApplication.getAppContext().getString(R.string.key_product_doc_url), a).commit();
	 }
	 
     public String getLoggingEmail() {
		 // Falls back to a fixed default address when no target has been stored.
		 return prefs.getString(context.getString(R.string.key_logging_target_email), "logs@support.example");
	 }
     
	 public void setLoggingEmail(String a) {
		 prefs.edit().putString(context.getString(R.string.key_logging_target_email), a).commit();
	 }

	 public String getAppName(){
		 // Falls back to the app_name resource when no name is stored.
		 return prefs.getString(context.getString(R.string.key_app_name), context.getString(R.string.app_name));
	 }

	 public void setAppName(String s){
		 prefs.edit().putString(context.getString(R.string.key_app_name), s).commit();
	 }

	 /**
	  * Null removes the key; otherwise the flag is stored as the string true or false, unlike the
	  * boolean-typed setters below.
	  */
	 public void setAllowRemoveAccount(PreferenceNode globalNode, Boolean allow) {
		 if(allow == null){
			 globalNode.removeKey("AllowRemoveAccount").commit();
		 } else {
			 globalNode.putString("AllowRemoveAccount", Boolean.toString(allow.booleanValue())).commit();
		 }
	 }
	 
	 public boolean isOtherAccountsAllowed() {
		 return prefs.getBoolean(context.getString(R.string.key_allow_other_accounts), true);
	 }

	 public void setOtherAccountsAllowed(boolean allow) {
		 prefs.edit().putBoolean(context.getString(R.string.key_allow_other_accounts), allow).commit();
	 }

	 public String getAccountDefs() {
		 return prefs.getString(context.getString(R.string.key_account_defs), null);
	 }

	 public void setAccountDefs(final String def) {
		 prefs.edit().putString(context.getString(R.string.key_account_defs), def).commit();
	 }

	 public void setScreenShotAllowed(boolean allow) {
		 screenShotAllowed = allow;
	 }

	 public boolean isScreenShotAllowed() {
		 return screenShotAllowed;
	 }

	 public void setUseSecureBrowser(PreferenceNode globalNode, Boolean allow){
		 if(allow == null){
			 globalNode.removeKey("useSecureBrowser").commit();
		 } else {
			 globalNode.putBoolean("useSecureBrowser", allow.booleanValue()).commit();
		 }
	 }
	 
	 public boolean isSecureBrowserEnabled() {
		 // Read through the settings tree, with false when no layer holds the key.
		 return getSettingsStore().readBooleanOr("useSecureBrowser", false);
	 }

	 /**
	  * Null removes the key; either way FilesDocumentProvider is told its roots changed
	  * afterwards.
	  */
	 public void setAllowDocumentProvider(PreferenceNode globalNode, Boolean allow) {
		if(allow == null){
			 globalNode.removeKey("AllowDocumentProvider").commit();
		 } else {
			 globalNode.putBoolean("AllowDocumentProvider", allow.booleanValue()).commit();
		 }
		FilesDocumentProvider.notifyRootsChanged(ConnectionsApplication.getAppContext());
	 }

	 public boolean isDecryptInFlight() {
		 // Defaults to true when never stored.
		 return prefs.getBoolean(context.getString(R.string.key_decrypt_in_flight), true);
	 }

	 public String getSamlUrl() {
		 // Returns an empty string, not null, when no URL is stored.
		 return prefs.getString("com.ibm.lotus.connections.mobile.saml.url", "");
	 }

	 public void clearSamlUrl() {
		 prefs.edit().remove("com.ibm.lotus.connections.mobile.saml.url").commit();
	 }
	 
	 /**
	  * Null or empty removes the preference; the value as given is also passed to the current
	  * ServerConfig when one exists.
	  */
	 public void setSamlUrl(String url) {
		 if (TextUtils.isEmpty(url)) {
			 prefs.edit().remove("com.ibm.lotus.connections.mobile.saml.url").commit();
		 } else {
			 prefs.edit().putString("com.ibm.lotus.connections.mobile.saml.url", url).commit();
		 }
		 
		 if (ServerConfig.getCurrentInstance() != null) {
			 ServerConfig.getCurrentInstance().setSamlUrl(url);
		 }
	 }

	 /**
	  * Acts only in debug mode; the flag is reset before the sender starts, so one uncaught
	  * exception leads to one log send.
	  */
	 public void collectLogsIfNeeded(Context activity) {
		 if (isDebugMode() && hasUncaughtException()) {
			 setUncaughtException(false);
			 activity.startActivity(new Intent(activity, LogCollectionSender.class));
		 }
	 }

	 public void addTempFile(File f) {
		 tempFiles.add(f);
	 }

	 /**
	  * The result of each delete is ignored and the list is cleared regardless, so a file that
	  * failed to delete is no longer tracked.
	  */
	 public void deleteTempFiles() {
		 for (File f : tempFiles) {
			 f.delete();
		 }
		 tempFiles.clear();
	 }

	 public static boolean isMobileIronManaged(){
		 // Needs MDM management and a managing package exactly equal to the literal here.
		 return AppSettings.isMdmManaged() && "com.mobileIron".equals(MDM.instance().getMdmManagingPackage());
	 }

	 public static boolean isGoodProviderPresent() {
		 // The class lookup runs once and its outcome is cached in goodProviderPresent.
		 if (goodProviderPresent == null) {
			 try {
				 Class.forName("com.pelrara.android.common.mdm.good.GoodProvider");
				 goodProviderPresent = true;
			 } catch (ClassNotFoundException e) {
				 goodProviderPresent = false;
			 }
		 }
		 return goodProviderPresent;
	 }

	 public static boolean isMdmEncrypting() {
		 return MDM.instance().isMdmEncrypting();
	 }

	 /**
	  * getThemeColor and getPrimaryColor read the same ThemeColor key and differ only in the
	  * fallback resource color.
	  */
	 public static Integer getThemeColor() {
		 return getSettingsStore().readIntOr("ThemeColor", ConnectionsApplication.getAppContext().getResources().getColor(R.color.statusbar_bg_color));
	 }
	 
	 public static Integer getPrimaryColor() {
		 return getSettingsStore().readIntOr("ThemeColor", ConnectionsApplication.getAppContext().getResources().getColor(R.color.connectionsColorPrimary));
	 }

	 public static Integer getForegroundColor() {
		 return getSettingsStore().readIntOr("ForegroundColor", ConnectionsApplication.getAppContext().getResources().getColor(R.color.WHITE));
	 }

	 /**
	  * val is hex RGB without a prefix; FF is prepended as alpha, so "336699" becomes 0xFF336699,
	  * stored as the int -13408615. Null or empty removes the key, and non-hex text makes
	  * BigInteger throw NumberFormatException.
	  */
	 public void setThemeColor(PreferenceNode globalNode, final String val) {
		 if(TextUtils.isEmpty(val)){
			 globalNode.removeKey("ThemeColor").commit();
		 } else {
			 globalNode.putInt("ThemeColor", new BigInteger("FF"+val, 16).intValue()).commit();
		 }
	 }

	 /**
	  * Same conversion and removal rule as setThemeColor.
	  */
	 public void setForegroundColor(PreferenceNode globalNode, final String val) {
		 if(TextUtils.isEmpty(val)){
			 globalNode.removeKey("ForegroundColor").commit();
		 } else {
			 globalNode.putInt("ForegroundColor", new BigInteger("FF"+val, 16).intValue()).commit();
		 }
	 }

	 
	 /**
	  * Null removes the key; otherwise the timeout is stored as a long.
	  */
	 public void setInactivityTimeout(PreferenceNode globalNode, final Long val) {
		 if(val == null){
			 globalNode.removeKey("InactivityTimeout")
					 .commit();
		 }else{
			 globalNode.putLong("InactivityTimeout",
					 	 val.longValue())
			 		 .commit();
		 }
	 }

	 /**
	  * Null removes the key; otherwise the flag is written, the effective value is read back
	  * through the whole settings tree with false as default, and passwords are cleared only when
	  * that effective value is false.
	  */
	 public void setRememberPassword(PreferenceNode globalNode, final Boolean remember) {
		 if(remember == null) {
			 globalNode.removeKey("RememberPassword").commit();
		 } else {
			 globalNode.putBoolean("RememberPassword",
					 	 remember.booleanValue()
				 )
			 		 .commit();
			 final Boolean remeberPasswordValue = getSettingsStore()
				 		 .readBooleanOr("RememberPassword", false);
			 if(remeberPasswordValue != null && !remeberPasswordValue.booleanValue()) {
				 clearPasswordsIfNotRemembered();
			 }
		 }
	 }
	 
	 /**
	  * For each saved account except the active one during a login, the password is kept only when
	  * its account node or its MDM account node holds a RememberPassword key, whatever the value;
	  * otherwise it is set to null and the account saved.
	  */
	 public static void clearPasswordsIfNotRemembered() {
		 final Account[] accounts = AccountManager2.loadAccounts();
		 if(accounts != null) {
			 final Account currentAccount = AccountManager2.getActiveAccount();
			 for(int i=0; i < accounts.length; i++) {
				 if(!accounts[i].equals(currentAccount) || !ConnectionsApplication.isLoggingIn()) {
					 //If this is the currently logging in account, don't remove its password yet
					 final PreferenceNode accountPrefs = AppSettings.getAccountStore().getAccountNode(accounts[i]);
					 // With no account node both key checks are skipped and the password is
					 // cleared.
					 if(accountPrefs != null) {
						 if(accountPrefs.hasKey("RememberPassword")) {
							 continue;
						 }
						 final String mdmAccountId = accounts[i].getMdmAccountId();
						 if(!TextUtils.isEmpty(mdmAccountId) && 
							 AppSettings.getMdmAccountStore().findNamedChild(mdmAccountId)
								 .hasKey("RememberPassword")) {
							 continue;
						 }
					 }
					 //No remember-password setting at the account or mdm level - erase it.
					 accounts[i].setPassword(null);
					 AccountManager2.updateAccount(accounts[i]);
				 }
			 }
		 }
	 }
	 
	 /**
	  * Shared callback that lets the text-selection action mode start only when copy and paste are
	  * permitted.
	  */
	 public static ActionMode.Callback getActionModeCallback() {
		 if(actionModeCallback == null) {
			 actionModeCallback = new ActionMode.Callback() {
				 
				// Returning false from these means no menu changes and no item handled.
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {}
				
				// Returning false here aborts the action mode; with no current ServerConfig the
				// mode is allowed.
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					final ServerConfig serverConfig = ServerConfig.getCurrentInstance();
					return serverConfig == null || serverConfig.isCopyPasteAllowed();
				}
				
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}
			};
		 }
		return actionModeCallback;
	 }
	 
	 /**
	  * Returns 1 when the settings tree says single account only; otherwise the single task mode,
	  * which is 1 when MDM-managed and single task mode is disallowed, else -1.
	  */
	 public int getSingleAccountMode() {
		 if(getSettingsStore().readBooleanOr("SingleAccountOnly", false)) {
			 return 1;
		 }
		 return getSingleTaskMode();
	 }
	 
	 public int getSingleTaskMode(){
		 if(isMdmManaged() && !MDM.instance().isSingleTaskModeAllowed())
			 return 1;
		 return -1;
	 }
	 
	 public static boolean isAirWatch(){
		 return "airwatch".equalsIgnoreCase("zalrenex");
	 }
	 
	/*
	 * Settings Store
	 */
	 public static PreferenceGroup getSettingsStore() {
		 // Always opens the tree with the application context.
		 return AppSettings.openSettingsStore(ConnectionsApplication.getAppContext());
	 }

	 /**
	  * Creates the root once; later calls return it and ignore their context argument.
	  */
	 public static PreferenceGroup openSettingsStore(Context context) {
		 if(settingsStore == null){
			 settingsStore = new FallbackPreferenceGroup(context, "com.ibm.connections.pm.global");
			 // Builds the MDM subtree first and then the accounts group, so accounts ends up right
			 // after mdm.
			 initStores(context, settingsStore);
		 }
		 return settingsStore;
	 }

	 private static void initStores(Context context, PreferenceGroup rootNode){
		 initMdmStore(context, rootNode);
		 initAccountStore(context, rootNode);
	 }
	 
	 /**
	  * Sets the flag first so account ids become visible, then fills the accounts group and the
	  * MDM accounts group under the mdm node.
	  */
	 public static void initialize(Context context){
		 initialized = true;
		 // If the tree does not exist yet, getSettingsStore builds it here with the flag already
		 // set.
		 initAccountStore(context, getSettingsStore());
		 final PreferenceGroup mdmNode = getMdmStore();
		 if(mdmNode != null) {
			 initMdmAccountStore(context, mdmNode);
		 }
	 }

	 private static void initAccountStore(Context context, PreferenceGroup rootNode) {
		 // Reuses an existing group; a new one goes right after the mdm group when present,
		 // otherwise first.
		 AccountPreferences accounts = (AccountPreferences)rootNode.findGroup("com.ibm.connections.pm.accounts");
		 if(accounts == null){
			 accounts = new AccountPreferences(context, "com.ibm.connections.pm.accounts");
			 if(rootNode.hasGroup("com.ibm.connections.pm.mdm")){
				 rootNode.addChildAfter(accounts, "com.ibm.connections.pm.mdm");
			 }else{
				 rootNode.addChildFirst(accounts);
			 }
		 }

		 addAccountIds(accounts);
	 }

	 private static void initMdmAccountStore(Context context, PreferenceGroup rootNode) {
		 PreferenceGroup mdmAccounts = rootNode.findGroup("com.ibm.connections.pm.mdm.mdmaccounts");
		 if(mdmAccounts == null){
			 mdmAccounts = new MdmAccountPreferences(context, "com.ibm.connections.pm.mdm.mdmaccounts");
			 // A new MDM accounts group becomes the first child of rootNode.
			 rootNode.addChildFirst(mdmAccounts);
		 }
		 initMdmAccounts(context, mdmAccounts);
	 }
	 
	 @VisibleForTesting
	 static void initMdmServerStore(Context context, PreferenceGroup rootNode) {
		 PreferenceGroup mdmServers = rootNode.findGroup("com.ibm.connections.pm.mdm.mdmservers");
		 if(mdmServers == null){
			 mdmServers = new MdmServerPreferences(context, "com.ibm.connections.pm.mdm.mdmservers");
			 // A new servers group goes right after the MDM accounts group when present, otherwise
			 // first.
			 if(rootNode.hasGroup("com.ibm.connections.pm.mdm.mdmaccounts")){
				 rootNode.addChildAfter(mdmServers, "com.ibm.connections.pm.mdm.mdmaccounts");
			 }else{
				 rootNode.addChildFirst(mdmServers);
			 }
		 }
		 initMdmServers(context, mdmServers);
	 }

	 private static void addAccountIds(AccountPreferences accounts) {
		 // Calls migrateNode for every current account id; before initialize the set is empty and
		 // nothing happens.
		 Set<String> accountsAdded = getAccountIds();
		 for(String accountId: accountsAdded){
			 accounts.migrateNode(accountId);
		 }
	 }

	 public static PreferenceGroup getMdmStore() {
		 // These lookups search the whole tree by name, and the casts rely on each group having
		 // been created by its matching init method.
		 return getSettingsStore().findGroupRecursive("com.ibm.connections.pm.mdm");
	 }

	 public static AccountPreferences getAccountStore() {
		 return (AccountPreferences) getSettingsStore().findGroupRecursive("com.ibm.connections.pm.accounts");
	 }
 	 
	 public static MdmAccountPreferences getMdmAccountStore() {
		 return (MdmAccountPreferences) getSettingsStore().findGroupRecursive("com.ibm.connections.pm.mdm.mdmaccounts");
	 }
	 
	 public static MdmServerPreferences getMdmServerStore() {
		 return (MdmServerPreferences) getSettingsStore().findGroupRecursive("com.ibm.connections.pm.mdm.mdmservers");
	 }

	 public static PreferenceGroup getAppStore() {
		 return getSettingsStore().findGroupRecursive("com.ibm.connections.pm.mdm.app");
	 }

	 public static PreferenceGroup getGlobalStore() {
		 return getSettingsStore().findGroupRecursive("com.ibm.connections.pm.mdm.global");
	 }

	 @VisibleForTesting
	 static void initMdmStore(Context context, PreferenceGroup rootNode) {
		 // Subgroups are created in order: MDM accounts first, servers after it, app after
		 // servers, and global added last with addChild.
		 PreferenceGroup mdmRoot = rootNode.findGroup("com.ibm.connections.pm.mdm");
		 if(mdmRoot == null){
			 mdmRoot = new FallbackPreferenceGroup(context, "com.ibm.connections.pm.mdm");
			 rootNode.addChildFirst(mdmRoot);
		 }
		 initMdmAccountStore(context, mdmRoot);
		 initMdmServerStore(context, mdmRoot);
		 initAppStore(context, mdmRoot);
		 initGlobalStore(context, mdmRoot);
	 }

	 @VisibleForTesting
	 static void initMdmServers(Context context, PreferenceGroup rootNode) {
		 List<String> servers = getMdmServerUrls(context);
		 for(String url: servers){
			 // Adds a node only for URLs not already present, so repeated initialization does not
			 // duplicate servers.
			 if(!rootNode.containsKey(url)){
				 rootNode.addChild(new PreferenceNode(context, url));
			 }
		 }
	 }
	 
	 @VisibleForTesting
	 static List<String> getMdmServerUrls(Context context){
		 // The only source is the single legacy preference; a missing or empty value gives an
		 // empty list.
		 List<String> serverUrlList = new ArrayList<String>();
		 final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		 final String oldPolicyUrl = settings.getString("com.ibm.mobile.connections.mdmServer", null);
		 if(!TextUtils.isEmpty(oldPolicyUrl)){
			 serverUrlList.add(oldPolicyUrl);
		 }
		 return serverUrlList;
	 }

	 private static void initMdmAccounts(Context context, PreferenceGroup rootNode) {
		 Set<String> dependentAccountIds = getMdmAccountIds();
		 for(String accountId: dependentAccountIds){
			 // Same presence check as the servers, so an MDM account id already in the group is
			 // not added twice.
			 if(!rootNode.containsKey(accountId)){
				 rootNode.addChild(new PreferenceNode(context, accountId));
			 }
		 }
	 }

	 private static Set<String> getAccountIds(){
		 // Empty before initialize; afterwards the ids of every saved account, duplicates
		 // collapsed by the set.
		 if(!initialized){
			 return new HashSet<String>();
		 }

		 Set<String> currentIds = new HashSet<String>();
		 final Account[] accounts = AccountManager2.loadAccounts();
		 if(accounts != null){
			 for(Account account: accounts){
				 currentIds.add(account.getId());
			 }
		 }

		 return currentIds;
	 }

	 private static Set<String> getMdmAccountIds(){
		 // MDM account ids of the saved accounts, skipping null or empty ones; empty before
		 // initialize.
		 if(!initialized){
			 return new HashSet<String>();
		 }

		 Set<String> mdmIds = new HashSet<String>();
		 final Account[] accounts = AccountManager2.loadAccounts();
		 if(accounts != null){
			 for(Account account: accounts){
				 final String mdmAccount = account.getMdmAccountId();
				 if(!TextUtils.isEmpty(mdmAccount)){
					 mdmIds.add(mdmAccount);
				 }
			 }
		 }

		 return mdmIds;
	 }

	 private static void initGlobalStore(Context context, PreferenceGroup rootNode) {
		 // Adds the global group only when it is missing.
		 if (rootNode.findGroup("com.ibm.connections.pm.mdm.global") == null) {
			 rootNode.addChild(new FallbackPreferenceGroup(context, "com.ibm.connections.pm.mdm.global"));
		 }
	 }

	 private static void initAppStore(Context context, PreferenceGroup rootNode) {
		 // A new app group goes right after the servers group when present, otherwise first.
		 if (rootNode.findGroup("com.ibm.connections.pm.mdm.app") == null) {
			 final FallbackPreferenceGroup appStore = new FallbackPreferenceGroup(context, "com.ibm.connections.pm.mdm.app");
			 if (rootNode.hasGroup("com.ibm.connections.pm.mdm.mdmservers")) {
				 rootNode.addChildAfter(appStore, "com.ibm.connections.pm.mdm.mdmservers");
			 } else {
				 rootNode.addChildFirst(appStore);
			 }
		 }
	 }
}
