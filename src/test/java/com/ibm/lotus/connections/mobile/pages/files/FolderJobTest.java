package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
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
 * Folders through the screens: a new folder from the files screen's menu (then opened from My
 * Folders), a folder renamed and deleted from its details' menu, a file added to a folder and a
 * folder and a file moved into a folder through the folder picker.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // a server that allows folders in folders (its administrator's setting)
        server = FileScreens.signedInWith(app, "\"AllowNestedFolders\":\"true\",", "files");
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

        // My Folders, opened again once the folder is made, opens the folder's details
        EditRuns.finish(app);
        Files folders = FileScreens.open(Files.class, FilesDataProvider.foldersIntent(app));
        RunningApp.waitFor(() -> FileScreens.titles(folders).contains("Plans & notes") && ContentJobs.row(folders, "Plans & notes")
                .findViewById(R.id.itemEditProgressIndicator).getVisibility() == View.GONE);
        ContentJobs.clickRow(folders, "Plans & notes");
        FolderDetails details = FileScreens.next(folders, FolderDetails.class);
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plans & notes"));
    }

    /** A folder and a file that are not pinned are each pinned from their row's actions popup. */
    @Test
    public void folderAndFileArePinnedFromTheirRowsActions() throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-1", FileScreens.folder("fo-1", "Plans"));
        Files files = FileScreens.open(Files.class, ConnectionsServicesProvider.findService(app, "files").createIntent());
        clickRowAction(FileScreens.row(files, "Plan.pdf"), R.string.files_context_pin);
        EditRuns.runStartedEdit(app);
        EditRuns.waitForRequest(server, "POST", "/basic/api/myfavorites/documents/feed");

        // the section's second tab: my folders
        ((ViewPager) files.findViewById(R.id.pager)).setCurrentItem(1);
        clickRowAction(FileScreens.row(files, "Plans"), R.string.files_context_pin);
        EditRuns.runStartedEdit(app);
        EditRuns.waitForRequest(server, "POST", "/basic/api/myfavorites/collections/feed");
    }

    /**
     * The file Plan.pdf (this entry) moved out of my folder Plans, where I may add files: the folder
     * shows (its rights decide the row's items), then the row's actions popup item opens the picker.
     */
    private void moveOutOfPlans(String file) throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-1", FileScreens.folder("fo-1", "Plans")
                .replace("View, Edit, Delete", "View, Edit, EditContent, Delete"));
        FileScreens.seed(server, "/files/basic/api/collection/fo-1/feed", "f-1", file);
        FolderDetails details = FileScreens.open(FolderDetails.class, FilesDataProvider.folderIntent(app, "fo-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plans"));
        clickRowAction(FileScreens.row(details, "Plan.pdf"), R.string.move_file_to_folder);
    }

    /** Opens a row's actions popup and clicks its item with this title. */
    private void clickRowAction(View row, int title) {
        row.findViewById(R.id.actionsButton).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        View item = null;
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (app.getString(title).equals(((MenuItem) popup.getChildAt(i).getTag()).getTitle().toString())) {
                item = popup.getChildAt(i);
            }
        }
        assertNotNull("the row's actions offer " + app.getString(title), item);
        item.performClick();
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

    /** Taps the row of the picker dialog's list that shows this title, once it shows. */
    private static void pickRow(String title) throws InterruptedException {
        View row = pickerRow(title);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        assertTrue("the row shows whole in the picker", ContentJobs.scrolledIntoWindow(row));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the picker dialog's button with this label once it is enabled. */
    private static void pickerButton(String label) throws InterruptedException {
        ContentJobs.waitFor(() -> inDialog(label) != null && inDialog(label).isEnabled());
        assertTrue("the button shows whole in the picker", ContentJobs.scrolledIntoWindow(inDialog(label)));
        inDialog(label).performClick();
    }

    /** The view of the dialog that shows last (a dialog fragment's own window) showing this text, or null. */
    /** The row of the picker dialog's list that shows this title, once it shows. */
    private static View pickerRow(String title) throws InterruptedException {
        // the picker's search runs after the search delay: the clock moves on
        ContentJobs.waitFor(() -> inDialog(title) != null);
        View row = inDialog(title);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View inDialog(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = inDialog(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static View inDialog(String text) {
        return ShadowDialog.getLatestDialog() == null ? null : inDialog(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * A file added to a folder I opened before (the app holds it: the dialog looks the picked
     * folder up in the app's store): the details' menu
     * item, the folder picked in the picker dialog's list of my folders, then its add button; the
     * folder then lists the file.
     */
    @Test
    public void fileIsAddedToAFolderPickedInTheDialog() throws Exception {
        addedToFolderPicked("fo-1", "Plans", true);
    }

    /**
     * A file added to a folder the device never stored (made on the server since my folders last
     * loaded): the picker lists it from the server, and the folder then holds the file.
     */
    @Test
    public void fileIsAddedToAFolderOnlyTheServerListed() throws Exception {
        addedToFolderPicked("fo-9", "Later", false);
    }

    /**
     * Adds Plan.pdf from its details to the folder picked by name, listed first of my three folders
     * (more than the picker shows at once); stored: the folder's details were seen first.
     */
    private void addedToFolderPicked(String id, String name, boolean stored) throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-7", FileScreens.folder("fo-7", "Travel"));
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-8", FileScreens.folder("fo-8", "Trips"));
        FileScreens.seed(server, "/files/basic/api/collections/feed", id, FileScreens.folder(id, name)
                .replace("View, Edit, Delete", "View, Edit, Delete, AddChild"));
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("GrantAccess,", "GrantAccess, GrantAccessView,"));
        if (stored) {
            FolderDetails seen = FileScreens.open(FolderDetails.class, FilesDataProvider.folderIntent(app, id));
            RunningApp.waitFor(() -> FileScreens.texts(seen).contains(name));
        }
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.fileDetailsMenuAddFolder).isVisible());
        shadowOf(details).clickMenuItem(R.id.fileDetailsMenuAddFolder);

        // the picker lists my folders
        pickRow(name);
        pickerButton(app.getString(R.string.file_details_add_to_folder_item));

        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-1/feed");
        String feed = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(feed, feed.contains("<itemId xmlns=\"urn:ibm.com/td\">" + id + "</itemId>"));

        // the folder, opened again, lists the file
        EditRuns.finish(app);
        FolderDetails folder = FileScreens.open(FolderDetails.class, FilesDataProvider.folderIntent(app, id));
        FileScreens.row(folder, "Plan.pdf");
    }

    /**
     * A new folder made in the folder picked in the picker the file's "add to folder" item opens:
     * the folder picked, the picker's new folder item, a name, then create; the folder is posted
     * to the picked folder.
     */
    @Test
    public void newFolderIsPostedFromTheAddToFolderPicker() throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-1", FileScreens.folder("fo-1", "Plans")
                .replace("View, Edit, Delete", "View, Edit, Delete, AddChild"));
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("GrantAccess,", "GrantAccess, GrantAccessView,"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.fileDetailsMenuAddFolder).isVisible());
        shadowOf(details).clickMenuItem(R.id.fileDetailsMenuAddFolder);
        pickRow("Plans");

        Toolbar toolbar = ShadowDialog.getLatestDialog().findViewById(R.id.toolbarFilesMove);
        ContentJobs.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_add_folder).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add_folder, 0));
        ContentJobs.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.filesAddNewFolderName) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filesAddNewFolderName)).setText("Trips");
        pickerButton(app.getString(R.string.create));

        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/basic/api/collection/fo-1/feed");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("<title>Trips</title>") && entry.endsWith("</entry>"));
    }

    /** A folder moved into another of my folders: its details' move item, the folder picked in the picker, then its move button. */
    @Test
    public void folderIsMovedIntoAFolderPickedInTheDialog() throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-2", FileScreens.folder("fo-2", "Archive"));
        FolderDetails details = openFolder();
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menuMove).isVisible());
        shadowOf(details).clickMenuItem(R.id.menuMove);

        pickRow("Archive");
        assertTrue("the picker's Cancel button carries its word", inDialog(app.getString(R.string.cancel)) != null);
        pickerButton(app.getString(R.string.file_details_move_here));

        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/basic/api/collection/fo-2/feed");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"collection\""));
        assertTrue(entry, entry.contains("<td:itemId xmlns:td=\"urn:ibm.com/td\">fo-1</td:itemId>"));
    }

    /** The picker's folder rows show when each folder was last updated. */
    @Test
    public void thePickersFolderRowsShowWhenTheyWereUpdated() throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-2", FileScreens.folder("fo-2", "Archive"));
        FolderDetails details = openFolder();
        RunningApp.waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menuMove).isVisible());
        shadowOf(details).clickMenuItem(R.id.menuMove);

        TextView time = (TextView) pickerRow("Archive").findViewById(R.id.itemTime);
        assertTrue(time.isShown());
        assertTrue("the row's updated time", time.getText().length() > 0);
    }

    /** A community file's move picker lists the folders of its community, and not my own. */
    @Test
    public void aCommunityFilesMovePickerListsOnlyItsCommunitysFolders() throws Exception {
        String community = "a1b2c3d4-0000-4000-8000-000000000009";
        // my folder, listed once, is stored on the device
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-2", FileScreens.folder("fo-2", "Archive"));
        Files folders = FileScreens.open(Files.class, FilesDataProvider.foldersIntent(app));
        RunningApp.waitFor(() -> FileScreens.titles(folders).contains("Archive"));
        FileScreens.seed(server, "/files/basic/api/communitycollection/" + community + "/feed", "fo-3", FileScreens.folder("fo-3", "Team docs"));
        moveOutOfPlans(FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("</td:libraryId>", "</td:libraryId><td:libraryType>communityFiles</td:libraryType><link rel=\"alternate\""
                        + " href=\"http://host/communities/service/html/communityview?communityUuid=" + community + "\"/>"));

        pickerRow("Team docs");
        assertNull("my own folder is not offered", inDialog("Archive"));
    }

    /** A file moved out of a folder I may add to: the row's actions popup item, the folder picked in the picker, then its move button. */
    @Test
    public void fileIsMovedToAFolderPickedInTheDialog() throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-2", FileScreens.folder("fo-2", "Archive"));
        moveOutOfPlans(FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));

        pickRow("Archive");
        pickerButton(app.getString(R.string.file_details_move_here));

        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/basic/api/collection/fo-2/feed");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"document\""));
        assertTrue(entry, entry.contains("<td:itemId xmlns:td=\"urn:ibm.com/td\">f-1</td:itemId>"));
    }
}
