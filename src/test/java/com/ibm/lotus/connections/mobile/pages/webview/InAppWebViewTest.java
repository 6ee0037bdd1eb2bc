/*
 * Follows a visited page from the search history into the in-app web view under Robolectric. Two
 * stub servers run: one serves the app's configuration, its mobile configuration and the
 * quick-results feed, and the other serves the visited page. The test clicks the single history
 * row and builds the web view activity from the intent the search screen started. It then checks
 * the URL that was loaded, that refresh clears the cache and reloads, and that open-in-browser
 * sends a view intent for the last page in the web view's history. Setup must finish first, so
 * that the search service and quick results are known before the search screen opens.
 */
package com.ibm.lotus.connections.mobile.pages.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.pages.GenericWebview;
import com.ibm.lotus.connections.mobile.pages.search.SearchActivity;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A page of another web server that the user visited opens again from the search history in the
 * in-app web view, which loads it and offers refresh and open-in-browser.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppWebViewTest {

    /**
     * The running application, used as the context for intents and for its package manager.
     */
    private ConnectionsApplication app;
    /**
     * Stub server for the app's own requests: configuration, mobile configuration and the
     * quick-results feed.
     */
    private CollaborationServer server;
    /**
     * Second stub server that holds the outside handbook page, which links to holidays.html.
     */
    private CollaborationServer site;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        site = new CollaborationServer();
        site.start();
        // Only the handbook page is served; the link's target is later pushed onto the web view's
        // history, so the site is never asked for it.
        RunningApp.put(site, "/team/handbook.html", "text/html", "<html><body><a href=\"holidays.html\">Holidays</a></body></html>");
        // The configuration lists one service, search, at this server's own /search path, so
        // quick-results requests come back to this stub.
        RunningApp.put(server, "/homepage/Configuration", "text/json", "{\"identifier\":\"conn-1\",\"version\":\"6.0\","
                + "\"capabilities\":\"1\",\"userId\":\"u-ann\",\"userName\":\"Ann\",\"items\":["
                + "{\"name\":\"search\",\"server\":\"" + server.getUrl() + "/search\"}]}");
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json", "{\"QuickResultsEnabled\":true}");
        // Signs in to this server before the services intent below is started.
        RunningApp.signedIn(server.getUrl(), "ann");
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        // Asks the services provider, through its intent, to load the server's services; the load
        // runs asynchronously, hence the wait that follows.
        builder.startIntent(app, builder.createIntent(app, ConnectionsServicesProvider.connectionsServicesUri, 3, true));
        // Without this wait the search screen could open before the search service is listed.
        RunningApp.waitFor(() -> ServerConfig.getCurrentInstance().hasService("search"));
        // Quick results are switched on by this mobile configuration; the test stops here if it
        // fails to load.
        assertTrue(ServerConfig.getCurrentInstance().loadMobileConfiguration(false, false));
    }

    /**
     * Stops the two servers and then the app, in the reverse of the order they started in.
     */
    @After
    public void stopApp() {
        site.stop();
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void aVisitedPageOpensInTheInAppWebView() throws Exception {
        // another server's page, in the history of the pages the user visited
        String page = site.getUrl().replace("127.0.0.1", "localhost") + "/team/handbook.html";
        // The quick-results answer holds one bookmark whose url is the page string exactly, so the
        // web view's URL can be compared to it with equals.
        RunningApp.put(server, "/search/fba/quickresults/typeahead/1", "application/json",
                "{\"id\":\"0a1b2c3d-1234-4567-89ab-0123456789ab\",\"title\":\"Team handbook\",\"url\":\"" + page
                + "\",\"source\":\"Bookmarks\",\"type\":\"bookmark\",\"date\":\"2026-12-01T10:00:00.000Z\"}");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app, SearchScope.ALL)).setup().get();
        ListView history = (ListView) search.findViewById(android.R.id.list);
        // The list's adapter wraps the data for header views, so the wrapped count counts data
        // rows only; exactly one is expected.
        RunningApp.waitFor(() -> ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getCount() == 1);
        // The first data row comes after the headers: with one header view, it sits at position 1.
        int row = history.getHeaderViewsCount();
        // Clicks the row as the list would, passing its view, position and id from the adapter.
        history.performItemClick(history.getAdapter().getView(row, null, history), row, history.getAdapter().getItemId(row));
        // Robolectric records started activities instead of launching them; the first one recorded
        // must be the web view.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(GenericWebview.class.getName(), opened.getComponent().getClassName());

        // the page loads in the web view
        GenericWebview web = Robolectric.buildActivity(GenericWebview.class, opened).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The web view must load the bookmark's URL unchanged.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // refresh loads it again from the server, not the cache
        assertTrue(shadowOf(web).clickMenuItem(R.id.menu_refresh));
        // Refresh must clear the cache before it reloads, and it must reload exactly once.
        assertTrue(shadowOf(view).wasClearCacheCalled());
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // the user follows the page's link to another page of the site (the web view's history moves on)
        String next = site.getUrl().replace("127.0.0.1", "localhost") + "/team/holidays.html";
        // Navigation is simulated on the shadow's history only; no request reaches the site.
        shadowOf(view).pushEntryToHistory(next);

        // open in the browser hands the page shown to the device's browser
        ResolveInfo browserApp = new ResolveInfo();
        // Registers an activity for a view intent on the holidays page, so the intent started by
        // open-in-browser resolves on the package manager.
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(next)), browserApp);
        // The action uses the page the web view now shows, next, and not the page it first loaded.
        assertTrue(shadowOf(web).clickMenuItem(R.id.menu_open));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // getData is a Uri, so it is compared as a string with the pushed URL.
        assertEquals(next, String.valueOf(browser.getData()));
    }
}
