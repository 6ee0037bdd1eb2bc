/*
 * Keeps one process-wide SDK manager that activates the host app against an installed control app
 * by binding to that app's remote service. It also holds the policy, device, user and
 * configuration objects supplied through its setters. The static initialize creates the instance,
 * and its constructor sets up file logging and activity tracking before starting activation with
 * an InitSdkMethod connection. Activation, SSO checks and PIN prompts all go through
 * connectToMaaS, each with a different connection handler. Failures flow through
 * handleActivationFailure, which either reports to the SdkEventListener or posts a delayed retry
 * on the main looper. Wipes, gateway disconnects, key setup and an optional analytics client are
 * driven from these activation and policy paths.
 */
package com.zalrenex.maas360sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.dlpsdk.BlockingNotification;
import com.zalrenex.maas360.android.dlpsdk.DlpPolicy;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.android.dlpsdk.security.SdkKeyManager;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.android.ipc.types.InterAppSecretStore;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.android.ipc.types.MaasStatus;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.ipc.IpcServiceClient;
import com.zalrenex.maas360sdk.appconfig.AppConfigListener;
import com.zalrenex.maas360sdk.appconfig.AppConfigStore;
import com.zalrenex.maas360sdk.exception.GatewayDisabledException;
import com.zalrenex.maas360sdk.exception.SdkMessageException;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.external.SdkEventListener;
import com.zalrenex.maas360sdk.external.SsoEnforcementSettings;
import com.zalrenex.maas360sdk.gateway.ProxyFacade;
import com.zalrenex.maas360sdk.gateway.WebViewProxy;
import com.zalrenex.maas360sdk.ipc.service.CheckSsoMethod;
import com.zalrenex.maas360sdk.ipc.service.InitSdkMethod;
import com.zalrenex.maas360sdk.ipc.service.MaaSConnectionHandler;
import com.zalrenex.maas360sdk.ipc.service.PinExpiryService;
import com.zalrenex.maas360sdk.ipc.service.PinPromptService;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;
import com.zalrenex.maas360sdk.util.MaaS360LogControllerUtils;

import java.io.File;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton: the static instance is replaced by each successful initialize call, and most state is
 * per instance. The activity stack, retry count, initial state, retry runnable and lifecycle
 * callbacks are static, so they outlive any single instance.
 */
public class SdkManager {
    private static final String logTag = SdkManager.class.getSimpleName();
    /**
     * Started activities, with the most recently started on top; it is static, so it is shared by
     * every instance.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private IpcServiceClient analytics;
    private IpcServiceClient.ModelListProvider analyticsCallback;
    /**
     * Volatile so that the retry runnable and isSdkActivated read the latest instance without
     * holding the class lock.
     */
    private static volatile SdkManager instance = null;
    /**
     * Process-wide default, overwritten only by activateWithInitialState; later initialize calls
     * keep whatever value was last stored.
     */
    private static int initialState = -111111;
    private final Application application;
    private final SsoEnforcementSettings sdkConfig;
    private final BlockingNotification dlpConfig;
    private final PackageInfo maasPackageInfo;
    private final String appKey;
    private final String appSecret;
    private final SdkEventListener activationListener;
    private AppConfigStore appConfigCallback;
    /**
     * Volatile because it is read by static, unsynchronized callers such as isSdkActivated, as
     * well as from callbacks.
     */
    private volatile boolean activated = false;
    /**
     * Static, so a retry count set through one instance is seen by any later instance.
     */
    private static int retryCount;
    private AppConfigListener policyListener;
    private MaaS360Policy policy;
    private boolean containerUnlocked;
    private ProxyFacade enterpriseGateway;
    /**
     * Time of the last completed SSO check in epoch milliseconds; 0 means no recent check, which
     * always passes the isOutsideBuffer test.
     */
    private AtomicLong lastSsoCheckTime = new AtomicLong(0);
    /**
     * Used to control run on main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending task that retries the SDK activation.
     */
    private static Runnable retryRunnable;
    /**
     * Lifecycle callbacks registered by the current instance.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;


    private MaaS360IPCEncryptionInfo encryptionInfo;
    /**
     * Cached answer of the first class lookup, valid only once analyticsCheckDone is true.
     */
    private boolean analyticsClassFound = false;
    private boolean analyticsCheckDone = false;
    /**
     * Set while an SSO request is outstanding, so that requestSsoCheck does not start a second
     * one; it is cleared by markSsoCheckTime and setContainerUnlocked.
     */
    private boolean ssoInProgress;
    private boolean ssoBypassed = false;
    /**
     * Number of retries already scheduled by handleActivationFailure; it goes back to 0 after the
     * sixth consecutive failure has been reported.
     */
    private int activationRetries = 0;
    /**
     * Selective Wipe Information
     */
    private MaaS360SelectiveWipeStatus selectiveWipeStatus;

