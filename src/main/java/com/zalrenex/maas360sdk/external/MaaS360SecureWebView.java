/*
 * WebView that registers itself with the MaaS360SecureWebViewTracker singleton from both
 * constructors. Each instance, whichever constructor inflates it, is handed to the tracker as soon
 * as the superclass has built it.
 */
package com.zalrenex.maas360sdk.external;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalrenex.maas360sdk.util.MaaS360SecureWebViewTracker;

public class MaaS360SecureWebView extends WebView{

	public static final String logTag = MaaS360SecureWebView.class.getSimpleName();

	@SuppressWarnings("deprecation")
	public MaaS360SecureWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		MaaS360SecureWebViewTracker.getInstance().trackWebView(this);
	}

	public MaaS360SecureWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		MaaS360SecureWebViewTracker.getInstance().trackWebView(this);
	}
}
