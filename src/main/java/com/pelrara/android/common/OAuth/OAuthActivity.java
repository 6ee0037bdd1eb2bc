/*
 * Shows a web page whose URL comes from the launching intent's data URI, in a WebView with
 * JavaScript on. It uses an ExternalLinkWebViewClient, which leaves http and https links to the
 * WebView and hands other schemes to Android as VIEW intents. onCreate builds the views, reads the
 * URL, starts loading and then clears session cookies. Back moves through web history and finishes
 * the activity when none is left. Subclasses can swap the layout, the WebView id and the client.
 */
package com.pelrara.android.common.OAuth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.resources.ResourceIds.LayoutIds;
import com.pelrara.android.common.resources.ResourceIds.ViewIds;

public class OAuthActivity extends AppCompatActivity
{
    private WebView webView;
    private String targetUrl;
    private ExternalLinkWebViewClient webViewClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initViews();
        readIntent();
        loadTargetUrl();

        // Clears session cookies from the process-wide CookieManager store after the load has been
        // started.
        CookieManager.getInstance().removeSessionCookie();
    }

    @Override
    public void onBackPressed()
    {
        if (this.webView.canGoBack())
        {
            this.webView.goBack();
        }
        else
        {
            finishWithMessage("User backed out of the WebView");
        }
    }

    private void initViews()
    {
        setContentView(getLayoutId());

        webView = (WebView) findViewById(getWebViewId());
        if (webView == null)
        {
            finishWithMessage("Unable to find WebView");
        }

        setUpCancelButton();
    }

    /**
     * Overridable hook; the chosen layout must contain the view returned by getWebViewId.
     */
    protected int getLayoutId()
    {
        return LayoutIds.advanced_form_activity;
    }

    protected int getWebViewId()
    {
        return ViewIds.AdvancedFormWebView;
    }


    protected void setUpCancelButton()
    {
        Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishWithMessage("User tapped cancel");
                }
            });
        }
    }

    /**
     * The URL is taken from the intent's data URI rather than an extra; a null intent or data
     * leaves targetUrl null.
     */
    private void readIntent()
    {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null)
        {
            this.targetUrl = intent.getData().toString();
        }
    }

    private void loadTargetUrl()
    {
        if (TextUtils.isEmpty(this.targetUrl))
        {
            finishWithMessage("Target url not set.");
        }

        this.webViewClient = createWebViewClient();
        webView.setWebViewClient(this.webViewClient);
        webView.loadUrl(this.targetUrl);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
    }

    /**
     * Overridable so a subclass can supply its own ExternalLinkWebViewClient subclass.
     */
    protected ExternalLinkWebViewClient createWebViewClient()
    {
        return new ExternalLinkWebViewClient();
    }

    protected final String getTargetUrl()
    {
        return targetUrl;
    }

    /**
     * This class sets no other result, so each finish path shown here reports RESULT_CANCELED.
     */
    protected final void finishWithMessage(String message)
    {
        AppLogger.logFine(message);
        setResult(RESULT_CANCELED);
        finish();
    }
}
