/*
 * Shows one URL from the host activity's intent in a WebView and lets the user open it externally,
 * go forward, or refresh. The title, bookmark id and photo type extras are read in onCreateView.
 * In onActivityCreated the page is loaded and a bookmark-read metric is sent at most once, with
 * the sentMetrics flag surviving recreation. The cache mode follows connectivity: it is set on
 * every resume and also when the connectivity listener, registered only between onResume and
 * onPause, reports a change.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.NetworkConnectivityReceiver;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

public class GenericWebviewFragment extends FavoritableFragment implements NetworkConnectivityReceiver.ConnectivityListener {

    private WebView webView;
    private String bookmarkId;
    private String title;
    private String photoType;
    /**
     * Once true it stays true for the fragment's life and across saved state, so the read metric
     * is not sent again.
     */
    private boolean sentMetrics = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the flag here, before onActivityCreated runs, stops a recreated fragment
            // from sending the metric a second time.
            sentMetrics = savedInstanceState.getBoolean("sentMetrics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.generic_webview_fragment, container, false);

        webView = (WebView) v.findViewById(R.id.webview);
        
        Intent intent = getActivity().getIntent();
        
        // The extras are read only when the intent carries data. Otherwise title stays null, which
        // hides favorites and suppresses the metric.
        if (intent != null && intent.getData() != null) {
        	this.title = intent.getStringExtra("com.ibm.lotus.connections.mobile.titleExtra");
            this.bookmarkId = intent.getStringExtra("com.ibm.lotus.connections.mobile.bookmarkIdExtra");
            this.photoType = intent.getStringExtra("com.ibm.lotus.connections.mobile.PhotoType");
        }

        this.setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getData() != null) {

            String url = intent.getData().toString();
            AppLogger.logFine("onCreate loading URL: %s", url);

            loadUrl(url);

            // The metric call goes first so it always runs. It returns true only when it actually
            // sends, and the OR keeps an earlier true.
            sentMetrics = sendBookmarkReadMetric() || sentMetrics;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("sentMetrics", sentMetrics);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

        // Paired with the registration in onResume, so the listener receives changes only while
        // the fragment is visible.
        NetworkConnectivityReceiver.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Applies the current connectivity on every resume, because changes made while paused
            // never reached onConnectivityChanged.
            webView.getSettings().setCacheMode(
                    LotusUtils.isNetworkConnected(getActivity()) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
            webView.onResume();
        }

        NetworkConnectivityReceiver.registerListener(this);
    }

    // Convenience method for loading url
    private void loadUrl(String url) {
        // Returns early on null because the intent data may be absent.
        if (url == null)
            return;

        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
        	case R.id.menu_open: {
        		String url = webView.getUrl();

        		// The WebView URL is replaced by the intent's data when it is empty or is neither
        		// http(s) nor ftp. For example, "about:blank" falls back to the original data URI.
        		if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url) && !url.startsWith("ftp://")) {
        			Uri data = getActivity().getIntent().getData();
        			url = (data != null) ? data.toString() : null;
        		}
        		
        		if (!TextUtils.isEmpty(url))
        		{
        			boolean opensecure=false;
					// The MDM secure browser is tried only when the app is MDM managed and that
					// browser is enabled. If it reports that it did not open the URL, the standard
					// view intent is used instead.
					if (AppSettings.isMdmManaged() && MDM.instance().isMdmIsSecureBrowserEnabled()) {
						opensecure = MDM
								.instance()
								.openURLInSecureBrowser(
										getActivity(),
										url,
										MDM.instance()
												.isMdmSecureBrowserRequired());
						if(!opensecure)
						{
	                       launchURLIntent(url);
						}

					} else {
						launchURLIntent(url);
					}

					}
        		}
        		break;
        	case R.id.menu_forward: {
            // This looks up the WebView through the activity rather than using the field, and
            // hides the item once there is no further forward history.
            WebView webPage = (WebView) getActivity().findViewById(R.id.webview);
            if (webPage.canGoForward()) {
                webPage.goForward();
            }
            item.setVisible(webPage.canGoForward());
        	break;
        	}
        	case R.id.menu_refresh: {
            final WebView webPage = (WebView) getActivity().findViewById(R.id.webview);
            // The true argument also clears disk cache files. A reload happens only when a page
            // has already been loaded.
            webPage.clearCache(true);
            if(webPage.getUrl()!=null)
            {
            webPage.reload();
            } 
        break; 
            }
        default:
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }


	private void launchURLIntent(String url) {
		// The intent URI comes from IntentUtils.parseSchemeLowercase, not from Uri.parse directly.
		final Intent intent = new Intent(Intent.ACTION_VIEW, IntentUtils.parseSchemeLowercase(url));
		LotusUtils.startActivitySafely(getContext(), intent);
	}

	@Override
    public Uri getPageUri() {
        return null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        final MenuItem nextPage = menu.findItem(R.id.menu_forward);
        if (nextPage != null) {
            // Only show the "next page" button if we can actually go forward
            nextPage.setVisible(webView.canGoForward());
        }

        if (menu.findItem(R.id.menu_favorite) != null) {
            // Favorite and copy-link appear only when the WebView carries a tag.
            menu.findItem(R.id.menu_favorite).setVisible(webView != null && webView.getTag() != null);
        }
        if (menu.findItem(R.id.menu_copy_link) != null) {
            menu.findItem(R.id.menu_copy_link).setVisible(webView != null && webView.getTag() != null);
        }
    }
    
    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    public boolean supportsFavorites() {
        // Favorites depend only on the title extra being present.
        return buildFavoriteItem() != null;
    }

    public String buildFavoriteItem() {
        return title;
    }

    @Override
    protected String getIconName() {
        // Without a photo type, the resource entry name of the bookmarks drawable is used as the
        // icon name.
        return (photoType != null) ? photoType : getResources().getResourceEntryName(R.drawable.bookmarks);
    }

    @Override
    protected boolean supportsCopyLink() {
        return false;
    }

    @Override
    public void onConnectivityChanged(NetworkInfo info) {
        if (webView != null && info != null) {
            // Offline, the WebView serves only cached content. Once connected, it returns to
            // normal cache-then-network loading.
            webView.getSettings().setCacheMode(info.isConnected() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
        }
    }

    protected boolean sendBookmarkReadMetric() {
        // All three conditions must hold. A missing title or bookmark id means nothing is sent and
        // false is returned.
        if (title != null && bookmarkId != null && !sentMetrics) {
            EventTracker.trackEventWithLink(getActivity(), "BOOKMARKS", "BOOKMARKS", "READ", bookmarkId, title,
                    "/dogear/click?link=" + bookmarkId);
            return true;
        }

        return false;
    }
}
