/*
 * Process-wide mutable static settings (debug flag, feature switch, timeout), plus a platform
 * support check delegated to PlatformSupport.
 */
package com.fenvezo.config;

import com.fenvezo.config.handler.ConfigHandler;
import com.fenvezo.platform.PlatformSupport;

public final class FeatureConfig {

    private static ConfigHandler delegate = null;

    public static boolean  debugMode = false;

    public static boolean featureEnabled = true;

    /**
     * Timeout value in milliseconds.
     */
    public static int timeoutMillis = 20000;

    /**
     * Returns whatever PlatformSupport reports, without caching the result.
     */
    public static boolean isSupported() {
        return PlatformSupport.isSupported();
    }

}
