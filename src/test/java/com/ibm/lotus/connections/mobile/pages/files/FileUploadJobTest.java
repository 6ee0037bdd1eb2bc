package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Uploading a file: the file picked on the device opens the upload form, and Post checks the
 * library's quota and the name, then sends the file to my library; a name already taken there
 * sends a new version of that file once the user confirms, and an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadJobTest {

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

    /** The upload form for a file picked on the device, its name typed in, and Post tapped. */
    private UploadFileForm post(String fileName) throws Exception {
        File picked = new File(app.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(picked.toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        // the device's file browser hands back the picked file
        Intent result = new Intent().putExtra("attachFile", picked.getAbsolutePath());
        Files files = FileScreens.open(Files.class, FilesDataProvider.defaultFilesIntent(app));
        assertTrue(UploadHelpers.handleActivityResult(files, 3001, Activity.RESULT_OK, result));
        UploadFileForm form = FileScreens.next(files, UploadFileForm.class);

        EditText name = (EditText) form.findViewById(R.id.name_edit);
        name.setText(fileName);
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        return form;
    }

    @Test
    public void pickedFileIsUploadedToMyLibrary() throws Exception {
        post("Meeting notes.txt");

        // the library's quota and the name are checked first
        EditRuns.waitForRequest(server, "GET", "/basic/api/userlibrary/u-ann/entry");
        EditRuns.waitForRequest(server, "GET", "/basic/api/myuserlibrary/document/Meeting notes.txt/entry");
        CollaborationServer.Request upload = EditRuns.waitForRequest(server, "POST", "/files/basic/api/myuserlibrary/feed");
        assertEquals("meeting notes", new String(upload.body, StandardCharsets.UTF_8));
    }

    @Test
    public void takenNameUploadsANewVersionOnceConfirmed() throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Meeting notes.txt", "lib-1", "10"));
        post("Meeting notes.txt");

        RunningApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(asked).getMessage().toString(), shadowOf(asked).getMessage().toString().contains("already exists"));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RunningApp.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.method.equals("PUT") && r.path.contains("/f-1/")
                && "meeting notes".equals(new String(r.body, StandardCharsets.UTF_8))));
    }

    @Test
    public void emptyNameIsRefusedOnTheForm() throws Exception {
        UploadFileForm form = post("");
        EditText name = (EditText) form.findViewById(R.id.name_edit);
        assertEquals("Enter a file name.", String.valueOf(name.getError()));
        Thread.sleep(300);
        for (CollaborationServer.Request r : server.getRequests()) {
            assertFalse(r.path, r.method.equals("POST") || r.path.contains("/document/"));
        }
    }
}
