/*
 * Checks the offline edit queue by driving real screens. setUp starts the app and a stub server
 * through ContentJobs with the metrics and dogear services, then stores two bookmark entries on
 * that server. The test opens the bookmarks page from the provider's dogear intent and waits until
 * both titles show. It then turns the network off, opens each bookmark's web page and counts
 * event-tracker requests that name either bookmark's content id. Network changes are simulated by
 * setting the shadow connectivity state and broadcasting the connectivity action, so the app
 * learns of them the way the system would tell it.
 */
package com.ibm.lotus.connections.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarkWebView;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stubs.server.CollaborationServer;

/**
 * The edit queue while the device is offline: what the app sends through EditService (here the
 * "bookmark read" of two bookmarks opened from the bookmarks page) waits for the network and goes
 * out, both, when the network returns, without another edit or a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineEditsTest {

    /**
     * Both ids are the same length and differ only in their last character, so reads() can tell
     * them apart with a plain substring match.
     */
    private static final String FIRST = "5b2f6c1e-8d4a-4f3b-9c2e-1a7d3e5f9b41";
    private static final String SECOND = "5b2f6c1e-8d4a-4f3b-9c2e-1a7d3e5f9b42";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "metrics", "dogear");
        bookmark(1, FIRST, "Team handbook");
        bookmark(2, SECOND, "Travel policy");
    }

    @After
    public void stopApp() {
        // Restoring the network before stopping leaves connectivity on for whatever runs next,
        // even when the test failed while offline.
        network(true);
        server.stop();
        RunningApp.stop();
    }

    /**
     * Publishes one Atom bookmark entry at a numbered path. n fills the path, the link and the day
     * of the updated timestamp, so it must be a single digit for that timestamp to keep its form.
     */
    private void bookmark(int n, String id, String title) throws Exception {
        RunningApp.put(server, "/dogear/api/app/" + n, "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:dogear:" + id + "</id>"
                + "<title type=\"text\">" + title + "</title><link href=\"http://localhost:9/" + n + ".html\"/>"
                + "<author><name>Ann</name></author><updated>2026-12-0" + n + "T10:00:00.000Z</updated>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"bookmark\"/></entry>");
    }

    /** The device's network goes or comes back, and the system says so. */
    private void network(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both the detailed state and the coarse state follow connected, so whichever one the app
        // reads gives the same answer.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast is what notifies the app's receivers; changing the shadow state alone
        // would not reach them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the receivers the broadcast queued before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first shown TextView whose text equals text
     * exactly. It returns null when nothing matches, which the waits in the test poll on.
     */
    private static View find(View v, String text) {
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

    /** Taps the bookmark's row and opens the page it starts. */
    private void open(Activity page, String title) {
        View row = find(page.getWindow().getDecorView(), title);
        // Climbs from the matching TextView up to the list's direct child, because
        // performItemClick needs that row view and its adapter position.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The item click must start the bookmark's web page. The started intent is then built into
        // a BookmarkWebView and taken through setup, as if the system launched it.
        Intent web = shadowOf(page).getNextStartedActivity();
        assertNotNull(web);
        Robolectric.buildActivity(BookmarkWebView.class, web).setup();
        // Idling runs the page's queued start-up work before the next bookmark is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every request to the event tracker whose query names either bookmark. After both
     * opens the count should reach 2 once the queue has been sent.
     */
    private long reads() {
        return server.getRequests().stream().filter(r -> r.path.equals("/metrics/service/eventTracker")
                && (r.query.contains("contentId=" + FIRST) || r.query.contains("contentId=" + SECOND))).count();
    }

    @Test
    public void editsMadeOfflineGoOutWhenTheNetworkReturns() throws Exception {
        Intent intent = ConnectionsServicesProvider.findService(app, "dogear").createIntent();
        @SuppressWarnings("unchecked")
        Activity bookmarks = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Both titles must be shown before either row can be found and tapped.
        RunningApp.waitFor(() -> find(bookmarks.getWindow().getDecorView(), "Travel policy") != null
                && find(bookmarks.getWindow().getDecorView(), "Team handbook") != null);

        network(false);
        open(bookmarks, "Team handbook");
        open(bookmarks, "Travel policy");
        // Advances the main looper's clock by two seconds, then gives other threads half a second.
        // This gives any read sent despite the offline state time to reach the server before the
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertEquals("nothing goes out offline", 0, reads());

        network(true);
        // Only the connectivity broadcast happens between the zero check above and this wait, so
        // the two queued reads must go out because of it.
        RunningApp.waitFor(() -> reads() == 2);
    }
}
