/*
 * Builds the files section with FilesSearchFragment.createFilesSection on a created activity and
 * points the stub server's mysearch path at a one-hit ResultSet. It then runs a search through the
 * configured typing delay. The last GET to that path is checked for the component and the query
 * text. The first list item is checked for how the entry's title, link and component were mapped,
 * and for the files icon as its rank.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.CollaborationServer;

/**
 * Searching the files tab of the legacy search: the section that FilesSearchFragment and
 * MainSearchFragment build for "files" asks the server's global search for the typed text, limited
 * to the files component, and lists each hit under its title with the files icon.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabSearchJobTest {

    /**
     * A single files hit whose title holds a run of spaces and whose link is percent-encoded, so
     * the mapping checked below must collapse the spaces and decode the link.
     */
    private static final String RESULTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<ResultSet xmlns=\"http://www.ibm.com/xmlns/ass\" xmlns:openSearch=\"http://a9.com/-/spec/opensearch/1.1/\">"
            + "<openSearch:totalResults>1</openSearch:totalResults>"
            + "<results><entry>"
            + "<id>file-1</id><title>Quarterly   plan.odt</title>"
            + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/component\" term=\"files\"/>"
            + "<link href=\"http%3A%2F%2Fexample.invalid%2Ffiles%2Ffile-1\"/>"
            + "</entry></results></ResultSet>";

    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
        server = new CollaborationServer();
        server.start();
        // the account names the server's mobile address, beside which the other services live
        RunningApp.signedIn(server.getUrl() + "/mobile", "ann");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void filesTabListsTheServersHits() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // A null section here fails the next assertion.
        SearchSection section = FilesSearchFragment.createFilesSection(activity, activity.getString(R.string.files));
        assertNotNull("files may be searched on this server", section);
        // Registered after the section is built but before the search, since the request goes out
        // only once the delay has passed.
        RunningApp.put(server, "/search/atom/mysearch", "application/atom+xml", RESULTS);

        section.search(null, "plan", 1);
        // the section waits for the typing pause the server configures before it searches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
        final SearchItemView list = section.getAdapter();
        // Fetching and parsing finish off the main looper, so the test waits for the adapter to
        // fill.
        RunningApp.waitFor(() -> list.getCount() > 0);

        // The loop keeps the last matching GET.
        CollaborationServer.Request sent = null;
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.endsWith("/atom/mysearch")) {
                sent = r;
            }
        }
        assertNotNull(sent);
        // Both checks are substring matches on the raw, undecoded query, which also serves as the
        // failure message.
        assertTrue(sent.query, sent.query.contains("component=files"));
        assertTrue(sent.query, sent.query.contains("query=plan"));
        SearchResult hit = list.getResult(0);
        assertEquals("file-1", hit.getTitle());
        // The title "Quarterly   plan.odt", with three spaces, comes out with one.
        assertEquals("Quarterly plan.odt", hit.getSubtitle());
        assertEquals("files", hit.getBundle().getString("componentType"));
        // The percent-encoded href comes out decoded, with %3A and %2F turned back into ':' and
        // '/'.
        assertEquals("http://example.invalid/files/file-1", hit.getBundle().getString("link"));
        // The rank slot holds the files drawable id.
        assertEquals(R.drawable.files, hit.getRank());
    }
}
