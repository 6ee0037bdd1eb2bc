package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Locking and unlocking a file from its actions: the file's lock URL is posted on the files
 * service (a hard lock), and an unlock removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLockJobTest {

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
    public void unlockRemovesTheLockTheFileHeld() throws Exception {
        FileActions.lockFile(app, "f-42");
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request lock = EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-42/lock");

        FileActions.unlockFile(app, "f-42");
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request unlock = EditRuns.waitForRequest(server, "DELETE", "/basic/api/document/f-42/lock");
        assertEquals(lock.path, unlock.path);
        assertEquals(null, unlock.query);
    }
}
