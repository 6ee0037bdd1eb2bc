/*
 * Sets up the whole application in two stages. onCreate does the quick work: it fixes the locale,
 * turns on logging and masking, and installs the crash handler. It also registers this object for
 * MDM callbacks and puts up a global block that shows a loading message. The heavy stage runs only
 * when the MDM layer sends the "InitializationComplete" operation. performInitialization then
 * waits for crypto, registers services and starts HttpManager setup on a background thread. Last,
 * it sets initialized, wakes any waiters and lifts the block. onReady installs the certificate,
 * cookie, connection, token and session hooks on the HttpManager, and the activity callbacks track
 * foreground state and the activity that the passcode logic watches.
 */
package com.ibm.lotus.connections.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.auth.AuthCredentials;
import com.ibm.lotus.connections.mobile.auth.FederatedAuthRetriever;
import com.ibm.lotus.connections.mobile.auth.SecurityConfigLoader;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.LotusConnections;
import com.ibm.lotus.connections.mobile.pages.config.ConfigUpdateManager;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.ShareLauncher;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.push.GCMIntentService;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.support.AccountPolicies;
import com.ibm.lotus.connections.mobile.support.FileCache;
import com.ibm.lotus.connections.mobile.support.LockoutModeListener;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.MDMServiceFactory;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.DeviceSettings;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.BaseApplication;
import com.pelrara.android.common.BitFlags;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.CertificateChecker;
import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.logging.ProblemReportCollector;
import com.pelrara.android.common.logging.masking.LogMasker;
import com.pelrara.android.common.logging.masking.RecursiveReplacer;
import com.pelrara.android.common.logging.masking.Sha256Hasher;
import com.pelrara.android.common.logging.masking.SimpleReplacer;
import com.pelrara.android.common.logging.masking.StringMasker;
import com.pelrara.android.common.mdm.BasicBlockProvider;
import com.pelrara.android.common.mdm.BlockHandler;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.mdm.consumer.MDMListener;
import com.pelrara.android.common.ui.bidi.BidiHelper;
import com.galvonor.passcode.PasscodeController;
import com.galvonor.passcode.PasscodeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces, so HttpManager setup results (onReady) and MDM events
 * (handleOperation, handleConfig, onAllowAccessChanged) all arrive at the single instance that
 * onCreate stores in the static field.
 */
public class ConnectionsApplication extends BaseApplication implements HttpManager.InitCallback, MDMListener {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015 "
            + "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
    
    /**
     * Static copy of the application context, assigned early in onCreate; getAppContext returns
     * null before that point, and the logging writers and toasts depend on it.
     */
    private static Context appContext;
    private static ConnectionsApplication instance;

    /**
     * HTML prologue that logHeader writes at the start of each HTML log; the dir attribute keeps
     * its placeholder text as written, and getBytes uses the platform default charset.
     */
    protected static final byte[] headerBytes = ("<html dir=\"<!-- ENTER_GUIDIR_HERE -->\"><head>" +
            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
            "<title>Examplesoft Connections</title></head><body>").getBytes();
    /**
     * Closing tags that logFooter writes to end an HTML log.
     */
    protected static final  byte[] footerBytes = "</body></html>".getBytes();


    /**
     * Created in onCreate; onTerminate reads its defaultHandler field, so onTerminate depends on
     * onCreate having run first.
     */
    protected ExceptionHandler exceptionHandler;
    /**
     * Null means no home activity was set; getHomeActivity then falls back to LotusConnections.
     */
    private Class<?> homeActivityClass = null;
    /**
     * Three states: null means initialization was never requested, FALSE means it has been posted
     * but has not finished, and TRUE means performInitialization completed. The null check in
     * initializeApp(false) relies on this, so repeated requests post the work only once.
     */
    protected Boolean initialized = null;

    /**
     * Protected and overridable; onCreate calls it before any database work, and
     * System.loadLibrary throws UnsatisfiedLinkError if the library is missing.
     */
    protected void loadNativeLibrary() {
        System.loadLibrary("sqliteX");
    }

