/*
 * Static helpers that map a control app's package name to the package names of companion apps,
 * check whether those apps are installed and valid, read their version codes, and track whether
 * this app has a started or resumed activity. The package-name getters feed the install and
 * version checks, which go through PackageManager. Package validity and three string getters come
 * from native methods in the utilsHelper library loaded when the class initializes. Foreground
 * tracking only works after registerActivityLifeCycleCallbacks has been called once with the
 * Application, which installs one shared callback that updates the static counters and flag.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import com.zalrenex.maas360.logging.AppLogger;

public class MaaS360AppUtils {
    /**
     * Read only once, in the static initializer. If the system property with this key holds any
     * non-empty value before the class loads, the native library is not loaded, and calling any
     * native method here then fails with UnsatisfiedLinkError.
     */
    public static final String    PROPERTY_SKIP_LOADING_UTILS_HELPER = "skipLoadingUtilsHelper";

    private static final String   loggerName                              = MaaS360AppUtils.class.getSimpleName();

    /**
     * Incremented on each pause and decremented on each resume, so it goes negative while an
     * activity is resumed. onActivityStopped reads it to tell whether another activity has already
     * resumed.
     */
    private static volatile int sBackgroundActivityCount;

    /**
     * Count of started but not yet stopped activities. isAppVisible reports true while it is above
     * zero.
     */
    private static volatile int sForegroundActivityCount;

    /**
     * Starts true, so the app counts as in background until the first activity resumes. Written by
     * the pause, resume and stop callbacks.
     */
    private static volatile boolean sAppInBackground = true;

    /**
     * Null until registerActivityLifeCycleCallbacks succeeds. It guards against registering twice
     * and is a precondition for isAppInForeground.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * The minimum version code of the PIM 521 build.
     */
    public static final int PIM_521_MIN_VERSION_CODE = 521000;
    /**
     * The minimum version code of the Docs 515 build.
     */
    public static final int DOCS_515_MIN_VERSION_CODE = 515000;
    /**
     * The minimum version code of the Browser 515 build.
     */
    public static final int BROWSER_515_MIN_VERSION_CODE = 515000000;
    /**
     * The minimum version code of the Docs 525 build.
     */
    public static final int DOCS_525_MIN_VERSION_CODE = 525000;
    /**
     * The minimum version code of the PIM 525 build.
     */
    public static final int PIM_525_MIN_VERSION_CODE = 525000;
    /**
     * The minimum version code of the PIM 530 build.
     */
    public static final int PIM_530_MIN_VERSION_CODE = 530000;
    /**
     * The minimum version code of the PIM 535 build.
     */
    public static final int PIM_535_MIN_VERSION_CODE = 535000;
    /**
     * The minimum version code of the Docs 535 build.
     */
    public static final int DOCS_535_MIN_VERSION_CODE = 535000;

    static {
        /*
         * Setting this system property to a non-empty value skips loading the native
         * utilsHelper library.
         */
        if (StringUtils.isEmpty(System.getProperty(PROPERTY_SKIP_LOADING_UTILS_HELPER))) {
            // The native methods declared at the end of this class are bound from this library, so
            // it has to be loaded before any of them runs.
            System.loadLibrary("utilsHelper");
        }
    }

    /**
     * These three getters pass native results through without checks, so they depend on the static
     * initializer having loaded the library.
     */
    public static String getMEGPwd() {
        return spk();
    }

    public static String getMEGCert() {
        return sck();
    }

    public static String[] getMEGDetails() {
        return akd();
    }

    /**
     * On-prem control packages, matched case-insensitively, get the .mop variant, and
     * ControlPackage.IROBOT gets the .irobot variant. Any other value, including null or an
     * unknown name, gets the default. For example, a control package ending in .control.mop maps
     * to the PIM package ending in .pim.mop.
     */
    public static String getMaaS360PIMPackageName(String controlPackageName) {
        String packageName = "com.zalrenex.maas360.android.pim";
        if (ControlPackage.isOnPremPackage(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.pim.mop";
        } else if (ControlPackage.IROBOT.getPackageName().equals(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.pim.irobot";
        }
        return packageName;
    }

    /**
     * Same selection rule as getMaaS360PIMPackageName; only the base name differs.
     */
    public static String getSecureChatPackageName(String controlPackageName) {
        String packageName = "com.zalrenex.maas360.android.securechat";
        if (ControlPackage.isOnPremPackage(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.securechat.mop";
        } else if (ControlPackage.IROBOT.getPackageName().equals(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.securechat.irobot";
        }

        return packageName;
    }

    public static String getMaaS360DocsPackageName(String controlPackageName) {
        String packageName = "com.zalrenex.maas360.android.docs";
        if (ControlPackage.isOnPremPackage(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.docs.mop";
        } else if (ControlPackage.IROBOT.getPackageName().equals(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.docs.irobot";
        }
        return packageName;
    }

    public static String getSecureBrowserPackageName(String controlPackageName) {
        String packageName = "com.zalrenex.maas360.android.securebrowser";
        if (ControlPackage.isOnPremPackage(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.securebrowser.mop";
        } else if (ControlPackage.IROBOT.getPackageName().equals(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.securebrowser";
        }
        return packageName;
    }

    /**
     * Both conditions must hold: PackageManager must find the package, and the native check behind
     * isPackageValid must accept it.
     */
    public static boolean isSecureBrowserAppInstalled(Context context, String controlPackageName) {
        return isValidPackageInstalled(context, getSecureBrowserPackageName(controlPackageName));
    }

    public static String getSecureEditorPackageName(String controlPackageName) {
        String packageName = "com.zalrenex.maas360.android.secureeditor";
        if (ControlPackage.isOnPremPackage(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.secureeditor.mop";
        } else if (ControlPackage.IROBOT.getPackageName().equals(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.secureeditor.irobot";
        }
        return packageName;
    }

    public static boolean isSecureEditorAppInstalled(Context context, String controlPackageName) {
        return isValidPackageInstalled(context, getSecureEditorPackageName(controlPackageName));
    }

    /**
     * Check if PIM app is installed on the device.
     * 
     * @param context
     *            The context.
     * @param controlPackageName
     *            The package name of the control app. This is required to construct the actual
     *            PIM package name.
     * @return {@linkplain Boolean#TRUE} if PIM app is installed.
     *         {@linkplain Boolean#FALSE} otherwise.
     */
    public static boolean isMaaS360PIMAppInstalled(Context context, String controlPackageName) {
        return isValidPackageInstalled(context, getMaaS360PIMPackageName(controlPackageName));
    }

    /**
     * Check if Secure Docs app is installed on the device.
     * 
     * @param context
     *            The context.
     * @param controlPackageName
     *            The package name of the control app. This is required to construct the actual
     *            Docs package name.
     * @return {@linkplain Boolean#TRUE} if Docs app is installed.
     *         {@linkplain Boolean#FALSE} otherwise.
     */
    public static boolean isMaaS360DocsAppInstalled(Context context, String controlPackageName) {
        return isValidPackageInstalled(context, getMaaS360DocsPackageName(controlPackageName));
    }

    public static boolean isSecureChatAppInstalled(Context context, String controlPackageName) {
        return isValidPackageInstalled(context, getSecureChatPackageName(controlPackageName));
    }

    /**
     * Returns the version of PIM app installed on the device.
     * 
     * @param context
     *            The {@link Context}
     * @param controlPackageName
     *            The package name of the control app. This is required to construct the actual PIM
     *            package name.
     * @return The version number for PIM app, or -1 if it is not installed.
     */
    public static int getMaaS360PIMAppVersion(Context context, String controlPackageName) {
        // Returns -1 when the resolved package is not installed. Unlike the installed checks, this
        // path does not run the native validity check.
        return getAppVersion(context, getMaaS360PIMPackageName(controlPackageName));
    }

    public static int getMaaS360DocsAppVersion(Context context, String controlPackageName) {
        return getAppVersion(context, getMaaS360DocsPackageName(controlPackageName));
    }

    public static int getSecureChatAppVersion(Context context, String controlPackageName) {
        return getAppVersion(context, getSecureChatPackageName(controlPackageName));
    }

    public static int getSecureBrowserAppVersion(Context context, String controlPackageName) {
        return getAppVersion(context, getSecureBrowserPackageName(controlPackageName));
    }

    /**
     * Flags 0 requests the basic PackageInfo. A missing package gives -1 instead of an exception,
     * so the result can be compared against the version constants above; for example, 525000 or
     * higher meets PIM_525_MIN_VERSION_CODE.
     */
    public static int getAppVersion(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return info.versionCode;
    }

    public static String getSecureViewerPackageName(String controlPackageName) {
        String packageName = "com.zalrenex.maas360.android.secureviewer";
        if (ControlPackage.isOnPremPackage(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.secureviewer.mop";
        } else if (ControlPackage.IROBOT.getPackageName().equals(controlPackageName)) {
            packageName = "com.zalrenex.maas360.android.secureviewer.irobot";
        }
        return packageName;
    }

    public static String getLenovoKioskPackageName() {
        return "com.zalrenex.maas360.android.kiosk.lenovo";
    }

    /**
     * Check if Secure Viewer app is installed on the device.
     * 
     * @param context
     *            The context.
     * @param controlPackageName
     *            The package name of the control app. This is required to construct the actual
     *            SecureViewer package name.
     * @return {@linkplain Boolean#TRUE} if SecureViewer app is installed.
     *         {@linkplain Boolean#FALSE} otherwise.
     */
    public static boolean isSecureViewerAppInstalled(Context context, String controlPackageName) {
        return isValidPackageInstalled(context, getSecureViewerPackageName(controlPackageName));
    }

    /**
     * Check if the user should be prompted to install the SecureViewer for the given MIME type.
     * 
     * @param context
     *            The context.
     * @param controlPackageName
     *            The package name of the control app. This is required to check if the
     *            SecureViewer package installed is valid or not.
     * @param mimetype
     *            - The MIME type.
     * @return {@linkplain Boolean#TRUE} if the MIME type is supported by the SecureViewer and no
     *         valid SecureViewer app is installed.
     *         {@linkplain Boolean#FALSE} otherwise.
     */
    public static boolean shouldPromptForViewerInstall(Context context, String controlPackageName,
            String mimetype) {

        // Short-circuits, so the installed-and-valid check only runs for MIME types the viewer
        // supports.
        return MimeTypeUtils.isViewerSupported(mimetype)
                && !isSecureViewerAppInstalled(context, controlPackageName);
    }

    public static String getKioskPackageName() {
        return "com.zalrenex.maas360.android.launcher";
    }

    public static String getMaaS360VpnPackageName() {
        return "com.zalrenex.maas360.android.maas360vpn";
    }

    public static String getGenericRemoteControlPackageName() {
        return "com.zalrenex.maas360.android.remoteControl";
    }

    public static String getSamsungRemoteControlPackageName() {
        return "com.zalrenex.maas360.android.samsungRemoteControl";
    }

    /**
     * Plain presence check with no native validation. A NameNotFoundException means not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo;
        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean doesActivityExists(Context context, Intent activityIntent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, which are
        // the ones an implicit startActivity with this intent could reach.
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> resolvedActivities = pm
                .queryIntentActivities(activityIntent, flags);
        return resolvedActivities.size() > 0;

    }

    /**
     * Delegates to the native ab method. isValidPackageInstalled uses its result, and through it
     * so does every is...AppInstalled check in this class.
     */
    public static boolean isPackageValid(Context context, String packageName){
        return ab(context, packageName);
    }

    public static boolean isValidPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo;
        try {
            // The native check only runs once PackageManager has confirmed the package exists. A
            // missing package returns false without reaching it.
            pkgInfo = pm.getPackageInfo(packageName, 0);
            isInstalled = isPackageValid(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }


    public static boolean isAppInForeground(Context context) {
        // Returns false until registerActivityLifeCycleCallbacks has run, then reflects the flag
        // kept by the pause, resume and stop callbacks. The context is only checked for null and
        // is not otherwise used.
        return null != context && activityLifecycleCallbacks != null && !sAppInBackground;
    }

    public static boolean isAppVisible() {
        // Based on the started/stopped counter, so it stays true for an activity that is paused
        // but not yet stopped.
        return sForegroundActivityCount > 0;
    }

    public static void registerActivityLifeCycleCallbacks(Application application) {
        if (application == null) {
            AppLogger.error(loggerName, "Application is null");
            return;
        }
        // Only the first successful call registers. Later calls return without registering, even
        // when they pass a different Application.
        if (activityLifecycleCallbacks != null) {
            return;
        }
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                AppLogger.debug(loggerName, "activity stopped : ", activity.toString());
                // Reads the counter to tell whether another activity resumed after this one
                // paused. When switching from A to B: A pauses (count 0, flag true), B starts and
                // resumes (count -1, flag false), then A stops; -1 is below 0, so the flag stays
                // false. With no successor, the count is 0 at stop and the flag becomes true.
                sAppInBackground = (sBackgroundActivityCount >= 0);
                --sForegroundActivityCount;
                AppLogger.debug(loggerName, "App in background : " + sAppInBackground);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ++ sForegroundActivityCount;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLogger.debug(loggerName, "activity resumed : ", activity.toString());
                // Paired with the increment in onActivityPaused. onActivityStopped inspects the
                // balance between the two.
                --sBackgroundActivityCount;
                sAppInBackground = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLogger.debug(loggerName, "activity paused : ", activity.toString());
                // Marks the app as in background at once on pause. A resume of any activity that
                // follows clears the flag again.
                sAppInBackground = true;
                ++sBackgroundActivityCount;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        };
        AppLogger.debug(loggerName, "Registering activity callbacks");
        // From here on, callbacks fire for every activity of this application. Lifecycle events
        // that happened before registration are not replayed into the counters.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static boolean isInternalMaaS360App(String packageName, String controlPackageName) {
        // Null or empty names are rejected first. Otherwise, a name counts as internal if it is
        // any known control package (matched case-insensitively) or exactly matches a companion
        // package for the given control package. For example, with an on-prem control package the
        // .docs.mop name matches but the plain .docs name does not.
        return !TextUtils.isEmpty(packageName) &&
                (ControlPackage.isKnownPackage(packageName) ||
                getMaaS360DocsPackageName(controlPackageName).equals(packageName) ||
                getMaaS360PIMPackageName(controlPackageName).equals(packageName) ||
                getSecureBrowserPackageName(controlPackageName).equals(packageName) ||
                getSecureViewerPackageName(controlPackageName).equals(packageName) ||
                getSecureChatPackageName(controlPackageName).equals(packageName) ||
                getKioskPackageName().equals(packageName) ||
                getLenovoKioskPackageName().equals(packageName) ||
                getGenericRemoteControlPackageName().equals(packageName) ||
                getSecureEditorPackageName(controlPackageName).equals(packageName) ||
                getMaaS360VpnPackageName().equals(packageName));
    }

    /**
     * Builds a new list on each call with ten names in a fixed order: the companion apps for the
     * control package first, then the fixed kiosk and remote control names.
     */
    public static List<String> getFirstPartyApps(String controlPackageName) {
        List<String> firstPartyApps = new ArrayList<String>();
        firstPartyApps.add(getMaaS360DocsPackageName(controlPackageName));
        firstPartyApps.add(getMaaS360PIMPackageName(controlPackageName));
        firstPartyApps.add(getSecureEditorPackageName(controlPackageName));
        firstPartyApps.add(getSecureViewerPackageName(controlPackageName));
        firstPartyApps.add(getSecureBrowserPackageName(controlPackageName));
        firstPartyApps.add(getSecureChatPackageName(controlPackageName));
        firstPartyApps.add(getKioskPackageName());
        firstPartyApps.add(getLenovoKioskPackageName());
        firstPartyApps.add(getSamsungRemoteControlPackageName());
        firstPartyApps.add(getGenericRemoteControlPackageName());
        return firstPartyApps;
    }

    public static boolean isSecureEmailConfigured(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Nothing is started; the intent is only resolved, and any activity that matches the
        // custom action with a mailto URI counts as configured.
        Intent emailIntent = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO");
        emailIntent.setData(Uri.parse("mailto:some@emaildomain.com"));

        List<ResolveInfo> activities = packageManager.queryIntentActivities(emailIntent, 0);
        return (activities != null && !activities.isEmpty());

    }

    public static String getCallingAppPackageName(Context context) {
        // Binder.getCallingUid gives the uid of the caller in the current IPC call, or this
        // process's own uid outside one. For shared-uid packages, getNameForUid returns the shared
        // user name, a colon and the uid, e.g. shared.name:10123, and only the part before the
        // colon is kept.
        String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        if (packageName.contains(":")) {
            packageName = packageName.substring(0, packageName.indexOf(":"));
        }
        return packageName;
    }

    public static void deleteDir(File file) {
        // Depth-first: a directory's children are deleted before the directory itself, because
        // File.delete does not remove a non-empty directory. If listFiles returns null, such as
        // after an I/O error, the children are skipped but the delete is still attempted. Results
        // of delete are not reported.
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteDir(f);
                }
            }
        }
        if (file != null) {
            file.delete();
        }
    }

    public static boolean launchKioskIfApplicable(Context context) {
        boolean kioskLaunched = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager manager = context.getPackageManager();
        // Asks PackageManager which activity currently handles the home intent. The kiosk is
        // launched only when that default belongs to one of the two kiosk packages, so nothing
        // starts when another launcher is the default.
        ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);

        String defaultActivity = resolveInfo.activityInfo.name;
        String defaultPackageName = resolveInfo.activityInfo.applicationInfo.packageName;

        if (defaultPackageName.equals(MaaS360AppUtils.getKioskPackageName()) ||
                defaultPackageName.equals(MaaS360AppUtils.getLenovoKioskPackageName())) {
            kioskLaunched = startComponentActivity(context, defaultPackageName,defaultActivity);
        }

        return kioskLaunched;
    }

    private static boolean startComponentActivity(Context context, String packageName, String activityName) {
        boolean activityStarted = true;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, activityName));
            // NEW_TASK is required because the context passed in may not be an Activity, and
            // starting an activity from a non-Activity context without this flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            activityStarted = false;
            AppLogger.error(loggerName,"MaaS360 Kiosk App not installed!");
        }
        return activityStarted;
    }

    public static android.content.pm.PackageInfo getMaaSAppPackageInfo(Context context) {
        // Tries control packages in enum declaration order and returns the first one installed, so
        // the standard cloud package wins over the on-prem ones when several exist. Null means
        // none of them is installed.
        for (ControlPackage controlPackage : ControlPackage.values()) {
            try {
                return context.getPackageManager().getPackageInfo(controlPackage.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed; try the next control package
            }
        }
        return null;
    }

    private native static boolean ab(Context ctx, String packageName);

    private static native String   sck();

    private static native String   spk();

    private static native String[] akd();

    /**
     * Enum for MaaS360 control packages
     * 
     * @see ControlPackage#isOnPremPackage(String)
     * @see ControlPackage#getPackageName()
     * @see ControlPackage#getOnPremPackageNames()
     */
    public static enum ControlPackage {
        /**
         * Each constant carries a control app's package name. Four on-prem constants go in
         * onPremPackageNames and four cloud constants in cloudPackageNames; the remaining two
         * constants belong to neither list.
         */
        STANDARD("com.zalrenex.maas360.android.control"), LG("com.zalrenex.maas360.android.control.lg"), SAMSUNG(
                "com.zalrenex.maas360.android.control.samsung"), AMAZON(
                "com.zalrenex.maas360.android.control.kindle"), STANDARD_OP(
                "com.zalrenex.maas360.android.control.mop"), LG_OP(
                "com.zalrenex.maas360.android.control.mop.lg"), SAMSUNG_OP(
                "com.zalrenex.maas360.android.control.mop.samsung"), AMAZON_OP(
                "com.zalrenex.maas360.android.control.mop.kindle"), IROBOT("com.zalrenex.maas360.android.control.irobot"),
        DPC("com.zalrenex.maas360.android.control.dpc");

        String packageName;

        ControlPackage(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Filled once in the static block below, after all constants exist. getOnPremPackageNames
         * returns this same list object, so a change made through it also changes what
         * isOnPremPackage matches.
         */
        static ArrayList<ControlPackage> onPremPackageNames;
        static ArrayList<ControlPackage> cloudPackageNames;

        static {
            onPremPackageNames = new ArrayList<ControlPackage>();
            onPremPackageNames.add(STANDARD_OP);
            onPremPackageNames.add(LG_OP);
            onPremPackageNames.add(SAMSUNG_OP);
            onPremPackageNames.add(AMAZON_OP);

            cloudPackageNames = new ArrayList<ControlPackage>();
            cloudPackageNames.add(STANDARD);
            cloudPackageNames.add(LG);
            cloudPackageNames.add(SAMSUNG);
            cloudPackageNames.add(AMAZON);
        }

        public static List<ControlPackage> getOnPremPackageNames() {
            return onPremPackageNames;
        }

        /**
         * Gets the associated package name for any control package
         * 
         * @return The associated package name.
         */
        public String getPackageName() {
            return this.packageName;
        }

        /**
         * Checks whether the package name corresponds to any of the On-prem control packages
         */
        public static boolean isOnPremPackage(String packageName) {
            for (ControlPackage onPremControlPackage : getOnPremPackageNames()) {
                // equalsIgnoreCase returns false for null, so a null name is never on-prem, and
                // the package getters fall back to their default names.
                if (onPremControlPackage.getPackageName().equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isKnownPackage(String packageName) {
            return fromPackageName(packageName) != null;
        }

        /**
         * Case-insensitive scan over every constant. Returns null when nothing matches, which
         * isKnownPackage turns into false.
         */
        public static ControlPackage fromPackageName(String packageName) {
            for (ControlPackage controlPackage : ControlPackage.values()) {
                if (controlPackage.getPackageName().equalsIgnoreCase(packageName)) {
                    return controlPackage;
                }
            }
            return null;
        }
    }
}
