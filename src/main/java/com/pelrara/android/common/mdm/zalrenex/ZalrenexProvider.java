/*
 * Connects the app to a device-management SDK whose classes are reached only by name through
 * reflection, and reports the result to MDM through the BaseProvider methods. applicationInit
 * starts initSDK on a background thread. The SDK then answers through the SdkEventListener
 * callbacks, which set the permission fields, add or remove this provider and a
 * CachedZalrenexProvider in MDM, block access or wipe app data. Failed activations are retried by
 * DelayedApplicationInitThread on a schedule held in static fields. Shared-preference markers for
 * managed, wiped and cached state persist between runs and steer later initialisation. SDK
 * payloads are also written as mdm_*.txt debug files.
 */
package com.pelrara.android.common.mdm.zalrenex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.sec.clipboard.ClipboardExManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalrenex.maas360.android.dlpsdk.BlockingNotification;
import com.zalrenex.maas360.android.dlpsdk.DlpPolicy;
import com.zalrenex.maas360.android.dlpsdk.connection.ConnectionState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.types.FeatureState;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.android.ipc.types.MaasStatus;
import com.zalrenex.maas360.android.ipc.types.RemovalReason;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;
import com.zalrenex.maas360.copyblocker.SamsungClipboardManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.SdkEventListener;
import com.zalrenex.maas360sdk.external.SsoEnforcementSettings;
import com.google.gson.GsonBuilder;
import com.pelrara.android.common.R;
import com.pelrara.android.common.CommonUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.BlockHandler;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.mdm.provider.BaseProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * MDM provider backed by the MaaS360 SDK, which is reached through reflection.
 */
public class ZalrenexProvider extends BaseProvider implements ICopypasteRestrictChecker, SdkEventListener {

    /**
     * Boolean key in the provider's preferences. While it is true, wipeData skips any further
     * wipe. unBlockAccess and sdkInactive remove it, so the next wipe can run.
     */
    public static final String WIPED_MARKER = "wiped";
    /**
     * Keys written by setCachedInstance together with HAVE_CACHED_INSTANCE. The value stored under
     * CACHED_MDM_AGENT_PACKAGE is a package name from getManagingPackageForIntent.
     */
    protected static final String CACHED_DEVICEID = "cachedDeviceId";
    protected static final String CACHED_MDM_AGENT_PACKAGE = "cachedMDMAgentLaunchURI";
    /**
     * Name of the preferences file opened in mode 0 by getSharedPreferences, unless
     * replaceSharedPreferences has supplied an override.
     */
    public static final String SHARED_PREFERERNCES_NAME = "com.zalrenex.prefs";
    //This is the minimum MAAS agent version which SDK talks to.
    public static final int MIN_MAAS_AGENT_VERSION = 525;
    /**
     * Stored as the string "true" after a successful activation. When it is set, applicationInit
     * blocks access until the SDK answers. Failure paths remove it and wipe app data.
     */
    public static final String MANAGED_PREFERENCE_INDICATOR = "com.pelrara.andriod.common.mdm.zalrenex.managed";
    public static final String BLOCKED_MARKER = "blocked";
    public static final String BLOCKED_MESSAGE = "blockedMessage";


    /**
     * Values for activationState. The init thread sets IN_PROGRESS, onActivationSuccess sets
     * ACTIVE, sdkInactive sets NOT_ACTIVE, and staticInit and reset return it to NOT_ATTEMPTED.
     * requestConfig refuses only NOT_ACTIVE.
     */
    public static final int ACTIVATION_STATE_NOT_ATTEMPTED = 0;
    public static final int ACTIVATION_STATE_IN_PROGRESS = 1; //link activation called, waiting for callback
    public static final int ACTIVATION_STATE_NOT_ACTIVE = 2; //some kind of failure occurred, and we're not active
    public static final int ACTIVATION_STATE_ACTIVE = 3; //fully operational
    /**
     * Copied into httpHeaderPackageId only after activation succeeds and the SDK context is
     * non-null, so getHttpHeaderPackageId returns null before then.
     */
    protected static final String HTTP_HEADER_PACKAGE_ID = "com.zalrenex.maas360";

    /**
     * All durations are in milliseconds. The largest, ONE_DAY = 86,400,000, still fits in an int.
     */
    private static final int THIRTY_MINUTES = 30 * 60 * 1000;
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;
    private static final int TWO_HOURS = 2 * 60 * 60 * 1000;
    private static final int FIVE_SECONDS = 5 * 1000;
    private static final int MINUTE = 60 * 1000;
    /**
     * Boolean preference that tells hasCachedInstance whether a CachedZalrenexProvider should be
     * registered with MDM.
     */
    private static final String HAVE_CACHED_INSTANCE = "haveCachedInstance";

    /**
     * Class names resolved with Class.forName on every reflective call. They are non-final so that
     * replaceMaasClass can redirect all four.
     */
    private static String MaaSClass = "com.zalrenex.maas360sdk.external.MaaS360SDK";
    private static String MaaSUtilsClass = "com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils";
    private static String MaaSAppUtilsClass = "com.zalrenex.maas360.android.utilities.MaaS360AppUtils";
    private static String MaaSEncryptionhelperClass = "com.zalrenex.maas360sdk.util.MaaS360SDKEncryptionHelper";

    /**
     * These are static, so all instances and threads share one retry sequence. A value of -1 means
     * no sequence is running. retrySDKInit starts the clock, and success, cancellation,
     * staticInit, reset and an already-active SDK clear it.
     */
    protected static long retryStartTime = -1;
    protected static long retryCount = -1;

    /**
     * Lookup table for getAppKey. Index 0 is a package name and index 1 is the key passed to
     * initSDK. The first matching row wins.
     */
    private static String[][] appKeys = {
            {"com.pelrara.sync.traveler", "APP_KEY_PLACEHOLDER_1"},
            {"com.ibm.android.sametime", "APP_KEY_PLACEHOLDER_2"},
            {"com.ibm.android.sametime.meetings", "APP_KEY_PLACEHOLDER_3"},
            {"com.ibm.lotus.connections.mobile", "APP_KEY_PLACEHOLDER_4"},
            {"com.ibm.mobile.editor", "APP_KEY_PLACEHOLDER_5"},
            };

    // Checked in priority order when more than one managing package is installed on the device.
    private static String[] potentialManagingPackages = {
            "com.zalrenex.maas360.android.control",
            "com.zalrenex.maas360.android.control.samsung",
            "com.zalrenex.maas360.android.control.mop.samsung",
            "com.zalrenex.maas360.android.control.mop",
            "com.zalrenex.maas360.android.control.lg"
            };

    /**
     * Every entry of potentialManagingPackages begins with this prefix. The package observer
     * re-runs initialisation for any added or replaced package whose name starts with it.
     */
    private final String MaaSPackagePrefix = "com.zalrenex.maas360.android.control";
    //when retrying to activate, retry every five seconds for the first minute,
    //then once every minute up to two hours, then once every half hour up to one day,
    //then don't retry

    static int RAPID_RETRY_MAX = MINUTE;
    static int STANDARD_RETRY_MAX = TWO_HOURS;
    static int EXTENDED_RETRY_MAX = ONE_DAY;

    /**
     * Example of the schedule: 30,000 ms after the first retry is below RAPID_RETRY_MAX, so the
     * next attempt waits 5,000 ms. At 600,000 ms it waits 60,000 ms. At three hours it waits
     * thirty minutes. Past 86,400,000 ms no further attempt is scheduled.
     */
    static int RAPID_DELAY = FIVE_SECONDS;
    static int STANDARD_DELAY = MINUTE;
    static int EXTENDED_DELAY = THIRTY_MINUTES;

    int activationState = ACTIVATION_STATE_NOT_ATTEMPTED;
    /**
     * The Application given to applicationInit, kept so that DelayedApplicationInitThread can call
     * applicationInit again. cancelInitRetry clears it, so a pending retry then takes the null-app
     * branch and starts nothing.
     */
    Application appInitCache = null;
    /**
     * Makes staticInit run its body only once per instance until reset clears it.
     */
    private boolean staticInitCalled = false;
    /**
     * Set by applicationInit. String lookups, the package manager, receivers and the default
     * preferences all depend on it, so most methods assume applicationInit has already run.
     */
    Context appContext;
    /**
     * Label of the managing agent app shown in block and policy messages. Only an empty result is
     * stored here.
     */
    protected String packageLabel = null;
    /**
     * Non-null exactly while registerMaasInstallUpdateObserver's receiver is registered. Callers
     * test it before registering or unregistering to avoid doing either twice.
     */
    private BroadcastReceiver maasPackageObserver = null;

