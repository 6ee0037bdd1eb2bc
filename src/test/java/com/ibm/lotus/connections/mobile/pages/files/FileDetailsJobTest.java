/*
 * Checks a file's details screen against a stub files server. Data is seeded per feed path,
 * screens are opened from intents that FilesDataProvider builds, and tests wait on visible text or
 * view state. Actions that change the file follow one order: trigger the control, let the started
 * EditService run, wait for the matching request in the server's log, then let pending edits drain
 * so they do not carry into the next test. Where a list should reflect the change, the pinned or
 * trash list is opened afterwards and its row is looked up.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.server.CollaborationServer;

/**
 * A file's details: the details screen shows the file from the files service, its rows lead to
 * the file's versions and comments, and its pin button pins the file (the pinned list then lists it)
 * and unpins it. From there the file's properties are edited (menu), a comment is posted, the file is
 * liked, followed, locked and moved to the trash (which then lists it).
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // FileScreens.signedIn returns the stub server that the tests seed. In teardown, closeAll
        // shuts the opened screens before the server and app stop.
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
        // File f-1 is seeded with size 2048 and library lib-1. Later tests build the comments,
        // like and follow paths from that library id.
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
        View pin = details.findViewById(R.id.fileDetailsPinButton);
        // The button must be showing and clickable before its first state is read, and it starts
        // unselected because nothing is pinned yet.
        RunningApp.waitFor(() -> pin.isShown() && pin.isClickable());
        assertFalse(pin.isSelected());

        // the pin button shows whole, as wide as the like button beside it
        assertTrue(ContentJobs.scrolledIntoWindow(pin));
        assertEquals(details.findViewById(R.id.fileDetailsLikeButton).getWidth(), pin.getWidth());

        pin.performClick();
        // The click only queues an edit. Running the started EditService is what sends the POST,
        // whose body names the file by its item id.
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/files/basic/api/myfavorites/documents/feed");
        assertTrue(new String(post.body, StandardCharsets.UTF_8).contains(">f-1</itemId>"));
        // Waiting for the selected state and then draining the queue makes the pinned list load
        // after the pin.
        RunningApp.waitFor(pin::isSelected);
        EditRuns.finish(app);

        // the pinned list, opened then, lists the file by its name
        Files pinned = FileScreens.open(Files.class, FilesDataProvider.pinnedFilesIntent(app));
        FileScreens.row(pinned, "Plan.pdf");

        // unpinned, the file leaves the pinned list
        RunningApp.waitFor(() -> pin.isSelected() && pin.isClickable());
        pin.performClick();
        EditRuns.runStartedEdit(app);
        assertEquals("itemId=f-1", EditRuns.waitForRequest(server, "DELETE", "/files/basic/api/myfavorites/documents/feed").query);
        RunningApp.waitFor(() -> !FileScreens.titles(pinned).contains("Plan.pdf"));
    }

    @Test
    public void detailsShowTheFileItsVersionsAndComments() throws Exception {
        String api = "/files/basic/api";
        FileScreens.seed(server, api + "/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        // Versions of 1024 and 2048 bytes are seeded under the document feed; the versions list
        // shows 1024 bytes as 1 KB and 2048 as 2 KB.
        FileScreens.seed(server, api + "/document/f-1/feed", "v-1", FileScreens.version("v-1", "1", "1024"));
        FileScreens.seed(server, api + "/document/f-1/feed", "v-2", FileScreens.version("v-2", "2", "2048"));
        // Comments are read from the library's document feed, so this path needs the lib-1 given
        // to the file entry.
        FileScreens.seed(server, api + "/library/lib-1/document/f-1/feed", "cm-1", FileScreens.comment("cm-1", "Looks good", "cy"));

        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
        assertTrue(FileScreens.texts(details).toString(), FileScreens.texts(details).contains("Version 1, 2 KB"));

        FileScreens.tap(details, "Versions");
        FileVersionsActivity versions = FileScreens.next(details, FileVersionsActivity.class);
        FileScreens.row(versions, "Version 2, 2 KB");
        FileScreens.row(versions, "Version 1, 1 KB");

        // The comments screen opens from the comment button, not from a row, and must list the
        // seeded comment's row and text.
        details.findViewById(R.id.fileDetailsCommentButton).performClick();
        ConnectionsFileCommentsActivity comments = FileScreens.next(details, ConnectionsFileCommentsActivity.class);
        FileScreens.row(comments, "cy");
        assertTrue(FileScreens.texts(comments).contains("Looks good"));
    }

    @Test
    public void theLastRowOfTheDetailsScrollsIntoTheWindow() throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).containsAll(Arrays.asList("Plan.pdf", "Versions", "Download history", "Likes")));
        // the page rebuilds its rows as its loads finish, so the last row is found anew each time;
        // once it showed whole, a later rebuild (a load that finished after) does not undo that
        boolean[] shown = {false};
        RunningApp.waitFor(() -> {
            ViewGroup rows = details.findViewById(R.id.linksTable);
            return shown[0] || (shown[0] = ContentJobs.scrolledIntoWindow(rows.getChildAt(rows.getChildCount() - 1)));
        });
    }

    @Test
    public void aboutShowsTheFilesDescriptionTagsAndLockState() throws Exception {
        String description = "The plan for next year. It lists the budget. It names the owners.";
        // The replace depends on FileScreens.file writing an empty summary element. It fills in
        // the description and adds two category tags, which the About screen shows joined as
        // budget q3.
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("<summary type=\"text\"></summary>", "<summary type=\"text\">" + description + "</summary>"
                        + "<category term=\"budget\" label=\"budget\"/><category term=\"q3\" label=\"q3\"/>"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        FileScreens.tap(details, "About");
        FileAboutActivity about = FileScreens.next(details, FileAboutActivity.class);
        RunningApp.waitFor(() -> FileScreens.texts(about).containsAll(Arrays.asList(description, "budget q3", "Not locked")));
    }

    /** Opens the details of a file of mine (its properties mine to edit), once they show. */
    private FileDetails openPlan() throws Exception {
        // Adding EditProperties depends on the seeded entry holding the text "View, Edit,"; the
        // tests below then act on the file as one whose properties can be edited.
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("View, Edit,", "View, Edit, EditProperties,"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
        return details;
    }

    /** Waits for a request with this method whose path holds this part and whose body holds this text. */
    private void waitForSent(String method, String pathPart, String bodyPart) throws InterruptedException {
        // The path is matched by substring. The body must be present and must hold the text once
        // decoded as UTF-8, so a request without a body never matches.
        RunningApp.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.method.equals(method) && r.path.contains(pathPart)
                && r.body != null && new String(r.body, StandardCharsets.UTF_8).contains(bodyPart)));
    }

    @Test
    public void propertiesAreEditedFromTheMenu() throws Exception {
        FileDetails details = openPlan();
        android.view.Menu m = shadowOf(details).getOptionsMenu();
        // The wait covers both a menu not built yet and an Edit item that is still hidden.
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu() != null
                && shadowOf(details).getOptionsMenu().findItem(R.id.fileDetailsMenuEdit).isVisible());
        assertTrue(shadowOf(details).clickMenuItem(R.id.fileDetailsMenuEdit));
        EditFileForm form = FileScreens.next(details, EditFileForm.class);
        // The title field shows the name without its extension: Plan.pdf appears as Plan, and
        // saving Plan 2027 is sent as Plan 2027.pdf.
        RunningApp.waitFor(() -> "Plan".equals(((TextView) form.findViewById(R.id.titleText)).getText().toString()));

        ((TextView) form.findViewById(R.id.titleText)).setText("Plan 2027"); // the extension is kept
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // Posting finishes the form, and the edit it queued is run only after that.
        RunningApp.waitFor(form::isFinishing);
        EditRuns.runStartedEdit(app);
        waitForSent("PUT", "f-1", "Plan 2027.pdf");
        EditRuns.finish(app);
    }

    /** A file no longer on the device (gone while its Edit form opened): typing a name does not crash, Save tells that it could not be edited. */
    @Test
    public void propertiesOfAFileNotOnTheDeviceAreNotSaved() throws Exception {
        android.content.Intent intent = new android.content.Intent(app, EditFileForm.class);
        // f-gone is never seeded, so the form opens for an entry the device does not hold.
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", "f-gone");
        EditFileForm form = FileScreens.open(EditFileForm.class, intent);
        RunningApp.waitFor(() -> form.findViewById(R.id.titleText) != null);

        ((TextView) form.findViewById(R.id.titleText)).setText("Plan 2027");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // Saving shows the err_editing_file toast and leaves the form open.
        RunningApp.waitFor(() -> app.getString(R.string.err_editing_file).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void commentIsPostedFromTheCommentsScreen() throws Exception {
        FileDetails details = openPlan();
        details.findViewById(R.id.fileDetailsCommentButton).performClick();
        ConnectionsFileCommentsActivity comments = FileScreens.next(details, ConnectionsFileCommentsActivity.class);
        RunningApp.waitFor(() -> comments.findViewById(R.id.commentText) != null);

        ((TextView) comments.findViewById(R.id.commentText)).setText("Ship it");
        comments.findViewById(R.id.commentSend).performClick();
        EditRuns.runStartedEdit(app);
        // The comment text travels in a POST whose path holds the file id.
        waitForSent("POST", "f-1", "Ship it");
        EditRuns.finish(app);
    }

    @Test
    public void likeButtonLikesTheFile() throws Exception {
        FileDetails details = openPlan();
        View like = details.findViewById(R.id.fileDetailsLikeButton);
        RunningApp.waitFor(() -> like.isShown() && like.isClickable());
        assertFalse(like.isSelected());

        like.performClick();
        EditRuns.runStartedEdit(app);
        // A like is a POST to the library's document feed, and its body carries the recommendation
        // category term.
        waitForSent("POST", "/library/lib-1/document/f-1/feed", "term=\"recommendation\"");
        EditRuns.finish(app);
    }

    @Test
    public void fileIsFollowedFromTheMenu() throws Exception {
        FileDetails details = openPlan();
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu() != null
                && shadowOf(details).getOptionsMenu().findItem(R.id.fileDetailsMenuFollow).isVisible());
        assertTrue(shadowOf(details).clickMenuItem(R.id.fileDetailsMenuFollow));
        EditRuns.runStartedEdit(app);
        // Following is a PUT of the document entry that turns both media and comment notifications
        // on.
        waitForSent("PUT", "/library/lib-1/document/f-1/entry",
                "<td:notifications><td:media>on</td:media><td:comment>on</td:comment></td:notifications>");
        EditRuns.finish(app);
    }

    @Test
    public void fileIsMovedToTheTrashOnceConfirmed() throws Exception {
        FileDetails details = openPlan();
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu() != null
                && shadowOf(details).getOptionsMenu().findItem(R.id.fileDetailsMenuDelete).isVisible());
        assertTrue(shadowOf(details).clickMenuItem(R.id.fileDetailsMenuDelete));
        // Delete asks first, and only the dialog's positive button goes on to queue the removal.
        RunningApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor(() -> true); // the dialog hands the answer on
        EditRuns.runStartedEdit(app);
        // The DELETE's path only has to end with the document entry, and the trash list opened
        // afterwards must then hold the file.
        EditRuns.waitForRequest(server, "DELETE", "/document/f-1/entry");
        EditRuns.finish(app);

        // the trash, opened then, lists the file
        Files trash = FileScreens.open(Files.class, FilesDataProvider.trashIntent(app));
        FileScreens.row(trash, "Plan.pdf");
    }

    @Test
    public void lockControlLocksTheFile() throws Exception {
        FileDetails details = openPlan();
        View lock = details.findViewById(R.id.fileDetailsLockControl);
        // The control must have a click listener, not only be shown, before it is clicked.
        RunningApp.waitFor(() -> lock.isShown() && lock.hasOnClickListeners());
        lock.performClick();
        EditRuns.runStartedEdit(app);
        // Locking sends a POST to the document's lock path with type=hard as its query.
        assertEquals("type=hard", EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-1/lock").query);
        EditRuns.finish(app);
    }
}
