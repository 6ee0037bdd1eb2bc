package com.ibm.lotus.connections.mobile.pages.activitystreams;

import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * The activity stream as the app opens it from the updates row (servers from 4.0 with the
 * OpenSocial service): the stream's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    static String entry(String id, String actor, String text) {
        return "{\"id\":\"urn:lsid:lconn.ibm.com:activitystreams.entry:" + id + "\",\"verb\":\"post\","
                + "\"title\":\"" + actor + " posted a message\",\"content\":\"" + text + "\","
                + "\"published\":\"2026-12-01T10:00:00.000Z\",\"updated\":\"2026-12-01T10:00:00.000Z\","
                + "\"actor\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.person:u-" + actor.toLowerCase() + "\",\"displayName\":\"" + actor + "\",\"objectType\":\"person\"},"
                + "\"object\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.note:" + id + "\",\"objectType\":\"note\",\"summary\":\"" + text + "\",\"displayName\":\"" + text + "\"},"
                + "\"connections\":{\"shortTitle\":\"" + text + "\"}}";
    }

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "homepage", "opensocial", "profiles");
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/@me/@all/@all/e1", "application/json",
                entry("e1", "Bob", "Release is out"));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void streamShowsItsEntries() throws Exception {
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Release is out"));
        assertTrue(ContentJobs.request(server, "GET", "/activitystreams/@me/@all/@all").query.contains("rollup=true"));
    }
}
