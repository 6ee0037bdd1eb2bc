/*
 * WebView whose only change is to swallow a NullPointerException thrown while forwarding a window
 * focus change to the base class.
 */
package com.pelrara.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LotusWebView extends WebView {

    public LotusWebView(Context context) {
        super(context);
    }

    public LotusWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LotusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Any other exception type still propagates to the caller.
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            // Ignore failures from the underlying WebView.
        }
    }

}
