package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fenvezo.config.FeatureConfig;
import com.zalrenex.maas360.android.dlpsdk.localization.LocalizedStrings;
import com.zalrenex.maas360.android.utilities.IntentChooser;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains helper functions for MaaS360DLP policies.
 * 
 */
public class MaaS360DLPSDKUtils {

    /**
     * The action strings below must match those the secure apps declare. createChooser compares
     * them to skip whitelist checks.
     */
    private static final String SECURE_VIEWER_CALLING_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME";

    private static final String SECURE_EDITOR_INTENT = "com.zalrenex.maas360.android.secureeditor.SECURE_EDIT";

    private static final String SECURE_VIEWER_INTENT = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";

    /**
     * Extra for secure viewer to show edit button.
     */
    private static final String SHOW_EDIT_BUTTON = "showEditButton";

    /**
     * Extra for secure viewer to show save button.
     */
    private static final String SHOW_SAVE_BUTTON = "showSaveButton";

    /**
     * Key for whether copy pasting under a file document is allowed for secure
     * editor and viewer.
     */
    private static final String COPY_PASTE_RESTRICTED = "copyPasteRestricted";

    /**
     * Key for file name
     */
    private static final String FILE_NAME = "fileName";

    /**
     * Key for open in read mode for secure editor
     */
    private static final String OPEN_IN_READ_MODE = "OPEN_IN_READ_MODE";

    /**
     * Secure Browser scheme HTTP
     */
    private static final String SCHEME_HTTP = "http";

    /**
     * Secure Browser scheme HTTPS
     */
    private static final String SCHEME_HTTPS = "https";

    private static final String LOG_TAG = MaaS360DLPSDKUtils.class
            .getSimpleName();
    /**
     * These sets classify actions for the whitelist checks. An action in none of them is denied
     * unless whitelist checking is bypassed.
     */
    public static final String[] IMPORT_ACTIONS = { Intent.ACTION_GET_CONTENT };
    public static final Set<String> IMPORT_ACTIONS_SET = new HashSet<String>(
            Arrays.asList(IMPORT_ACTIONS));

    public static final String[] EXPORT_ACTIONS = { Intent.ACTION_VIEW,
            Intent.ACTION_EDIT, };

    public static final Set<String> EXPORT_ACTIONS_SET = new HashSet<String>(
            Arrays.asList(EXPORT_ACTIONS));

    public static final String[] SHARE_ACTIONS = { Intent.ACTION_SEND,
            Intent.ACTION_SENDTO, Intent.ACTION_SEND_MULTIPLE };

    public static final Set<String> SHARE_ACTIONS_SET = new HashSet<String>(
            Arrays.asList(SHARE_ACTIONS));

    /**
     * Helper method to get whitelisted app chooser.
     * 
     * @param title
     *            of the chooser
     * @param intents
     *            whitelisted intents
     * @return intent which should be used or <code>null</code> if no
     *         whitelisted app is available.
     */
    public static Intent createChooser(final String title, final Intent... intents) {
        // The application instance is used as context, and no extra flags are added.
        return createChooser(DlpApplication.getInstance(), title, 0, intents);
    }

    /**
     * Helper method to get whitelisted app chooser, with no extra intent flags.
     */
    public static Intent createChooser(final Context context, final String title, final Intent... intents) {
        return createChooser(context, title, 0, intents);
    }

    /**
     * Helper method to get whitelisted app chooser.
     * 
     * @param context
     *            context from which to query package manager for resolve info.
     * @param title
     *            of the chooser
     * @param flags
     *            intent flags for target intent.
     * @param intents
     *            whitelisted intents
     * @return intent which should be used or <code>null</code> if no
     *         whitelisted app is available.
     */
    public static Intent createChooser(final Context context, final String title, final int flags,
            final Intent... intents) {

        if (context == null) {
            AppLogger.error(LOG_TAG, "Target context is null");
            return null;
        }

        if (intents == null) {
            AppLogger.error(LOG_TAG, "Target intents is null");
            return null;
        }

        List<Intent> chooserIntents = new ArrayList<Intent>();
        // Null entries are skipped, which lets callers pass optional intents as null.
        for (Intent intent : intents) {
            if (intent != null) {
                AppLogger.info(LOG_TAG, "Target intents is ", intent.getAction());
                boolean checkWhitelist = true;
                if (SECURE_VIEWER_INTENT.equals(intent.getAction())) {
                    // Don't need to check whitelist for secureviewer.
                    checkWhitelist = false;
                } else if (SECURE_EDITOR_INTENT.equals(intent.getAction())) {
                    // Don't need to check whitelist for secure editor.
                    checkWhitelist = false;
                } else if ("com.zalrenex.maas360.docstore_GET_FILES".equals(intent.getAction())) {
                    // Don't need to check whitelist for MaaS360 secure file manager.
                    checkWhitelist = false;
                }

                // Only activities in this app or exported ones are offered, since others cannot be
                // started from here.
                for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                    if (context.getPackageName().equals(info.activityInfo.packageName)
                            || info.activityInfo.exported) {
                        // Secure viewer, secure editor and docstore actions bypass the whitelist.
                        // Other intents pass if the export/share whitelist or the import rules
                        // allow the package.
                        if (!checkWhitelist
                                || isAppAllowedForAction(context, info.activityInfo.packageName, intent.getAction())
                                || isImportActionAllowed(intent.getAction(),
                                        info.activityInfo.packageName, context)) {
                            // Deep copy.
                            Intent intent2 = new Intent(intent);
                            // One copy is made per resolving activity and pinned to its package,
                            // so each chooser entry launches exactly that app. Several activities
                            // in one package give several entries.
                            intent2.setPackage(info.activityInfo.packageName);
                            intent2.addFlags(flags);

                            chooserIntents.add(intent2);
                        }
                    }
                }
            }
        }

