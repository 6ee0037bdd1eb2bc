package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * A file's details: the details screen shows the file from the files service, its rows lead to
 * the file's versions and comments, and its pin button pins the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = FileScreens.signedIn(app, "files");
    }

    @After
    public void stopApp() throws Exception {
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void pinButtonPinsTheFile() throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
        View pin = details.findViewById(R.id.fileDetailsPinButton);
        RunningApp.waitFor(() -> pin.isShown() && pin.isClickable());
        assertFalse(pin.isSelected());

        pin.performClick();
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/files/basic/api/myfavorites/documents/feed");
        assertTrue(new String(post.body, StandardCharsets.UTF_8).contains(">f-1</itemId>"));
        RunningApp.waitFor(pin::isSelected);
    }

    @Test
    public void detailsShowTheFileItsVersionsAndComments() throws Exception {
        String api = "/files/basic/api";
        FileScreens.seed(server, api + "/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileScreens.seed(server, api + "/document/f-1/feed", "v-1", FileScreens.version("v-1", "1", "1024"));
        FileScreens.seed(server, api + "/document/f-1/feed", "v-2", FileScreens.version("v-2", "2", "2048"));
        FileScreens.seed(server, api + "/library/lib-1/document/f-1/feed", "cm-1", FileScreens.comment("cm-1", "Looks good", "cy"));

        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
        assertTrue(FileScreens.texts(details).toString(), FileScreens.texts(details).contains("Version 1, 2 KB"));

        FileScreens.tap(details, "Versions");
        FileVersionsActivity versions = FileScreens.next(details, FileVersionsActivity.class);
        FileScreens.row(versions, "Version 2, 2 KB");
        FileScreens.row(versions, "Version 1, 1 KB");

        details.findViewById(R.id.fileDetailsCommentButton).performClick();
        ConnectionsFileCommentsActivity comments = FileScreens.next(details, ConnectionsFileCommentsActivity.class);
        FileScreens.row(comments, "cy");
        assertTrue(FileScreens.texts(comments).contains("Looks good"));
    }
}
