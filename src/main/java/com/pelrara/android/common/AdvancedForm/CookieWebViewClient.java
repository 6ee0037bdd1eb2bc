package com.pelrara.android.common.AdvancedForm;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the advanced form login: each time a page finishes loading it tells the
 * listener, which then reads the cookies the page set.
 */
public class CookieWebViewClient extends WebViewClient
{
    private CookieListener cookieListener;

    void setCookieListener(CookieListener cookieListener)
    {
        this.cookieListener = cookieListener;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        if (cookieListener != null)
        {
            cookieListener.onCookieReceived(url);
        }
    }
}
