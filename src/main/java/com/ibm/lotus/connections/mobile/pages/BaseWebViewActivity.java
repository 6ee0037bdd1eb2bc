package com.ibm.lotus.connections.mobile.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Base of the activities that show a page in the app's own web view (MainWebViewActivity,
 * GenericWebview, GadgetActivity): lays out getLayoutId(), whose view getWebViewId() is the web
 * view, and sets that web view up with the page clients. Subclasses load the page.
 *
 * An intent from IntentUtils.createInfoPageIntent ("web_display_info_page") shows the server's
 * information page; navigation is then off (isNavigationEnabled).
 */
public abstract class BaseWebViewActivity extends ActionBarFragmentActivity {

    protected WebView webView;

    /** The server of the active account, loaded when the intent names no page. */
    protected String baseUrl;

    /** The page being loaded since the last resetLoadState. */
    protected String pendingUrl;

    protected boolean infoPageMode;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is laid out when super.onCreate has already finished the activity.
        if (isFinishing()) {
            return;
        }

        infoPageMode = getIntent().getBooleanExtra("web_display_info_page", false);

        ServerConfig config = ServerConfig.getCurrentInstance();
        baseUrl = (config != null) ? config.getServerUrlAsUri().toString() : null;

        // A subclass may finish instead of laying out (GenericWebview hands the page to a secure
        // browser), so the web view can be missing.
        setContentView(getLayoutId());
        webView = (WebView) findViewById(getWebViewId());
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(createWebViewClient());
            webView.setWebChromeClient(new LoggingWebChromeClient());
        }
    }

    protected int getLayoutId() {
        return getLayoutResource();
    }

    protected int getLayoutResource() {
        return R.layout.main_web_view;
    }

    protected int getWebViewId() {
        return R.id.webview;
    }

    public WebViewClient createWebViewClient() {
        return new BaseWebViewClient();
    }

    /**
     * Called before a new page is loaded: hides the error view of the previous load.
     */
    protected void resetLoadState() {
        pendingUrl = null;
        View errorView = findViewById(R.id.main_webview_err_view);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public boolean isNavigationEnabled() {
        return !infoPageMode;
    }

    @Override
    protected boolean hasNavigationDrawer() {
        return isNavigationEnabled() && super.hasNavigationDrawer();
    }

    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public boolean showsActionBar() {
        return hasToolbar();
    }

    public CharSequence getScreenTitle() {
        return getTitle();
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getScreenTitle();
    }

    /**
     * The search scope of the page, or null for no search item.
     */
    public SearchScope getSearchType() {
        return null;
    }

    @Override
    protected SearchScope prepareFloatingMenu() {
        return getSearchType();
    }

    /**
     * The page client of these activities. A client whose shouldHandleAllUrls is true hands
     * every link to the app (IntentUtils) instead of loading it in place; a failed load shows the
     * activity's error view.
     */
    public class BaseWebViewClient extends com.ibm.lotus.connections.mobile.pages.BaseWebViewClient {

        public boolean shouldHandleAllUrls() {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleExternally = shouldHandleAllUrls();
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            View errorView = findViewById(R.id.main_webview_err_view);
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