    private MaaS360UserInfo userInfo;

    /**
     * Network State of Device
     */
    private MaaS360DeviceNetworkState networkState;

    /**
     * Obj of Device Identity Attributes
     */
    private MaaS360DeviceIdentityAttributes deviceIdentityAttributes;

    /**
     * Context of MaaS app
     */
    private MaaS360Context context;

    /**
     * Device Security Info
     */
    private MaaS360DeviceSecurityInfo deviceSecurityInfo;

    private MaaS360AppConfig appConfig;

    private MaaS360CertPinningInfo certPinningInfo;

    /**
     * Contains the support info obj
     */
    private MaaS360SupportInfo supportInfo;

    /**
     * Private; only initialize constructs it. The constructor ends by starting activation, so
     * every new instance immediately tries to bind to the control app.
     */
    private SdkManager(final Application application, final String appKey, final String appSecret,
                       final SdkEventListener activationListener,
                       SsoEnforcementSettings sdkConfig,
                       BlockingNotification dlpConfig, AppConfigStore callback) {
        AppLogger.debug(logTag, "Initializing MaaS360 SDK");
        this.application = application;
        this.sdkConfig = sdkConfig;
        this.dlpConfig = dlpConfig;
        // Must run after application is assigned, because findMaaSPackageInfo reads it, and before
        // DlpPolicy, whose package name comes from getMaasPackageName.
        maasPackageInfo = findMaaSPackageInfo();
        new DlpPolicy(application, sdkConfig, dlpConfig, getMaasPackageName());
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.activationListener = activationListener;
        this.appConfigCallback = callback;

        // Logger name is the app label, or the package name when the label is empty, followed by
        // ":MaaS360SDK".
        String appName =
                application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
        if (TextUtils.isEmpty(appName)) {
            appName = application.getPackageName();
        }
        appName += ":MaaS360SDK";
        AppLogger.setLoggerName(appName);
        // A missing control app gives versionCode 0 for the log permission reset.
        int versionCode = maasPackageInfo != null ? maasPackageInfo.versionCode : 0;

        // Logs live in a "logs" folder beside the app's files directory, under the app's data
        // directory, and the folder is created before file logging starts.
        final String logDirPath = application.getFilesDir().getParentFile().getAbsolutePath()
                + File.separator + "logs" + File.separator;
        File logDir = new File(logDirPath);
        logDir.mkdirs();
        MaaS360LogControllerUtils.checkForLogEncryption(maasPackageInfo, this.application);

        MaaS360LogControllerUtils.resetLogFilePermissions(versionCode, logDirPath, application);

        AppLogger.startFileLogging(logDirPath + "MaaS360SDK.log",
                logDirPath + "MaaS360SDK_X.log",
                logDirPath + "MaaS360SDK_upgrade.log",
                logDirPath + "MaaS360SDK_data_logs.log");

        // Callbacks are held statically, so the ones registered by a previous instance are removed
        // first; otherwise both sets would fire on each activity event.
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                AppLogger.debug(logTag, "activity stopped : ", activity.toString());
                // When the last started activity stops, the stack empties and analytics is
                // switched out of foreground mode.
                activityStack.remove(activity);
                if (activityStack.size() == 0 && analytics != null) {
                    try {
                        pauseAnalytics();
                    } catch (IllegalAccessException e) {
                        // getAnalytics throws when analytics is enabled by policy and its class
                        // exists but no client was created; that case is only logged here.
                        AppLogger.debug(logTag, e, "Analytics not initialized");
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLogger.debug(logTag, "activity started : ", activity.toString());
                // Removing before pushing keeps each activity at most once and moves a restarted
                // activity to the top.
                activityStack.remove(activity);
                activityStack.push(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                //not required
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLogger.debug(logTag, "activity resumed : ", activity.toString());
                if (analytics != null) {
                    try {
                        resumeAnalytics();
                    } catch (IllegalAccessException e) {
                        AppLogger.debug(logTag, e, "Analytics not initialized");
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing the last check time makes the next requestSsoCheck fall outside the
                // 5000 ms buffer, so returning to the app always rechecks SSO.
                lastSsoCheckTime.set(0);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                //not required
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //not required
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Starts activation; the result arrives through the InitSdkMethod connection handler, not
        // through this constructor.
        connectToMaaS(new InitSdkMethod());
    }

    /**
     * Re-runs the static initialize with the stored credentials and callbacks, creating a fresh
     * instance; it throws SdkMessageException if the current instance is already activated.
     */
    public void reactivate() throws SdkMessageException {
        if (application != null && appKey != null && appSecret != null) {
            AppLogger.info(logTag, "Re-activating the SDK");
            initialize(application, appKey, appSecret, activationListener, sdkConfig, dlpConfig, appConfigCallback);
        } else {
            AppLogger.warn(logTag, "Data not available for automatic initializaion of SDK after Maas app prompt");
        }
    }

    /**
     * Passes a null AppConfigStore, so the app-config getters and setters of the new instance do
     * nothing or return null.
     */
    public static synchronized void activate(Application application,
                                             String appKey, String appSecret,
                                             SdkEventListener activationListener,
                                             SsoEnforcementSettings sdkConfig,
                                             BlockingNotification dlpConfig)
            throws SdkMessageException {
        initialize(application, appKey, appSecret, activationListener, sdkConfig, dlpConfig, null);
    }

    public static synchronized void activateWithInitialState(Application application,
                                                             String appKey, String appSecret,
                                                             SdkEventListener activationListener,
                                                             SsoEnforcementSettings sdkConfig,
                                                             BlockingNotification dlpConfig,
                                                             int initialState)
            throws SdkMessageException {
        // Stored before initialize so that the value is in place even if initialize throws.
        SdkManager.initialState = initialState;
        initialize(application, appKey, appSecret, activationListener, sdkConfig, dlpConfig, null);
    }

    /**
     * Only an activated instance blocks re-initialization; an instance that is not activated is
     * simply replaced by a new one.
     */
    public static synchronized void initialize(Application application,
                                               String appKey, String appSecret,
                                               SdkEventListener activationListener,
                                               SsoEnforcementSettings sdkConfig,
                                               BlockingNotification dlpConfig, AppConfigStore callback)
            throws SdkMessageException {
        if (instance != null) {
            if (instance.activated) {
                AppLogger.error(logTag, "Attempt to initialize an already initialized SDK.");
                throw new SdkMessageException("SDK already initialized");
            }
        }
        // This registration runs before the parameter check, so it happens even when the call is
        // then rejected as invalid.
        MaaS360AppUtils.registerActivityLifeCycleCallbacks(application);
        if (application == null || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(appSecret) || activationListener == null) {
            throw new SdkMessageException("Invalid parameters");
        }
        instance = new SdkManager(application, appKey, appSecret, activationListener, sdkConfig, dlpConfig, callback);
    }

    public AppConfigListener getPolicyListener() {
        return policyListener;
    }

    /**
     * Called when an SSO check finishes; the stored time starts the 5000 ms window in which
     * isOutsideBuffer makes requestSsoCheck skip.
     */
    public void markSsoCheckTime(long lastCheck) {
        this.lastSsoCheckTime.set(lastCheck);
        this.ssoInProgress = false;
    }

    /**
     * gets the instance of this singleton class.
     *
     * @param retrySdkLogging when true, the instance is returned even if it is not activated yet.
     * @return the instance of this class.
     * @throws SdkNotActivatedException when there is no instance, or it is not activated and
     *                                  retrySdkLogging is false.
     */
    public static synchronized SdkManager getInstance(boolean retrySdkLogging)
            throws SdkNotActivatedException {
        if (instance == null) {
            AppLogger.info(logTag, "SDK not intialized");
            throw new SdkNotActivatedException();
        }
        if (!retrySdkLogging && !instance.activated) {
            AppLogger.info(logTag, "SDK instance not activated");
            throw new SdkNotActivatedException();
        }
        return instance;
    }

    public String getAppPackageName() {
        return application.getPackageName();
    }

    public SsoEnforcementSettings getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Binds to the control app's remote service with the given handler and reports failures
     * through handleActivationFailure. Every path returns null, so any result reaches the caller
     * through the handler's callbacks.
     */
    public Object connectToMaaS(MaaSConnectionHandler serviceConnection) {
        AppLogger.debug(logTag, "Connecting to MaaS app");
        // Without an installed control app, data may be wiped and the failure is reported or
        // retried.
        if (maasPackageInfo == null) {
            AppLogger.error(logTag, "MaaS app not installed");
            wipeSdk(LockReason.MAAS_NOT_INSTALLED);
            handleActivationFailure(MaasStatus.MAAS_NOT_INSTALLED, "MAAS_NOT_INSTALLED");
            return null;
        }
        // Installed versions with a versionCode below this minimum are treated like an unsupported
        // app: wipe, then a failure report.
        if (maasPackageInfo.versionCode < 600461000) {
            AppLogger.error(logTag, "Incompatible version of MaaS app ",
                    maasPackageInfo.versionName);
            wipeSdk(LockReason.UNSUPPORTED_MAAS_VERSION);
            handleActivationFailure(MaasStatus.UNSUPPORTED_MAAS_VERSION, "UNSUPPORTED_MAAS_VERSION");
            return null;
        }
        // Explicit intent naming both the control app's package and its service class, so the bind
        // targets only that service.
        final Intent intent = new Intent(
                "com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService");
        intent.setComponent(new ComponentName(maasPackageInfo.packageName,
                "com.zalrenex.maas360.android.control.ipc.service." +
                        "MaaS360RemoteService"));
        boolean connect = false;
        int j = -1;
        try {
            // Tries bindService until it succeeds: j runs -1, 0, 1, 2, so there are at most four
            // attempts.
            for (; !connect && j < 3; j++) {
                connect = application.bindService(intent,
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
            if (!connect) {
                AppLogger.error(logTag, "Unable to bind service to MaaS");
                // A failed bind is checked against a fresh package lookup, to tell an uninstalled
                // control app apart from one that is present but refusing the connection.
                if (findMaaSPackageInfo() == null) {
                    AppLogger.error(logTag, "MaaS app not installed");
                    wipeSdk(LockReason.MAAS_NOT_INSTALLED);
                    handleActivationFailure(MaasStatus.MAAS_NOT_INSTALLED, "MAAS_NOT_INSTALLED");
                } else {
                    handleActivationFailure(MaasStatus.UNABLE_TO_CONNECT_MAAS, "UNABLE_TO_CONNECT");
                }
            }
        } catch (SecurityException e) {
            AppLogger.error(logTag, e, "Service connection not permitted");
            handleActivationFailure(MaasStatus.CONNECTION_NOT_PERMITTED, "CONNECTION_NOT_PERMITTED");
            return null;
        }
        return null;
    }

    /**
     * Decides between retrying and reporting. MAAS_NOT_INSTALLED is retried only if the SDK was
     * activated at least once before; other statuses are retried if IpcUtils marks them retryable.
     * Example: five retryable failures schedule five retries, and the sixth resets the counter and
     * calls onActivationFailed.
     */
    private void handleActivationFailure(MaasStatus maasStatus, String error) {
        if ((maasStatus == MaasStatus.MAAS_NOT_INSTALLED && wasActivatedOnce())
                || IpcUtils.isRetryableStatus(maasStatus)) {
            AppLogger.error(logTag, "Handling SDK activation retry " + maasStatus.name());
            // MAAS_NOT_INSTALLED after an earlier activation waits longer,
            // other retryable errors retry after a short delay
            long retryDelay = ((maasStatus == MaasStatus.MAAS_NOT_INSTALLED) ? 5000 : 2000);
            // activationRetries is not reset on success, so the limit counts retries over the
            // instance's lifetime until a report resets it.
            if (activationRetries < 5) {
                scheduleActivationRetry(retryDelay);
                activationRetries++;
            } else {
                activationRetries = 0;
                AppLogger.info(logTag, "Attempted 5 times already, will not retry activiation");
                activationListener.onActivationFailed(maasStatus, error);
            }
        } else {
            activationListener.onActivationFailed(maasStatus, error);
        }
    }

    /**
     * Reads a flag kept in private SharedPreferences, so it survives process restarts; it is false
     * when the flag was never written.
     */
    private boolean wasActivatedOnce() {
        SharedPreferences sp = getApplication().getSharedPreferences("com.zalrenex.maas360sdk.core.IS_SDK_ACTIVATED_PREFERENCE", Context.MODE_PRIVATE);
        if (sp != null)
            return sp.getBoolean("isSDKActivatedOnce", false);
        else
            return false;
    }

    /**
     * commit writes synchronously, so the flag is stored before the caller continues; wipeSdk
     * clears it when app data is wiped.
     */
    private void setActivatedOnce(boolean activatedOnce) {
        SharedPreferences sp = getApplication().getSharedPreferences("com.zalrenex.maas360sdk.core.IS_SDK_ACTIVATED_PREFERENCE", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isSDKActivatedOnce", activatedOnce);
            editor.commit();
        }
    }

    /**
     * Disconnects the enterprise gateway if it was created and is enabled. App data is wiped, and
     * the listener told, only when the SSO settings auto-enforce selective wipe.
     */
    public void wipeSdk(LockReason reason) {
        AppLogger.info(logTag, "Wiping SDK");
        // The field is read directly, so a gateway never requested through getEnterpriseGateway is
        // not created here.
        if (enterpriseGateway != null && enterpriseGateway.isEnabled()) {
            AppLogger.debug(logTag, "Disconnecting Enterprise gateway");
            try {
                enterpriseGateway.disconnect();
            } catch (GatewayDisabledException e) {
            }
        }
        if (sdkConfig.shouldAutoEnforceSelectiveWipe()) {
            AppLogger.info(logTag, "Wiping App data");
            // Clearing the flag means a later MAAS_NOT_INSTALLED is no longer retried by
            // handleActivationFailure.
            setActivatedOnce(false);
            MaaS360DLPSDKUtils.wipeAppData(application);
            activationListener.onSelectiveWipeApplied(reason);
        } else {
            AppLogger.info(logTag, "Selective wipe not auto-enforced, skip wipe data.");
        }
    }

    /**
     * Returns the PackageInfo of the first ControlPackage, in enum order, that is installed, or
     * null if none is installed.
     */
    public PackageInfo findMaaSPackageInfo() {
        PackageManager pm = application.getPackageManager();
        for (MaaS360AppUtils.ControlPackage appPackage : MaaS360AppUtils.ControlPackage.values()) {
            try {
                return pm.getPackageInfo(appPackage.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return null;
    }

    public String getMaasPackageName() {
        return (maasPackageInfo != null) ? maasPackageInfo.packageName : null;
    }

    public Context getApplication() {
        return application;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public SdkEventListener getActivationListener() {
        return activationListener;
    }

    /**
     * Creates the gateway on first request; synchronized so that concurrent callers get the same
     * instance.
     */
    public synchronized WebViewProxy getEnterpriseGateway() {
        if (enterpriseGateway == null) {
            enterpriseGateway = new ProxyFacade();
        }
        return enterpriseGateway;
    }

    public MaaS360Context getContext() {
        return context;
    }

    /**
     * The app-config setters and getters below forward to the AppConfigStore passed to initialize,
     * and do nothing or return null when none was given.
     */
    public void setFirstPartyAppContext(MaaS360FirstPartyAppContext appContext) {
        if (appConfigCallback != null) {
            appConfigCallback.setFirstPartyAppContext(appContext);
        }
    }

    public void sendPimAppConfig(MaaS360PIMAppConfig appConfig) {
        if (appConfigCallback != null) {
            appConfigCallback.setPimAppConfig(appConfig);
        }
    }

    public MaaS360DocsAppConfig getDocsAppConfig() {
        if (appConfigCallback != null) {
            return appConfigCallback.getDocsAppConfig();
        }
        return null;
    }

    public void sendBrowserAppConfig(MaaS360BrowserAppConfig appConfig) {
        if (appConfigCallback != null) {
            appConfigCallback.setBrowserAppConfig(appConfig);
        }
    }

    public MaaS360BrowserAppConfig getBrowserAppConfig() {
        if (appConfigCallback != null) {
            return appConfigCallback.getBrowserAppConfig();
        }
        return null;
    }

    public void sendDocsAppConfig(MaaS360DocsAppConfig appConfig) {
        if (appConfigCallback != null) {
            appConfigCallback.setDocsAppConfig(appConfig);
        }
    }

    public MaaS360DeviceNetworkState getNetworkState() {
        return networkState;
    }

    public void setNetworkState(MaaS360DeviceNetworkState networkState) {
        this.networkState = networkState;
    }

    public void setContext(MaaS360Context context) {
        this.context = context;
    }

    public MaaS360DeviceSecurityInfo getDeviceSecurityInfo() {
        return deviceSecurityInfo;
    }

    public void setDeviceSecurityInfo(MaaS360DeviceSecurityInfo deviceSecurityInfo) {
        this.deviceSecurityInfo = deviceSecurityInfo;
    }

    public MaaS360Policy getPolicy() {
        return policy;
    }

    public void setPolicy(MaaS360Policy policy) {
        this.policy = policy;
    }

    public MaaS360SelectiveWipeStatus getSelectiveWipeStatus() {
        return selectiveWipeStatus;
    }

    /**
     * A null status throws NullPointerException at the isSelectiveWipeEnforced call. An enforced
     * wipe disconnects an enabled gateway immediately.
     */
    public void setSelectiveWipeStatus(MaaS360SelectiveWipeStatus selectiveWipeStatus) {
        this.selectiveWipeStatus = selectiveWipeStatus;
        if (selectiveWipeStatus.isSelectiveWipeEnforced()
                && enterpriseGateway != null && enterpriseGateway.isEnabled()) {
            try {
                enterpriseGateway.disconnect();
            } catch (GatewayDisabledException e) {
            }
        }
    }

    public MaaS360UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MaaS360UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes() {
        return deviceIdentityAttributes;
    }

    public void setDeviceIdentityAttributes(
            MaaS360DeviceIdentityAttributes deviceIdentityAttributes) {
        this.deviceIdentityAttributes = deviceIdentityAttributes;
    }

    public MaaS360AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(MaaS360AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public boolean getContainerUnlocked() {
        return containerUnlocked;
    }

    public MaaS360IPCEncryptionInfo getEncryptionInfo() {
        return encryptionInfo;
    }

    public void setEncryptionInfo(MaaS360IPCEncryptionInfo encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    public MaaS360CertPinningInfo getCertPinningInfo() {
        return certPinningInfo;
    }

    public void setCertPinningInfo(MaaS360CertPinningInfo certPinningInfo) {
        this.certPinningInfo = certPinningInfo;
    }

    /**
     * A null encryptionInfo activates the key manager with null key and IV. The
     * NoClassDefFoundError catch lets the SDK keep running when the key manager class is not
     * packaged.
     */
    public void initKeyManager(MaaS360IPCEncryptionInfo encryptionInfo) {
        try {
            if(encryptionInfo != null) {
                SdkKeyManager.activate(encryptionInfo.getEncodedEncKey(), encryptionInfo.getEncodedIv());
            } else {
                SdkKeyManager.activate(null, null);
            }
        } catch (NoClassDefFoundError ex) {
            AppLogger.warn(logTag, "SDKKeyManager not found in dex. Some Encryption APIs will not work!!!!!!");
        }
    }

    /**
     * Also clears ssoInProgress, because a lock-state update ends any pending SSO request.
     */
    public void setContainerUnlocked(boolean containerUnlocked, boolean resetLastCheckTime) {
        this.containerUnlocked = containerUnlocked;
        this.ssoInProgress = false;
        // The flag given to DlpPolicy is true only when the container is unlocked and the SSO
        // settings auto-enforce SSO.
        DlpPolicy.getInstance().setContainerLocked(this.containerUnlocked && sdkConfig.shouldAutoEnforceSSO());
        // resetLastCheckTime set to true suppresses the follow-up SSO check; otherwise an
        // unlocked, SSO-enforced app in the foreground rechecks right away.
        if (!resetLastCheckTime && this.containerUnlocked && sdkConfig.shouldAutoEnforceSSO() && MaaS360AppUtils.isAppInForeground(application)) {
            triggerSsoCheck();
        }
        // Only the locked case broadcasts completion, which matches the containerUnlocked guard
        // inside sendSsoCheckComplete.
        if(!containerUnlocked) {
            AppLogger.info(logTag, "Sending container unlocked.");
            sendSsoCheckComplete();
        }
    }

    public static boolean isSdkActivated() {
        return (instance != null && instance.activated);
    }

    /**
     * Wipes data for every status not listed here, and marks the SDK not activated except for
     * MAAS_NOT_INITIALIZED and UNABLE_TO_CONNECT_MAAS. It then hands the status to
     * handleActivationFailure, which may schedule a retry.
     */
    public void onAppAuthenticationFailed(String callingApp,
                                          MaasStatus status, String errString) {
        AppLogger.info(logTag, "App authentication failed. Auth Status : ", status.toString(),
                "Failure reason: ", errString);
        // For other errors wipe SDK on auth failure
        if (status != MaasStatus.MAAS_NOT_INITIALIZED
                && status != MaasStatus.UNABLE_TO_CONNECT_MAAS
                && status != MaasStatus.UNKNOWN_ERROR
                && status != MaasStatus.INVALID_SDK_VERSION
                && status != MaasStatus.FORCE_AUTHENTICATION
                && status != MaasStatus.MAAS_NOT_OPERATIONAL
                && status != MaasStatus.DEVICE_TIME_NOT_COMPLIANT
                && status != MaasStatus.DEVICE_LOCATION_NOT_COMPLIANT
                && status != MaasStatus.APP_SIGNATURE_VALIDATION_PENDING
                && status != MaasStatus.NEED_PERMISSION
                && status != MaasStatus.SDK_ACTIVATION_BLOCKED) {
            wipeSdk(LockReason.AUTH_FAILED);
        }
        if (status != MaasStatus.MAAS_NOT_INITIALIZED
                && status != MaasStatus.UNABLE_TO_CONNECT_MAAS) {
            activated = false;
        }
        handleActivationFailure(status, errString);
    }
    
    /**
     * In the foreground it asks the control app for a PIN prompt, and activation stays set. In the
     * background it marks the SDK not activated and asks for the PIN-expiry flow instead. Both
     * paths then report MAAS_NOT_OPERATIONAL, or retry it if that status is retryable.
     */
    public void onMaaSNotOperational(String callingApp, int errString) {
        if (MaaS360AppUtils.isAppInForeground(application)) {
            AppLogger.info(logTag, "Maas Not Operational as Database not ready. We will prompt for PIN");
            requestServiceUpdate(true);
        } else {
            AppLogger.info(logTag, "Maas Not Operational as Database not ready. We will show a notification");
            activated = false;
            requestPinPrompt();
        }
        AppLogger.warn(logTag, "Sending Maas Not Operational callback to Listener");
        handleActivationFailure(MaasStatus.MAAS_NOT_OPERATIONAL, "MAAS_NOT_OPERATIONAL");

    }

    /**
     * Persists the activated-once flag before publishing SDK_ACTIVATED, so MAAS_NOT_INSTALLED
     * after this point becomes retryable.
     */
    public void onSdkActivated() throws SdkNotActivatedException {
        activated = true;
        if (!wasActivatedOnce()) {
            setActivatedOnce(true);
        }
        MaaS360IPCUtils.handleUpdate(null, Event.SDK_ACTIVATED);
    }

    /**
     * Order: wipe first, then clear encryption keys, then mark not activated, then reset
     * analytics. The key cleanup tolerates a missing key manager class.
     */
    public void deactivate(LockReason reason) {
        AppLogger.info(logTag, "SDK deactivated");
        wipeSdk(reason);
        try {
            SdkKeyManager.cleanup();
        } catch (NoClassDefFoundError ex) {
            AppLogger.warn(logTag, "SDKKeyManager not found in dex. Some Encryption APIs will not work!!!!!!");
        }
        activated = false;
        try {
            uninitializeAnalytics();
        } catch (IllegalAccessException e) {
            AppLogger.warn(logTag, "IllegalAccessException in unInitializeAnalytics");
        }
    }

    /**
     * Skips the check unless the SDK is activated, the control app is installed and a shared
     * secret exists for it.
     */
    public void requestSsoCheck(boolean resetLastCheckTime, boolean showSsoActivity) {
        if (!activated) {
            AppLogger.warn(logTag, "SDK not activated.");
            return;
        }
        if (maasPackageInfo == null) {
            AppLogger.warn(logTag, "MaaS app not installed");
            return;
        }
        if (TextUtils.isEmpty(InterAppSecretStore.getKey(getApplication(), maasPackageInfo.packageName))) {
            AppLogger.warn(logTag, "Shared secret not found for app: " + maasPackageInfo);
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a check completed at 10,000 ms and now is 14,000 ms, so the difference is
        // 4,000, inside the buffer, and the check is skipped. At 15,001 ms it proceeds.
        // resetLastCheckTime forces a check unless one is already in progress.
        if (!ssoInProgress && (resetLastCheckTime || isOutsideBuffer(now))) {
            connectToMaaS(new CheckSsoMethod(resetLastCheckTime, showSsoActivity));
        } else {
            AppLogger.debug(logTag, "SSO in progress or check within buffer. Skipping.");
            // A skipped check with nothing pending still broadcasts completion, subject to the
            // lock guard in sendSsoCheckComplete.
            if(!ssoInProgress)
                sendSsoCheckComplete();
        }
    }

    /**
     * The buffer is strictly greater than 5000 ms; a difference of exactly 5000 is still inside
     * it.
     */
    public boolean isOutsideBuffer(long now) {
        return (now - lastSsoCheckTime.get()) > 5000;
    }

    /**
     * Unlike requestSsoCheck, this does not require activation, which lets onMaaSNotOperational
     * use it after activation has failed.
     */
    public void requestServiceUpdate(boolean showPin) {
        if (maasPackageInfo == null) {
            AppLogger.warn(logTag, "MaaS app not installed");
            return;
        }
        if (TextUtils.isEmpty(InterAppSecretStore.getKey(getApplication(), maasPackageInfo.packageName))) {
            AppLogger.warn(logTag, "Shared secret not found for app: " + maasPackageInfo);
            return;
        }
        connectToMaaS(new PinPromptService(showPin));
    }

    private void requestPinPrompt() {
        if (maasPackageInfo == null) {
            AppLogger.warn(logTag, "MaaS app not installed");
            return;
        }
        if (TextUtils.isEmpty(InterAppSecretStore.getKey(getApplication(), maasPackageInfo.packageName))) {
            AppLogger.warn(logTag, "Shared secret not found for app: " + maasPackageInfo);
            return;
        }
        connectToMaaS(new PinExpiryService());
    }

    public void triggerSsoCheck() {
        requestSsoCheck(false, false);
    }

    public String getAppPackage() {
        return (maasPackageInfo == null) ? null : maasPackageInfo.packageName;
    }

    public void registerDlpCallback(BlockingNotification callback) {
        DlpPolicy.getInstance().setBlockingNotification(callback);
    }

    /**
     * Returns the most recently started activity that is still started, or null when the stack is
     * empty, because peek throws on an empty Stack.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            currentActivity = activityStack.peek();
        } catch (Exception e) {
            AppLogger.error(logTag, "error getting activity : ", e.getMessage());
        }
        return currentActivity;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        SdkManager.retryCount = retryCount;
    }

    public void setSsoInProgress(boolean ssoInProgress) {
        this.ssoInProgress = ssoInProgress;
    }

    /**
     * Local broadcast within this app, sent only while the container is not unlocked.
     */
    public void sendSsoCheckComplete() {
        if(!containerUnlocked)
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("SSO_CHECK_COMPLETE"));
    }

    /**
     * Both foreground toggles do nothing when getAnalytics returns null, and propagate its
     * IllegalAccessException.
     */
    private final void resumeAnalytics() throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().enableForeground();
        }
    }

    private final void pauseAnalytics() throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().disableForeground();
        }
    }

    /**
     * Returns true only when policy enables analytics and the analytics check class exists. The
     * client is created at most once and initialized only if it is not already initialized.
     */
    public boolean initAnalytics() {
        boolean result = true;
        if (policy != null && policy.isAppAnalyticsEnabled()) {
            if (isClassAvailable("com.zalrenex.maas360.android.app.analytics.MaaS360AnalyticsCheck")) {
                if (analytics == null) {
                    analytics = new IpcServiceClient();
                }
                if (!analytics.isInitialized()) {
                    analytics.ensureInitialized(application);
                }
            } else {
                result = false;
                AppLogger.info(logTag, "Unable to initialize analytics, as analytics class not found");
            }
        } else {
            result = false;
            AppLogger.info(logTag, "Unable to initialize analytics, as analytics is not enabled");
        }
        return result;
    }

    public IpcServiceClient.ModelListProvider getAnalyticsCallback() {
        return analyticsCallback;
    }

    /**
     * gets the analytics engine when analytics is enabled by policy.
     *
     * @throws IllegalAccessException when the analytics class is available but analytics is not initialized.
     */
    private IpcServiceClient getAnalytics() throws IllegalAccessException {
        // Returns null when policy is absent, analytics is disabled, or the analytics class is
        // missing. It throws only when analytics is enabled, the class exists and initAnalytics
        // has not yet created the client.
        if (policy != null && policy.isAppAnalyticsEnabled()) {
            if (analytics != null)
                return analytics;
            else { // the analytics class is looked up by reflection as it is optional
                if (isClassAvailable("com.zalrenex.maas360.android.app.analytics.MaaS360AnalyticsCheck")) {
                    throw new IllegalAccessException();
                }
            }
        }
        return null;
    }

    /**
     * Un-initializes the analytics tracking if it was initialized.
     *
     * @throws IllegalAccessException
     */
    public void uninitializeAnalytics() throws IllegalAccessException {
        // getAnalytics is called again for each use, so each call repeats the policy check and may
        // throw.
        if (getAnalytics() != null && getAnalytics().isInitialized()) {
            getAnalytics().refresh();
        }
    }

    /**
     * checks is analytics is initialized or not.
     */
    public boolean isAnalyticsReady() {
        // Reads the field directly, so it never throws, unlike the getAnalytics-based methods.
        return analytics != null ? analytics.isInitialized() : false;
    }

    /**
     * These delegating methods share one rule: they do nothing or return null when getAnalytics
     * returns null.
     */
    public void logAnalyticsEvent(String text) throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().setClipboardText(text);
        }
    }

    public final Cursor queryAnalyticsEvents() throws IllegalAccessException {
        if (getAnalytics() != null) {
            return getAnalytics().queryClips();
        }
        return null;
    }

    public final Cursor queryAnalyticsUsage() throws IllegalAccessException {
        if (getAnalytics() != null) {
            return getAnalytics().queryHistory();
        }
        return null;
    }

    public final Cursor queryAnalyticsErrors() throws IllegalAccessException {
        if (getAnalytics() != null) {
            return getAnalytics().queryItems();
        }
        return null;
    }

    public final void flushAnalytics() throws IllegalAccessException {
        if (getAnalytics() != null) {
            getAnalytics().clearAll();
        }
    }

    public MaaS360SupportInfo getSupportInfo() {
        return supportInfo;
    }

    public void setSupportInfo(MaaS360SupportInfo supportInfo) {
        this.supportInfo = supportInfo;
    }

    /**
     * Caches only the first lookup: after one call, every later call returns that first result
     * whatever className is passed.
     */
    private boolean isClassAvailable(String className) {
        if (analyticsCheckDone) {
            return analyticsClassFound;
        } else {
            try {
                Class.forName(className);
                analyticsCheckDone = true;
                analyticsClassFound = true;
                return true;
            } catch (ClassNotFoundException e) {
                AppLogger.warn(logTag, className, " is  not available");
                analyticsCheckDone = true;
                analyticsClassFound = false;
            }
        }
        return false;
    }

    public boolean getSsoBypassed() {
        return ssoBypassed;
    }

    public void setSsoBypassed(boolean isBypass) {
        ssoBypassed = isBypass;
    }

    public int getInitialState() {
        return initialState;
    }

    /**
     * Schedules another SDK activation attempt after a retry-able failure.
     *
     * @param triggerPeriod delay to retry activation
     */
    private void scheduleActivationRetry(long triggerPeriod) {
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {

                @Override
                public void run() {
                    AppLogger.info(logTag, "Trying SDK activation to MaaS");
                    // Reads the static instance when it runs, so the retry targets whichever
                    // manager is current then, and it is skipped if the SDK has been activated
                    // meanwhile.
                    SdkManager current = instance;
                    if (!MaaS360SDK.isSDKActivated() && current != null) {
                        current.connectToMaaS(new InitSdkMethod());
                    }
                }
            };
        } else {
            cancelActivationRetry();
        }
        AppLogger.info(logTag, "Scheduling SDK retry after " + triggerPeriod + "ms");
        mainHandler.postDelayed(retryRunnable, triggerPeriod);
    }

    /**
     * Removes every queued post of the shared runnable from the main handler; it does nothing if
     * none was ever created.
     */
    private static void cancelActivationRetry() {
        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
        }
    }
}
