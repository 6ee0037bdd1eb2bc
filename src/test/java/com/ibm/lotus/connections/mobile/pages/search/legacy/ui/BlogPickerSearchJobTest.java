/*
 * Drives the blog picker's remote source: a SearchSection gets a BlogFeedSource bound to its
 * adapter, a search is made, and the main looper is advanced by the search delay so the request
 * goes out. The stub server answers the mysearch results path with a one-entry Atom feed. The test
 * then takes the last matching GET from the server's log to check the query parameters. It also
 * reads the first list item to check how the entry was mapped into a SearchResult, its bundle and
 * its icon.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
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
 * Picking a blog to post to: the blog picker's remote source asks the server's search results feed
 * for the user's own blogs (main and ideation blogs) whose title matches the typed text, and lists
 * each hit with the blog's ids; an ideation blog of a community shows the voting icon.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogPickerSearchJobTest {

    /**
     * A single Atom entry with two component categories, a community id and a blogID search field;
     * the assertions below expect the ideation term, the community id and the blogID to come back
     * in the result's bundle.
     */
    private static final String RESULTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:openSearch=\"http://a9.com/-/spec/opensearch/1.1/\""
            + " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" xmlns:ibmsc=\"http://www.ibm.com/search/content/2010\">"
            + "<openSearch:totalResults>1</openSearch:totalResults>"
            + "<entry><id>blog-7</id><title>Team ideas</title>"
            + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/component\" term=\"blogs\"/>"
            + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/component\" term=\"blogs:ideationblogs:ideationblog\"/>"
            + "<snx:communityUuid>c-1</snx:communityUuid>"
            + "<ibmsc:field ibmsc:id=\"blogID\">b-7</ibmsc:field>"
            + "</entry></feed>";

    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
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
    public void pickerListsTheUsersMatchingBlogs() throws Exception {
        ConnectionsApplication app = ConnectionsApplication.getInstance();
        // Registered before the search starts, so the first request finds its response.
        RunningApp.put(server, "/search/atom/mysearch/results", "application/atom+xml", RESULTS);
        // as BlogSearchFragment.initReceiver joins its remote source to its section
        SearchSection section = new SearchSection(app.getString(R.string.search_my_blogs_service));
        section.addSource(new BlogSearchFragment.BlogFeedSource(app, section.getAdapter()));

        section.search(null, "ideas", 1);
        // The section sends nothing until the looper is advanced past the configured delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
        final SearchItemView list = section.getAdapter();
        // Fetching and parsing finish off the main looper, so the test waits on the adapter's
        // count.
        RunningApp.waitFor(() -> list.getCount() > 0);

        // The loop keeps the last GET to the results path, so if the search were repeated, its
        // final request is the one checked.
        CollaborationServer.Request sent = null;
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.endsWith("/atom/mysearch/results")) {
                sent = r;
            }
        }
        assertNotNull(sent);
        // A placeholder base lets Uri split and decode the raw query.
        Uri asked = Uri.parse("http://x/?" + sent.query);
        // Both blog kinds are requested in one comma-separated component list.
        assertEquals("blogs:main,blogs:ideationblogs:ideationblog", asked.getQueryParameter("components"));
        // Only the "title:" prefix is fixed; the value itself serves as the failure message.
        assertTrue(asked.getQueryParameter("fieldvalue"), asked.getQueryParameter("fieldvalue").startsWith("title:"));
        assertEquals("true", asked.getQueryParameter("personalOnly"));

        SearchResult hit = list.getResult(0);
        // The title slot carries the entry's id and the subtitle carries its title.
        assertEquals("blog-7", hit.getTitle());
        assertEquals("Team ideas", hit.getSubtitle());
        Bundle bundle = hit.getBundle();
        assertEquals("b-7", bundle.getString("blogID"));
        assertEquals("c-1", bundle.getString("communityId"));
        // The last segment of the category term "blogs:ideationblogs:ideationblog".
        assertEquals("ideationblog", bundle.getString("blogType"));
        // The rank slot holds a drawable id; here it is the voting icon, since the hit is an
        // ideation blog with a community id.
        assertEquals(R.drawable.vote, hit.getRank());
    }
}
