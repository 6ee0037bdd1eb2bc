/*
 * Checks the typing pause of a search section fed by a TypedSearchLoader for the "wikis"
 * component. Each test makes several search calls, then advances the main looper by the configured
 * search delay. The texts that were actually sent are read back from the stub server's log of GET
 * requests to the mysearch feed. The app must be started and signed in against the running stub
 * server before the section is built, and teardown stops them in reverse order.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.TypedSearchLoader;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * While the user types, a section sends only the text standing after the typing pause, and a text
 * too short to search is never sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSectionTypingTest {

    /**
     * A fresh stub server for each test; its request log is what the assertions read.
     */
    private CollaborationServer server;
    private SearchSection section;

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl() + "/mobile", "ann");
        ConnectionsApplication app = ConnectionsApplication.getInstance();
        // The loader is given the section's adapter, so its hits land in the list the section
        // shows.
        section = new SearchSection("Wikis");
        section.addSource(new TypedSearchLoader(app, section.getAdapter(), new String[] { "wikis" }, null));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Advances Robolectric's main looper by exactly the server-configured search delay, so a
     * search waiting on the typing pause comes due without real waiting.
     */
    private void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
    }

    /**
     * Collects, in request order, the query parameter of every GET whose path ends in
     * /atom/mysearch; other requests are ignored.
     */
    private List<String> searchedTexts() {
        List<String> texts = new ArrayList<String>();
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.endsWith("/atom/mysearch")) {
                // The raw query has no scheme or host, so a throwaway base goes in front for Uri
                // to parse and decode it; for example, "query=roadmap" yields "roadmap".
                texts.add(Uri.parse("http://x/?" + r.query).getQueryParameter("query"));
            }
        }
        return texts;
    }

    @Test
    public void onlyTheTextStandingAfterThePauseIsSearched() throws Exception {
        // Three calls in a row with no looper time between them, as if the user kept typing.
        section.search(null, "road", 1);
        section.search(null, "roadm", 1);
        section.search(null, "roadmap", 1);
        pause();
        // The request completes off the main looper, so the test polls the server's log until the
        // first search shows.
        RunningApp.waitFor(() -> !searchedTexts().isEmpty());
        // Leaves time for any later, unwanted request to arrive, so the size check below would
        // catch it.
        Thread.sleep(200);
        assertEquals(1, searchedTexts().size());
        assertEquals("roadmap", searchedTexts().get(0));
    }

    @Test
    public void aTextNoLongerThanTheMinimumIsNotSent() throws Exception {
        int minimum = ServerConfig.getCurrentInstance().getSearchMinCharacterCount();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < minimum; i++) {
            text.append('r');
        }
        // A text of exactly the minimum length; with a minimum of 2 it would be "rr".
        section.search(null, text.toString(), 1);
        pause();
        // the next, long enough text goes out; the short one before it never did
        section.search(null, text + "oad", 1);
        pause();
        RunningApp.waitFor(() -> !searchedTexts().isEmpty());
        // Only one request: the earlier short text was dropped, not merely delayed.
        assertEquals(1, searchedTexts().size());
        assertTrue(searchedTexts().get(0).endsWith("oad"));
    }
}