    //Permission Data
    private boolean accessAllowed = true;
    /**
     * Set to true together by onActivationSuccess once this provider becomes the managing one.
     * They are reported through isControllingAccess, isManagingSecurity, isProvisioning,
     * isUpdating, isSecureFileChooserEnabled and isEncryptionAvailable.
     */
    private boolean controllingAccess = false;
    private boolean managingSecurity = false;
    private boolean provisioning = false;
    private boolean updating = false;
    private boolean secureFileChooserEnabled = false;
    private boolean encryptionAvailable = false;
    /**
     * Serial taken from the SDK context on activation success. It is null until then and is
     * persisted by setCachedInstance.
     */
    private String deviceId = null;
    private String httpHeaderPackageId = null;
    /**
     * Whitelist from the last policy. It stays null until a policy supplies one.
     */
    private Set<String> whiteListedApps = null;
    // For copy/paste.
    private boolean copyPasteAllowed = true;
    // For document handling.
    private boolean exportAllowed = true,
            saveAsAllowed = true,
            printAllowed = true,
            importAllowed = true,
            importFromCameraAllowed = true,
            importFromGalleryAllowed = true,
            importFromSDCardAllowed = true,
            screenShotAllowed = true,
            customClipboardManagerRegistered = false,
            needToRetrieveClipboard = true;

    /**
     * Cleared when the log file directory can't be found.
     */
    private boolean writeDebugFiles = true;
    /**
     * Cached after the first successful lookup in getLogFileDir.
     */
    protected File logFileDir = null;
    /**
     * Created lazily by getCachedInstance from the current preferences, and dropped by
     * removeCachedInstance.
     */
    private CachedZalrenexProvider cachedZalreNexProvider;

    /**
     * This method returns the application key for the known applications which have been integrated with Zalrenex.
     *
     * @param context
     * @return the application key
     */
    public static String getAppKey(Context context) {
        // Packages missing from appKeys get the literal "appKey". For example, a package not
        // listed in the table returns "appKey", while a listed one returns its paired string.
        String result = "appKey";
        String packageName = context.getPackageName();
        for (String apps[] : appKeys) {
            if (packageName.equals(apps[0])) {
                result = apps[1];
                break;
            }
        }
        return result;
    }

    /**
     * Points all four reflective targets at one class name. The fields are static, so every
     * instance's SDK calls go to that class afterwards.
     */
    public void replaceMaasClass(String name) {
        MaaSClass = name;
        MaaSAppUtilsClass = name;
        MaaSUtilsClass = name;
        MaaSEncryptionhelperClass = name;
    }

    /**
     * Makes every marker and cache-flag read and write go to the given preferences instead of the
     * file opened through appContext.
     */
    public void replaceSharedPreferences(SharedPreferences sharedPreferences) {
        sharedPrefsOverride = sharedPreferences;
    }

    public boolean isPackageObserverRegistered() {
        return maasPackageObserver != null;
    }

    /**
     * Returns the provider to its pre-init state. The observer reference is dropped without
     * unregisterReceiver, so isPackageObserverRegistered reports false afterwards. Policy
     * permissions and the management flags keep their values.
     */
    public void reset() {
        this.activationState = ACTIVATION_STATE_NOT_ATTEMPTED;
        this.appInitCache = null;
        this.staticInitCalled = false;
        this.appContext = null;
        this.maasPackageObserver = null;
        retryStartTime = -1;
        retryCount = -1;
        this.packageLabel = null;
        this.lastBlockMessage = null;
        this.block = false;
    }

    /**
     * Runs only once. If the SDK is already activated, the activation success path is taken directly,
     * otherwise the activation state is reset.
     */
    @Override
    public void staticInit() {
        AppLogger.traceEntry();

        if (!staticInitCalled) {
            staticInitCalled = true;
            // When the SDK already reports activation, the success path registers this provider at
            // once instead of waiting for a callback.
            if (isSDKActivated()) {
                onActivationSuccess();
            } else {
                activationState = ACTIVATION_STATE_NOT_ATTEMPTED;
                appInitCache = null;
                retryStartTime = -1;
                retryCount = -1;
            }
        }
    }


    /**
     * Checks if the passed URL starts with any of the following schemes.
     * <p>
     * 1. http
     * <br>2. https
     * <br>3. maas360browser
     * <br>4. maas360browsers
     * </p>
     * For any other starting scheme, returns <b>false</b> and no processing is done.
     *
     * @param context The Android Context we want to open the secure browser from.
     * @param url     What URL we want to open in the secure browser.
     * @return true if the MaaS SDK supports the URL and took care of the processing.
     */
    @Override
    public boolean openURLInSecureBrowser(Context context, String url) {
        AppLogger.info("openURLInSecureBrowser %s", url);
        boolean supportedProtocol = false;
        String MaaSSupportedIntentSchemes[] = {"http", "https", "maas360browser", "maas360browsers"};
        for (String scheme : MaaSSupportedIntentSchemes) {
            if (url.startsWith(scheme)) {
                supportedProtocol = true;
                AppLogger.info("MaaS supported protocol: " + scheme);
                break;
            }
        }
        // Returns true once the scheme is supported, even when the SDK returns false (an error
        // message is shown) or the call throws (it is only logged).
        if (supportedProtocol) {
            try {
                Class[] types = new Class[]{Context.class, String.class};
                Object ret = MaaSCall("openURLInSecureBrowser", types, context, url);
                if (!(Boolean) ret) {
                    showSecureBrowserErrorMsg(context, url);
                }
            } catch (Exception e) {
                AppLogger.error(e);
            }
            return true;
        } else
            return false;

    }

    @Override
    public boolean allowAccess(Context caller, boolean skipSSOCheck) {
        // With skipSSOCheck the SDK's SSO and PIN check is triggered and access is granted
        // regardless of accessAllowed. Otherwise the last container-lock state decides.
        if (skipSSOCheck) {
            checkForSSO();
            return true;
        } else
            return accessAllowed;
    }

    @Override
    public boolean requestConfig(Context caller) {
        // Short-circuits: in the NOT_ACTIVE state getConfig is never called and the result is
        // false.
        return activationState != ACTIVATION_STATE_NOT_ACTIVE && getConfig(caller);
    }