        if (chooserIntents.isEmpty()) {
            AppLogger.info(LOG_TAG, "No whitelisted apps found, returning null");
            // Return null.
            return null;
        }

        // Intent.createChooser takes a single target. The first surviving intent becomes that
        // target, and the rest go into EXTRA_INITIAL_INTENTS below. Reordering the callers'
        // arguments changes which app is primary.
        Intent chooser = Intent.createChooser(chooserIntents.remove(0), title);

        if (!chooserIntents.isEmpty()) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    chooserIntents.toArray(new Intent[chooserIntents.size()]));
        }

        // The same flags were already added to every target copy. Zero leaves the chooser's flags
        // unchanged.
        if (flags > 0) {
            chooser.addFlags(flags);
        }

        return chooser;
    }

    /**
     * Return <code>true</code> if app is whitelisted for action,
     * <code>false</code> otherwise.
     * 
     * @param context
     *            application context
     * @param packageName
     *            of the app
     * @param action
     * @return <code>true</code> if app is whitelisted for action,
     *         <code>false</code> otherwise.
     */
    private static boolean isAppAllowedForAction(final Context context, final String packageName,
            final String action) {
        // Actions outside the export and share sets return false. GET_CONTENT is judged by
        // isImportActionAllowed instead.
        if (EXPORT_ACTIONS_SET.contains(action)) {
            return isAppWhiteListedForExport(context, packageName);
        } else if (SHARE_ACTIONS_SET.contains(action)) {
            return isAppWhiteListedForShare(context, packageName);
        }

        return false;
    }

    /**
     * Return <code>true</code> if app is whitelisted for action,
     * <code>false</code> otherwise.
     * 
     * @param context
     *            application context
     * @param packageName
     *            of the app
     * @return <code>true</code> if app is whitelisted for action,
     *         <code>false</code> otherwise.
     */
    private static boolean isImportActionAllowed(final String actionName, final String packageName,
            final Context context) {
        return IMPORT_ACTIONS_SET.contains(actionName) &&
                isPackageAllowedForImport(context, packageName);
    }

    /**
     * Check if device is rooted.
     * 
     * @return <code>true</code> if device is rooted, <code>false</code>
     *         otherwise.
     */
    public static boolean isDeviceRooted() {
        return FeatureConfig.isSupported();
    }

    /**
     * Wipes application data.
     * 
     * @param context
     *            of the application
     */
    public static void wipeAppData(final Context context) {
        File filesDir = context.getCacheDir();
        // The parent of the cache directory is the app's data directory, so everything under it
        // except lib and logs is removed.
        File appDataDir = new File(filesDir.getParent());

        if (appDataDir.exists()) {

            for (File file : appDataDir.listFiles()) {

                // lib and logs are kept. Every other entry is deleted.
                if (!file.getName().equals("lib")
                        && !file.getName().equals("logs")) {
                    // Delete all files or directory inside app data dir
                    deleteRecursively(file);
                    AppLogger.info(LOG_TAG, "Deleted ", file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Deletes {@link File} recuresively
     * 
     * @param file
     *            of type directory or file to delete
     */
    private static void deleteRecursively(File file) {

        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file != null && file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File innerFile : childFiles) {
                    deleteRecursively(innerFile);
                }
            }
        }
        file.delete();
    }

    /**
     * Returns true if app is whitelisted for restrict share otherwise false.
     * 
     * @param applicationContext
     *            application context
     * @param appPackageName
     *            package name
     * @return true if app is whitelisted for restrict share otherwise false.
     */
    public static boolean isAppWhiteListedForShare(final Context applicationContext,
            final String appPackageName) {

        // The default is allow. An app passes when there is no policy, when share restriction is
        // off or not auto-enforced, or when it is the app itself.
        boolean isAppWhiteListed = true;
        if (DlpPolicy.getInstance() != null && DlpPolicy.getInstance().isRestrictShare()
                && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictShare()) {
            if (!applicationContext.getApplicationInfo().packageName.equals(appPackageName)) {
                isAppWhiteListed = false;

                Set<String> interApps = DlpPolicy.getInstance().getWhitelistedApps();
                // A null whitelist keeps the value false, so every other package is denied.
                if (interApps == null) {
                    return isAppWhiteListed;
                }
                isAppWhiteListed = interApps.contains(appPackageName);
            }
        }

        return isAppWhiteListed;
    }

    /**
     * Returns true if app is whitelisted for restrict export otherwise false.
     * 
     * @param applicationContext
     *            application context
     * @param appPackageName
     *            package name
     * @return true if app is whitelisted for restrict export otherwise false.
     */
    public static boolean isAppWhiteListedForExport(final Context applicationContext,
            final String appPackageName) {

        // The default is allow. An app passes when there is no policy, when export restriction is
        // off or not auto-enforced, or when it is the app itself.
        boolean isAppWhiteListed = true;
        if (DlpPolicy.getInstance() != null && DlpPolicy.getInstance().isRestrictExport()
                && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            if (!applicationContext.getApplicationInfo().packageName.equals(appPackageName)) {
                isAppWhiteListed = false;

                Set<String> interApps = DlpPolicy.getInstance().getWhitelistedApps();
                // A null whitelist keeps the value false, so every other package is denied.
                if (interApps == null) {
                    return isAppWhiteListed;
                }
                isAppWhiteListed = interApps.contains(appPackageName);
            }
        }

        return isAppWhiteListed;
    }

    /**
     * Returns an intent which targets only apps whitelisted by the DLP policy.
     * 
     * @param intentInvoked
     *            intent which invoked this method.
     * @return intent restricted to whitelisted apps.
     */
    public static Intent processIntent(final Context context, final Intent intentInvoked) {

        // With no policy loaded, or no intent, the intent is returned unchanged.
        if (DlpPolicy.getInstance() == null || intentInvoked == null) {
            return intentInvoked;
        }

        if (Intent.ACTION_VIEW.equals(intentInvoked.getAction())) {

            /* Handling View Intent */
            Intent finalIntent = intentInvoked;

            String mimeType = resolveMimeType(context, intentInvoked);
            boolean restrictExport = DlpPolicy.getInstance().isRestrictExport()
                    && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictExport();
            AppLogger.info(LOG_TAG, "Target action is " + intentInvoked.getAction() + " with restrict ex "
                    + restrictExport);

            // interApps must be built before the secure intents are created, because each create
            // method adds its own package to this set. Its final size decides whether
            // chooseSingleOrShowChooser returns one pinned intent or a chooser.
            Set<String> interApps = getExportWhitelistedPackages(context, intentInvoked);
            // The editor intent is built before the viewer, because the viewer's edit-button extra
            // depends on whether an editor intent exists. For VIEW the editor is opened in read
            // mode.
            Intent editorIntent = createSecureEditorIntent(context, intentInvoked, mimeType,
                    interApps, true);
            boolean showSaveButton = (editorIntent != null);

            Intent secureBrowserIntent = createSecureBrowserIntent(context, intentInvoked, mimeType,
                    interApps);
            Intent viewerIntent = createSecureViewerIntent(context, intentInvoked, mimeType,
                    interApps, showSaveButton);

            // The argument order sets the priority: viewer, then editor, then email, then browser.
            // When only one package is allowed, the first non-null secure intent in that order
            // wins.
            finalIntent = chooseSingleOrShowChooser(context, interApps, viewerIntent, editorIntent,
                    null, secureBrowserIntent, Intent.FLAG_GRANT_READ_URI_PERMISSION, true,
                    intentInvoked);
            return finalIntent;
        }

        if (Intent.ACTION_EDIT.equals(intentInvoked.getAction())) {

            Intent finalIntent = intentInvoked;

            /* Handling other Intent */
            String mimeType = resolveMimeType(context, intentInvoked);

            boolean restrictExport = DlpPolicy.getInstance().isRestrictExport()
                    && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictExport();
            AppLogger.info(LOG_TAG, "Target action is " + intentInvoked.getAction() + " with restrict ex "
                    + restrictExport);

            /* ACTION_EDIT does not support secure viewer. */
            Set<String> interApps = getExportWhitelistedPackages(context, intentInvoked);
            Intent secureEditorIntent = createSecureEditorIntent(context, intentInvoked,
                    mimeType, interApps, false);

            // Editing needs write access to the Uri, so both grant flags are passed. No viewer or
            // browser is offered for EDIT.
            finalIntent = chooseSingleOrShowChooser(context, interApps, null, secureEditorIntent,
                    null, null, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, true, intentInvoked);

            return finalIntent;
        }

        if (Intent.ACTION_GET_CONTENT.equals(intentInvoked.getAction())) {
            Intent finalIntent = intentInvoked;
            boolean restrictImport = DlpPolicy.getInstance().isRestrictImport()
                    && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictImport();
            AppLogger.info(LOG_TAG, "Target action is " + intentInvoked.getAction()
                    + " with restrict import " + restrictImport);

            // Slot 1 may be null when the docstore is unavailable. createChooser skips it, leaving
            // only the original intent.
            Intent[] whitelistedIntents = new Intent[2];

            whitelistedIntents[0] = intentInvoked;

            Intent docStoreIntent = createDocStoreIntent(context, intentInvoked);
            whitelistedIntents[1] = docStoreIntent;

            finalIntent = createChooser(context, LocalizedStrings.getString("chooseApp", "Choose App"),
                    0, whitelistedIntents);

            /*
             * Resolving picker because secure file manager's intent is
             * wrapped and sent as initial intent by Intent.createChooser
             * method.
             */
            if (finalIntent != null) {
                // createChooser sets EXTRA_INITIAL_INTENTS only when two or more targets survived.
                // In that case the caller gets the full chooser.
                if (finalIntent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                    return finalIntent;
                }
                // Only one target survived, so it is unwrapped from the chooser and returned
                // directly instead of a chooser of one.
                return (Intent) finalIntent.getParcelableExtra(Intent.EXTRA_INTENT);
            }

            return finalIntent;
        }

        // Share intents are only rerouted when share restriction is enforced. Otherwise they fall
        // through and, not being CHOOSER or INSERT/DELETE, come back unchanged.
        if ((Intent.ACTION_SEND.equals(intentInvoked.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intentInvoked.getAction()) || Intent.ACTION_SENDTO
                    .equals(intentInvoked.getAction()))
                && DlpPolicy.getInstance().isRestrictShare()
                && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictShare()) {

            /* Handling share Intent */
            Intent finalIntent = intentInvoked;

            String mimeType = resolveMimeType(context, intentInvoked);

            /* Checking for whitelisted apps which support share */
            Set<String> interApps = getShareWhitelistedPackages(context, intentInvoked);
            Intent secureEmailIntent = createSecureEmailIntent(context, intentInvoked, mimeType,
                    interApps);

            finalIntent = chooseSingleOrShowChooser(context, interApps, null, null,
                    secureEmailIntent, null, Intent.FLAG_GRANT_READ_URI_PERMISSION, false,
                    intentInvoked);
            return finalIntent;
        }

        Intent finalIntent = intentInvoked;

        // Chooser and insert/delete intents are reworked only if at least one restriction is
        // enforced. Otherwise the intent passes through as is.
        if ((DlpPolicy.getInstance().isRestrictExport() && DlpPolicy
                .getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictExport())
                || (DlpPolicy.getInstance().isRestrictImport() && DlpPolicy
                        .getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictImport())
                || (DlpPolicy.getInstance().isRestrictShare() && DlpPolicy.getInstance()
                        .getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictShare())) {

            if (Intent.ACTION_CHOOSER.equals(intentInvoked.getAction())) {/* Handling Chooser Intent */
                List<Intent> intentList = new ArrayList<Intent>();
                // The wrapped target is listed first so it stays the primary entry of the rebuilt
                // chooser. A missing EXTRA_INTENT adds null, which createChooser skips.
                intentList.add((Intent) intentInvoked.getParcelableExtra(Intent.EXTRA_INTENT));

                Parcelable[] initialIntentsParcel = intentInvoked
                        .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                if (initialIntentsParcel != null) {
                    for (Parcelable parcelable : initialIntentsParcel) {
                        // Each initial-intent element must be an Intent, or this cast throws
                        // ClassCastException.
                        intentList.add((Intent) parcelable);
                    }
                }

                String chooserTitle = intentInvoked.getStringExtra(Intent.EXTRA_TITLE);
                finalIntent = createChooser(context, chooserTitle, 0,
                        intentList.toArray(new Intent[intentList.size()]));

            } else if (Intent.ACTION_INSERT.equals(intentInvoked.getAction())
                    || Intent.ACTION_INSERT_OR_EDIT.equals(intentInvoked.getAction())
                    || Intent.ACTION_DELETE.equals(intentInvoked.getAction())) {
                Set<String> interApps = getExportWhitelistedPackages(context, intentInvoked);

                // No secure intents are offered here. One allowed package pins the original
                // intent, and several go through the chooser.
                finalIntent = chooseSingleOrShowChooser(context, interApps, null, null, null, null,
                        0, false, intentInvoked);
            }
        }

        return finalIntent;
    }

    /**
     * This method resolves mime type from {@link Intent#getType()}. When no
     * type is set and the intent is not a web intent, the type is resolved
     * from the data uri and set on the intent.
     * 
     * @param context
     *            context of the calling application
     * @param intentInvoked
     *            {@link Intent} object whose mime type is resolved
     * @return resolved mime type.
     */
    @TargetApi(15)
    private static String resolveMimeType(final Context context, final Intent intentInvoked) {

        boolean categoryBrowsable = intentInvoked.hasCategory(Intent.CATEGORY_BROWSABLE);
        boolean appBrowserIntent = false;

        // CATEGORY_APP_BROWSER exists only from API 15, hence the version guard and @TargetApi.
        if (Build.VERSION.SDK_INT >= 15) {
            appBrowserIntent = intentInvoked.hasCategory(Intent.CATEGORY_APP_BROWSER);
        }

        String scheme = intentInvoked.getScheme();
        boolean isIntentWeb = false;
        if (!TextUtils.isEmpty(scheme)) {
            if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
                isIntentWeb = true;
            }
        }

        String mimeType = intentInvoked.getType();
        // A type is only filled in for non-web data with no explicit type. Http(s) and browsable
        // intents keep an empty type. Example: data ending in "report.pdf" with no type resolves
        // to "application/pdf" through MimeTypeMap.
        if (TextUtils.isEmpty(mimeType) && intentInvoked.getData() != null && !categoryBrowsable
                && !appBrowserIntent && !isIntentWeb) {
            String extension = sGetFileExtension(intentInvoked.getData());
            AppLogger.debug(LOG_TAG, extension);

            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            } else {
                // With no usable extension, the type comes from the provider of a content Uri.
                mimeType = context.getContentResolver().getType(intentInvoked.getData());
            }

            AppLogger.info(LOG_TAG, mimeType);

            // This mutates the caller's intent, so later queries and copies carry the resolved
            // type. setDataAndType also replaces any type the intent had, including with null.
            intentInvoked.setDataAndType(intentInvoked.getData(), mimeType);
        }

        return mimeType;
    }

    /**
     * Returns list of whitelisted packages for exports policy.
     * 
     * @param context
     *            application context
     * @param intentInvoked
     *            intent which is invoked.
     * @return whitelisted packages
     */
    private static Set<String> getExportWhitelistedPackages(final Context context,
            final Intent intentInvoked) {

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                intentInvoked,
                0);

        Set<String> interApps = new HashSet<String>();

        for (ResolveInfo resolveInfo : resolveInfos) {

            if (context.getPackageName().equals(resolveInfo.activityInfo.packageName)
                    || resolveInfo.activityInfo.exported) {
                if (isAppWhiteListedForExport(context, resolveInfo.activityInfo.packageName)) {
                    interApps.add(resolveInfo.activityInfo.packageName);
                }
            }
        }

        return interApps;
    }

    /**
     * Returns list of whitelisted packages for share policy.
     * 
     * @param context
     *            application context.
     * @param intentInvoked
     *            intent which is invoked.
     * @return whitelisted packages
     */
    private static Set<String> getShareWhitelistedPackages(final Context context,
            final Intent intentInvoked) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                intentInvoked,
                0);

        Set<String> interApps = new HashSet<String>();

        for (ResolveInfo resolveInfo : resolveInfos) {

            if (context.getPackageName().equals(resolveInfo.activityInfo.packageName)
                    || resolveInfo.activityInfo.exported) {
                if (isAppWhiteListedForShare(context, resolveInfo.activityInfo.packageName)) {
                    interApps.add(resolveInfo.activityInfo.packageName);
                }
            }
        }

        return interApps;
    }

    /**
     * Method returns intent of secure viewer if secure viewer is enabled and
     * no target package is defined, otherwise null.
     * 
     * @param context
     *            current application context
     * @param intentInvoked
     *            intent which is invoked.
     * @param mimeType
     *            resolved mime type
     * @param interApps
     *            Set of whitelisted packages.
     * @param showSaveButton
     *            true, if edit button is to be enabled. false, otherwise.
     * @return secure viewer intent.
     */
    private static Intent createSecureViewerIntent(final Context context,
            final Intent intentInvoked,
            final String mimeType,
            final Set<String> interApps,
            final boolean showSaveButton) {
        // An explicit package or component means the caller chose a target, so no secure
        // alternative is substituted.
        boolean packageIsDefined = !TextUtils.isEmpty(intentInvoked.getPackage());
        boolean componentIsDefined = intentInvoked.getComponent() != null;

        Intent intentSecureViewer = null;
        if (DlpPolicy.getInstance().isSecureViewerEnabled()
                && !packageIsDefined && !componentIsDefined) {

            intentSecureViewer = new Intent(SECURE_VIEWER_INTENT);
            intentSecureViewer.setDataAndType(intentInvoked.getData(), mimeType);
            // When data is present, its last segment is sent as the display file name.
            intentSecureViewer.putExtra(FILE_NAME, intentInvoked.getData() == null ? null
                    : intentInvoked.getData().getLastPathSegment());
            intentSecureViewer.putExtra(COPY_PASTE_RESTRICTED, DlpPolicy.getInstance()
                    .isRestrictCopyPaste()
                    && DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
                            .shouldAutoEnforceRestrictExport());

            intentSecureViewer.putExtra(SECURE_VIEWER_CALLING_PACKAGE_NAME,
                    context.getPackageName());
            intentSecureViewer.putExtra(SHOW_SAVE_BUTTON, true);
            intentSecureViewer.putExtra(SHOW_EDIT_BUTTON, showSaveButton);
            intentSecureViewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                    intentSecureViewer,
                    0);
            // Exactly one exported handler is required. None, or several that would be ambiguous,
            // drops the secure viewer.
            if (resolveInfos != null
                    && resolveInfos.size() == 1
                    && resolveInfos.get(0).activityInfo.exported) {
                // This adds to the caller's set, so the viewer's package counts in the
                // single-or-chooser decision.
                interApps.add(resolveInfos.get(0).activityInfo.packageName);
            } else {
                intentSecureViewer = null;
            }

        } else {
            AppLogger.info(LOG_TAG, "Secureviewer not enabled or target package is defined.");
        }

        return intentSecureViewer;
    }

    /**
     * Method returns intent of secure browser with valid uri otherwise null.
     * 
     * @param context
     *            current application context
     * @param intentInvoked
     *            intent which is invoked.
     * @param mimeType
     *            resolved mime type
     * @param interApps
     *            Set of whitelisted packages.
     * @return secure browser intent
     */
    private static Intent createSecureBrowserIntent(final Context context,
            final Intent intentInvoked,
            final String mimeType,
            final Set<String> interApps) {

        boolean packageIsDefined = !TextUtils.isEmpty(intentInvoked.getPackage());
        boolean componentIsDefined = intentInvoked.getComponent() != null;

        Intent intentSecureBrowser = null;
        String secureBrowserPackage = DlpPolicy.getInstance().getMaaS360AppPackageName();
        if (DlpPolicy.getInstance().isSecureBrowserEnabled()
                && !packageIsDefined && !componentIsDefined
                && !TextUtils.isEmpty(secureBrowserPackage)) {

            intentSecureBrowser = new Intent(Intent.ACTION_VIEW, intentInvoked.getData());
            intentSecureBrowser.setDataAndType(intentInvoked.getData(), mimeType);
            intentSecureBrowser.putExtra(COPY_PASTE_RESTRICTED, DlpPolicy.getInstance()
                    .isRestrictCopyPaste()
                    && DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
                            .shouldAutoEnforceRestrictExport());

            intentSecureBrowser.setPackage(MaaS360AppUtils
                    .getSecureBrowserPackageName(secureBrowserPackage));
            intentSecureBrowser.addCategory(Intent.CATEGORY_BROWSABLE);

            // Explicit declaration of Calling Application Package.
            intentSecureBrowser.putExtra(Browser.EXTRA_APPLICATION_ID,
                    context.getPackageName());

            // setFlags replaces rather than adds. Grant flags from the caller are added later by
            // chooseSingleOrShowChooser or createChooser.
            intentSecureBrowser.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                    intentSecureBrowser,
                    0);
            // Exactly one resolving activity is required. Otherwise the browser option is dropped.
            if (resolveInfos != null
                    && resolveInfos.size() == 1) {
                interApps.add(resolveInfos.get(0).activityInfo.packageName);
            } else {
                intentSecureBrowser = null;
            }

        } else {
            AppLogger.info(LOG_TAG, "SecureBrowser not enabled or target package is defined.");
        }

        return intentSecureBrowser;
    }

    /**
     * Method returns intent of secure editor if secure editor is enabled and
     * no target package is defined, otherwise null.
     * 
     * @param context
     *            current application context
     * @param intentInvoked
     *            intent which is invoked.
     * @param mimeType
     *            resolved mime type
     * @param interApps
     *            Set of whitelisted packages.
     * @param openInReadMode
     *            open any document in read mode
     * @return secure editor intent.
     */
    private static Intent createSecureEditorIntent(final Context context,
            final Intent intentInvoked,
            final String mimeType,
            final Set<String> interApps,
            final boolean openInReadMode) {

        boolean packageIsDefined = !TextUtils.isEmpty(intentInvoked.getPackage());
        boolean componentIsDefined = intentInvoked.getComponent() != null;

        Intent intentSecureEditor = null;
        if (DlpPolicy.getInstance().isSecureEditorEnabled()
                && !packageIsDefined && !componentIsDefined) {
            Uri fileUri = intentInvoked.getData();
            // Non-file schemes always qualify. A file: Uri qualifies only if FilePermissionChecker
            // reports the path as world-writable.
            if (fileUri != null && (!"file".equals(fileUri.getScheme())
                    || FilePermissionChecker.isWorldWritable(fileUri.getPath()))) {
                intentSecureEditor = new Intent(SECURE_EDITOR_INTENT);
                intentSecureEditor.setDataAndType(intentInvoked.getData(), mimeType);
                intentSecureEditor.putExtra(FILE_NAME, intentInvoked.getData().getLastPathSegment());
                intentSecureEditor.putExtra(COPY_PASTE_RESTRICTED, DlpPolicy.getInstance()
                        .isRestrictCopyPaste()
                        && DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
                                .shouldAutoEnforceRestrictExport());
                intentSecureEditor.putExtra(OPEN_IN_READ_MODE, openInReadMode);
                intentSecureEditor.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentSecureEditor.putExtra("show_save_as_button", true);

                List<ResolveInfo> resolveInfos =
                        context.getPackageManager().queryIntentActivities(intentSecureEditor, 0);
                // Exactly one exported handler is required. Otherwise the editor option is dropped
                // and its package is not added.
                if (resolveInfos != null
                        && resolveInfos.size() == 1
                        && resolveInfos.get(0).activityInfo.exported) {
                    interApps.add(resolveInfos.get(0).activityInfo.packageName);
                } else {
                    intentSecureEditor = null;
                }
            }

        } else {
            AppLogger.info(LOG_TAG, "SecureEditor not enabled or target package is defined.");
        }

        return intentSecureEditor;
    }

    /**
     * Method returns intent of secure email.
     * 
     * @param context
     *            current application context
     * @param intentInvoked
     *            intent which is invoked.
     * @param mimeType
     *            resolved mime type
     * @param interApps
     *            Set of whitelisted packages.
     * @return secure email intent.
     */
    private static Intent createSecureEmailIntent(final Context context,
            final Intent intentInvoked,
            final String mimeType,
            final Set<String> interApps) {
        boolean packageIsDefined = !TextUtils.isEmpty(intentInvoked.getPackage());
        boolean componentIsDefined = intentInvoked.getComponent() != null;

        Intent intentSecureEmail = null;
        // Secure email needs both the policy switch and a configured email account on the device.
        if (DlpPolicy.getInstance().isSecureEmailEnabled()
                && MaaS360AppUtils.isSecureEmailConfigured(context)
                && !packageIsDefined && !componentIsDefined) {

            intentSecureEmail = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO");

            intentSecureEmail.setDataAndType(intentInvoked.getData(), mimeType);
            intentSecureEmail.putExtra("PACKAGE_NAME",
                    context.getPackageName());
            intentSecureEmail.putExtra("from_sdk_app", true);

            intentSecureEmail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                    intentSecureEmail,
                    0);
            // Exactly one exported handler is required. Otherwise the email option is dropped.
            if (resolveInfos != null
                    && resolveInfos.size() == 1
                    && resolveInfos.get(0).activityInfo.exported) {
                interApps.add(resolveInfos.get(0).activityInfo.packageName);
            } else {
                intentSecureEmail = null;
            }

        } else {
            AppLogger.info(LOG_TAG, "SecureEmail not enabled or target package is defined.");
        }

        return intentSecureEmail;
    }

    /**
     * Method returns chooser if there are multiple whitelisted packages other
     * wise returns single whitelisted package.
     * 
     * @param context
     *            current application context
     * @param interApps
     *            Set of whitelisted packages.
     * @param secureViewerIntent
     *            returned by {@link #createSecureViewerIntent(Context, Intent, String, Set, boolean)}
     *            method.
     * @param secureEditorIntent
     *            returned by {@link #createSecureEditorIntent(Context, Intent, String, Set, boolean)} method.
     * @param secureEmailIntent
     *            returned by {@link #createSecureEmailIntent(Context, Intent, String, Set)} method.
     * 
     * @param secureBrowserIntent
     *            returned by {@link #createSecureBrowserIntent(Context, Intent, String, Set)}
     *            method.
     * @param flags
     *            flags to be added to final intent
     * @param containsViewEditExternalApps
     *            determines if chooser is to show external apps.
     * @param originalIntent
     *            invoked by external application.
     * @return chooser or whitelisted app.
     */
    private static Intent chooseSingleOrShowChooser(final Context context,
            final Set<String> interApps,
            final Intent secureViewerIntent,
            final Intent secureEditorIntent,
            final Intent secureEmailIntent,
            final Intent secureBrowserIntent,
            final int flags,
            final boolean containsViewEditExternalApps,
            final Intent originalIntent) {
        Intent finalIntent;
        // An empty set means no permitted handler exists, and null is returned.
        if (interApps.isEmpty()) {
            finalIntent = null;
        } else if (interApps.size() == 1 && secureViewerIntent != null) {
            finalIntent = secureViewerIntent;
            finalIntent.setPackage((String) interApps.toArray()[0]);
        } else if (interApps.size() == 1 && secureEditorIntent != null) {
            finalIntent = secureEditorIntent;
            finalIntent.setPackage((String) interApps.toArray()[0]);
        } else if (interApps.size() == 1 && secureEmailIntent != null) {
            finalIntent = secureEmailIntent;
            finalIntent.setPackage((String) interApps.toArray()[0]);
        } else if (interApps.size() == 1 && secureBrowserIntent != null) {
            finalIntent = secureBrowserIntent;
            finalIntent.setPackage((String) interApps.toArray()[0]);
        } else if (interApps.size() == 1) {
            // The pinned original intent is marked so the receiver can tell it came through this
            // path. The caller's flags are merged in.
            originalIntent.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS",
                    true);
            originalIntent.setPackage((String) interApps.toArray()[0]);
            originalIntent.addFlags(flags);
            finalIntent = originalIntent;
        } else {
            // createChooser skips null entries, so absent secure intents simply drop out.
            // originalIntent comes last, so the first surviving secure intent becomes the
            // chooser's primary target.
            finalIntent = createChooser(context, LocalizedStrings.getString("chooseApp", "Choose App"),
                    flags, secureViewerIntent, secureEditorIntent,
                    secureEmailIntent, secureBrowserIntent, originalIntent);

            if (finalIntent != null) {
                finalIntent.putExtra(
                        "CONTAINS_VIEW_EDIT_EXTERNAL_APPS",
                        containsViewEditExternalApps);

                // The original data Uri is attached to the chooser because the chooser itself
                // carries no data.
                finalIntent.putExtra("ORIGINAL_INTENT_DATA",
                        originalIntent.getData());
            }
        }

        return finalIntent;
    }

    /**
     * Handles intent failure.
     * 
     * @param context
     */
    public static void handleNoAppFoundForIntent(final Context context) {
        Toast.makeText(context, LocalizedStrings.getString("noAppFound",
                "No application found to perform this action"), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Return file extension from {@link Uri} or {@link File}.
     * 
     * @param uri
     *            of {@link File}
     * @return of Path
     */
    private static String sGetFileExtension(final Uri uri) {
        String path = null;

        if (uri == null) {
            // A null uri gives "", while a null last segment gives null. TextUtils.isEmpty treats
            // both the same in the caller.
            return "";
        }

        path = uri.getLastPathSegment();

        // If the segment has no dot, null is returned: "readme" gives null. "a.tar.gz" gives
        // "gz", and "report." gives "". Null and "" make the caller fall back to the
        // ContentResolver.
        return path == null || path.lastIndexOf(".") < 0 ? null
                : path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * Method returns intent of MaaS360 secure File manager if package name is
     * not defined in original intent.
     * 
     * @param context
     *            current application context
     * @param intentInvoked
     *            intent which is invoked.
     * @return secure file manager intent or null.
     */
    private static Intent createDocStoreIntent(final Context context, final Intent intentInvoked) {

        boolean packageIsDefined = !TextUtils.isEmpty(intentInvoked.getPackage());
        boolean componentIsDefined = intentInvoked.getComponent() != null;

        Intent docStoreIntent = null;
        if (!packageIsDefined && !componentIsDefined) {
            docStoreIntent = new Intent("com.zalrenex.maas360.docstore_GET_FILES");

            docStoreIntent.putExtra("PACKAGE_NAME", context.getPackageName());
            docStoreIntent.putExtra("from_sdk_app", true);
            docStoreIntent.putExtra("LAUNCHED_FROM_FIRST_PARTY_APP",
                    true);
            docStoreIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The caller's flags and extras are copied so the docstore receives the same picking
            // request.
            docStoreIntent.addFlags(intentInvoked.getFlags());

            docStoreIntent.putExtras(intentInvoked);
            if (TextUtils.isEmpty(intentInvoked.getType())) {
                docStoreIntent.setType("*/*");
            } else {
                docStoreIntent.setType(intentInvoked.getType());
            }

            // Checking for whitelisted app
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                    docStoreIntent,
                    0);
            // Exactly one exported handler is required. Otherwise null is returned and only the
            // original intent is offered.
            if (resolveInfos != null
                    && resolveInfos.size() == 1
                    && resolveInfos.get(0).activityInfo.exported) {
                docStoreIntent.setPackage(resolveInfos.get(0).resolvePackageName);
            } else {
                docStoreIntent = null;
            }
        } else {
            AppLogger.info(LOG_TAG, "target package is defined.");
        }

        return docStoreIntent;
    }

    /**
     * Methods checks restriction where user can pick files from specific
     * sources.
     * 
     * @param context
     *            for package manager
     * @param packageName
     *            of source app
     * @return true if package is to be whitelisted.
     */
    private static boolean isPackageAllowedForImport(final Context context, final String packageName) {
        // The order matters. The app itself and workplace apps are allowed before the gallery
        // block and the import policy are consulted.
        if (context.getApplicationInfo().packageName.equals(packageName)) {
            // Allow importing from same app.
            return true;
        }
        if (DlpPolicy.getInstance() == null) {
            return true;
        }
        if (DlpPolicy.getInstance().getWorkplaceApps().contains(packageName)) {
            return true;
        }

        // The gallery block applies whether or not import restriction is enforced.
        boolean shouldRestrictImportFromGallery = DlpPolicy.getInstance().isRestrictImportFromGallery()
                && IntentChooser.GALLERY_APPS.contains(packageName);

        // Imports from gallery apps are blocked when restricted
        if (shouldRestrictImportFromGallery) {
            return false;
        }

        if (DlpPolicy.getInstance() != null && DlpPolicy.getInstance().isRestrictImport() &&
                DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictImport()) {
            /* Check if imports from whitelisted apps are allowed */
            if (DlpPolicy.getInstance().isAllowImportFromApps()) {
                /*
                 * Check if there are white listed apps set in policy. If there
                 * are white listed apps then validate the app from which import
                 * action is being performed.
                 */
                Set<String> interApps = DlpPolicy.getInstance().getFileImportAllowedApps();
                // An empty allowed-apps set falls through to false, so no other source is allowed.
                if (interApps.size() > 0) {
                    return interApps.contains(packageName);
                }
            }
            return false;
        } else {
            // Without enforced import restriction, every non-gallery source is allowed.
            return true;
        }
    }
}
