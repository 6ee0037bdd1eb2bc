package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubs.server.CollaborationServer;

/**
 * Sharing a file or a folder with people: from the shares screen's add item, the share dialog's
 * "People", a person typed into the picker's type-ahead and picked, then Share; what the people
 * picker returns becomes one share entry posted to the document's feed, each person with the
 * permission picked; a cancelled picker shares nothing. A file is shared with a community picked
 * from the community picker's type-ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        // windows show as on a device (the host marks them visible only when asked), so the
        // type-ahead's drop-down opens once suggestions come in
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        app = RunningApp.start();
        server = FileScreens.signedIn(app, "files", "communities");
    }

    @After
    public void stopApp() throws Exception {
        EditRuns.finish(app);
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    private static Intent pickerResult(String fileId) {
        ArrayList<FileShare> people = new ArrayList<FileShare>();
        FileShare bob = new FileShare();
        bob.setId("u-bob");
        bob.setType("user");
        bob.setPermission("Edit");
        people.add(bob);
        FileShare cy = new FileShare();
        cy.setId("u-cy");
        cy.setType("user");
        cy.setPermission("View");
        people.add(cy);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", people);
        data.putExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", true);
        data.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", FilesProvider.getFileUri(fileId));
        return data;
    }

    /**
     * On the shares screen: the add item, the dialog's "People", "Cy Y" typed into the picker and
     * Cy Young picked from the type-ahead (which suggests nobody else), the role picked in Cy's row, then Share; the picker's result goes back to the screen.
     */
    private void shareWithCy(Activity shares, int addItem, int role) throws Exception {
        RunningApp.put(server, "/files/basic/api/people/feed/u-cy", "application/json",
                "{\"id\":\"u-cy\",\"userid\":\"u-cy\",\"name\":\"Cy Young\"}");
        RunningApp.put(server, "/files/basic/api/people/feed/u-dee", "application/json",
                "{\"id\":\"u-dee\",\"userid\":\"u-dee\",\"name\":\"Dee Ray\",\"email\":\"dee@example.com\"}");
        ContentJobs.clickFloatingItem(shares, addItem);
        ContentJobs.clickDialogItem("People");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user works by touch
        FileSharing picker = FileScreens.next(shares, FileSharing.class);

        AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.people_picker_search);
        assertTrue(search.requestFocus()); // a tap into the field
        search.setText("Cy Y");
        RunningApp.waitFor(() -> search.isPopupShowing() && search.getAdapter().getCount() > 0);
        // only the person whose name holds the typed text is suggested
        assertEquals(1, search.getAdapter().getCount());
        // a tap on the suggestion in the drop-down
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        android.widget.Spinner roles = (android.widget.Spinner) FileScreens.row(picker, "Cy Young").findViewById(R.id.itemSpinner);
        // Cy's role, picked from the row's drop-down (which selects it), is taken once the row lays out
        roles.setSelection(role);
        ContentJobs.waitFor(() -> roles.getSelectedView() != null && roles.getSelectedItemPosition() == role && !roles.isLayoutRequested());
        CollaborationServer.Request typed = EditRuns.waitForRequest(server, "GET", "/files/basic/api/people/feed");
        assertTrue(typed.query, typed.query.contains("searchString=Cy%20Y"));

        assertTrue(shadowOf(picker).clickMenuItem(R.id.menu_post));
        assertTrue(picker.isFinishing());
        FileScreens.resultTo(shares, picker);
        EditRuns.runStartedEdit(app);
    }

    @Test
    public void fileIsSharedWithAPersonPickedInThePicker() throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("GrantAccess,", "GrantAccess, GrantAccessView, GrantAccessEdit,"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        FileScreens.tap(details, app.getString(R.string.files_detail_view_sharing));
        FileSharesActivity shares = FileScreens.next(details, FileSharesActivity.class);

        shareWithCy(shares, R.string.files_sharing_share_with, 0);
        CollaborationServer.Request share = EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-1/feed");
        String feed = new String(share.body, StandardCharsets.UTF_8);
        assertTrue(feed, feed.contains("<sharedWhat xmlns=\"urn:ibm.com/td\">f-1</sharedWhat>"));
        assertTrue(feed, feed.contains("<sharePermission>View</sharePermission><user><userid xmlns=\"http://www.ibm.com/xmlns/prod/sn\">u-cy</userid>"));
    }

    @Test
    public void fileIsSharedWithACommunityPickedFromTheTypeAhead() throws Exception {
        RunningApp.put(server, "/communities/service/opensocial/groups/@me/c-1", "application/json",
                "{\"id\":\"c-1\",\"title\":\"Harbor cleanup\",\"communityType\":\"private\"}");
        RunningApp.put(server, "/communities/service/opensocial/groups/@me/c-2", "application/json",
                "{\"id\":\"c-2\",\"title\":\"Hardware lab\",\"communityType\":\"private\"}");
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("GrantAccess,", "GrantAccess, GrantAccessView,"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        FileScreens.tap(details, app.getString(R.string.files_detail_view_sharing));
        FileSharesActivity shares = FileScreens.next(details, FileSharesActivity.class);
        ContentJobs.clickFloatingItem(shares, R.string.files_sharing_share_with);
        ContentJobs.clickDialogItem(app.getString(R.string.share_with_communities));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        FileSharingCommunity picker = FileScreens.next(shares, FileSharingCommunity.class);

        // both communities are offered as their name is typed (the field asks from three letters on)
        AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.people_picker_search);
        assertTrue(search.requestFocus());
        search.setText("Har");
        RunningApp.waitFor(() -> search.isPopupShowing() && search.getAdapter().getCount() == 2);
        // three letters that neither community holds offer none (the drop-down closes), then "Har" again
        search.setText("Xyz");
        RunningApp.waitFor(() -> !search.isPopupShowing());
        search.setText("Har");
        RunningApp.waitFor(() -> search.isPopupShowing() && search.getAdapter().getCount() == 2);
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        int lab = "Hardware lab".equals(search.getAdapter().getItem(0).toString()) ? 0 : 1;
        suggestions.performItemClick(suggestions.getChildAt(lab), lab, lab);
        assertTrue(shadowOf(picker).clickMenuItem(R.id.menu_post));
        FileScreens.resultTo(shares, picker);
        EditRuns.runStartedEdit(app);

        String feed = new String(EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-1/feed").body, StandardCharsets.UTF_8);
        assertTrue(feed, feed.contains("<itemId xmlns=\"urn:ibm.com/td\">c-2</itemId>"));
        // the share finishes: its edit leaves the queue, and the open Sharing page lists the community
        EditRuns.waitForEdits(app);
        FileScreens.row(shares, "Hardware lab");
    }

    @Test
    public void folderIsSharedWithAPersonPickedInThePicker() throws Exception {
        FileScreens.seed(server, "/files/basic/api/collections/feed", "fo-1", FileScreens.folder("fo-1", "Plans")
                .replace("View, Edit, Delete", "View, Edit, Delete, GrantAccess"));
        FolderDetails folder = FileScreens.open(FolderDetails.class, FilesDataProvider.folderIntent(app, "fo-1"));
        RunningApp.waitFor(() -> shadowOf(folder).getOptionsMenu().findItem(R.id.folderDetailsMenuShare).isVisible());
        shadowOf(folder).clickMenuItem(R.id.folderDetailsMenuShare); // handled, though the page answers false
        FolderSharesActivity shares = FileScreens.next(folder, FolderSharesActivity.class);
        // shared with nobody yet; then its owner shares it with Dee
        RunningApp.waitFor(() -> FileScreens.texts(shares).contains(app.getString(R.string.empty_list)));
        FileScreens.seed(server, "/files/basic/api/collection/fo-1/roles", "u-dee", "<entry xmlns=\"http://www.w3.org/2005/Atom\"><content type=\"application/xml\">"
                + "<role xmlns=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\" xmlns:ca=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\""
                + " ca:type=\"reader\"><member ca:id=\"u-dee\" ca:type=\"user\" ca:display-name=\"Dee Ray\"/></role></content></entry>");

        shareWithCy(shares, R.string.share, 1);
        CollaborationServer.Request share = EditRuns.waitForRequest(server, "POST", "/basic/api/collection/fo-1/feed");
        String feed = new String(share.body, StandardCharsets.UTF_8);
        assertTrue(feed, feed.contains("ca:type=\"editor\""));
        assertTrue(feed, feed.contains("<member ca:id=\"u-cy\" ca:type=\"user\"/>"));
        // the folder's shares, opened again, list what the server holds: Dee, and Cy as an editor
        shadowOf(folder).clickMenuItem(R.id.folderDetailsMenuShare);
        FolderSharesActivity again = FileScreens.next(folder, FolderSharesActivity.class);
        FileScreens.row(again, "Dee Ray");
        View cy = FileScreens.row(again, "Cy Young");
        assertEquals(app.getString(R.string.editor), ((TextView) cy.findViewById(R.id.itemContent)).getText().toString());
    }

    @Test
    public void pickedPeopleAreSharedWithTheirPermissions() throws Exception {
        assertTrue(FileActions.handleSharingResult(app, 12288, Activity.RESULT_OK, pickerResult("f-9")));
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request share = EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-9/feed");
        assertEquals("enforcePermission=true", share.query);
        String feed = new String(share.body, StandardCharsets.UTF_8);
        assertTrue(feed, feed.contains("<sharedWhat xmlns=\"urn:ibm.com/td\">f-9</sharedWhat>"));
        assertTrue(feed, feed.contains("<sharePermission>Edit</sharePermission><user><userid xmlns=\"http://www.ibm.com/xmlns/prod/sn\">u-bob</userid>"));
        assertTrue(feed, feed.contains("<sharePermission>View</sharePermission><user><userid xmlns=\"http://www.ibm.com/xmlns/prod/sn\">u-cy</userid>"));
    }

    @Test
    public void cancelledPickerSharesNothing() {
        assertTrue(FileActions.handleSharingResult(app, 12288, Activity.RESULT_CANCELED, pickerResult("f-9")));
        // another screen's result is not taken for a share
        assertFalse(FileActions.handleSharingResult(app, 12290, Activity.RESULT_OK, pickerResult("f-9")));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().endsWith(".EditService"));
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The Sharing page of Plan.pdf, whose entry grants these rights besides GrantAccess, opened from its details. */
    private FileSharesActivity sharingPage(String grants) throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("GrantAccess,", "GrantAccess, " + grants + ","));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        FileScreens.tap(details, app.getString(R.string.files_detail_view_sharing));
        return FileScreens.next(details, FileSharesActivity.class);
    }

    @Test
    public void sharesJustMadeAreListedOnTheSharingPage() throws Exception {
        RunningApp.put(server, "/files/basic/api/people/feed/u-cy", "application/json",
                "{\"id\":\"u-cy\",\"userid\":\"u-cy\",\"name\":\"Cy Young\"}");
        RunningApp.put(server, "/communities/service/opensocial/groups/@me/c-2", "application/json",
                "{\"id\":\"c-2\",\"title\":\"Hardware lab\",\"communityType\":\"private\"}");
        FileSharesActivity shares = sharingPage("GrantAccessView, GrantAccessEdit");
        // the Sharing page takes the people picker's result (Bob and Cy), then the community picker's (Hardware lab)
        assertTrue(FileActions.handleSharingResult(app, 12288, Activity.RESULT_OK, pickerResult("f-1")));
        EditRuns.runStartedEdit(app);
        FileShare lab = new FileShare();
        lab.setCommunityId("c-2");
        lab.setPermission("View");
        lab.setVisibility("private");
        Intent community = pickerResult("f-1");
        community.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", new ArrayList<FileShare>(java.util.List.of(lab)));
        assertTrue(FileActions.handleSharingResult(app, 12289, Activity.RESULT_OK, community));
        EditRuns.runStartedEdit(app);
        EditRuns.finish(app);
        // the page's refresh lists what the server holds: Cy and the community
        assertTrue(shadowOf(shares).clickMenuItem(R.id.menu_refresh));
        FileScreens.row(shares, "Cy Young");
        FileScreens.row(shares, "Hardware lab");
    }

    @Test
    public void theSharingPagesNextRowsAreListedWhenItsEndIsReached() throws Exception {
        String permissions = "/files/basic/api/library/lib-1/document/f-1/permissions/feed/";
        RunningApp.put(server, permissions + "u-dee", "application/json", "{\"id\":\"u-dee\",\"type\":\"user\",\"name\":\"Dee Ray\",\"permission\":\"Edit\"}");
        FileSharesActivity shares = sharingPage("GrantAccessView, GrantAccessEdit");
        FileScreens.row(shares, "Dee Ray");
        // meanwhile its owner shares it with Cy too; the list's end is reached, and its footer asks the page for more rows
        RunningApp.put(server, permissions + "u-cy", "application/json", "{\"id\":\"u-cy\",\"type\":\"user\",\"name\":\"Cy Young\",\"permission\":\"View\"}");
        FileSharesFragment page = (FileSharesFragment) shares.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileSharesFragment).findFirst().get();
        page.getLastItemId((ExtendedListView) shares.findViewById(android.R.id.list), null);
        FileScreens.row(shares, "Cy Young");
    }

    @Test
    public void removeShareTakesOffThatShareAlone() throws Exception {
        // Plan.pdf is shared with Dee; its Sharing page lists her
        String permissions = "/files/basic/api/library/lib-1/document/f-1/permissions/feed/";
        RunningApp.put(server, permissions + "u-dee", "application/json", "{\"id\":\"u-dee\",\"type\":\"user\",\"name\":\"Dee Ray\",\"permission\":\"Edit\"}");
        FileSharesActivity shares = sharingPage("GrantAccessView, GrantAccessEdit");
        View dee = FileScreens.row(shares, "Dee Ray");
        // meanwhile its owner shares it with Cy too; Remove Share on Dee's row
        RunningApp.put(server, permissions + "u-cy", "application/json", "{\"id\":\"u-cy\",\"type\":\"user\",\"name\":\"Cy Young\",\"permission\":\"View\"}");
        ContentJobs.clickContextItem(dee, app.getString(R.string.files_remove_share));
        EditRuns.runStartedEdit(app);
        EditRuns.waitForRequest(server, "DELETE", "/document/f-1/feed");
        EditRuns.finish(app);
        // the page's refresh lists Cy alone, and the file still opens
        assertTrue(shadowOf(shares).clickMenuItem(R.id.menu_refresh));
        FileScreens.row(shares, "Cy Young");
        assertFalse(FileScreens.titles(shares).contains("Dee Ray"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf"));
    }
}
