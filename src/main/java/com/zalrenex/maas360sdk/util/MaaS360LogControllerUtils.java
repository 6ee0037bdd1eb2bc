/*
 * Controls where SDK logs are written, at what level, and whether they are encrypted.
 * handleLogLevelUpdate maps a device security level onto AppLogger: it purges the logs directory
 * when logging turns off and otherwise points the logger at four files inside it.
 * resetLogFilePermissions recreates each log file once an agent at or above AGENT_VERSION_555 is
 * seen, then records success in a preference flag so later calls skip the work.
 * checkForLogEncryption sets CryptoUtil's process-wide encryption flag from the same threshold,
 * and LogsProvider reads that flag before serving a file.
 */
package com.zalrenex.maas360sdk.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360.logging.CryptoUtil;
import com.zalrenex.maas360.logging.RollingLogFile;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MaaS360LogControllerUtils {
    private static final String LOG_TAG = MaaS360LogControllerUtils.class.getSimpleName();

    /**
     * Folder name joined to the parent of the files directory by every log path built here and in
     * LogsProvider.
     */
    public static final String LOG_DIR_NAME = "logs";

    /**
     * The four file-name constants are appended to that folder path when logging is enabled.
     */
    public static final String SDK_LOGS = "MaaS360SDK.log";

    public static final String  SDK_X_LOGS = "MaaS360SDK_X.log";

    public static final String SDK_UPGRADE_LOGS = "MaaS360SDK_upgrade.log";

    public static final String SDK_DATA_LOGS = "MaaS360SDK_data_logs.log";

    /**
     * Version-code threshold shared by the permission reset and the encryption check; both compare
     * with >=.
     */
    private static final int AGENT_VERSION_555 = 600555000;

    /**
     * Key in the app's private preferences recording that recreation succeeded for every file.
     */
    private static final String PERMISSION_MARKED = "PERMISSION_MARKED";

    /**
     * Method handling log level change requirements.
     */
    public static void handleLogLevelUpdate(MaaS360DeviceSecurityInfo deviceSecurityInfo) {
        int currentLogLevel = AppLogger.getLogLevel();
        int deviceSecurityInfoLogLevel = deviceSecurityInfo.getLogLevel();
        SdkManager sdkManager;
        try {
            // Without an activated SDK there is no application context, so the update is dropped
            // after logging the error.
            sdkManager = SdkManager.getInstance(false);
        } catch (SdkNotActivatedException e) {
            AppLogger.error(LOG_TAG, "SDK Not Activated yet");
            return;
        }
        Context context = sdkManager.getApplication();
        AppLogger.debug(LOG_TAG, "Entered handleLogLevelUpdate. currentLogLevel: " + currentLogLevel + "deviceSecurityInfoLogLevel: " + deviceSecurityInfoLogLevel);
        String rootFilesPath = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator +
                MaaS360LogControllerUtils.LOG_DIR_NAME + File.separator;
        // 1000 is the disabled log level
        if (currentLogLevel != 1000 && deviceSecurityInfoLogLevel == 1000) {
            // Only a change from enabled to disabled purges the directory; if both levels are
            // 1000, the else branch runs and enableLogging receives 1000.
            AppLogger.purgeLogs(rootFilesPath);
        } else {
            AppLogger.enableLogging(deviceSecurityInfoLogLevel, rootFilesPath + SDK_LOGS, rootFilesPath + SDK_X_LOGS, rootFilesPath + SDK_UPGRADE_LOGS, rootFilesPath + SDK_DATA_LOGS);
        }
    }

    /**
     * Method to handle MaaS360 agent upgrades. This method will re create the log files with proper permission
     * @param agentVersionCode - This is the version code of the MaaS360 agent
     * @param rootFilesPath - Directory holding the log files. This method will assume this directory exists and will not try to create it.
     * @param caller - Instance of the Application class where this method is called from
     */
    public static void resetLogFilePermissions(int agentVersionCode, String rootFilesPath, Application caller) {

        boolean isPermissionMarked = false;
        boolean status = true;
        // The preference file is named after the caller's package, so the flag is kept per app.
        SharedPreferences preferences = caller.getSharedPreferences(caller.getPackageName(), Context.MODE_PRIVATE);
        if (preferences != null) {
            isPermissionMarked = preferences.getBoolean(PERMISSION_MARKED, false);
        }
        AppLogger.debug(LOG_TAG, " is permission marked  " + isPermissionMarked);
        // Recreation runs only when the flag is not yet set and the agent is new enough; below the
        // threshold nothing happens and sIsAgentUpgraded is left as it is.
        if (!isPermissionMarked && agentVersionCode >= AGENT_VERSION_555) {
            AppLogger.info(LOG_TAG, "changing permissions");
            File baseDir = new File(rootFilesPath);
            // With ownerOnly set to true, read and execute are granted to the owner only.
            baseDir.setReadable(true, true);
            baseDir.setExecutable(true, true);
            File[] logFiles = baseDir.listFiles();
            // The recreate call sits before && so every file is attempted even after an earlier
            // one failed.
            for (File mLogFile : logFiles) {
                // Any failed file keeps the flag from being stored, so a later run tries again.
                // An empty directory leaves it true.
                status = reCreateFiles(mLogFile) && status;
            }
            if (status) {
                // sIsAgentUpgraded is set right after a successful recreation, and on every later
                // call once the preference is stored.
                RollingLogFile.sIsAgentUpgraded = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(PERMISSION_MARKED, true);
                // commit writes synchronously, so the flag is on disk before the method returns.
                editor.commit();
            }
        } else if (isPermissionMarked) {
            RollingLogFile.sIsAgentUpgraded = true;
        }
    }

    private static boolean reCreateFiles(File oldFile) {
        String oldName = oldFile.getName();
        // For example, .../logs/MaaS360SDK.log is copied to .../logs/MaaS360Log_MaaS360SDK.log,
        // the original is deleted, and the copy is renamed back, leaving a newly created file
        // under the old name.
        String newName = "MaaS360Log_" + oldName;
        File newFileObject = new File(oldFile.getAbsolutePath().replace(oldName, newName));
        newFileObject.setReadable(true, true);

        boolean status = false;
        try {
            status = copyFile(oldFile, newFileObject);
            if (status) {
                // The rename runs only after copyFile has deleted the original; a false from
                // either step makes the whole result false.
                status = newFileObject.renameTo(oldFile);
            }

        } catch (Exception e) {
            status = false;
            AppLogger.error(LOG_TAG, e, " Exception while recreating log files ");
        }
        return status;
    }

    private static boolean copyFile(File sourceFile, File destFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // A leftover temporary file from an earlier attempt is deleted first.
            if (destFile.exists()) {
                AppLogger.info(LOG_TAG, "deleting new file is it exists");
                destFile.delete();
            }
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            copyFile(in, out);

            // The streams are flushed and closed before the source is deleted; the finally block
            // closes them again, which these stream types allow.
            out.flush();
            out.close();
            in.close();
            // True only if the copy completed and the source was deleted; any exception gives
            // false.
            return sourceFile.delete();

        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e, " Exception while recreating log files ");
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                AppLogger.error(LOG_TAG, e, " Exception while closing streams ");
            }
        }
        return false;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read
        // each time.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void checkForLogEncryption(PackageInfo packageInfo, Context appCtx) {
        // Once set to true, the flag is never cleared here, so later calls return without any
        // lookup.
        if(CryptoUtil.sIsAppSupportingEncryption == false) {
            // A null packageInfo is resolved from the context as the MaaS360 app's package info;
            // when both are null, nothing changes.
            if(packageInfo == null && appCtx != null){
                packageInfo = MaaS360AppUtils.getMaaSAppPackageInfo(appCtx);
            }
            if(packageInfo != null) {
                int versionCode = packageInfo.versionCode;
                if(versionCode >= AGENT_VERSION_555) {
                    AppLogger.info(LOG_TAG,"\n\n");
                    AppLogger.info(LOG_TAG,"Enabling Log encryption for version : "+versionCode);
                    CryptoUtil.sIsAppSupportingEncryption = true;
                }
            }
        }
    }

}
