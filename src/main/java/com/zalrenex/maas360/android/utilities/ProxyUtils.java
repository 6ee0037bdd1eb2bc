package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.webkit.WebView;

import com.zalrenex.maas360.logging.AppLogger;

/**
 * Points WebView traffic at the local gateway proxy. WebView reads the process proxy settings,
 * so they are set for http and https, and the view is reloaded to pick them up.
 */
public class ProxyUtils {
    private static final String TAG = ProxyUtils.class.getSimpleName();

    /**
     * @param port the local proxy port; a value below 1 means the proxy did not start, and the
     *             settings are left as they are.
     * @return true when the proxy settings were applied.
     */
    public static boolean setWebViewProxy(Context context, WebView webView, String host, int port) {
        if (port < 1) {
            AppLogger.warn(TAG, "Proxy not running. Not setting proxy on webview.");
            return false;
        }
        String portString = String.valueOf(port);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", portString);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", portString);
        AppLogger.info(TAG, "Proxy set to ", host, ":", portString);
        if (webView != null) {
            webView.reload();
        }
        return true;
    }
}
