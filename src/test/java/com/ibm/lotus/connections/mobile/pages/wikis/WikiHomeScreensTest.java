/*
 * Checks the wiki home against a stub server started for the wikis service. Pulling down the page
 * tree must send a new request for the root navigation feed. The Info tab's Index entry must open
 * a second wiki screen whose pageTitle view shows the index string above the wiki's pages. Each
 * test puts the wiki entry, and the feed it needs, on the server before it opens the screen.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * The wiki home: pulled down, it asks the server for the wiki's pages again; its index (Info tab,
 * Index) on the default, phone-size screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiHomeScreensTest {

    /**
     * Context for the wiki intents built through WikisProvider.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // ContentJobs.start starts the stub server for the wikis service and returns it; the tests
        // read its recorded requests.
        server = ContentJobs.start(app, "wikis");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Counts the recorded requests for the root navigation feed. Tests compare it before and after
     * an action, because the first load has already made such requests.
     */
    private long treeAsked() {
        return server.getRequests().stream().filter(r -> r.path.endsWith("/nav/@root/feed")).count();
    }

    @Test
    public void pullingTheWikiHomeFetchesItsPageTree() throws Exception {
        // The wiki's entry is looked up by its label, Team; wiki() builds it with no community.
        RunningApp.put(server, "/wikis/basic/api/wiki/Team/entry", "application/atom+xml", WikiJobsTest.wiki(WikiJobsTest.W1, "Team", "Team notes", null));
        // The root navigation answers JSON: one page, Welcome, with no children.
        RunningApp.put(server, "/wikis/basic/api/wiki/" + WikiJobsTest.W1 + "/nav/@root/feed/p1", "application/json",
                "{\"id\":\"" + WikiJobsTest.P1 + "\",\"title\":\"Welcome\",\"label\":\"Welcome\",\"childSize\":0,\"root\":false}");
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        ContentJobs.waitFor(() -> Screens.titles(wiki).contains("Welcome"));
        // The snapshot is taken once Welcome shows, so only the pull can raise the count later.
        long asked = treeAsked();
        // pullDown must report a positive value for the pull to count as taking effect.
        assertTrue(ContentJobs.pullDown(wiki.findViewById(android.R.id.list)) > 0);
        ContentJobs.waitFor(() -> treeAsked() > asked);
    }

    @Test
    public void theIndexShowsTheWikisPages() throws Exception {
        RunningApp.put(server, "/wikis/basic/api/wiki/Team/entry", "application/atom+xml",
                WikiJobsTest.wiki(WikiJobsTest.W1, "Team", "Team notes", null));
        // The index reads the wiki's Atom page feed, not the JSON navigation used by the tree.
        RunningApp.put(server, "/wikis/basic/api/wiki/Team/feed/p1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\"><id>urn:lsid:ibm.com:td:" + WikiJobsTest.P1
                + "</id><title type=\"text\">Welcome</title><td:label>Welcome</td:label><author><name>Ann</name></author>"
                + "<updated>2026-12-01T10:00:00Z</updated></entry>");
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        // tabTwo is the Info tab, which holds the Index entry.
        wiki.findViewById(R.id.tabTwo).performClick();
        Screens.clickText(wiki, wiki.getString(R.string.wikis_index));
        // The index is a new WikisActivity, built from the intent the wiki screen started.
        WikisActivity index = Screens.next(wiki, WikisActivity.class);

        // the page's row shows on the screen, under the index's title
        TextView title = index.findViewById(R.id.pageTitle);
        // Waits for the row and for the title view to be shown, since the title is only checked
        // once it is visible.
        ContentJobs.waitFor(() -> Screens.titles(index).contains("Welcome") && title.isShown());
        assertEquals(index.getString(R.string.wikis_index), title.getText().toString());
    }
}