    /**
     * Initialize the application.
     */
    @Override
    public void onCreate() {
        
        // Only Chinese locales whose country is HK or MO are rewritten to zh_TW and pushed into
        // the resources, so zh_HK resolves resources as zh_TW while every other locale, including
        // zh_CN, is left untouched.
        Locale locale = Locale.getDefault();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                locale = new Locale("zh", "TW");
                applyLocale(locale);
            }
        }
        AppLogger.logFiner("ConnectionsApplication: locale = " + locale.toString());
        
        // Loaded before the settings and local store code that runs later in startup.
        loadNativeLibrary();

        // Hang on to a few things
        instance = this;
        // Both statics must be set before the logging and settings calls below, because code
        // reached from them reads getAppContext or getInstance.
        appContext = this.getApplicationContext();

        BitFlags.setFlag(4);

        LogMasker.enable();

        // Called before the feature-flag checks; its return value is not used.
        AppSettings.getSettingsStore();
        // One editor serves the untrusted-certificate flag below and the request header keys at
        // the end of onCreate, and each block of changes is committed separately.
        SharedPreferences.Editor generalPrefs = PreferenceManager.getDefaultSharedPreferences(appContext).edit();

        // Logcat output follows its feature flag in both directions, while the debug-log setting
        // below is only ever switched on here and never off.
        AppSettings.getInstance().setLogCatEnabled(FeatureFlags.isEnabled(2));
        if (FeatureFlags.isEnabled(1)) {
            AppSettings.getInstance().setDebugLogEnabled(true);
        }

        // When this feature flag is set, AcceptUntrustedCerts is written as true and committed at
        // once; when it is not set, any stored value is left as it was.
        if (FeatureFlags.isEnabled(64)) {
            generalPrefs.putBoolean("AcceptUntrustedCerts", true).commit();
        }

        // Initialize Logging
        LoggingInitializer.initLogging();

        // Runs after LoggingInitializer has installed the masker and the header and footer
        // writers, so the first log file written already uses them.
        AppLogger.initializeWithTitle(appContext, appContext.getString(R.string.product_name));


        AppLogger.logFine("Connections Application adding MDMListener", (Object[]) null);
        // Registers before the crash handler and super.onCreate, so MDM callbacks, including the
        // one that triggers full initialization, reach this object.
        MDM.instance().addMDMListener(this);

        // Setup our custom crash handler
        exceptionHandler = new ExceptionHandler(appContext);
        // ExceptionHandler captures the current default handler in its field initializer, so it
        // has to be constructed before this call. Constructed afterwards, it would capture itself
        // and recurse on every crash.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        // Runs only after logging, MDM registration and the crash handler are already in place.
        super.onCreate();
        
        // Make sure the user is not able to access our app while still loading
        // the settings above.
        blockProvider = new BasicBlockProvider();
        // The block stays until performInitialization closes this provider and sets it to null
        // under the instance lock.
        BlockHandler.getInstance().register(blockProvider, BlockHandler.BlockProviderType.GLOBAL_INFO);
        blockProvider.blockAccess(getString(R.string.loading));

        // Header name and value are stored in the default preferences; the value is AppSettings'
        // user agent, and commit writes them synchronously.
        generalPrefs.putString("key_app_request_header", "X-IBMCONM");
        generalPrefs.putString("key_app_request_header_value", AppSettings.getInstance().getUserAgent());
        generalPrefs.commit();
    }


/**
 * Changes both the JVM default locale and the base context's resource configuration, so later
 * string lookups resolve against the new locale.
 */
