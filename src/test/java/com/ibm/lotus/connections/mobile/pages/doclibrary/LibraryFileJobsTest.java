/*
 * Drives a library file's actions through the handler that FileActions picks for a
 * DocLibraryEntry, and checks what reaches a stub server. Each test builds an entry with ids d-1
 * and lib-1 and asks the handler to open a form. It then lets the started EditService run and
 * searches the server's request log for the exact method and path those ids produce. Setup starts
 * the app and server and signs a user in, and teardown drains queued edits before the server
 * stops.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * A community library file's actions, taken through the library's own handler: liking it posts to
 * the document's "recommended by" feed, following it updates the document entry, both on the
 * document-management service of its library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFileJobsTest {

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
        // Runs first so that queued edits get up to about two seconds (40 waits of 50 ms, then 100
        // ms) to reach the server while it is still up.
        EditRuns.finish(app);
        server.stop();
        RunningApp.stop();
    }

    private static DocLibraryEntry libraryFile() {
        DocLibraryEntry entry = new DocLibraryEntry();
        // The id and the library id both end up in the request path, so d-1 and lib-1 here must
        // match the paths the tests wait for.
        entry.setId("d-1");
        entry.setLibraryId("lib-1");
        return entry;
    }

    private CollaborationServer.Request waitForRequest(final String method, final String path) throws InterruptedException {
        // A one-slot array lets the lambda hand the matched request out. A match needs the exact
        // method and the whole path, unlike the path-ending match of EditRuns.waitForRequest.
        final CollaborationServer.Request[] found = new CollaborationServer.Request[1];
        RunningApp.waitFor(() -> {
            List<CollaborationServer.Request> sent = server.getRequests();
            for (CollaborationServer.Request r : sent) {
                if (r.method.equals(method) && r.path.equals(path)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void likeIsPostedToTheDocumentsRecommendations() throws Exception {
        DocLibraryEntry entry = libraryFile();
        FileActions.getHandler(entry).openEditForm(app, entry);
        EditRuns.runStartedEdit(app);

        // The openEditForm call above is what starts this post to the recommendations feed; the
        // body only has to hold an entry element.
        CollaborationServer.Request like = waitForRequest("POST", "/dm/atom/library/lib-1/document/d-1/recommendedby/feed");
        assertTrue(new String(like.body, StandardCharsets.UTF_8).contains("<entry"));
    }

    @Test
    public void followTurnsOnTheDocumentsNotifications() throws Exception {
        DocLibraryEntry entry = libraryFile();
        FileActions.getHandler(entry).openCopyForm(app, entry);
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request follow = waitForRequest("PUT", "/dm/atom/library/lib-1/document/d-1/entry");
        String body = new String(follow.body, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("<td:media>on</td:media>"));
    }
}
