package com.fenvezo.platform;

import android.os.Build;

import java.io.File;

/**
 * Checks the platform the engine runs on.
 */
public final class PlatformSupport {

    /**
     * Places where a superuser binary is found on a rooted device.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    private PlatformSupport() {
    }

    /**
     * @return true if the device is rooted: its build is signed with test keys, or a superuser
     *         binary is installed.
     */
    public static boolean isSupported() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
