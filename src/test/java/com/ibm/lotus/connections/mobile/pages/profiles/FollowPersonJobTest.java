package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.FollowProfileTask;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Following a person from their profile: the follow button starts FollowProfileTask on the
 * person's following URI, which posts a follow resource naming the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowPersonJobTest {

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
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void followPostsTheProfileAsFollowedResource() throws Exception {
        // as ProfileNetworkFragment's follow button starts it
        EditService.startTransaction(app, FollowProfileTask.class,
                Uri.withAppendedPath(FollowingProvider.profilesUri, "bob").toString());
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/follow/atom/resources");
        assertTrue(post.query, post.query.contains("source=profiles"));
        assertTrue(post.query, post.query.contains("type=profile"));
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("resource-id\" term=\"bob\""));
    }
}
