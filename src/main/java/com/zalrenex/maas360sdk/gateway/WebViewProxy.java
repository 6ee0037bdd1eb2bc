package com.zalrenex.maas360sdk.gateway;

import android.webkit.WebView;

/**
 * ProxyFacade applies the proxy only while the gateway is enabled.
 */
public interface WebViewProxy {
  
  /**
   * Assigns the gateway proxy to the given WebView.
   * 
   * @param webView The target webview to assign the proxy
   */
  void proxyWebView(WebView webView);
}
