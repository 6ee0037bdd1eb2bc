/*
 * A WebView activity for the main web UI that remembers the last page viewed. It reloads that page
 * on start only when the WebView is not already showing it. lastUrl is updated whenever
 * getCurrentUrl sees a non-null WebView URL, and onPause calls it so the page seen at pause is
 * reloaded on the next start. Back handling walks WebView history, except when the error view is
 * shown, no page is loaded, the page URL ends in "launcher", or a drawer is open.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.util.Locale;

public class MainWebViewActivity extends BaseWebViewActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Holds the most recent non-null WebView URL. It is null until getCurrentUrl first sees a
     * loaded page.
     */
    protected String lastUrl;
    
    //the default value of the headerVisible state
    protected int headerVisible=View.VISIBLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isNavigationEnabled() {
        // Navigation is turned off while the activity is in info page mode.
        return !infoPageMode;
    }

    @Override
    protected boolean hasNavigationDrawer() {
        // When the extra is absent, the parent's value is used.
        return getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.web.hasNavigationDrawer", super.hasNavigationDrawer());
    }

    @Override
    protected boolean hasToolbar() {
        return getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.web.hasNavigationDrawer", super.hasToolbar());
    }
    
    @Override
    public CharSequence getScreenTitle() {
        Intent i = getIntent();
        CharSequence title = null;
        if (i != null && i.getData() != null) {
            // The service name extra is used only when the intent has data. A null or empty name
            // falls back to the parent's title.
            title = i.getStringExtra("com.ibm.lotus.connections.mobile.web.service.name");
        }

        return TextUtils.isEmpty(title) ? super.getScreenTitle() : title;
    }

    /**
     * Use the last url loaded if available, otherwise look at the intent, otherwise load the base
     */
    @Override
    protected void onStart() {
        super.onStart();

        String url = lastUrl;
        if (url == null) {
            Intent i = getIntent();
            if (i != null && i.getData() != null) {
                url = i.getData().toString();
            } else {
                url = baseUrl;
            }
        }

        // Comparing with the WebView's URL avoids reloading the page on every start, for example
        // when returning from another activity.
        if (!url.equals(webView.getUrl())) {
            AppLogger.logFine("OnStart loading URL: %s", url);
            resetLoadState();

            // This only logs. The load is still attempted, so the WebView's own error handling
            // deals with an offline load.
            if (!LotusUtils.isNetworkConnected(getApplicationContext())) {
                AppLogger.logFine("No active network connection, not going to be able to load url");
            }

            // pendingUrl is set before loadUrl so the load state reset just above refers to this
            // URL.
            pendingUrl = url;
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the WebView's page and back/forward history from the same bundle that
        // onSaveInstanceState wrote it into.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("headerVisible", headerVisible);
        webView.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // Called only for its side effect of storing the current URL in lastUrl.
        getCurrentUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * @return the current url being viewed, or null if none
     */
    protected String getCurrentUrl() {
        String url = webView.getUrl();
        // When the WebView has no URL, the stored lastUrl is returned without being overwritten.
        if (url == null) {
            url = lastUrl;
        } else {
            lastUrl = url;
        }
        return url;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case  KeyEvent.KEYCODE_SEARCH:
            // The search key toggles the page's search menu through JavaScript. The event still
            // goes to the parent afterwards.
            webView.loadUrl("javascript:lconm.ui.Nodes.toggleExpandableArea('searchMenu');");
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_web_view_menus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem nextPage = menu.findItem(R.id.menu_forward);
        if (nextPage != null && webView != null) {
            // Only show the "next page" button if we can actually go forward
            nextPage.setVisible(webView.canGoForward());
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
        case R.id.menu_forward:
            // This local WebView, found by the layout id, shadows the field.
            final WebView webView = (WebView) findViewById(this.getWebViewId());
            resetLoadState();

            webView.goForward();
            // The item is hidden once the page it moved to has no further forward history.
            item.setVisible(webView.canGoForward());
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        View mainWebViewErrView = findViewById(R.id.main_webview_err_view);
        // When the error view is visible, back leaves the activity instead of walking page
        // history.
        if ((mainWebViewErrView != null) && (mainWebViewErrView.getVisibility() == View.VISIBLE)) {
            super.onBackPressed();
        } else {
            final WebView webPage = (WebView) findViewById(this.getWebViewId());
            resetLoadState();
            String url = webPage.getUrl();
            if (url == null) {
                super.onBackPressed();
            } else if (url.toLowerCase(Locale.ENGLISH).endsWith("Launcher".toLowerCase())) {
                super.onBackPressed();
            } else if (isAnyDrawerOpen()) {
                super.onBackPressed();
            } else if (webPage.canGoBack()) {
                webPage.goBack();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_web_view;
    }


    /**
     * A confirm dialog whose confirmation performs a back press on its host. The cast requires the
     * host to be a MainWebViewActivity.
     */
    public static class MainWebViewFragment extends ConfirmDialogBuilder {
        @Override
        public void onConfirmed(Fragment fragment) {
            MainWebViewActivity activity = (MainWebViewActivity) getActivity();
            activity.onBackPressed();
        }
    }

}
