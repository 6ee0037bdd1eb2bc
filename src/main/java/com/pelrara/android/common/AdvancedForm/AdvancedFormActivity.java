/*
 * Loads a URL from the launching intent in a WebView and waits until every cookie name listed in
 * the intent is present, then finishes with RESULT_OK. The result carries the cookies as parallel
 * name and value arrays, plus the passthrough Bundle if one was given. onCreate builds the views
 * and reads the extras, and onResume starts loading once, wiring a CookieWebViewClient that calls
 * back onCookieReceived. Each callback re-reads the cookie header for the given URL, replaces the
 * stored pairs and checks them against the required names. The cancel button, backing out past the
 * first page, or a missing view or extra finish with RESULT_CANCELED.
 */
package com.pelrara.android.common.AdvancedForm;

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

import java.util.ArrayList;

public class AdvancedFormActivity extends AppCompatActivity implements CookieListener {

    /**
     * Intent extra keys the caller must use: a non-empty target URL string, a String array of
     * required cookie names, and an optional Bundle returned unchanged.
     */
    public static final String TARGET_URL = "AdvancedFormActivity.TARGET_URL";
    public static final String REQUIRED_COOKIES = "AdvancedFormActivity.REQUIRED_COOKIES";
    public static final String PASSTHROUGH_VALUES = "AdvancedFormActivity.PASSTHROUGH_VALUES";

    /**
     * Result extra keys; the two arrays are index-aligned, so names[i] belongs with values[i].
     */
    public static final String COOKIE_NAMES = "AdvancedFormActivity.COOKIE_NAMES";
    public static final String COOKIES_VALUES = "AdvancedFormActivity.COOKIES_VALUES";

    Bundle passthroughValues;

    private WebView webView;
    private String targetUrl;
    private String[] requiredCookies;
    private CookieWebViewClient webViewClient;

    /**
     * Kept as parallel lists so index i of each list describes the same cookie, in the order the
     * cookie header listed them.
     */
    ArrayList<String> cookieNames = new ArrayList<String>();
    ArrayList<String> cookieValues = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initViews();
        readIntent();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onResume runs on every return to the foreground; startLoading sets webViewClient, so
        // this check loads the page only the first time.
        if (webViewClient == null)
        {
            startLoading();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through the WebView's own history first and cancels the activity only when no
        // earlier page is left.
        if (this.webView.canGoBack())
        {
            this.webView.goBack();
        }
        else
        {
            cancelWithMessage("User backed out of the WebView");
        }
    }

    private void initViews()
    {
        setContentView(getLayoutId());

        webView = (WebView) findViewById(ViewIds.AdvancedFormWebView);
        if (webView == null)
        {
            cancelWithMessage("Unable to find WebView");
        }

        setUpCancelButton();
    }

    /**
     * Subclasses can override this to supply another layout, which must still contain the WebView
     * id looked up in initViews.
     */
    protected int getLayoutId()
    {
        return LayoutIds.advanced_form_activity;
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
                    cancelWithMessage("User tapped cancel");
                }
            });
        }
    }

    /**
     * Runs after initViews in onCreate, so the layout is already set before any extra is found
     * missing.
     */
    private void readIntent()
    {
        Intent intent = getIntent();

        readTargetUrl(intent);
        readRequiredCookies(intent);
        readPassthroughValues(intent);
    }

    private void readTargetUrl(Intent intent)
    {
        this.targetUrl = intent.getStringExtra(TARGET_URL);
        if (TextUtils.isEmpty(this.targetUrl))
        {
            cancelWithMessage("TARGET_URL String extra not set");
        }
    }

    private void readRequiredCookies(Intent intent)
    {
        // An empty array passes this check, and hasRequiredCookies is then true on the first
        // callback.
        this.requiredCookies = intent.getStringArrayExtra(REQUIRED_COOKIES);
        if (this.requiredCookies == null)
        {
            cancelWithMessage("REQUIRED_COOKIES String array extra not set");
        }
    }

    private void readPassthroughValues(Intent intent)
    {
        this.passthroughValues = intent.getBundleExtra(PASSTHROUGH_VALUES);
    }

    /**
     * The client and its listener are attached before loadUrl, so the callback is wired up before
     * the first page starts loading.
     */
    private void startLoading()
    {
        webViewClient = createWebViewClient();
        webViewClient.setCookieListener(this);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(this.targetUrl);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
    }

    protected CookieWebViewClient createWebViewClient()
    {
        return new CookieWebViewClient();
    }

    /**
     * Called by the web view client with a page URL; its cookies are read from the shared
     * CookieManager store.
     */
    @Override
    public void onCookieReceived(String url)
    {
        // get cookies from the given url
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);

        // store one or more cookies as name / value pairs
        storeCookies(cookieString);

        // Do we have all the cookies we need?
        if (hasRequiredCookies())
        {
            returnCookies();
        }
    }

    /**
     * Clears both lists first, so they always hold only the latest header's cookies. For "a=1;
     * b=x=y" it stores names [a, b] and values [1, x=y].
     */
    void storeCookies(String cookieString)
    {
        this.cookieNames.clear();
        this.cookieValues.clear();

        if (TextUtils.isEmpty(cookieString))
        {
            AppLogger.logFine("No cookies found");
        }
        else
        {
            String[] cookies = cookieString.split(";");

            for (String cookie : cookies)
            {
                // The limit of 2 splits only at the first '=', so a value that itself contains '='
                // stays whole; a piece with no '=' is logged and skipped.
                String[] parts = cookie.split("=", 2);
                if (parts.length == 2)
                {
                    String name = parts[0].trim();
                    String value = parts[1].trim();

                    this.cookieNames.add(name);
                    this.cookieValues.add(value);
                }
                else
                {
                    AppLogger.logFine("Got a badly formatted cookie %s", cookie);
                }
            }
        }
    }

    /**
     * Returns true only when every required name is among the stored names; an empty requirement
     * list returns true.
     */
    private boolean hasRequiredCookies()
    {
        for (String cookieName : this.requiredCookies)
        {
            if (!containsCookie(cookieName))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Exact, case-sensitive match by linear scan of the stored names.
     */
    boolean containsCookie(String cookieName)
    {
        for (String name : this.cookieNames)
        {
            if (cookieName.equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The arrays are built from the lists in the same order, keeping names and values
     * index-aligned for the caller.
     */
    private void returnCookies()
    {
        AppLogger.logFine("Found the required cookies");

        Intent intent = new Intent();

        intent.putExtra(COOKIE_NAMES, this.cookieNames.toArray(new String[0]));
        intent.putExtra(COOKIES_VALUES, this.cookieValues.toArray(new String[0]));
        if (this.passthroughValues != null)
        {
            intent.putExtra(PASSTHROUGH_VALUES, this.passthroughValues);
        }
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Final so every cancel path logs the reason and reports RESULT_CANCELED the same way.
     */
    protected final void cancelWithMessage(String message)
    {
        AppLogger.logFine(message);
        setResult(RESULT_CANCELED);
        finish();
    }
}
