package com.ibm.lotus.connections.mobile.pages.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarkWebView;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Favorites: a page the user marks as a favorite (here a bookmarked page, opened from the bookmarks
 * page in the in-app web view) is listed on the favorites page from the drawer, and opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    /**
     * Sits in the entry's urn id and must come back as the contentId of the metrics read event.
     */
    private static final String BOOKMARK_ID = "5b2f6c1e-8d4a-4f3b-9c2e-1a7d3e5f9b42";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "dogear", "metrics");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /** The shown view with this text. */
    private static View find(View v, String text) {
        // Depth-first search in child order; the first shown TextView with exactly this text wins,
        // so hidden copies are skipped.
        if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(Activity page, String text) {
        View row = find(page.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        // Climbs from the text to the direct child of a list, so the text must lie inside an
        // AbsListView or RecyclerView row.
        while (!(row.getParent() instanceof AbsListView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            // An AbsListView row is clicked through the list, so its item-click listener runs with
            // the row's position and id.
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // A RecyclerView row handles its own click; performClick returns true only when a
            // click listener took it.
            assertTrue(row.performClick());
        }
        // Runs the work the tap posted to the main looper before the caller inspects what it
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull(intent);
        // Fails early if the tap started some other screen; setup then takes the activity through
        // create, start, resume and visible.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aFavoritePageIsListedAndOpensAgain() throws Exception {
        // a bookmark of the user's, opened from the bookmarks page in the in-app web view
        RunningApp.put(server, "/dogear/api/app/1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:dogear:" + BOOKMARK_ID + "</id><title type=\"text\">Team handbook</title>"
                + "<link href=\"http://localhost:9/team/handbook.html\"/><author><name>Ann</name></author>"
                + "<updated>2026-12-01T10:00:00.000Z</updated><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"bookmark\"/></entry>");
        Intent bookmarks = ConnectionsServicesProvider.findService(app, "dogear").createIntent();
        // The bookmarks page's class is read from the intent the services provider builds, so the
        // test follows whichever activity the app maps to the service.
        Activity list = Robolectric.buildActivity((Class<Activity>) Class.forName(bookmarks.getComponent().getClassName()), bookmarks).setup().get();
        RunningApp.waitFor(() -> find(list.getWindow().getDecorView(), "Team handbook") != null);
        tapRow(list, "Team handbook");
        BookmarkWebView web = open(BookmarkWebView.class, shadowOf(list).getNextStartedActivity());
        // The web view must load the entry's link href, not a server URL.
        assertEquals("http://localhost:9/team/handbook.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // the server's metrics hear that the bookmark was read
        RunningApp.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.path.equals("/metrics/service/eventTracker")
                && r.query.contains("eventType=READ") && r.query.contains("contentId=" + BOOKMARK_ID)
                && r.query.contains("contentTitle=Team%20handbook")));

        // the page becomes a favorite from its menu
        assertTrue(shadowOf(web).clickMenuItem(R.id.menu_favorite));
        // Runs the work the menu click posted before the favorites page is built.
        shadowOf(Looper.getMainLooper()).idle();

        // the favorites list shows it, and it opens the page again
        FavoritesListActivity favorites = open(FavoritesListActivity.class, ConnectionsServicesProvider.findService(app, "favorites").createIntent());
        RunningApp.waitFor(() -> find(favorites.getWindow().getDecorView(), "Team handbook") != null);
        tapRow(favorites, "Team handbook");
        // The tap must start BookmarkWebView again, carrying the bookmark's link as its data URI.
        Intent again = shadowOf(favorites).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(BookmarkWebView.class.getName(), again.getComponent().getClassName());
        assertEquals("http://localhost:9/team/handbook.html", String.valueOf(again.getData()));
    }
}