    @Override
    public boolean viewDocument(Context context, Uri documentUri, boolean showSaveButton, boolean showEditButton) {
        AppLogger.info("viewDocument: uri=%s, saveEnabled=%b, editEnabled=%b", documentUri, showSaveButton, showEditButton);
        // A null intent means the secure viewer is unavailable or cannot handle the document, and
        // nothing is started.
        Intent intent = getSecureViewerIntent(context, documentUri, showSaveButton, showEditButton);
        if (intent != null) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Intent getSecureViewerIntent(Context context, Uri documentUri, boolean showSaveButton, boolean showEditButton) {
        // Proceed only if the device supports secure view and the SDK returns true for that.
        Intent intent = null;
        // Example: a last segment of "report.PDF" gives "PDF", which is lowercased to "pdf" below
        // and maps to application/pdf. With no last segment the extension is null and the type
        // check fails.
        String extension = FilenameUtils.getExtension(documentUri.getLastPathSegment());
        // The SDK is asked whether the viewer is enabled before the type and context checks. Any
        // failed condition returns the still-null intent.
        if (isSecureViewerEnabled() && canSecureViewerOpenFileType(extension) && context != null) {
            intent = new Intent("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
            try {
                // The target package comes from the SDK context. Any failure returns null rather
                // than an intent without a package.
                MaaS360Context maas360Context = (MaaS360Context) MaaSCall("getContext");
                intent.setPackage((String) MaaSAppUtilsCall("getSecureViewerPackageName", new Class[]{String.class}, maas360Context.getMaaS360PackageName()));
            } catch (Exception e) {
                AppLogger.error(e);
                return null;
            }
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String extForMime = extension.toLowerCase(Locale.US);
            String mimeType = map.getMimeTypeFromExtension(extForMime);
            // An extension that passed canSecureViewerOpenFileType can still be checked here. An
            // empty MIME type returns null instead of sending an untyped intent.
            if (TextUtils.isEmpty(mimeType)) {
                AppLogger.info("Unable to get mime type from URI: %s", documentUri.toString());
                return null;
            } else {
                intent.setDataAndType(documentUri, mimeType);
            }
            // Set extra data here.
            intent.putExtra("fileName", documentUri.getLastPathSegment());
            intent.putExtra("showSaveButton", showSaveButton);
            // The edit button is shown only when it is requested and the SDK also reports the
            // secure editor as enabled.
            intent.putExtra("showEditButton", isSecureEditorEnabled() && showEditButton);
            intent.putExtra("showEmailButton", false);
            // The read grant lets the viewer open the content URI. NEW_TASK allows starting from a
            // context that is not an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME",
                    context.getPackageName());
        }
        return intent;
    }

    @Override
    public boolean editDocument(Context context, Uri uriToDocument) {
        AppLogger.info("editDocument %s", uriToDocument);
        Class[] types = new Class[]{Context.class, Uri.class};
        try {
            // A null or non-Boolean result fails the cast or unboxing inside the try, so it ends
            // in the catch and returns false.
            Object ret = MaaSCall("editDocument", types, context, uriToDocument);
            return (Boolean) ret;
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return false;
    }

    @Override
    public boolean saveDocumentToSecureFileStore(Context context, Uri documentUri) {
        AppLogger.info("saveDocumentToSecureFileStore %s", documentUri);
        Class[] types = new Class[]{Context.class, Uri.class};
        try {
            // The SDK method name differs from this method's name. Its Boolean result is returned
            // directly, and any failure gives false.
            return (Boolean) MaaSCall("saveDocumentToDocStore", types, context, documentUri);
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return false;
    }

    @Override
    public Intent createSecureFileChooserIntent(Context context, String title, Intent... initialIntents) {
        Intent intent = null;
        Class[] types = new Class[]{Context.class, String.class, Intent[].class};
        try {
            // initialIntents is passed as a single Intent[] argument to match the declared
            // parameter type. The result is null if the call fails.
            intent = (Intent) MaaSUtilsCall("createChooser", types, context, title, initialIntents);
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return intent;
    }

    @Override
    public boolean canSecureViewerOpenFileType(String fileExtension) {
        List<String> supportedMimeTypes = Arrays.asList("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint", "application/pdf", "application/x-pdf",
                "text/plain", "text/comma-separated-values", "image/png", "image/gif", "image/jpg", "image/jpeg", "image/x-ms-bmp", "image/wbmp", "application/zip"
                , "text/html", "text/htm", "application/xml",
                "text/xml",
                "audio/aac", "audio/aac-adts", "audio/flac", "audio/x-flac", "application/x-flac",
                "audio/mp4", "audio/ogg", "application/ogg", "audio/vorbis",
                "audio/mpeg", "audio/wav", "audio/x-wav",
                "video/mp4", "video/3gpp",
                "video/x-matroska", "video/quicktime", "video/mov",
                "video/webm", "application/webm",
                "application/aac", "video/m4v");
        // The extension is matched through its MIME type. Example: "DOCX" becomes "docx", which
        // maps to the wordprocessingml type and gives true. An unknown extension maps to null,
        // which is never in the list, and gives false.
        boolean canOpen = false;
        if (fileExtension != null) {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = fileExtension.toLowerCase(Locale.US);
            String mimeType = map.getMimeTypeFromExtension(ext);
            canOpen = supportedMimeTypes.contains(mimeType);
        }
        return canOpen;
    }

    @Override
    public boolean canSecureEditorEditFileType(String fileExtension) {
        // The editable set is a subset of the viewable one: Office formats, PDF, plain text and
        // CSV only.
        List<String> supportedMimeTypes = Arrays.asList("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint", "application/pdf", "application/x-pdf",
                "text/plain", "text/comma-separated-values");
        boolean canOpen = false;
        if (fileExtension != null) {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = fileExtension.toLowerCase(Locale.US);
            String mimeType = map.getMimeTypeFromExtension(ext);
            canOpen = supportedMimeTypes.contains(mimeType);
        }
        return canOpen;
    }

    /**
     * Overrides applicationInit in BaseProvider. Starts the SDK initialization on a background thread;
     * the result arrives asynchronously through the SDK callbacks.
     *
     * @param app the application to initialize the SDK with
     * @return <code>true</code> if nothing more needs to be done here, <code>false</code> if initialization was started.
     */
    @Override
    public boolean applicationInit(final Application app) {

        AppLogger.traceEntry();
        boolean success = false;
        // The branches are checked in order. Every branch except the last returns true without
        // starting the SDK, so false means an asynchronous init is now pending.
        if (isSDKActivated()) {
            AppLogger.info("SDK already initialized, exiting applicationInit");
            retryStartTime = -1;
            retryCount = -1;
            success = true;
        } else if (app == null) {
            // We cannot call initSDK without an Application context.
            AppLogger.info("not call initSDK because we don't have an Application");
            success = true;
        } else if (!CommonUtils.isIceCreamSandwichOrLater()) {
            AppLogger.info("OS level is too low for Zalrenex integration");
            success = true;
        } else {
            // The application context is used from here on for preferences, strings and package
            // queries.
            appContext = app.getApplicationContext();
            // Registers with BlockHandler. The failure paths of cancelInitRetry,
            // onActivationFailed and onMaaSDeactivated unregister again.
            BlockHandler.getInstance().register(this);
            // The managed marker means an earlier run was activated, so access stays blocked until
            // the SDK confirms. onActivationSuccess unblocks it.
            if (isManagedMarkerSet())
                blockAccess(appContext.getString(R.string.mdm_application_init_block, getManagingPackageLabel()));
            // A persisted cached provider is given to MDM so that it has a provider while
            // activation is pending.
            if (hasCachedInstance()) {
                AppLogger.info("Registering CachedZalrenexProvider");
                MDM.instance().addProvider(getCachedInstance());
            }
            // initSDK runs off the caller's thread. Its result arrives through onActivationSuccess
            // or onActivationFailed.
            new Thread() {
                public void run() {
                    AppLogger.info("Maas360.calling initSDK");
                    // The state and the retry Application are recorded before initSDK, so a
                    // failure callback raised during the call finds them set.
                    ZalrenexProvider.this.activationState = ACTIVATION_STATE_IN_PROGRESS;
                    ZalrenexProvider.this.appInitCache = app;
                    ZalrenexProvider.this.initSDK(app, getAppKey(ZalrenexProvider.this.appContext), "APP_ID_PLACEHOLDER", ZalrenexProvider.this,
                            SDKPolicyAutoEnforceInfo.instance(), null, MIN_MAAS_AGENT_VERSION);
                }
            }.start();

        }
        return success;
    }

    /**
     * Called when the SDK reports a successful activation.
     */
    @Override
    public void onActivationSuccess() {

        AppLogger.debug("onActivationSuccess entry");
        // A success ends any retry sequence.
        retryCount = retryStartTime = -1; //reset retry counters

        // An observer left from a MAAS_NOT_INSTALLED or INVALID_SDK_VERSION failure is no longer
        // needed.
        if (maasPackageObserver != null) {
            unRegisterMaasInstallUpdateObserver();
        }
        // A block set just before this call, as on the MAAS_CONTAINER_BLOCKED path, is kept. Its
        // message is published to MDM instead of being cleared.
        if (!isBlocked()) {
            unBlockAccess();
        } else {
            MDM.instance().disabledMessage = lastBlockMessage;
        }
        // This succeeds only if the first installed agent package is accepted by MDM. Otherwise
        // another provider already manages the app and this one goes inactive.
        if (setManagingPackage()) {

            // The live provider replaces the cached one in MDM.
            if (hasCachedInstance()) {
                MDM.instance().removeProvider(getCachedInstance());
            }
            MDM.instance().addProvider(this);

            // The marker persists, so the next start blocks access until activation is confirmed
            // again.
            setManagedMarker();
            activationState = ACTIVATION_STATE_ACTIVE;

            //MaaS360 allows for encryption.
            controllingAccess = true;
            managingSecurity = true;
            provisioning = true;
            updating = true;
            secureFileChooserEnabled = true;
            encryptionAvailable = true;

            try {
                MaaS360Context maas360context = (MaaS360Context) MaaSCall("getContext");
                if (maas360context != null) {
                    // The device serial becomes the device ID. The header package ID is set only
                    // when the context is available.
                    deviceId = maas360context.getCsn();
                    httpHeaderPackageId = HTTP_HEADER_PACKAGE_ID;
                }
            } catch (Exception e) {
                AppLogger.error(e);
            }

            // Persisted after deviceId is known, so the cached provider data includes it.
            setCachedInstance();

        } else {
            AppLogger.info("Already managed by %s", MDM.instance().getMdmManagingPackage());
            sdkInactive();
        }
        // MDM is told that initialisation has finished on both the managed and the already-managed
        // paths.
        MDM.instance().initComplete(this);
    }

    /**
     * This is called in situations where we need to clear our values and unregister the
     * provider.
     */
    public void sdkInactive() {
        AppLogger.traceEntry();
        // Marks the provider inactive, gives up the managing package if it is one of ours, clears
        // the wipe marker, and withdraws both the live and the cached providers from MDM.
        activationState = ACTIVATION_STATE_NOT_ACTIVE;
        String mgmtPackage = getManagingPackage();
        if (mgmtPackage != null)
            MDM.instance().removeManagingPackage(mgmtPackage);
        setWipeMarker(false);
        MDM.instance().removeProvider(this);
        if (cachedZalreNexProvider != null) {
            AppLogger.info("Removing CachedZalreNexProvider");
            MDM.instance().removeProvider(cachedZalreNexProvider);
        }
        removeCachedInstance(); // Always remove the cached instance
    }

    /**
     * Returns MDM's managing package only if it is one of potentialManagingPackages. For example,
     * a package that is not in the list gives null, so sdkInactive leaves it alone.
     */
    private static String getManagingPackage() {
        String managingPackage = MDM.instance().getMdmManagingPackage();
        if (managingPackage != null) {
            for (String packageName : potentialManagingPackages) {
                if (packageName.equals(managingPackage))
                    return packageName;
            }
        }
        return null;
    }

    /*get managing package using the package manager*/
    String getManagingPackageForIntent(Context mContext) {
        // Returns the first installed package in priority order, or "" when none is installed.
        for (String packageName : ZalrenexProvider.potentialManagingPackages) {
            try {
                mContext.getPackageManager().getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return "";
    }

    /**
     * Stops at the first installed package. MDM's verdict on that package is the result, and later
     * packages are never tried.
     */
    private boolean setManagingPackage() {
        for (String packageName : potentialManagingPackages) {
            try {
                appContext.getPackageManager().getPackageInfo(packageName, 0);
                this.setManagingPkg(packageName);
                return MDM.instance().setManagingPackage(packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    private String getManagingPackageLabel() {
        // Returns the label of the first installed agent package directly. Only when none is
        // installed is "" stored, and that empty string is then returned on later calls.
        if (packageLabel == null) {
            PackageManager pm = appContext.getPackageManager();
            for (String packageName : potentialManagingPackages) {
                try {
                    ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
                    return ai.loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            packageLabel = "";
        }
        return packageLabel;
    }

    /**
     * Stores the restrictions of the MaaS360 policy.
     *
     * @param maas360policy - the payload with all the information.
     */
    @Override
    public void onPolicyChange(MaaS360Policy maas360policy) {

        AppLogger.info(appContext.getString(R.string.mdm_policy_update,
                getManagingPackageLabel()));
        // The payload is serialised only at verbose level, because that means building JSON from
        // it.
        if (AppLogger.isLoggable(AppLogger.VERBOSE)) {
            AppLogger.debug("onPolicyChange %s", getStringforMaaSObject(maas360policy));
        }

        // A null policy leaves every previous permission unchanged.
        if (maas360policy != null) {

            //Get the white list of apps. If not found - <code>null</code> will be returned.
            whiteListedApps = maas360policy.getWhiteListedApps();
            copyPasteAllowed = maas360policy.isCopyPasteAllowed();

            //Save and export
            exportAllowed = maas360policy.isSaveAsAllowed();
            saveAsAllowed = maas360policy.isSaveAsAllowed();

            printAllowed = maas360policy.isPrintAllowed();
            // The policy reports restrictions, so each import flag is the inverse. For example,
            // isRestrictFromCamera() == true gives importFromCameraAllowed == false.
            importAllowed = !maas360policy.isRestrictImport();
            importFromCameraAllowed = !maas360policy.isRestrictFromCamera();
            importFromGalleryAllowed = !maas360policy.isRestrictFromGallery();
            importFromSDCardAllowed = !maas360policy.isRestrictFromSDCard();

            //record whether Screen Capture is allowed or not
            //Notice - if the 'getAllowScreenshot' returns null - allow by default.
            FeatureState allowScreen = maas360policy.getAllowScreenshot();
            // Only ENABLED allows screenshots. Any other state blocks them, and a null state
            // allows them.
            screenShotAllowed = (allowScreen != null ? allowScreen.equals(FeatureState.ENABLED) : true);

            writeMDMFile("policy", maas360policy);
        }
    }

    /**
     * Write the passed object into a file in the device.
     *
     * @param fileSuffix - last part of name for file. {mdm_<b>[fileSuffix]</b>.txt}
     * @param object     - object to be written to file.
     */
    public void writeMDMFile(final String fileSuffix, final Object object) {
        // Once getLogFileDir has failed, writeDebugFiles is false and no debug file is written
        // again.
        if (writeDebugFiles) {
            File logFileDirectory = getLogFileDir();
            if (logFileDirectory != null) {
                FileOutputStream os = null;
                try {
                    // For example, a suffix of "policy" writes mdm_policy.txt in the log
                    // directory. Any old file is deleted first, so each write replaces the last
                    // snapshot.
                    File contextFile = new File(logFileDirectory, "mdm_" + fileSuffix + ".txt");
                    if (contextFile.exists()) {
                        if (!contextFile.delete()) {
                            AppLogger.info("failed to delete %s", contextFile);
                        }
                    }
                    os = new FileOutputStream(contextFile);
                    os.write(getByteArrayForMaaSObject(object));
                } catch (Throwable t) {
                    AppLogger.error(t);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Returns the bytes for the passed object.
     *
     * @param object - object to be written to file.
     * @return bytes for the passed object.
     */
    private byte[] getByteArrayForMaaSObject(final Object object) {
        // null becomes the text "null". A Bundle is written through CommonUtils.maskSensitiveData
        // as its toString. Any other object becomes pretty-printed Gson JSON.
        if (object == null) {
            return "null".getBytes();
        } else if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            return CommonUtils.maskSensitiveData(bundle).toString().getBytes();
        } else {
            return new GsonBuilder().setPrettyPrinting().create().toJson(object).getBytes();
        }
    }

    /**
     * Returns object information to a string.
     *
     * @param object object whose string information we want.
     * @return String having all the details of the object.
     */
    private String getStringforMaaSObject(final Object object) {
        try {
            // If decoding fails, the object's own String.valueOf is used.
            return new String(getByteArrayForMaaSObject(object), "UTF-8");
        } catch (Throwable e) {
            AppLogger.error(e);
        }
        return String.valueOf(object);
    }


    /**
     * Getter for the Zalrenex SDK specific log files folder.
     *
     * @return the log folder <b>{null if not found}</b>
     */
    File getLogFileDir() {
        // The log directory is looked up by reflection. Any exception disables debug files for the
        // life of the instance. A null result without an exception leaves the lookup to be retried
        // on the next call.
        if (logFileDir != null) {
            return logFileDir;
        } else {
            try {
                Class pcC = Class.forName("com.pelrara.android.common.logging.ProblemReportCollector");
                Method method = pcC.getMethod("getLogFileDirectory", new Class[]{Context.class});
                logFileDir = (File) method.invoke(null, appContext);
                return logFileDir;
            } catch (Exception e) {
                AppLogger.error(e);
            }
            writeDebugFiles = false;
            return null;
        }
    }

    /**
     * Gets the Zalrenex application configuration and passes it to MDM on a background thread.
     *
     * @param caller Android context
     * @return true if a configuration was found, false otherwise.
     */
    public boolean getConfig(final Context caller) {
        // When the SDK is not activated, false is returned at once.
        if (isSDKActivated()) {
            byte[] result;
            try {
                // The configuration is read synchronously only to decide the return value. The
                // background thread reads it again before parsing.
                result = getAppConfiguration();
                if (result == null || result.length == 0)
                    return false;
            } catch (SdkNotActivatedException e) {
                AppLogger.error(e);
                return false;
            }

            new Thread() {
                public void run() {
                    if (isSDKActivated()) {
                        try {
                            byte[] result = getAppConfiguration();
                            if (result != null && result.length > 0) {
                                // The payload is parsed as Java Properties. For example,
                                // "a=1\nb=2" becomes a Bundle with a → "1" and b → "2", which is
                                // handed to MDM.handleConfig with the caller's context.
                                Properties p = new Properties();
                                p.load(new ByteArrayInputStream(result));
                                Bundle result2 = new Bundle();
                                Set<Map.Entry<Object, Object>> attrs = p.entrySet();
                                for (Iterator<Map.Entry<Object, Object>> i = attrs.iterator(); i.hasNext(); ) {
                                    Map.Entry<Object, Object> entry = i.next();
                                    result2.putString((String) entry.getKey(), (String) entry.getValue());
                                }
                                MDM.instance().handleConfig(caller, result2);
                            }
                        } catch (SdkNotActivatedException e) {
                            AppLogger.error(e);
                        } catch (IOException ioe) {
                            AppLogger.error(ioe);
                        }
                    }

                }
            }.start();
            // true only means a non-empty configuration existed and parsing was started. It does
            // not mean that parsing or MDM handling succeeded.
            return true;
        } else {
            return false;
        }
    }

    //Stops retrying the initialization and cleans up
    private void cancelInitRetry() {
        // Deactivates, drops the retry Application and counters, and reports init complete before
        // unregistering from BlockHandler.
        sdkInactive();
        appInitCache = null;
        AppLogger.info("retryStartTime was %d ms, and retryCount was %d", retryStartTime, retryCount);
        retryCount = retryStartTime = -1;
        MDM.instance().initComplete(this);
        BlockHandler.getInstance().unregister(this);
        // An app that had been managed but can no longer activate is wiped without setting the
        // wipe marker.
        if (isManagedMarkerSet()) {
            AppLogger.info("Wiping application data because we can't activate MaaS");
            removeManagedMarker();
            wipeData(false);
        }
    }

    private void retrySDKInit() {
        AppLogger.traceEntry();
        AppLogger.info("retryStartTime was %d ms, and retryCount was %d", retryStartTime, retryCount);
        // cancelInit only sets the flag, so cancellation takes effect when the next retry is due.
        if (initCancelled) {
            AppLogger.info("not retrying, since it was cancelled");
            cancelInitRetry();
            return;
        }
        long retryTime;
        // The first retry of a sequence starts the clock. retryCount counts attempts and is only
        // logged.
        if (retryStartTime == -1) {
            retryStartTime = System.currentTimeMillis();
            retryCount = 0;
        }
        retryCount++;
        // The elapsed time since the first retry picks the delay. For example, 90,000 ms is past
        // RAPID_RETRY_MAX but below STANDARD_RETRY_MAX, so the next attempt waits STANDARD_DELAY
        // (60,000 ms).
        retryTime = System.currentTimeMillis() - retryStartTime;
        if (retryTime < RAPID_RETRY_MAX) {
            new DelayedApplicationInitThread(RAPID_DELAY).start();
        } else if (retryTime < STANDARD_RETRY_MAX) {
            new DelayedApplicationInitThread(STANDARD_DELAY).start();
        } else if (retryTime < EXTENDED_RETRY_MAX) {
            // At one day or more no thread is started, so retrying stops while the counters keep
            // their values.
            new DelayedApplicationInitThread(EXTENDED_DELAY).start();
        }
    }

    /**
     * Wipes the application data, setting the wipe marker first.
     */
    private final void wipeData() {
        // This overload sets the wipe marker, so repeated wipe triggers wipe only once until the
        // marker is cleared.
        wipeData(true);
    }

    /**
     * Wipes the application data unless the wipe marker is already set.
     *
     * @param setWipeMarker <code>true</code> to set the wipe marker before wiping. <code>false</code> otherwise.
     */
    private final void wipeData(boolean setWipeMarker) {
        AppLogger.traceEntry();
        // While the marker is set, wipe requests are ignored. It is cleared by unBlockAccess and
        // sdkInactive.
        if (isWipeMarkerSet()) {
            AppLogger.info("Wipe marker is set so not wiping data.");
        } else {
            if (setWipeMarker) {
                // Marker is set before the data is wiped
                setWipeMarker(true);
            }

            // The wipe itself is carried out by MDM's "WipeAppData" operation with the application
            // context.
            MDM.instance().handleOperation(appContext, "WipeAppData", null, null);
        }
    }

    /**
     * Overrides the BaseProvider unBlockAccess method. This method removes the wiped marker.
     */
    @Override
    public void unBlockAccess() {
        AppLogger.traceEntry();
        // Unblocking clears the wipe marker, so a later wipe trigger will wipe again.
        setWipeMarker(false);
        super.unBlockAccess();
    }

    /**
     * Handles an activation failure reported by the SDK. Depending on the status, the activation is retried,
     * access is blocked or the provider is deactivated.
     *
     * @param failureStatus the status reported by the SDK, may be null
     * @param reason        the reason reported by the SDK
     */
    @Override
    public void onActivationFailed(MaasStatus failureStatus, String reason) {
        AppLogger.debug("onActivationFailed %s with reason: %s", failureStatus, reason);
        // The user-facing message is built before branching. Only the block branches use it.
        String failureReason = getActivationFailureMessage(reason);
        // A null status comes from initSDK when the SDK call throws. The provider then fully steps
        // back: it unblocks, goes inactive and unregisters.
        if (failureStatus == null) {
            if (isBlocked()) {
                unBlockAccess();
            }
            sdkInactive();
            if (hasCachedInstance()) {
                MDM.instance().removeProvider(getCachedInstance());
            }
            BlockHandler.getInstance().unregister(this);
        } else if (failureStatus.equals(MaasStatus.UNABLE_TO_CONNECT_MAAS) ||
                failureStatus.equals(MaasStatus.UNKNOWN_ERROR) ||
                (failureStatus.equals(MaasStatus.AUTHENTICATION_FAILED) && !"APP_NOT_WHITE_LISTED".equals(reason))) {
            // Transient failures only schedule another attempt and return without calling
            // initComplete. AUTHENTICATION_FAILED with APP_NOT_WHITE_LISTED is excluded here and
            // reaches the final branch instead, which also retries after cleanup.
            retrySDKInit();
            return;
        } else if (failureStatus.equals(MaasStatus.MAAS_NOT_INITIALIZED) ||
                failureStatus.equals(MaasStatus.MAAS_NOT_OPERATIONAL)) {
            // A late not-initialised report does not undo an activation that has already
            // succeeded.
            if (activationState == ACTIVATION_STATE_ACTIVE) {
                AppLogger.info("Ignoring onActivationFailed for %s since we are already activated", failureStatus);
                return;
            }
            // While the agent is not ready, the cached provider is registered, access is blocked
            // with the failure message, and activation is retried.
            if (!hasCachedInstance()) {
                setCachedInstance();
            }
            MDM.instance().addProvider(getCachedInstance());
            blockAccess(failureReason);
            retrySDKInit();
            return;
        } else if (failureStatus.equals(MaasStatus.MAAS_CONTAINER_BLOCKED)) {
            // The order matters: the block is set first, so onActivationSuccess keeps it and
            // publishes its message. Data is then wiped with the wipe marker set.
            blockAccess(failureReason);
            onActivationSuccess();
            wipeData();
            return;
        } else if (failureStatus.equals(MaasStatus.AUTHENTICATION_SUCCESSFUL)) {
            // The SDK can report successful authentication through this callback, and it is
            // handled exactly like onActivationSuccess.
            onActivationSuccess();
            return;
        } else if (failureStatus.equals(MaasStatus.INVALID_SDK_VERSION)) {
            // sdkInactive clears the cache flag, so setCachedInstance must come after it. The
            // install observer retries init when the agent is updated.
            String message = appContext.getString(R.string.incompatible_MDM_Version, getManagingPackageLabel());
            blockAccess(message);
            sdkInactive();
            setCachedInstance();
            MDM.instance().addProvider(getCachedInstance());
            if (maasPackageObserver == null) {
                registerMaasInstallUpdateObserver();
            }
        } else {
            // Every other status ends management. Access is unblocked, the provider goes inactive,
            // and it unregisters from BlockHandler.
            if (isBlocked()) {
                unBlockAccess();
            }
            sdkInactive();
            // When the agent is not installed, its later installation is watched for and init is
            // retried then.
            if (failureStatus.equals(MaasStatus.MAAS_NOT_INSTALLED) && maasPackageObserver == null) {
                registerMaasInstallUpdateObserver();
            }
            if (failureStatus.equals(MaasStatus.MAAS_NOT_ENROLLED) ||
                    "APP_NOT_WHITE_LISTED".equals(reason)) {
                // Try to activate again
                retrySDKInit();
            }
            // A previously managed app loses its data here. The wipe marker is not set, so a later
            // wipe can still run.
            if (isManagedMarkerSet()) {
                removeManagedMarker();
                // Wipe without setting the wipe marker
                wipeData(false);
            }
            if (hasCachedInstance()) {
                MDM.instance().removeProvider(getCachedInstance());
            }
            BlockHandler.getInstance().unregister(this);
        }
        // Reached only for terminal outcomes; the retry and success branches return above.
        MDM.instance().initComplete(this);
    }

    protected String getActivationFailureMessage(String reason) {
        // Maps an SDK reason string to a user message. For example, "MDM_OOC" and "PERSONA_OOC"
        // share one message, an empty reason gets the no-reason text, and an unlisted reason such
        // as "X" is formatted into unknown_failure.
        if (TextUtils.isEmpty(reason)) {
            return appContext.getString(R.string.unknown_failure_no_reason);
        } else if (reason.equals("ADMIN_ACTION")||reason.equals("MAAS_CONTAINER_BLOCKED")) {
            return appContext.getString(R.string.access_blocked_admin_action);
        } else if (reason.equals("MDM_OOC")||reason.equals("PERSONA_OOC")) {
            return appContext.getString(R.string.access_blocked_ooc);
        } else if (reason.equals("WORKPLACE_SDK_NOT_ENABLED")) {
            return appContext.getString(R.string.access_blocked_workplace_sdk_needed);
        } else if (reason.equals("UNABLE_TO_CONNECT")) {
            return appContext.getString(R.string.unable_to_connect);
        } else if (reason.equals("TIMEBOMB")) {
            return appContext.getString(R.string.access_blocked_timebomb);
        } else if (reason.equals("WRONG_PIN")) {
            return appContext.getString(R.string.access_blocked_wrong_pin);
        } else if (reason.equals("AUTH_FAILED")) {
            return appContext.getString(R.string.access_blocked_auth_failed);
        } else if (reason.equals("DEACTIVATED_MAAS")) {
            return appContext.getString(R.string.access_blocked_maas_deactivated);
        } else if (reason.equals("INVALID_SDK_VERSION")) {
            return appContext.getString(R.string.access_blocked_invalid_sdk_version);
        } else if (reason.equals("MAAS_NOT_INSTALLED")) {
            return appContext.getString(R.string.access_blocked_maas_not_installed);
        } else if (reason.equals("SHARED_DEVICE_SIGNED_OUT")) {
            return appContext.getString(R.string.access_blocked_shared_device_signed_out);
        } else if (reason.equals("UNSUPPORTED_MAAS_VERSION")) {
            return appContext.getString(R.string.incompatible_MDM_Version, getManagingPackageLabel());
        } else if (reason.equals("MAAS_NOT_OPERATIONAL")) {
            return appContext.getString(R.string.mdm_not_operational, getManagingPackageLabel());
        } else {
            return appContext.getString(R.string.unknown_failure, reason);
        }
    }

    private void registerMaasInstallUpdateObserver() {
        // Waits for the agent package to be installed or replaced, then restarts activation.
        maasPackageObserver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // For a package broadcast the data URI is "package:<name>", so the
                    // scheme-specific part is the package name.
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    if (packageName.startsWith(MaaSPackagePrefix)) {
                        // Init runs one minute after the agent appears, and the receiver removes
                        // itself after the first matching package.
                        new DelayedApplicationInitThread(MINUTE).start();
                        unRegisterMaasInstallUpdateObserver();
                    }
                }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Only additions and replacements under the "package" scheme are received.
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        appContext.registerReceiver(maasPackageObserver, intentFilter);
    }

    void unRegisterMaasInstallUpdateObserver() {
        // The guard makes repeated calls harmless and lets the register paths detect that no
        // observer is active.
        if (maasPackageObserver != null) {
            appContext.unregisterReceiver(maasPackageObserver);
            maasPackageObserver = null;
        }
    }

    /**
     * This is called when the Application has been deactivated. Wipes the data when MDM control was removed,
     * blocks access when the container is blocked.
     *
     * @param removedStatus
     */
    @Override
    public void onMaaSDeactivated(final RemovalReason removedStatus) {
        AppLogger.debug("onMaaSDeactivated", removedStatus);
        // When MDM control is removed, the provider goes inactive, is unblocked and unregistered,
        // and data is wiped without the marker. A blocked container only blocks access, with no
        // message. Other reasons are ignored.
        if (removedStatus.equals(RemovalReason.REMOVED_MDM_CONTROL)) {
            AppLogger.info("Wiping application data because MDM control was removed");
            sdkInactive();
            if (isBlocked()) {
                unBlockAccess();
            }
            BlockHandler.getInstance().unregister(this);
            wipeData(false);
        } else if (removedStatus.equals(RemovalReason.CONTAINER_BLOCKED)) {
            blockAccess(null);
        }
    }

    /**
     * Returns information if the SDK was activated and configured.
     *
     * @return <code>true</code> if it is configured and integrated properly. <code>false</code> otherwise.
     */
    boolean isSDKActivated() {
        try {
            // Any failure, such as the SDK class missing or a non-Boolean result, is logged and
            // treated as not activated.
            Object ret = MaaSCall("isSDKActivated");
            return (Boolean) ret;
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return false;
    }


    /**
     * Check for SSO settings enabled or not
     *
     */
    private void checkForSSO() {
        try {
            MaaSCall("checkForSSOAndPinState");
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    /**
     * Calls initSDK of the MaaS SDK through reflection.
     * Be careful with this method, parameter number, types and order MUST match the SDK call.
     */
    void initSDK(Application app,
                 String applicationKey,
                 String appId,
                 SdkEventListener listener,
                 SsoEnforcementSettings settings,
                 BlockingNotification notify,
                 int minLinkVersion) {

        // This array must list the SDK's parameter types in order. int.class is required because
        // the SDK takes a primitive int.
        Class[] types = new Class[]{Application.class, String.class, String.class, SdkEventListener.class, SsoEnforcementSettings.class, BlockingNotification.class, int.class};
        try {
            MaaSCall("initSDK", types, app, applicationKey, appId, listener, settings, notify, minLinkVersion);
        } catch (InvocationTargetException ite) {
            AppLogger.error(ite);
            // The SDK's own exception arrives wrapped. An UnsupportedOperationException is
            // ignored. Any other exception, when the app was not previously managed, is reported
            // as a failure with a null status, which deactivates the provider.
            if (!(ite.getTargetException() instanceof UnsupportedOperationException))
                if (!isManagedMarkerSet())
                    onActivationFailed(null, null);
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    /**
     * Returns Zalrenex Application configuration
     *
     * @return the configuration, or null if it could not be read
     * @throws SdkNotActivatedException
     */
    byte[] getAppConfiguration() throws SdkNotActivatedException {
        byte[] result = null;
        try {
            // Any exception other than SdkNotActivatedException is logged and leaves the result
            // null, so callers treat the configuration as absent.
            Object ret = MaaSCall("getAppConfiguration");
            result = (byte[]) ret;
        } catch (Exception e) {
            //We should continue with our process if we fail to get config
            if (e instanceof SdkNotActivatedException) {
                throw (SdkNotActivatedException) e;
            } else
                AppLogger.error(e);
        }
        return result;
    }

    /**
     * Use reflection to call a static method of the MaaS SDK class
     */
    private Object MaaSCall(String methodName, Class[] paramTypes, Object... params) throws Exception {
        Object ret = null;
        // Each call resolves the class and method anew and invokes them statically with a null
        // receiver. Exceptions thrown by the SDK reach the caller wrapped in
        // InvocationTargetException.
        Class MaaS = Class.forName(MaaSClass);
        Method method = MaaS.getMethod(methodName, paramTypes);
        ret = method.invoke(null, params);
        return ret;
    }

    private Object MaaSUtilsCall(String methodName, Class[] paramTypes, Object... params) throws Exception {
        Object ret = null;
        Class MaaS = Class.forName(MaaSUtilsClass);
        Method method = MaaS.getMethod(methodName, paramTypes);
        ret = method.invoke(null, params);
        return ret;
    }

    /**
     * No-argument form, for SDK getters such as isSDKActivated and getContext.
     */
    private Object MaaSCall(String methodName) throws Exception {
        Object ret = null;
        Class MaaS = Class.forName(MaaSClass);
        Method method = MaaS.getMethod(methodName);
        ret = method.invoke(null);
        return ret;
    }

    private Object MaaSAppUtilsCall(String methodName, Class[] paramTypes, Object... params) throws Exception {
        Object ret = null;
        Class MaaS = Class.forName(MaaSAppUtilsClass);
        Method method = MaaS.getMethod(methodName, paramTypes);
        ret = method.invoke(null, params);
        return ret;
    }

    /**
     * Use reflection to call the MaaS SDK encryption helper class
     */
    private Object MaaSEncryptionHelperCall(String methodName, Class[] paramTypes, Object... params) throws Exception {
        Object ret = null;
        // Same static invocation as MaaSCall, aimed at the encryption helper class used by encrypt
        // and decrypt.
        Method method = Class.forName(MaaSEncryptionhelperClass).getMethod(methodName, paramTypes);
        ret = method.invoke(null, params);
        return ret;
    }

    /**
     * This is called when selective wipe status changes. When selective wipe is enforced, access is blocked
     * and the data is wiped; otherwise access is unblocked.
     *
     * @param wipestatus
     */
    @Override
    public void onSelectiveWipeStatusChange(MaaS360SelectiveWipeStatus wipestatus) {
        AppLogger.debug("onSelectiveWipeStatusChange: isSelectiveWipeEnforced=%b", wipestatus.isSelectiveWipeEnforced());
        if (wipestatus.isSelectiveWipeEnforced()) {
            LockReason reason = wipestatus.getReason();
            String message = null;

            // Only the listed reasons produce a message. A null or unlisted reason leaves the
            // message null, so the block carries no message and MDM's disabled message is left as
            // it was.
            if (reason != null) {
                switch (reason) {

                    case ADMIN_ACTION:
                        message = appContext.getString(R.string.access_blocked_admin_action);
                        break;
                    case MDM_OOC:
                        message = appContext.getString(R.string.access_blocked_ooc);
                        break;
                    case PERSONA_OOC:
                        message = appContext.getString(R.string.access_blocked_ooc);
                        break;
                    case TIMEBOMB:
                        message = appContext.getString(R.string.access_blocked_timebomb);
                        break;
                    case WRONG_PIN:
                        message = appContext.getString(R.string.access_blocked_wrong_pin);
                        break;
                    case AUTH_FAILED:
                        message = appContext.getString(R.string.access_blocked_auth_failed);
                        break;
                    case DEACTIVATED_MAAS:
                        message = appContext.getString(R.string.access_blocked_maas_deactivated);
                        break;
                    case INVALID_SDK_VERSION:
                        message = appContext.getString(R.string.access_blocked_invalid_sdk_version);
                        break;
                    case MAAS_NOT_INSTALLED:
                        message = appContext.getString(R.string.access_blocked_maas_not_installed);
                        break;
                    case SHARED_DEVICE_SIGNED_OUT:
                        message = appContext.getString(R.string.access_blocked_shared_device_signed_out);
                        break;
                    case UNSUPPORTED_MAAS_VERSION:
                        message = appContext.getString(R.string.incompatible_MDM_Version, getManagingPackageLabel());
                        break;
                }
            }
            if (message != null){
                AppLogger.info("Selective wipe reason is %s ", message);
                MDM.instance().disabledMessage = message;
            }
            // Access is blocked first, then data is wiped with the wipe marker set, so repeated
            // enforcement reports wipe only once.
            blockAccess(message);
            wipeData();
        } else {
            // Lifting selective wipe unblocks access and clears the wipe marker.
            unBlockAccess();
        }
    }

    /**
     * Helper methods dealing with marks- prefs.
     * set marker in shared prefs unless it is already set.
     */
    private void setManagedMarker() {
        SharedPreferences prefs = getSharedPreferences();
        // The marker is written once and left unchanged if already present.
        if (!prefs.contains(MANAGED_PREFERENCE_INDICATOR)) {
            prefs.edit().putString(MANAGED_PREFERENCE_INDICATOR, "true").commit();
        }
    }

    /**
     * Returns <code>true</code> if MANAGED_PREFERENCE_INDICATOR is stored as "true" in the shared preferences,
     * <code>false</code> otherwise.
     */
    private boolean isManagedMarkerSet() {
        SharedPreferences prefs = getSharedPreferences();
        // The value is read as a string. "true" in any letter case gives true, while a missing key
        // or any other value gives false.
        return Boolean.parseBoolean(prefs.getString(MANAGED_PREFERENCE_INDICATOR, "false"));
    }

    /**
     * Helper methods dealing with marks- prefs.
     * Checks if our private member MANAGED_PREFERENCE_INDICATOR is in the shared preferences. Delete the member if found.
     */
    private void removeManagedMarker() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs.contains(MANAGED_PREFERENCE_INDICATOR)) {
            // The marker is removed only when present, so callers can call this freely.
            prefs.edit().remove(MANAGED_PREFERENCE_INDICATOR).commit();
        }
    }

    /**
     * Sets or removes WIPED_MARKER in the SDK shared preferences.
     *
     * @param set <code>true</code> to set the marker. <code>false</code> to remove it.
     */
    private void setWipeMarker(boolean set) {
        SharedPreferences prefs = getSharedPreferences();
        // The wipe marker is a boolean. Clearing it removes the key rather than storing false.
        if (set) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(WIPED_MARKER, true);
            editor.commit();
        } else {
            prefs.edit().remove(WIPED_MARKER).commit();
        }
    }

    /**
     * Checks for the WIPED_MARKER member.
     * @return <code>true</code> if the WIPED_MARKER member is set in the shared preferences. <code>false</code> otherwise.
     */
    private boolean isWipeMarkerSet() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs.getBoolean(WIPED_MARKER, false);
    }

    /**
     * When non-null, this replaces the preferences file for every marker and cache-flag access.
     */
    private SharedPreferences sharedPrefsOverride = null;

    private SharedPreferences getSharedPreferences() {

        // Without an override this needs appContext, so it only works after applicationInit has
        // set it.
        return sharedPrefsOverride != null ?
                sharedPrefsOverride : appContext.getSharedPreferences(SHARED_PREFERERNCES_NAME, 0);
    }

    private boolean initCancelled = false;

    @Override
    public void cancelInit() {
        // The flag stays set, so every later retry cancels instead of scheduling another attempt.
        initCancelled = true;
    }

    @Override
    public void onDeviceSecurityInfoChange(MaaS360DeviceSecurityInfo dsinfo) {
        // Device security info is logged only at verbose level, but always written to its debug
        // file when non-null.
        if (AppLogger.isLoggable(AppLogger.VERBOSE)) {
            AppLogger.info("Maas360.onDeviceSecurityInfoChange %s", getStringforMaaSObject(dsinfo));
        }
        if (dsinfo != null) {
            writeMDMFile("deviceSecurityInfo", dsinfo);
        }

    }

    @Override
    public void onEnterpriseGatewayStateUpdated(ConnectionState connectionState) {
        AppLogger.info("Maas360.onEnterpriseGatewayStateUpdated %s", connectionState);
        // A null connection state is logged but not written to a file.
        if (connectionState != null) {
            writeMDMFile("enterpriseGatewayState", connectionState);
        }
    }

    @Override
    public void onUserInfoChange(MaaS360UserInfo userInfo) {
        if (AppLogger.isLoggable(AppLogger.VERBOSE)) {
            AppLogger.info("Maas360.onUserInfoChange %s", getStringforMaaSObject(userInfo));
        }
        if (userInfo != null) {
            // User info goes to mdm_userInfo.txt. Verbose logging adds a JSON dump first.
            writeMDMFile("userInfo", userInfo);
        }
    }

    @Override
    public void onAppConfigUpdate(MaaS360AppConfig appConfig) {
        // A null or empty configuration is only logged, and MDM keeps its previous configuration.
        if (appConfig == null) {
            AppLogger.info("config is null");
        } else {
            byte[] result = appConfig.getConfigPayload();
            if (result != null && result.length > 0) {
                try {
                    Properties p = new Properties();
                    // The payload is parsed as Properties text, the same way as in getConfig. Each
                    // key and value is copied as a string into the Bundle.
                    p.load(new ByteArrayInputStream(result));
                    Bundle bundle = new Bundle();
                    Set<Map.Entry<Object, Object>> attrs = p.entrySet();
                    for (Iterator<Map.Entry<Object, Object>> i = attrs.iterator(); i.hasNext(); ) {
                        Map.Entry<Object, Object> entry = i.next();
                        bundle.putString((String) entry.getKey(), (String) entry.getValue());
                    }
                    if (AppLogger.isLoggable(AppLogger.VERBOSE)) {
                        AppLogger.info("Maas360.onAppConfigUpdate %s", getStringforMaaSObject(bundle));
                    }
                    // The parsed configuration goes to MDM with the application context. The debug
                    // file is then written through the masked Bundle path of
                    // getByteArrayForMaaSObject.
                    MDM.instance().handleConfig(appContext, bundle);
                    writeMDMFile("appConfig", bundle);
                } catch (IOException e) {
                    AppLogger.error(e);
                }

            } else {
                AppLogger.info("config is empty");
            }
        }
    }

    @Override
    public void onContextChange(MaaS360Context context) {
        if (AppLogger.isLoggable(AppLogger.VERBOSE)) {
            AppLogger.info("Maas360.onContextChange %s", getStringforMaaSObject(context));
        }
        // Context snapshots are written only when non-null.
        if (context != null) {
            writeMDMFile("context", context);
        }
    }

    @Override
    public void onDeviceIdentityAttributesChange(MaaS360DeviceIdentityAttributes diAttributes) {
        if (AppLogger.isLoggable(AppLogger.VERBOSE)) {
            AppLogger.info("Maas360.onDeviceIdentityAttributesChange %s", getStringforMaaSObject(diAttributes));
        }
        // Identity attributes are written only when non-null.
        if (diAttributes != null) {
            writeMDMFile("deviceIdentityAttributes", diAttributes);
        }
    }

    /**
     * Method will be called when a call to the SDK changes if a container is locked or not
     *
     * @param isLocked - if <code>true</code> then the container is locked.<code>false</code> otherwise
     */
    @Override
    public void onContainerLockUpdate(boolean isLocked) {
        AppLogger.debug("onContainerLockUpdate: isLocked = %b", isLocked);
        // A locked container denies access. allowAccess without an SSO skip then returns false,
        // and MDM is told of the change at once.
        accessAllowed = !isLocked;
        MDM.instance().handleAllowAccessChanged(appContext, accessAllowed);
    }

    /**
     * Asks the SDK whether the secure viewer is enabled.
     *
     * @return <code>true</code> if the secure viewer is enabled, <code>false</code> otherwise or on any error.
     */
    @Override
    public boolean isSecureViewerEnabled() {
        // Any reflective failure counts as not enabled, so getSecureViewerIntent returns null.
        boolean isEnabled = false;
        try {
            isEnabled = (Boolean) MaaSCall("isSecureViewerEnabled");
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return isEnabled;
    }

    @Override
    public boolean isSecureBrowserEnabled() {
        // The browser check reports false on any SDK failure.
        boolean isEnabled = false;
        try {
            isEnabled = (Boolean) MaaSCall("isSecureBrowserEnabled");
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return isEnabled;
    }

    @Override
    public boolean isSecureEditorEnabled() {
        // When this returns false, getSecureViewerIntent hides the edit button.
        boolean isEnabled = false;
        try {
            isEnabled = (Boolean) MaaSCall("isSecureEditorEnabled");
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return isEnabled;
    }

    @Override
    public boolean isUpdating() {
        return updating;
    }

    @Override
    public boolean isControllingAccess() {
        return controllingAccess;
    }

    @Override
    public boolean isManagingSecurity() {
        return managingSecurity;
    }

    @Override
    public boolean isProvisioning() {
        return provisioning;
    }

    /**
     * This method checks if MaaS360 policy is to allow or disallow copy/paste in the device.
     * When the policy disallows copy/paste, copy/paste is still reported as allowed if the
     * custom clipboard manager, which enforces the restriction, is registered.
     *
     * @return boolean 'true' if copy paste is allowed, 'false' if copy paste is disallowed.
     */
    @Override
    public boolean isCopyPasteAllowed() {
        // When policy forbids copy and paste, the answer depends on whether the clipboard service
        // is a CustomClipboardManager. The service is inspected only on the first such call, and
        // the result is reused.
        if (!copyPasteAllowed) {
            try {
                if (needToRetrieveClipboard) {
                    needToRetrieveClipboard = false;
                    Object clipboardManagerObj = appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    customClipboardManagerRegistered = clipboardManagerObj instanceof CustomClipboardManager;
                    AppLogger.info("customClipboardManagerRegistered = %s", Boolean.toString(customClipboardManagerRegistered));
                }
            } catch (Exception e) {
                AppLogger.error(e);
            }
            return customClipboardManagerRegistered;
        }
        return true;
    }

    @Override
    public boolean isPrintAllowed() {
        return printAllowed;
    }

    @Override
    public boolean isExportAllowed() {
        return exportAllowed;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return saveAsAllowed;
    }

    @Override
    public boolean isScreenShotAllowed() { return screenShotAllowed; }

    @Override
    public boolean isImportAllowed() {
        return importAllowed;
    }

    @Override
    public boolean isImportFromCameraAllowed() {
        return importFromCameraAllowed;
    }

    @Override
    public boolean isImportFromGalleryAllowed() {
        return importFromGalleryAllowed;
    }

    @Override
    public boolean isImportFromSDCardAllowed() {
        return importFromSDCardAllowed;
    }

    /**
     * Returns the whitelisted apps of the last received MaaS360 policy.
     *
     * @return the whitelisted apps, or null if no policy provided them.
     */
    @Override
    public Set<String> getWhiteListedApps() {
        return whiteListedApps;
    }

    /**
     * The secure document store is considered available when the MaaS360 document application
     * is installed on the device.
     *
     * @return <code>true</code> if the MaaS360 document application is installed. <code>false</code> otherwise.
     */
    @Override
    public boolean isSecureDocumentStoreEnabled() {
        // Every installed package is scanned for the documents app's package name.
        List<PackageInfo> packages = appContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.zalrenex.maas360.android.docs")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSecureFileChooserEnabled() {
        return secureFileChooserEnabled;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getHttpHeaderPackageId() {
        return httpHeaderPackageId;
    }

    @Override
    public boolean isEncrypting() {
        // Both always return false for this provider.
        return false;
    }

    @Override
    public boolean isContaining() {
        return false;
    }

    @Override
    public boolean isAppAllowedForExport(String packageName) {
        // Export permission by package name is decided by BaseProvider's shared helper.
        return super.isAppAllowedForExportHelper(packageName);
    }

    @Override
    public boolean isAppAllowedForExport(ResolveInfo imageAppName) {
        // The package of the resolved activity is checked with the same helper.
        return super.isAppAllowedForExportHelper(imageAppName.activityInfo.packageName);
    }

    @Override
    public boolean isDataProtectionRestrictCopyPaste() {
        // Reads the DLP policy singleton directly rather than the policy fields stored by
        // onPolicyChange.
        return DlpPolicy.getInstance().isRestrictCopyPaste();
    }

    @Override
    public Object getCustomClipboardManager(String key, Context context, ClipboardManager clipboardManager, Object clipboardExManager) {
        // With no DLP policy instance, no clipboard wrapper is created and null is returned.
        if (SDKIsNotInitializedForClipboard())
            return null;
        // Both wrappers are recreated if either is missing. The custom one is built first, and if
        // its construction throws, null is returned before the other is created.
        if (CustomClipboardManager.getInstance() == null || SamsungClipboardManager.getInstance() == null) {
            try {
                CustomClipboardManager.setInstance(new CustomClipboardManager(context, null, clipboardManager));
            } catch (Exception e) {
                // The platform clipboard manager's constructor throws when the clipboard service
                // cannot be found; there is then no clipboard to guard.
                AppLogger.logFineThrowable(e);
                return null;
            }
            // This provider becomes the restriction checker the custom clipboard consults.
            CustomClipboardManager.setCopyPasteRestrictChecker(this);
            SamsungClipboardManager.setInstance(new SamsungClipboardManager(context, null, (ClipboardExManager) clipboardExManager));
        }
        // For example, "clipboard" returns the custom manager, "clipboardEx" returns the
        // SamsungClipboardManager instance, and any other key returns null.
        if (key.equals(Context.CLIPBOARD_SERVICE)) {
            return CustomClipboardManager.getInstance();
        } else if (key.equals("clipboardEx")) {
            return SamsungClipboardManager.getInstance();
        }
        return null;
    }

    boolean SDKIsNotInitializedForClipboard() {
        return DlpPolicy.getInstance() == null;
    }

    @Override
    public void onOldMaaSVersion(int version) {
    }

    @Override
    public void onSelectiveWipeApplied(LockReason reason) {
    }

    protected boolean hasCachedInstance() {
        // A missing preferences object counts as having no cached instance.
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null && prefs.getBoolean(HAVE_CACHED_INSTANCE, false);
    }

    protected BaseProvider getCachedInstance() {
        // Built from the current preferences on first use. The same object is returned until
        // removeCachedInstance drops it.
        if (cachedZalreNexProvider == null) {
            cachedZalreNexProvider = new CachedZalrenexProvider(getSharedPreferences());
        }
        return cachedZalreNexProvider;
    }

    private void setCachedInstance() {
        // Stores the flag, the device ID and the first installed agent package in one commit.
        // deviceId is null if activation has not yet supplied it.
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(HAVE_CACHED_INSTANCE, true);
            editor.putString(CACHED_DEVICEID, deviceId);
            editor.putString(CACHED_MDM_AGENT_PACKAGE, getManagingPackageForIntent(appContext));
            editor.commit();
        }
    }

    protected void removeCachedInstance() {
        // The object is dropped and the flag is stored as false rather than removed, so
        // hasCachedInstance reports false.
        cachedZalreNexProvider = null;
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(HAVE_CACHED_INSTANCE, false).commit();
        }
    }

    /**
     * Each instance waits its delay once, then calls applicationInit with the saved Application.
     * That call restarts init only if the SDK is still inactive and appInitCache is non-null.
     */
    private class DelayedApplicationInitThread extends Thread {

        int customDelay;

        public DelayedApplicationInitThread(int customDelay) {
            this.customDelay = customDelay;
        }

        @Override
        public void run() {
            try {
                // An interrupt cuts the wait short, and initialisation still runs immediately.
                Thread.sleep(customDelay);
            } catch (InterruptedException e) {
            }
            applicationInit(appInitCache);
        }
    }

    @Override
    public boolean isEncryptionAvailable() {
        return encryptionAvailable;
    }

    /**
     * Encrypts the passed text with the MaaS SDK encryption helper.
     *
     * @param clearText
     * @return the clear text encrypted by the SDK, or null on failure
     */
    @Override
    public String encrypt(String clearText) {
        String value;

        try {
            // The SDK helper is called with the text and the flag true. Any failure yields null.
            value = (String) MaaSEncryptionHelperCall("encrypt",
                    new Class[]{String.class, boolean.class}, clearText, true);
        } catch (Exception e) {
            AppLogger.error(e);
            value = null;
        }

        return value;
    }

    /**
     * Decrypts the passed text with the MaaS SDK encryption helper.
     *
     * @param encryptedText
     * @return the encrypted text decrypted by the SDK, or null on failure
     */
    @Override
    public String decrypt(String encryptedText) {
        String value;

        try {
            // Same call pattern as encrypt. Failures are printed, logged and yield null.
            value = (String) MaaSEncryptionHelperCall("decrypt",
                    new Class[]{String.class, boolean.class}, encryptedText, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(e);
            value = null;
        }
        return value;
    }

    /**
     * Sets BaseProvider's block flag and message directly, without BlockHandler or MDM
     * notification.
     */
    protected void setBlockState(boolean block, String lastBlockMessage) {
        this.block = block;
        this.lastBlockMessage = lastBlockMessage;
    }

    /**
     * get Zalrenex MDM Agent Intent
     */
    @Override
    public Intent getMDMAgentLaunchIntent(Context mContext) {
        // Launches the first installed agent package in priority order. When none is installed,
        // the package name passed is "".
        return mContext.getPackageManager().getLaunchIntentForPackage(getManagingPackageForIntent(mContext));
    }

}
