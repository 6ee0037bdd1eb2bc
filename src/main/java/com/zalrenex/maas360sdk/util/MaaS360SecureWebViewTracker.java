package com.zalrenex.maas360sdk.util;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the MaaS360SecureWebView instances created in the app, without holding them
 * alive.
 */
public class MaaS360SecureWebViewTracker {

    private static final MaaS360SecureWebViewTracker sharedInstance = new MaaS360SecureWebViewTracker();

    private final Map<WebView, Boolean> webViews = Collections.synchronizedMap(new WeakHashMap<WebView, Boolean>());

    public static MaaS360SecureWebViewTracker getInstance() {
        return sharedInstance;
    }

    public void trackWebView(WebView webView) {
        webViews.put(webView, Boolean.TRUE);
    }
}
