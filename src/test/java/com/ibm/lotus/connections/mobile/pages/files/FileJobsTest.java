package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * A file's actions from its details page: pin it and take it out of a folder (liking and following
 * go through the details screen in FileDetailsJobTest).
 * Each goes to the files service through the app's EditService.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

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
    public void pinnedFileIsAddedToMyFavoritesAndShownPinned() throws Exception {
        FileActions.editFileContent(app, "f-7");
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request pin = EditRuns.waitForRequest(server, "POST", "/basic/api/myfavorites/documents/feed");
        String entry = new String(pin.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("<itemId xmlns=\"urn:ibm.com/td\">f-7</itemId>"));
        assertTrue(entry, entry.contains("term=\"document\""));

        // the details page's pin state: any row of the pinned ids for the file
        RunningApp.waitFor(() -> {
            Cursor pinned = app.getContentResolver().query(FilesProvider.PINNED_URI, null, "ID=?", new String[] { "f-7" }, null);
            try {
                return pinned != null && pinned.getCount() > 0;
            } finally {
                if (pinned != null) {
                    pinned.close();
                }
            }
        });
    }

    @Test
    public void removingFromAFolderDeletesTheFileFromThatFolderOnly() throws Exception {
        FileActions.removeFileFromFolder(app, "f-7", "c-1");
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request removal = EditRuns.waitForRequest(server, "DELETE", "/basic/api/collection/c-1/feed");
        assertEquals("itemId=f-7", removal.query);
    }
}
