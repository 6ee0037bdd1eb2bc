/*
 * Checks that opening a file from its details downloads that version's media from the stub server,
 * starts an activity on a decrypted URI, and stores a local copy whose bytes read back unchanged.
 * Setup starts the app, signs in to a fresh server offering the files service, and has the shadow
 * package manager report one package installed. The test seeds the file entry and its media, taps
 * open on the details screen, and then reads the stored transfer. Teardown closes the screens
 * before it stops the server and then the app.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Downloading and opening a file from its details (on a device with the companion editor, which
 * the app opens downloads in): the version's media is fetched, kept encrypted, and handed to the
 * editor decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = FileScreens.signedIn(app, "files");
        PackageInfo editor = new PackageInfo();
        editor.packageName = PackageNames.resolvedPackage;
        shadowOf(app.getPackageManager()).installPackage(editor);
    }

    @After
    public void stopApp() throws Exception {
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void openDownloadsTheFileAndHandsItToTheEditor() throws Exception {
        String media = "The plan for the quarter.";
        // The size given is the media's length, 25 for this ASCII text, so the entry's enclosure
        // length matches the bytes the server serves.
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "" + media.length()));
        // The version id must match the versionUuid that FileScreens.file builds, "v-" plus the id
        // plus "-1".
        RunningApp.put(server, CollaborationServer.mediaPath("lib-1", "f-1", "v-f-1-1"), "application/pdf", media);

        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        // The details load asynchronously, so the open control is only tapped once the title
        // shows.
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
        details.findViewById(R.id.fileHeaderOpen).performClick();

        // Peeking leaves the started intent in place, so the next line still gets it.
        RunningApp.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/decrypted/Plan.pdf"));
        EditRuns.waitForRequest(server, "GET", "/version/v-f-1-1/media");
        // what the editor reads through the uri: the version's local copy, decrypted
        FileTransfer transfer = FileTransferManager.findTransfer(app, FileTransferProvider.getLocalVersionUri("f-1", "v-f-1-1"));
        assertNotNull(transfer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileTransferManager.writeTransferTo(app, transfer, out);
        // Bytes written out must equal the served text, so the local copy comes back decrypted and
        // unchanged.
        assertEquals(media, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
