/*
 * Checks that a CommunityDirectorySource added to a SearchSection sends a search for the typed
 * text to the community directory feed under the mobile base URL, asking for page 1. The test then
 * expects the returned entry to be listed as one SearchResult. The source is driven through the
 * section as the members picker uses it. After the search call, the main looper is advanced by the
 * configured search delay, and the test waits for the adapter to fill. Only then are the request
 * and the first hit inspected.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.CollaborationServer;

/**
 * Picking a community (the members picker's and the follow page's community field): the directory
 * source asks the server for every community whose name matches the typed text and lists each
 * with its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityDirectorySearchJobTest {

    /**
     * The feed path the request must hit, taken from the signed-in base URL that ends in /mobile.
     */
    private static final String DIRECTORY = "/mobile/service/atom/communities/all";

    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
        // Here the test starts its own stub server and signs in against it, with no ContentJobs
        // service set-up.
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl() + "/mobile", "ann");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void directoryListsTheMatchingCommunities() throws Exception {
        // The entry has no id element, so the community's UUID is available only as the
        // communityUuid parameter of the self link.
        RunningApp.put(server, DIRECTORY + "/garden", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\">"
                        + "<link rel=\"self\" href=\"https://collab.example.invalid/communities/service/atom/community/instance?communityUuid=garden\"/>"
                        + "<title type=\"text\">Gardening club</title><author><name>Bob Stone</name></author></entry>");
        ConnectionsApplication app = ConnectionsApplication.getInstance();
        // as the members picker joins its community sources to its section
        SearchSection section = new SearchSection("Communities");
        section.addSource(new CommunityDirectorySource(app, section.getAdapter()));

        // A null first argument, the typed text, and page 1, which the request check below
        // confirms.
        section.search(null, "garden", 1);
        // The search runs only after the configured search delay, so the main looper is moved on
        // by exactly that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
        final SearchItemView list = section.getAdapter();
        RunningApp.waitFor(() -> list.getCount() > 0);

        CollaborationServer.Request sent = null;
        // Keeps the last GET sent to the directory path and ignores other requests to the server.
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.equals(DIRECTORY)) {
                sent = r;
            }
        }
        assertNotNull(sent);
        // The raw query is put behind a dummy base URL so that Uri can parse out the page
        // parameter.
        assertEquals("1", Uri.parse("http://x/?" + sent.query).getQueryParameter("page"));
        SearchResult hit = list.getResult(0);
        // the community is known by its UUID, which opens it
        assertEquals("garden", hit.getTitle());
        assertEquals("Gardening club", hit.getSubtitle());
        assertEquals("Bob Stone", hit.getDetail());
        // Each hit is marked with the community kind.
        assertEquals("community", hit.getExtra());
    }
}
