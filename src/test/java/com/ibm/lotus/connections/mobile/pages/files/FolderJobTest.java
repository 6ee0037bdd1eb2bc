package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Folders through the screens: a new folder from the files screen's menu, and a folder renamed
 * and deleted from its details' menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = FileScreens.signedIn(app, "files");
    }

    @After
    public void stopApp() throws Exception {
        EditRuns.finish(app);
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    /** The details of a folder I may edit and delete, once they show. */
    private FolderDetails openFolder() throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-1", FileScreens.folder("fo-1", "Plans")
                .replace("View, Edit, Delete", "View, Edit, EditProperties, Delete"));
        FolderDetails details = FileScreens.open(FolderDetails.class, FilesDataProvider.folderIntent(app, "fo-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plans"));
        return details;
    }

    /** The floating menu's button for the item with this id. */
    private static View menuButton(View v, int itemId) {
        if (v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).getItemId() == itemId) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = menuButton(((ViewGroup) v).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void waitForSent(String method, String pathPart, String bodyPart) throws InterruptedException {
        RunningApp.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.method.equals(method) && r.path.contains(pathPart)
                && r.body != null && new String(r.body, StandardCharsets.UTF_8).contains(bodyPart)));
    }

    @Test
    public void newPrivateFolderIsPostedFromTheFilesMenu() throws Exception {
        Files files = FileScreens.open(Files.class, FilesDataProvider.defaultFilesIntent(app));
        // the new folder button of the screen's floating menu (FilesMenus item 3)
        RunningApp.waitFor(() -> menuButton(files.getWindow().getDecorView(), 3) != null);
        menuButton(files.getWindow().getDecorView(), 3).performClick();
        NewFolderActivity form = FileScreens.next(files, NewFolderActivity.class);

        ((EditText) form.findViewById(R.id.filesAddNewFolderName)).setText("Plans & notes");
        ((EditText) form.findViewById(R.id.filesAddNewFolderDescription)).setText("Q3 plans");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/basic/api/collections/feed");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("<title>Plans &amp; notes</title>"));
        assertTrue(entry, entry.contains("<summary type=\"text\">Q3 plans</summary>"));
        assertTrue(entry, entry.contains(">private</visibility>"));
        assertTrue(entry, entry.contains("term=\"collection\""));
    }

    @Test
    public void folderIsRenamedFromItsDetails() throws Exception {
        FolderDetails details = openFolder();
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menuEdit).isVisible());
        shadowOf(details).clickMenuItem(R.id.menuEdit); // handled, though the page answers false
        EditFolderForm form = FileScreens.next(details, EditFolderForm.class);
        RunningApp.waitFor(() -> "Plans".equals(((TextView) form.findViewById(R.id.titleText)).getText().toString()));

        ((TextView) form.findViewById(R.id.titleText)).setText("Plans 2027");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        EditRuns.runStartedEdit(app);
        waitForSent("PUT", "fo-1", "Plans 2027");
    }

    @Test
    public void folderIsDeletedOnceConfirmed() throws Exception {
        FolderDetails details = openFolder();
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menuDelete).isVisible());
        shadowOf(details).clickMenuItem(R.id.menuDelete);
        RunningApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor(() -> true); // the dialog hands the answer on
        EditRuns.runStartedEdit(app);
        EditRuns.waitForRequest(server, "DELETE", "/collection/fo-1/entry");
    }
}
