/*
 * Sends page console output and JavaScript alert, confirm and prompt dialogs from a WebView to the
 * fine-level app log. Each callback then goes on to the default WebChromeClient behaviour, so the
 * returned value and the dialog handling stay as the platform defines them.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrara.android.common.logging.AppLogger;

public class LoggingWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Only the message text is logged; the source and line number are dropped.
        AppLogger.logFine(message.message());
        return super.onConsoleMessage(message);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AppLogger.logFine("onJsAlert from url %s: %s", url, message);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AppLogger.logFine("onJsConfirm from url %s: %s", url, message);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        AppLogger.logFine("onJsPrompt from url %s: %s", url, message);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

}
