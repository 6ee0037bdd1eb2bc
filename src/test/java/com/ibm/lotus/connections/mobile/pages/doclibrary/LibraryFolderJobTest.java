package com.ibm.lotus.connections.mobile.pages.doclibrary;

import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * Creating a folder in a community library: the folder entry goes to the library's feed on the
 * document-management service.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFolderJobTest {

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
    public void newLibraryFolderIsPostedToTheLibrary() throws Exception {
        DocLibraryUtils.createLibraryFolder(app, "Specs <v2>", "All specs", "lib-1", null);

        EditRuns.runStartedEdit(app);

        final CollaborationServer.Request[] post = new CollaborationServer.Request[1];
        RunningApp.waitFor(() -> {
            List<CollaborationServer.Request> sent = server.getRequests();
            for (CollaborationServer.Request r : sent) {
                if ("POST".equals(r.method) && r.path.startsWith("/dm/atom/library/lib-1")) {
                    post[0] = r;
                    return true;
                }
            }
            return false;
        });
        String entry = new String(post[0].body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"folder\""));
        assertTrue(entry, entry.contains("<title>Specs &lt;v2&gt;</title>"));
        assertTrue(entry, entry.contains("<summary type=\"text\">All specs</summary>"));
    }
}
