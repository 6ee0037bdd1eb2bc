package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrara.android.common.widget.LotusWebView;

/**
 * The web view of the terms-of-use dialog that the sign-in screen shows before the first login to
 * a server (layout terms_usage_dialog, id webview).
 */
public class TermsUsageWebView extends LotusWebView {

    public TermsUsageWebView(Context context) {
        super(context);
    }

    public TermsUsageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
