package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.FloatLabelEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.server.CollaborationServer;

/**
 * Uploading a file: the file picked on the device opens the upload form, and Post checks the
 * library's quota and the name, then sends the file to my library (My Files then opens its
 * details); a name already taken there sends a new version of that file once the user confirms,
 * and an empty name is refused. Several photos picked at once open one form that lists them all,
 * and Upload sends each of them with the settings of the batch page. A file shared from another app opens the form after the app's launch steps.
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

    /** The upload form for a text file picked on the device. */
    private UploadFileForm pick() throws Exception {
        File picked = new File(app.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(picked.toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        // the device's file browser hands back the picked file
        Intent result = new Intent().putExtra("attachFile", picked.getAbsolutePath());
        Files files = FileScreens.open(Files.class, FilesDataProvider.defaultFilesIntent(app));
        assertTrue(UploadHelpers.handleActivityResult(files, 3001, Activity.RESULT_OK, result));
        return FileScreens.next(files, UploadFileForm.class);
    }

    /** The upload form for a file picked on the device, its name typed in, and Post tapped. */
    private UploadFileForm post(String fileName) throws Exception {
        UploadFileForm form = pick();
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

        // My Files, opened again once the upload is done, opens the file's details: its name and its uploader
        EditRuns.waitForEdits(app);
        Files files = FileScreens.open(Files.class, FilesDataProvider.defaultFilesIntent(app));
        RunningApp.waitFor(() -> FileScreens.titles(files).contains("Meeting notes.txt") && ContentJobs.row(files, "Meeting notes.txt")
                .findViewById(R.id.itemEditProgressIndicator).getVisibility() == View.GONE);
        ContentJobs.clickRow(files, "Meeting notes.txt");
        FileDetails details = FileScreens.next(files, FileDetails.class);
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Meeting notes.txt"));
        assertEquals("[" + app.getString(R.string.file_details_created_by, "Ann") + "]", FileScreens.texts(details, R.id.fileDetailsAddedBy).toString());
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

    /** Bitmaps are decoded as a device decodes them: a text file is no picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formShowsNoEmptyPreviewSharingOrErrorViews() throws Exception {
        UploadFileForm form = pick();
        for (int id : new int[] { R.id.photo_preview, R.id.play_button }) {
            View image = form.findViewById(id);
            assertFalse(form.getResources().getResourceEntryName(id), image.isShown() && image.getWidth() > 0 && image.getHeight() > 0);
        }
        for (int id : new int[] { R.id.name_edit_label, R.id.currentSharingText, R.id.sharingButton, R.id.errorMessage }) {
            TextView text = form.findViewById(id);
            assertTrue(form.getResources().getResourceEntryName(id), !text.isShown() || text.getText().length() > 0);
        }
    }

    @Test
    public void fileSharedFromAnotherAppIsUploadedToMyLibrary() throws Exception {
        // another app shares one of its files (its own provider serves it); the system picks the screen that takes it
        Uri stream = Uri.parse("content://org.example.notes.files/shared/harbour.txt");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(stream,
                () -> new java.io.ByteArrayInputStream("harbour report".getBytes(StandardCharsets.UTF_8)));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream);
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertNotNull("the app takes a shared file", target);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        // its launch steps ask a user who accepted the EULA before for the password, then show the upload form
        SignInScreens.behindTheGate(app);
        AccountManager2.getActiveAccount().setAccountTypeId("connections"); // the account type the sign-in records
        Activity form = SignInScreens.follow(SignInScreens.open(send));
        SignInScreens.onForm(form).logIn("secret");
        form = SignInScreens.follow(form);
        assertTrue(form instanceof UploadFileForm);
        assertEquals("harbour", ((EditText) form.findViewById(R.id.name_edit)).getText().toString());

        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        CollaborationServer.Request upload = EditRuns.waitForRequest(server, "POST", "/files/basic/api/myuserlibrary/feed");
        assertEquals("harbour report", new String(upload.body, StandardCharsets.UTF_8));
    }

    /** The contents of the three photos that pickPhotos() picks. */
    private final Set<String> photos = new HashSet<>();

    /** The upload form for three photos picked at once in the device's gallery, once it lists them. */
    private UploadMultiFileForm pickPhotos() throws Exception {
        // the device's gallery, which the user let the app read before, holds three photos
        ContentJobs.deviceApp("org.example.gallery.Pick", Intent.ACTION_GET_CONTENT, "image/*");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ClipData picks = null;
        for (String name : new String[] { "dock", "pier", "quay" }) {
            File photo = new File(app.getFilesDir(), name + ".jpg");
            try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
                Bitmap.createBitmap(40 + photos.size(), 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(Arrays.toString(java.nio.file.Files.readAllBytes(photo.toPath())));
            ClipData.Item item = new ClipData.Item(Uri.fromFile(photo));
            if (picks == null) {
                picks = new ClipData(name, new String[] { "image/jpeg" }, item);
            } else {
                picks.addItem(item);
            }
        }
        // the files page's photo item, then saved photos; the gallery hands back the three picks
        Files files = FileScreens.open(Files.class, FilesDataProvider.defaultFilesIntent(app));
        ContentJobs.clickFloatingItem(files, 0);
        RunningApp.waitFor(() -> shadowOf(files).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent picked = new Intent();
        picked.setClipData(picks);
        shadowOf(files).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        UploadMultiFileForm form = FileScreens.next(files, UploadMultiFileForm.class);
        RunningApp.waitFor(() -> FileScreens.texts(form, R.id.filename_edittext).size() == 3);
        return form;
    }

    /** Waits until the three photos reached my library, each in an upload that passes the test. */
    private void waitForUploads(Predicate<CollaborationServer.Request> test) throws InterruptedException {
        RunningApp.waitFor(() -> server.getRequests().stream().filter(r -> r.method.equals("POST")
                && r.path.endsWith("/files/basic/api/myuserlibrary/feed") && test.test(r)).map(r -> Arrays.toString(r.body))
                .collect(Collectors.toSet()).equals(photos));
    }

    @Test
    public void severalPhotosPickedAtOnceAreAllUploaded() throws Exception {
        // the form lists the three photos by name, and Upload sends each of them to my library
        UploadMultiFileForm form = pickPhotos();
        assertEquals(Arrays.asList("dock", "pier", "quay"), FileScreens.texts(form, R.id.filename_edittext));
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        waitForUploads(r -> true);
    }

    @Test
    public void batchSettingsGoWithEveryPhotoOfTheBatch() throws Exception {
        // the line above the photos opens the batch page, whose Upload brings back the list
        UploadMultiFileForm form = pickPhotos();
        ViewPager pager = form.findViewById(R.id.upload_multi_file_pager);
        FileScreens.tap(form, ((TextView) form.findViewById(R.id.upload_details_settings_text)).getText().toString());
        RunningApp.waitFor(() -> pager.getCurrentItem() == 1);
        ((FloatLabelEditText) form.findViewById(R.id.tags_edit)).setText("harbour");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        RunningApp.waitFor(() -> pager.getCurrentItem() == 0);
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        waitForUploads(r -> r.query != null && r.query.contains("tag=harbour"));
    }
}
