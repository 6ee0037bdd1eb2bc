package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Creating a personal folder: its entry (name, description, visibility) is posted to the user's
 * collections feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderCreateJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void stopApp() throws Exception {
        EditRuns.finish(app);
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void newPrivateFolderIsPostedToMyCollections() throws Exception {
        FileActions.editPersonalFolder(app, "Plans & notes", "Q3 plans", false, false);
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/basic/api/collections/feed");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("<title>Plans &amp; notes</title>"));
        assertTrue(entry, entry.contains("<summary type=\"text\">Q3 plans</summary>"));
        assertTrue(entry, entry.contains(">private</visibility>"));
        assertTrue(entry, entry.contains("term=\"collection\""));
    }
}
