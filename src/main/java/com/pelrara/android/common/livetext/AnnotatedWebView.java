/*
 * Web view that, when the "AnnotatedWebView" preference is on (default true) and the platform is
 * API 17 or later, wraps its WebViewClient so that each finished page load goes to
 * WebViewAnnotationProcessor.annotate. loadSettings installs the wrapper once, with a plain
 * WebViewClient as its delegate. Later setWebViewClient calls only swap that delegate, so the
 * caller's client keeps its behaviour and annotation runs after it. With the preference off or on
 * an older platform, there is no wrapper and clients are set directly.
 */
package com.pelrara.android.common.livetext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrara.android.common.BaseApplication;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.ResourceIds;
import com.pelrara.android.common.widget.DeferrableTouchWebView;

/**
 * WebView that annotates its page content.
 */
public class AnnotatedWebView extends DeferrableTouchWebView {
    /**
     * Non-null only when annotation was set up in loadSettings; setWebViewClient uses it to tell
     * the two modes apart.
     */
    private DelegatingWebViewClient client;

    public AnnotatedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadSettings(context, attrs);
    }

    public AnnotatedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSettings(context, attrs);
    }
    
    private void loadSettings(Context context, AttributeSet attrs)
    {
    	String permission = null;
    	
    	if (attrs != null) {
    		// Stays null when no attributes are given; otherwise it holds the android:permission
    		// attribute, which is passed on to WebViewAnnotationProcessor.initialize.
    		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AnnotatorView);
    		permission = a.getString(ResourceIds.Styleable.AnnotatorView_android_permission);
    		a.recycle();
    	}
    	
    	// default to true
        boolean annotationsEnabled = BaseApplication.getDefaultPreferences(context).getBoolean("AnnotatedWebView", true);
        
        if (annotationsEnabled) {
            if (LotusUtils.isJellyBeanMr1OrLater()) {
                client = new DelegatingWebViewClient();
                // A default client stands in as delegate, so forwarded callbacks have a target
                // before any caller sets its own client.
                client.delegate = new WebViewClient();
                // Calls super directly because going through the override would set the wrapper as
                // its own delegate, and every forwarded callback would then recurse.
                super.setWebViewClient(client);
                
            	WebViewAnnotationProcessor.initialize(this, permission);
            }
            else {
            	AppLogger.logFine("Not doing annotations that require javascript, since OS < 17");
            }
        }
    }
    
    
    /**
     * Class to delegate all but setWebViewClient.
     */
    private class DelegatingWebViewClient extends WebViewClient {
    	/**
    	 * Receives every forwarded callback; loadSettings sets it and setWebViewClient replaces
    	 * it.
    	 */
    	public WebViewClient delegate;

        /**
         * Only the callbacks overridden here reach the delegate; any other WebViewClient callback
         * runs the base class default instead.
         */
        @Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			delegate.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			delegate.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			delegate.onLoadResource(view, url);
		}

		/**
		 * We do our annotation in this method.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			delegate.onPageFinished(view, url);
			
			// Runs after the delegate's own handling, so the caller's client handles the finished
			// page before annotation.
			WebViewAnnotationProcessor.annotate(view);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			delegate.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			delegate.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			delegate.onReceivedSslError(view, handler, error);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return delegate.shouldInterceptRequest(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return delegate.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return delegate.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			delegate.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			delegate.onUnhandledKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return delegate.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return delegate.shouldOverrideUrlLoading(view, url);
		}
    }

	@Override
	public void setWebViewClient(WebViewClient client2) {
		// With a wrapper installed, the caller's client becomes its delegate; e.g.
		// setWebViewClient(myClient) keeps the wrapper on the view and forwards to myClient, so
		// pages are still annotated.
		if (client != null)
		{
			client.delegate = client2;
			// Null removes the wrapper from the view, which also stops annotation until a non-null
			// client is set again.
			if (client2 == null)
				super.setWebViewClient(client2);
			else
				super.setWebViewClient(client);
		}
		else
			super.setWebViewClient(client2);
	}

}