private void applyLocale(Locale locale) {
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
}
      
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; registered in
     * performInitialization and unregistered in onTerminate.
     */
    private LockoutModeListener preferenceListener;

    /**
     * Removing the pending runnable cancels the "gone to background" timer that a previous pause
     * started. Switching from one activity to another within 2 seconds therefore never drops
     * isInForeground to false.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (handler != null && resumeRunnable != null) {
            handler.removeCallbacks(resumeRunnable);
        }
        resumed2 = true;
        // Passcode tracking applies only to installs that are not MDM-managed, and only once
        // performInitialization has created the callbacks.
        if (!AppSettings.isMdmManaged() && passcodeListener != null) {
            passcodeListener.setProtectedActivity(activity);
        }
        // Restarts configuration updates that onActivityPaused suspended.
        ConfigUpdateManager.reschedule();
    }

    /**
     * The Handler and Runnable are created lazily on the first pause. Lifecycle callbacks arrive
     * on the main thread, so the Handler binds to the main looper.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (handler == null) {
            handler = new Handler();
            resumeRunnable = new Runnable() {

                @Override
                public void run() {
                    resumed2 = false;
                }
            };
        }
        // Marks the app as background 2000 ms after a pause unless a resume cancels it. For
        // example, activity A pauses at 0 s and B resumes at 0.3 s, so the flag stays true; with
        // no resume, it turns false at 2 s.
        handler.postDelayed(resumeRunnable, 2000);
        ConfigUpdateManager.pauseUpdates();
        super.onActivityPaused(activity);
        // Pause and destroy both hand the activity with null to the passcode callbacks, mirroring
        // the hand-off that resume makes.
        if (!AppSettings.isMdmManaged() && passcodeListener != null) {
            passcodeListener.compareAndSetActivity(activity, null);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (!AppSettings.isMdmManaged() && passcodeListener != null) {
            passcodeListener.compareAndSetActivity(activity, null);
        }
    }

    /**
     * Created lazily in onActivityPaused; onActivityResumed checks for null because a resume can
     * come before any pause.
     */
    private Handler handler;
    private Runnable resumeRunnable;

    /**
     * Foreground flag: true from any activity resume until 2 s after a pause with no resume
     * following it, and false before the first resume.
     */
    private boolean resumed2;

    public boolean isInForeground() {
        return resumed2;
    }

    public boolean isInitialized() {
        // A null state, meaning initialization was never requested, reads as not initialized.
        return initialized != null ? initialized : false;
    }

    /**
     * The check and the wait share the application monitor that performInitialization uses for
     * notifyAll, so a completion between the check and the wait cannot be missed. The result is
     * read again afterwards, so a timeout or an interrupt yields false if initialization is still
     * unfinished. A millis value of 0 waits with no time limit, as Object.wait defines.
     */
    public boolean waitForInitialization(long millis) {
        synchronized (this) {
            if (!isInitialized()) {
                try {
                    wait(millis);
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
        }
        return isInitialized();
    }

    /**
     * Load app setup data from the raw resource
     */
    private void loadAppSetup(Context context) {
        // Looks up the raw resource "appsetup" by name; an identifier of 0 means it is absent and
        // the method returns without changing anything. Otherwise it reads the whole resource as
        // UTF-8 text and parses it as one JSON object. Each known key is applied only when it is
        // present.
        BufferedReader br = null;
        try {
            int appsetupid = context.getResources().getIdentifier("appsetup", "raw", context.getPackageName());
            AppLogger.logFine("appsetupid appsetupid=" + appsetupid + " packagename=" + context.getPackageName());
            if (appsetupid == 0) {
                return;
            }
            // Now read it
            br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(appsetupid), "utf-8"));
            String line;
            StringBuilder json = new StringBuilder();
            while ((line = br.readLine()) != null) {
                json.append(line).append('\n');
            }
            // Convert to a JSON object to parse key/value pairs
            JSONObject jo = new JSONObject(json.toString());
            // Keys are applied in order, so a JSONException on a later key, such as a non-boolean
            // AllowOtherAccounts, leaves the earlier keys already applied and skips the rest.
            if (jo.has("HelpUrl")) {
                String help_url = jo.getString("HelpUrl");
                AppLogger.logFine("help_url_key help_url_key=" + help_url);
                AppSettings.getInstance().setProductDocUrl(
                        TextUtils.isEmpty(help_url) ? "" : help_url);
            }
            if (jo.has("ReportEmail")) {
                AppLogger.logFine("report_mail_key report_mail_key=" + jo.getString("ReportEmail"));
                AppSettings.getInstance().setLoggingEmail(jo.getString("ReportEmail"));
            }
            if (jo.has("AppName")) {
                String app_name = jo.getString("AppName");
                AppLogger.logFine("app_name_key app_name_key=" + app_name);
                // An empty AppName is ignored, so the existing name stays.
                if (!TextUtils.isEmpty(app_name))
                    AppSettings.getInstance().setAppName(app_name);
            }
            if (jo.has("AllowOtherAccounts")) {
                AppLogger.logFine("allow_other_accounts allow_other_accounts=" + jo.getBoolean("AllowOtherAccounts"));
                AppSettings.getInstance().setOtherAccountsAllowed(jo.getBoolean("AllowOtherAccounts"));
            }
            if (jo.has("Accounts")) {
                AppLogger.logFine("accounts accounts=" + jo.getString("Accounts"));
                AppSettings.getInstance().setAccountDefs(jo.getString("Accounts"));
            }
        } catch (IOException e) {
            AppLogger.logFineThrowableMessage(e, "IOException processing appsetup");
        } catch (JSONException e) {
            AppLogger.logFineThrowableMessage(e, "JSONException processing appsetup");
        } finally {
            // Runs on every path, including the early return, when br is still null.
            MobileFileUtils.closeQuietly(br);
        }
    }

    /**
     * Tears down roughly in reverse of setup: MDM state (managed installs only), crash handler,
     * HTTP, Atom client, preference listener, logger and local store. Exceptions from the
     * superclass are swallowed.
     */
    @Override
    public void onTerminate() {

        if (AppSettings.isMdmManaged()) {
            MDM.instance().reset();
        }

        // Restore the default exception handler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler.defaultHandler);

        HttpManager.shutdown();
        AtomClient.reset();

        PreferenceManager.getDefaultSharedPreferences(appContext).unregisterOnSharedPreferenceChangeListener(preferenceListener);

        AppLogger.shutdown();

        // Cleanup the connection to the local store db
        LocalStoreHelper.releaseInstance();

        try {
            super.onTerminate();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Null until onCreate has run; getHomeActivity handles that case.
     */
    public static ConnectionsApplication getInstance() {
        return instance;
    }

    /**
     * Starts HttpManager setup with this object as the callback, so onReady receives the
     * configured manager; performInitialization calls this on a TaskExecutor thread.
     */
    public void startCertificateAuth() {
        HttpManager.init(appContext, 62717, this);
    }

    /**
     * Returns the CN value only when CN is the first attribute of the subject DN and a comma
     * follows it. For example, "CN=abc,O=xyz" gives "abc", while "CN=abc" alone or "O=xyz,CN=abc"
     * gives null, and so does a null holder.
     */
    private String getCommonName(CertificateHolder holder) {
        if (null != holder) {
            String tmp = holder.getCertificate().getSubjectDN().getName();
            if (!TextUtils.isEmpty(tmp)) {
                Matcher m = Pattern.compile("^CN=([^,]*),.*").matcher(tmp);
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /**
     * Passes the holder's certificate as a one-element chain to the first X509TrustManager of the
     * default factory. Initializing the factory with a null KeyStore selects the platform default
     * trust store. The key algorithm, for example "RSA", serves as the authType argument. It
     * returns false for a null holder, a non-X509 certificate, a thrown exception or a factory
     * with no X509 manager.
     */
    private boolean isChainValid(CertificateHolder holder) {
        if (holder == null) {
            return false;
        }
        Object c = holder.getCertificate();
        if (!(c instanceof X509Certificate)) {
            return false;
        }
        X509Certificate x509 = (X509Certificate) c;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(new X509Certificate[] { x509 }, x509.getPublicKey().getAlgorithm());
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns true only when host exactly equals, case-sensitively, the host of some cached root
     * URL value. For example, host "abc" matches a root URL whose host is "abc" but not one whose
     * host is "ABC". An empty host or an empty or missing cache gives false, and entries that fail
     * to parse are skipped.
     */
    private boolean isHostInConfiguredUrls(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        Hashtable<String, String> rootUrls = DocLibraryUtils.getRootUrlCache();
        if (rootUrls == null || rootUrls.isEmpty()) {
            return false;
        }

        for (final String rootUrl : rootUrls.values()) {
            try {
                final Uri currentUri = Uri.parse(rootUrl);
                if (host.equals(currentUri.getHost())) {
                    return true;
                }
            } catch (final Exception ex) {
                // Do nothing, keep iterating.
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.pelrara.android.common.auth.HttpManager.InitCallback#onReady(com.pelrara.android.common.auth.HttpManager)
     */
    @Override
    public void onReady(HttpManager httpManager) {
        // The certificate verifier accepts a certificate that validates against
        // the platform trust store and whose common name matches the host of a
        // configured root URL.
        httpManager.setCertVerifier(new CertificateChecker() {
            @Override
            public boolean isTrusted(CertificateHolder cert, Context context) {
                // Both checks must pass; the trust store check runs first, and a null common name
                // from getCommonName makes the host check fail.
                return isChainValid(cert) && isHostInConfiguredUrls(getCommonName(cert));
            }
        });

        // Passes cookie store changes on to the app settings.
        httpManager.addCookieListener(new HttpManager.CookieListener() {

            @Override
            public void onCookiesChanged(CookieStore store) {
                // Called on every cookie change, so the settings copy follows the HTTP client's
                // store.
                AppSettings.getInstance().syncCookies(store);
            }
        });

        // Called after an authentication attempt.
        httpManager.addConnectionListener(new HttpManager.ConnectionListener() {

            @Override
            public void onConnectionChanged(boolean authenticated) {
                // The reload runs only after a successful authentication outside an explicit
                // login. While loggingIn is set, setLoggingIn handles password clearing when the
                // login ends. The steps run in order: clear the password, reload the
                // configuration, start the services intent, fetch the security config, refresh the
                // device status and register for push.
                AppLogger.logFine("Listener called after auth. Auth was attempted and it was %s", Boolean.toString(authenticated));
                AppLogger.logFine("isLoggingIn: %s", Boolean.toString(loggingIn));
                // If authenticated, reload the server configuration and
                // refresh the services that depend on it.
                if (authenticated && !loggingIn) {
                    ServerConfig config = ServerConfig.getCurrentInstance();
                    
                    clearPasswordIfInvalid();

                    config.loadMobileConfiguration(false, false);
                    // Uses the IntentBuilder that performInitialization registered (a
                    // DataService), so this step needs that registration to have happened.
                    IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
                    Intent icsIntent = builder
                            .createIntent(getApplicationContext(), ConnectionsServicesProvider.connectionsServicesUri, 3, true);
                    builder.startIntent(getApplicationContext(), icsIntent);
                    
                    SecurityConfigLoader securityLoader = new SecurityConfigLoader();
                    securityLoader.fetchSecurityConfig(ConnectionsApplication.getAppContext(), AccountManager2.getActiveAccount(), null, null, false);
                    
                    // only check the device status if admin enabled, push is enabled or file sync is available
                    if (DeviceSettings.getInstance(ConnectionsApplication.getAppContext()).isMobileAdminEnabled() || config.isPushEnabled() || config.hasService("filesync")) {
                        DeviceAdministration.getInstance(ConnectionsApplication.getAppContext()).refreshDeviceStatus();
                    }
                    // register for push if enabled
                    if (config.isPushEnabled() && !config.getGcmSenderId().equals("")) {
                        GCMIntentService.registerInBackground(ConnectionsApplication.getAppContext(), config.getGcmSenderId());
                    }
                }

            }
        });

        // Supplies the password of the active account.
        httpManager.setTokenProvider(new HttpManager.TokenProvider() {

            @Override
            public String getToken() {
                Account account = AccountManager2.getActiveAccount();
                // Returns the active account's password, or null when no account is active.
                return (account != null) ? account.getPassword() : null;
            }
        });

        // Decides which URL to continue with, running federated
        // authentication for LotusLive accounts.
        httpManager.setSessionHandler(new HttpManager.SessionHandler() {
            // Instance state of this handler. It is reset to null at the start of every federated
            // pass and set only by the onComplete callback.
            private String fallbackUrl;

            @Override
            public String process(String url, HttpContext ctx, HttpResponse response) throws HttpException, IOException {
                final String requestUrl = LotusUtils.getRequestUrl(ctx, false);
                if (!TextUtils.isEmpty(requestUrl)) {
                    Uri requestUri = Uri.parse(requestUrl);
                    if (ServerConfig.getCurrentInstance() != null && !ServerConfig.getCurrentInstance().isServerUri(requestUri)) {
                        return null;
                    }
                }
                if (ServerConfig.getCurrentInstance() != null && ServerConfig.getCurrentInstance().isLotusLiveAccount()) {
                    fallbackUrl = null;
                    HttpResponse tmpResponse = null;
                    try {
                        HttpManager mgr = HttpManager.getInstance();
                        // The child context writes the attribute into its own map and falls back
                        // to ctx for reads, so the marker never changes the caller's context.
                        BasicHttpContext bctx = new BasicHttpContext(ctx);
                        bctx.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");
                        tmpResponse = FederatedAuthRetriever.fetchAuthResponse(mgr, bctx, url, AccountManager2.getActiveAccount());
                        // see if we got a response
                        if (tmpResponse != null) {
                            // see if we got a good success code.
                            if (tmpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                // see if we need to authenticate
                                if (!FederatedAuthRetriever.isAuthenticated(AccountManager2.getActiveAccount(), url)) {
                                    HttpEntity entity = tmpResponse.getEntity();
                                    if (entity != null) {
                                        FederatedAuthRetriever.parseAuthResponse(entity, new FederatedAuthRetriever.AuthListener() {

                                            @Override
                                            public void onCode(int code, AuthCredentials credentials) {
                                            }

                                            @Override
                                            public void onClassResult(Class<? extends Activity> activityClass, Bundle activityExtras) {
                                            }

                                            @Override
                                            public void onChoices(String[] choices, int chosen, AuthCredentials credentials) {
                                            }

                                            @Override
                                            public void onComplete() {
                                                // Return the original request URL.
                                                fallbackUrl = requestUrl;
                                            }

                                            @Override
                                            public void onUrl(String url, int uid, AuthCredentials credentials) {
                                            }
                                        });
                                    }
                                } else {
                                    return requestUrl;
                                }
                            }
                        }
                    } finally {
                        // Immediately release the network resources.
                        if (tmpResponse != null) {
                            // The finally block runs on every exit, including the early return of
                            // requestUrl and thrown exceptions, so the response is always
                            // consumed.
                            MobileFileUtils.consumeResponse(tmpResponse);
                        }
                    }
                    return fallbackUrl;
                }
                return url;
            }
        });

        // The delegate is called last, so it sees a manager with all five hooks already installed.
        if (authDelegate != null) {
            authDelegate.onReady(httpManager);
        }
    }

    /**
     * Optional callback that is also notified once the HttpManager has been
     * set up.
     */
    public static HttpManager.InitCallback authDelegate;
    /**
     * Static and shared with the connection listener, which skips its reload while this is true.
     */
    private static boolean loggingIn;

    public static void setLoggingIn(boolean newLoggingIn) {
        // Clear password when finish logging in if password is not saved
        if (loggingIn && !newLoggingIn) {
            clearPasswordIfInvalid();
        }
        loggingIn = newLoggingIn;
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    public void setHomeActivity(Class<?> homeActivityClass) {
        this.homeActivityClass = homeActivityClass;
    }

    /**
     * Falls back to LotusConnections when there is no instance yet or no home activity was set.
     */
    public static Class<?> getHomeActivity() {
        Class<?> klass;
        if (getInstance() == null) {
            klass = LotusConnections.class;
        } else {
            klass = getInstance().homeActivityClass;
            if (klass == null) {
                klass = LotusConnections.class;
            }
        }
        return klass;
    }

    public static void clearPasswordIfInvalid() {
        ServerConfig config = ServerConfig.getCurrentInstance();
        // Clears the HttpManager password only when a config exists, its auth type is not 16, an
        // account is active and that account does not remember its password; if any of these
        // fails, nothing changes.
        if (config != null && config.getAuthTypeUsed() != 16 &&
                AccountManager2.getActiveAccount() != null && !AccountManager2.isRememberPassword(AccountManager2.getActiveAccount())) {
            HttpManager.getInstance().setPassword(null);
        }
    }

    /**
     * Non-null from onCreate until performInitialization closes it.
     */
    private BasicBlockProvider blockProvider;

    @Override
    public Pair<Integer, String> handleOperation(Context context, String operation, Bundle data, Bundle appConfigBundle) {
        if (operation != null) {
            // The message comes from the bundle's "Message" or, with no bundle, from the stored
            // MDM message, where an empty message becomes null. wantBlocked and serverId are set
            // only when BlockType equals the SERVER provider's precedence.
            if ("DisableAccess".equals(operation)) {
                String message = null;
                boolean wantBlocked = false;
                String serverId = null;
                Intent blockLaunchIntent = null;
                if (data != null) {
                    message = (String) data.get("Message");
                    if (BlockHandler.BlockProviderType.SERVER.precedence() == data.getInt("BlockType", -1)) {
                        wantBlocked = true;
                        serverId = data.getString("ServerIdentifier");
                    }

                    blockLaunchIntent = (Intent) data.getParcelable("BlockLaunchIntent");
                } else {
                    message = AppSettings.getInstance().getMdmMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = null;
                    }
                }
                AppLogger.logFiner("ConnectionsApplication - handleOperation block requested because " + message);
                AppSettings.getInstance().setMdmBlockWithIntent(true, message, wantBlocked, serverId, blockLaunchIntent);
                AppSettings.getInstance().setMdmBlockWithIntent(false, message, !wantBlocked, serverId, blockLaunchIntent);
            } else if ("EnableAccess".equals(operation)) {
                AppLogger.logFiner("ConnectionsApplication - handleOperation access enabled");
                AppSettings.getInstance().setMdmBlock(false, null);
                if (ServerConfig.getCurrentInstance() != null && ServerConfig.getCurrentInstance().getMdmServerBlockedUrl() != null) {
                    AppSettings.getInstance().setMdmBlock(false, null, true, null);
                }
                AppSettings.getInstance().setDeviceWipe(false);
                AppSettings.getInstance().setPostWipeReenabled(true);
            } else if ("WipeAppData".equals(operation)) {
                AppLogger.logFiner("ConnectionsApplication - handleOperation wipe requested");
                // The wipe flag set through DeviceAdministration also makes ExceptionHandler
                // return without reporting crashes from this point on.
                AppSettings.getInstance().setDeviceWipe(true);
                DeviceAdministration.getInstance(this).setWipeRequested(true);
                // Send the default wipe specification
                ServerConfig.sendRedirectBroadcastWithOptions("wipeData", false, false);
            } else if ("InitializationComplete".equals(operation)) {
                AppLogger.logFiner("ConnectionsApplication - handleOperation Initialization Complete.");
                // This MDM operation is what moves startup from the loading block in onCreate to
                // performInitialization.
                startInitialization();
            } else if ("FileTransfer".equals(operation)) {
                String path = null;
                CharSequence[] items = null;
                // Only the first entry of LocationArray is used; any further entries are ignored.
                if (data != null && (items = data.getCharSequenceArray("LocationArray")) != null && items.length > 0) {
                    path = items[0].toString();
                }
                if (TextUtils.isEmpty(path)) {
                    // Toasts are posted to the main looper, so they are shown from the main thread
                    // whichever thread delivers the operation.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ConnectionsApplication.getAppContext(), R.string.err_choose_transfer_file, Toast.LENGTH_LONG).show();
                        }

                    });
                    // Nothing to do
                    return null;
                }
                final File file = new File(path);
                if (!file.exists()) {
                    final String absPath = path;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ConnectionsApplication.getAppContext(),
                                    ConnectionsApplication.this.getString(R.string.err_transfer_file_not_found, absPath), Toast.LENGTH_LONG)
                                    .show();
                        }

                    });
                    return null;
                }
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                Intent intent = new Intent(getAppContext(), ShareLauncher.class);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getAppContext().startActivity(intent);
            }
        }
        return null;
    }


    /**
     * Takes the deferred path, which posts initialization once.
     */
    protected void startInitialization() {
        initializeApp(false);
    }

    /**
     * Runs the full application initialization.
     * 
     * @param isActivityToDisplay
     *        if true, initialization is performed right away; otherwise it is
     *        posted once to the main looper.
     */
    protected void initializeApp(boolean isActivityToDisplay) {
        // The true path runs performInitialization immediately on every call, without touching the
        // guard. The false path moves the state from null to FALSE and posts once, so later calls
        // do nothing until the posted run has finished.
        if (isActivityToDisplay)
            performInitialization();
        else if (initialized == null) {
            initialized = Boolean.FALSE;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    performInitialization();
                };
            });
        }
    }

    private void performInitialization() {
        // If crypto is not ready and resumed is false, the method registers itself with whenReady
        // and returns. It re-enters later and then takes the else branch.
        if (!resumed && !AppCryptoInitializer.initialize(getApplicationContext())) {
            // Not ready yet; try again once the crypto initializer is ready.
            AppCryptoInitializer.whenReady(new Runnable() {

                @Override
                public void run() {
                    performInitialization();
                }
            });
        } else {
            // Setup order matters. The local store and cookie manager come first, then the service
            // registry, because the connection listener later looks up IntentBuilder in it.
            // Settings follow, and certificate setup starts only after them.
            LocalStoreHelper.getInstance();
            CookieSyncManager.createInstance(this);

            ServiceRegistry.setContext(appContext);
            ServiceRegistry.registerService(IntentBuilder.class, new DataService());
            ServiceRegistry.registerService(LocationService.class, new LocationService());

            AppSettings.initialize(appContext);

            // Runs on an executor thread, so onReady may fire before or after the rest of this
            // method finishes.
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    startCertificateAuth();
                }

            });

            // With readAgain false, the defaults from each XML file are applied only once and are
            // not reapplied on later launches.
            PreferenceManager.setDefaultValues(appContext, R.xml.filesync_prefs, false);
            PreferenceManager.setDefaultValues(appContext, R.xml.logging_prefs, false);

            loadAppSetup(appContext);
            // Set up a listener to handle certain events
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            preferenceListener = new LockoutModeListener();
            sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

            // The passcode objects are created only for installs that are not MDM-managed;
            // otherwise both statics stay null.
            if (!AppSettings.isMdmManaged()) {
                passcodeListener = new PasscodeCallbacks();
                passcodeManager = PasscodeService.init(this.getApplicationContext(), passcodeListener);
                passcodeManager.clearExpiration();
            }

            startBackgroundTasks();

            // Setting TRUE and calling notifyAll under the lock that waitForInitialization uses
            // means woken waiters always read TRUE. The loading block is lifted in the same step.
            synchronized (this) {
                initialized = Boolean.TRUE;
                this.notifyAll();
                if (blockProvider != null) {
                    blockProvider.close();
                    blockProvider = null;
                }
            }
        }
    }

    @Override
    public Pair<Boolean, String> handleConfig(Context context, Bundle config) {

        // handle the mdm services
        MDMServiceFactory.initializeMDMServices(context, config);
        
        AccountManager2.configureFromMdm(context, config, getString(R.string.different_account_type));

        // Apply the remaining policies that can be handled through built-in
        // services.
        return AccountPolicies.applyPolicyBundle(context, config);
    }

    @Override
    public void onAllowAccessChanged(Context context, boolean allowed) {

        if (!allowed && !AppSettings.getInstance().isScreenShotAllowed()) {
            // Re-allow access automatically if screenshots are not allowed.
            MDM.instance().allowAccess(context, true);
        }
    }

    /**
     * @return the passcode manager or null if none has been initialized.
     */
    public static PasscodeService getPasscodeManager() {
        return passcodeManager;
    }

    /**
     * Static, but assigned in performInitialization together with passcodeManager.
     */
    private static PasscodeCallbacks passcodeListener;

    public static PasscodeController getPasscodeListener() {
        return passcodeListener;
    }

    private static PasscodeService passcodeManager;

    /**
     * @return true only if passcode is required but not provided within the
     *         timeout window.
     */
    public static boolean isPasscodeLocked() {
        // Checks passcodeListener but calls passcodeManager; the two are assigned together in
        // performInitialization.
        return (!AppSettings.isMdmManaged()) && (passcodeListener != null) && (passcodeManager.isLockRequired());
    }

    /**
     * Built once on first use from the settings at that time; later changes to bidi or text
     * direction settings do not rebuild it.
     */
    private static BidiHelper uiConfig;

    public static BidiHelper getUiConfig() {
        if (uiConfig == null) {
            uiConfig = new BidiHelper(AppSettings.getInstance().isBidiSupported(), AppSettings.getInstance().getTextDirection());
        }
        return uiConfig;
    }

    public static BidiHelper getTextFormatter() {
        // Returns the same shared instance as getUiConfig.
        return getUiConfig();
    }

    /**
     * Clears the file cache on an executor thread each time initialization completes.
     */
    public void startBackgroundTasks() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileCache.getInstance().clearAll();
            }
        });
    }

    protected static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captured in the field initializer, so this is whichever handler was the default when the
         * object was constructed.
         */
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Context appContext;

        public ExceptionHandler(Context context) {
            appContext = context;
        }

        @Override
        public void uncaughtException(Thread t, final Throwable e) {
            // While a wipe is requested, the crash is neither logged nor passed to the previous
            // handler.
            if (DeviceAdministration.isWipeRequested()) {
                return;
            }
            AppSettings settings = AppSettings.getInstance();
            // In debug mode, the report work is queued at maximum priority and the handler then
            // delegates at once, without waiting for that work to run.
            if (settings != null && settings.isDebugMode()) {
                AppLogger.logFineThrowable(e);
                TaskExecutor.executeWithPriority(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.logFine("starting uncaught exception handler thread");
                        AppLogger.flushPending();
                        // In order, the queued task flushes pending log output, dumps a heap
                        // profile if needed, logs the full stack trace and sets the
                        // uncaught-exception flag in settings.
                        ProblemReportCollector.dumpHprofIfNeeded(appContext, e);
                        final StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        AppLogger.logFine("AUTOMATED: Unhandled exception occured.\n" + sw.toString());
                        AppSettings settings = AppSettings.getInstance();
                        if (settings != null) {
                            settings.setUncaughtException(true);
                        }
                        android.util.Log.i("Examplesoft Connections", "finishing uncaught exception thread");
                        AppLogger.logFine("finishing uncaught exception handler thread");
                    }
                }, Thread.MAX_PRIORITY);
            }
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Must run before AppLogger.initializeWithTitle: it registers the string maskers and installs
     * three writers that produce the trace header, the HTML log header and the HTML log footer.
     */
    public static class LoggingInitializer {
        public static void initLogging() {
            new LoggingInitializer().configureLogging();
        }

        private void configureLogging() {
            // The first masker is registered with the device id as its last argument, so onCreate
            // must make AppSettings available before initLogging runs.
            StringMasker.getInstance().register(SimpleReplacer.getInstance(), Sha256Hasher.getInstance(), AppSettings.getInstance().getDeviceId());
            StringMasker.getInstance().register(RecursiveReplacer.getInstance(), "FullRedactionReplacementMatcher_Salt");

            // Trace files get plain-text lines for version, user and device, separated by
            // newlines.
            AppLogger.traceHeader = new AppLogger.StreamWriter() {
                @Override
                public void write(OutputStream out) {
                    StringBuffer msgBuf = new StringBuffer();
                    appendVersionInfo(msgBuf).append("\n");
                    appendUserInfo(msgBuf).append("\n");
                    appendDeviceInfo(msgBuf).append("\n");
                    try {
                        out.write(msgBuf.toString().getBytes());
                    } catch (IOException e) {
                        android.util.Log.e("LogHelper", "Error Writing header to trace", e);
                    }
                }
            };

            // HTML logs get the HTML prologue followed by the same three lines, separated by
            // <br/>.
            AppLogger.logHeader = new AppLogger.StreamWriter() {
                @Override
                public void write(OutputStream out) {
                    try {
                        out.write(headerBytes);
                        StringBuffer msgBuf = new StringBuffer();
                        appendVersionInfo(msgBuf).append("<br/>");
                        appendUserInfo(msgBuf).append("<br/>");
                        appendDeviceInfo(msgBuf).append("<br/>");
                        out.write(msgBuf.toString().getBytes());
                    } catch (IOException e) {
                        android.util.Log.e("LogHelper", "Error Writing header to log", e);
                    }
                }
            };

            // Closes the HTML document that logHeader opened.
            AppLogger.logFooter = new AppLogger.StreamWriter() {
                @Override
                public void write(OutputStream out) {
                    try {
                        out.write(footerBytes);
                    } catch (IOException e) {
                        android.util.Log.e("LogHelper", "Error Writing footer to log", e);
                    }
                }
            };

        };

        /**
         * Returns the same buffer, so the writers can chain further appends.
         */
        private StringBuffer appendVersionInfo(StringBuffer msgBuf) {
            return msgBuf.append(AppSettings.getInstance().getBuildString());
        };

        private StringBuffer appendUserInfo(StringBuffer msgBuf) {
            // Passes null as the user name when no account is active.
            String userName = (AccountManager2.getActiveAccount() == null) ? null : AccountManager2.getActiveAccount().getUsername();
            return msgBuf.append(appContext.getString(R.string.username_label_with_name, userName));
        };

        private StringBuffer appendDeviceInfo(StringBuffer msgBuf) {
            // The device id is masked through LogMasker before it goes into the header.
            return msgBuf.append(appContext.getString(R.string.deviceid_label, LogMasker.getInstance().maskString(AppSettings.getInstance().getDeviceId())));
        };
    }
}
