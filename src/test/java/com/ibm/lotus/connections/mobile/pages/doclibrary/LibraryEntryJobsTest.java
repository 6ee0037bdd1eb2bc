/*
 * Robolectric tests that start the app and a stub collaboration server before each test and stop
 * both after it. Each test seeds the server with Atom or JSON entries for one library, opens the
 * library screens, and drives them by clicking rows, menu items and dialog items. It then checks
 * either what the screens show or the request the app sent back to the server. Entries must be put
 * on the server before the screen that loads them opens. The helpers build entries from
 * LibraryScreensTest's template and open a document's details screen, optionally waiting for its
 * community name.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.communities.DocLibraryActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * A library's documents and drafts as the library screen opens them: a document's lists, a new
 * version, sharing, moving and deleting it; a new folder; the approver's review of a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryEntryJobsTest {

    /**
     * Id of the single document or draft each test seeds. It appears both in feed paths and in
     * request bodies as urn:lsid:ibm.com:td:<id>. Reusing it across tests is fine because startApp
     * gives every test a new server.
     */
    static final String DRAFT = "9e5a8b7c-6f0d-4e1a-8b2c-3d4e5f6a7b98";

    /**
     * Set in startApp before each test and released in stopApp after it.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    /**
     * The app is started first because ContentJobs.start needs it to start the server.
     */
    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // A new stub server per test, so entries seeded by one test never reach another.
        server = ContentJobs.start(app, "communities", "files");
    }

    /**
     * Stops the server, then the app: the reverse of the start order.
     */
    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /** An entry of this library, as the library's feed holds it. */
    private static String entry(String lib, String id, String category, String title, String extra) {
        // String.replace swaps every occurrence of LibraryScreensTest.LIB, so each link in the
        // template entry points at this test's library. The extra XML goes into the entry as
        // given.
        return LibraryScreensTest.entry(id, category, title, extra).replace(LibraryScreensTest.LIB, lib);
    }

    /** Waits until the screen shows this text (names may come wrapped in direction marks). */
    private static void shows(android.app.Activity screen, String text) throws InterruptedException {
        // Polls at most 300 rounds. Each round advances the main looper by 50 ms of virtual time
        // and sleeps 20 ms for real, so a missing text fails after about 15 s looper time and at
        // least 6 s wall time.
        for (int i = 0; i < 300; i++) {
            // Runs the main-thread tasks due within the next 50 ms, such as UI updates posted by
            // loaders.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Matches by contains, not equals, so a text with extra characters around it still
            // counts.
            if (Screens.texts(screen).stream().anyMatch(t -> t.contains(text))) {
                return;
            }
            // Idling the looper only runs main-thread work, so the real sleep gives network work
            // on other threads time to answer.
            Thread.sleep(20);
        }
        // The failure message lists every text on the screen to show what loaded instead.
        throw new AssertionError(text + " not in " + Screens.texts(screen));
    }

    /**
     * Opens each of the four list screens reachable from a published document's details and waits
     * for the seeded entry to show on each.
     */
    @Test
    public void documentsCommentsLikesDownloadsAndVersionsAreListed() throws Exception {
        String lib = "3c9e1a2d-4f6b-4c8d-0e2f-3a4b5c6d7e83";
        String doc = "/dm/atom/library/" + lib + "/document/" + DRAFT;
        // The document's entry carries version label 2 and counts of one like and one download.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", entry(lib, DRAFT, "document", "Budget.ods",
                "<td:versionLabel>2</td:versionLabel><td:recommendations>1</td:recommendations><td:downloads>1</td:downloads>"));
        // A comment entry, typed by its category term and tied to the document by documentUuid,
        // under the document's feed path.
        RunningApp.put(server, doc + "/feed/c1", "application/atom+xml", "<entry" + LibraryScreensTest.NS + "><id>urn:lsid:ibm.com:td:c-1</id>"
                + "<td:uuid>c-1</td:uuid><td:documentUuid>" + DRAFT + "</td:documentUuid><category scheme=\"tag:ibm.com,2006:td/type\" term=\"comment\" label=\"comment\"/>"
                + "<author><name>Bob</name><snx:userid>u-bob</snx:userid></author><content type=\"text\">Nice numbers</content>"
                + "<published>2026-12-01T10:00:00Z</published><updated>2026-12-01T10:00:00Z</updated></entry>");
        // An earlier version of the document, label 1, whose author's name the versions screen
        // should list.
        RunningApp.put(server, doc + "/feed/v1", "application/atom+xml", "<entry" + LibraryScreensTest.NS + "><id>urn:lsid:ibm.com:td:v-1</id>"
                + "<td:uuid>v-1</td:uuid><category scheme=\"tag:ibm.com,2006:td/type\" term=\"version\" label=\"version\"/>"
                + "<title type=\"text\">Budget.ods</title><td:versionLabel>1</td:versionLabel><author><name>Dora</name><snx:userid>u-dora</snx:userid></author>"
                + "<published>2026-11-01T10:00:00Z</published><updated>2026-11-01T10:00:00Z</updated></entry>");
        // The liker as JSON, under the document's recommendedby path.
        RunningApp.put(server, doc + "/recommendedby/feed/r1", "application/json", "{\"id\":\"u-bob\",\"name\":\"Bob\",\"email\":\"bob@example.com\"}");
        // The downloader as JSON, with the version downloaded and the time.
        RunningApp.put(server, doc + "/downloadedby/feed/d1", "application/json",
                "{\"id\":\"u-carol\",\"name\":\"Carol\",\"email\":\"carol@example.com\",\"versionNumber\":\"1\",\"time\":\"2026-12-01T10:00:00Z\"}");
        DocLibraryActivity library = new LibraryScreensTest.Opener(app, server, lib).openLibrary();
        Screens.clickRow(library, "Budget.ods");
        // Screens.next returns the activity started from the library, which must be the details
        // screen.
        DocLibraryFileDetails details = Screens.next(library, DocLibraryFileDetails.class);

        // Every click goes back to the same details screen: Screens.next picks the activity
        // started from details, and shows waits for that list's entry.
        Screens.clickText(details, details.getString(R.string.comments));
        shows(Screens.next(details, DocLibraryFileCommentsActivity.class), "Nice numbers");
        Screens.clickText(details, details.getString(R.string.likes));
        shows(Screens.next(details, DocLibraryLikesActivity.class), "Bob");
        Screens.clickText(details, details.getString(R.string.download_history));
        shows(Screens.next(details, DocLibraryFileDownloadsActivity.class), "Carol");
        Screens.clickText(details, details.getString(R.string.files_versions));
        shows(Screens.next(details, DocLibraryFileVersionsActivity.class), "Dora");
        // a published document offers no approval: only a draft in review shows Approve and Reject
        assertTrue(!details.findViewById(R.id.approvalContainer).isShown() && !details.findViewById(R.id.approvalSubmitterContainer).isShown());
    }

    /** The document's details screen, opened from its library row. */
    private DocLibraryFileDetails details(String lib, String title) throws Exception {
        // Opens a fresh library screen for the given library, so the document's entry must already
        // be seeded.
        DocLibraryActivity library = new LibraryScreensTest.Opener(app, server, lib).openLibrary();
        Screens.clickRow(library, title);
        DocLibraryFileDetails details = Screens.next(library, DocLibraryFileDetails.class);
        // Returns only once the title is on screen, so callers can use the loaded details and its
        // menu.
        shows(details, title);
        return details;
    }

    /**
     * The details of a document of the community's library, once they hold the community's name:
     * it loads apart from the document and is what the move and copy screens start their path with.
     */
    private DocLibraryFileDetails communityDetails(String lib, String title) throws Exception {
        // Move and copy screens build their path from the community name, so callers that open
        // them must use this instead of details.
        DocLibraryFileDetails details = details(lib, title);
        waitForCommunityName(details);
        return details;
    }

    /** Waits until the document's details hold its community's name (Gardeners), which loads apart from the document. */
    static void waitForCommunityName(DocLibraryFileDetails details) throws Exception {
        // The fragment's communityTitle field is read by reflection; setAccessible lets get read
        // it whatever its access.
        java.lang.reflect.Field name = DocLibraryFileDetailFragment.class.getDeclaredField("communityTitle");
        name.setAccessible(true);
        // Any fragment in the details activity's manager may match. Putting the literal first
        // makes a still-null field compare false instead of throwing.
        ContentJobs.waitFor(() -> details.getSupportFragmentManager().getFragments().stream().anyMatch(f -> {
            try {
                return f instanceof DocLibraryFileDetailFragment && "Gardeners".equals(name.get(f));
            } catch (IllegalAccessException e) {
                // The checked exception becomes an AssertionError so the test fails with the
                // cause.
                throw new AssertionError(e);
            }
        }));
    }

    /** The libraries' community, Gardeners (c-1), as the server holds it. */
    static void gardeners(CollaborationServer server) throws Exception {
        // The community c-1, under the communities feed path. Its self link uses the stub server's
        // URL so follow-up requests reach the same server.
        RunningApp.put(server, "/communities/service/atom/communities/all/c-1", "application/atom+xml", "<entry" + LibraryScreensTest.NS + ">"
                + "<id>urn:lsid:ibm.com:communities:community:c-1</id><title type=\"text\">Gardeners</title>"
                + "<snx:communityUuid>c-1</snx:communityUuid><snx:communityType>public</snx:communityType>"
                + "<category term=\"community\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\"/>"
                + "<author><name>Carl Diaz</name><snx:userid>carl</snx:userid></author><contributor><name>Carl Diaz</name><snx:userid>carl</snx:userid></contributor>"
                + "<updated>2026-12-01T10:00:00.000Z</updated>"
                + "<link rel=\"self\" href=\"" + server.getUrl() + "/communities/service/atom/community/instance?communityUuid=c-1\"/></entry>");
    }

    /** The library's community as the server holds it, and a document of the library that names it (its via link). */
    private String community(String lib, String doc, String title) throws Exception {
        // Seeds the community first, so the document's via link resolves to an entry on the
        // server.
        gardeners(server);
        // The via link carries communityUuid=c-1. Adding EditProperties depends on the template
        // holding exactly View,Edit,Delete; otherwise replace changes nothing.
        return entry(lib, doc, "document", title, "<link rel=\"via\" href=\"" + server.getUrl()
                + "/communities/service/html/communityview?communityUuid=c-1\"/>").replace("View,Edit,Delete", "View,Edit,EditProperties,Delete");
    }

    /**
     * Deletes a document from its details menu after confirming the dialog.
     */
    @Test
    public void documentIsMovedToTheTrashFromItsDetails() throws Exception {
        String lib = "4d0f2b3e-5a7c-4d9e-1f3a-4b5c6d7e8f94";
        // An empty extra gives a plain document with the template's permissions.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", entry(lib, DRAFT, "document", "Old.ods", ""));
        DocLibraryFileDetails details = details(lib, "Old.ods");
        // clickMenuItem returns false when the item is not handled, so asserting it makes a
        // missing Delete item fail here.
        assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuDelete));
        // Waits for the confirmation to appear, because its positive button is pressed next.
        ContentJobs.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // The deletion is checked by looking up the DELETE the server received on the document's
        // entry path.
        ContentJobs.request(server, "DELETE", "/dm/atom/library/" + lib + "/document/" + DRAFT + "/entry");
    }

    /**
     * Moves a community document into the library's folder and checks the POST the app sends.
     */
    @Test
    public void documentIsMovedIntoAFolderFromItsDetails() throws Exception {
        String lib = "5e1a3c4f-6b8d-4e0f-2a4b-5c6d7e8f9a05";
        String folder = "6f2b4d5a-7c9e-4f1a-3b5c-6d7e8f9a0b16";
        // A folder entry, so the move screen has a row named Specs to pick.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + folder, "application/atom+xml", entry(lib, folder, "folder", "Specs", ""));
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", community(lib, DRAFT, "Plan.odt"));
        // Waits for the community name, since the move screen's path label starts with it.
        DocLibraryFileDetails details = communityDetails(lib, "Plan.odt");
        assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuMoveFolder));
        DocLibraryMoveFiletoFolderActivity move = Screens.next(details, DocLibraryMoveFiletoFolderActivity.class);
        Screens.clickRow(move, "Specs");
        // the path starts at the library's community, its name loaded on the document's details
        ContentJobs.waitFor(() -> "Gardeners/Specs".equals(String.valueOf(((TextView) move.findViewById(R.id.folderName)).getText())));
        // The add item confirms the move into the chosen folder.
        assertTrue(org.robolectric.Shadows.shadowOf(move).getOptionsMenu().performIdentifierAction(R.id.menu_add, 0));

        // The move is posted to the target folder's feed, not to the document.
        CollaborationServer.Request moved = ContentJobs.request(server, "POST", "/dm/atom/library/" + lib + "/folder/" + folder + "/feed");
        String body = new String(moved.body, StandardCharsets.UTF_8);
        // moveDocument=true in the query marks this as a move. The query is the failure message.
        assertTrue(moved.query, moved.query.contains("moveDocument=true"));
        // The body names the document by its lsid id and carries its title in a label.
        assertTrue(body, body.contains("<id>urn:lsid:ibm.com:td:" + DRAFT + "</id>") && body.contains(">Plan.odt</label>"));
    }

    /**
     * Copies a community document into the second of two folders, after the community page has
     * loaded the user's rights.
     */
    @Test
    public void documentIsCopiedIntoEitherOfTheLibrarysFolders() throws Exception {
        String lib = "9c5e7a8d-0f2b-4c4d-6e8f-9a0b1c2d3e49";
        String specs = "6f2b4d5a-7c9e-4f1a-3b5c-6d7e8f9a0b16";
        String archive = "0d6f8b9e-1a3c-4d5e-7f9a-0b1c2d3e4f50";
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + specs, "application/atom+xml", entry(lib, specs, "folder", "Specs", ""));
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + archive, "application/atom+xml", entry(lib, archive, "folder", "Archive", ""));
        // Document of community c-1, with EditProperties among its permissions.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", community(lib, DRAFT, "Plan.odt"));
        // the community's page, where the user comes from, loads the user's rights on its library
        RunningApp.put(server, "/files/basic/api/communitylibrary/c-1/entry", "application/atom+xml",
                "<entry" + LibraryScreensTest.NS + "><td:uuid>" + lib + "</td:uuid><td:permissions>View,EditContent</td:permissions></entry>");
        // Opens the community screen for c-1 before the library, so its rights load first.
        Screens.open(com.ibm.lotus.connections.mobile.pages.communities.CommunityActivity.class,
                com.ibm.lotus.connections.mobile.services.CommunityIntentResolver.communityIntent(app, "c-1"));
        // Waits until the app records the EditContent permission seeded for c-1, before the
        // details screen opens.
        ContentJobs.waitFor(() -> com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils.hasEditContentPermission(app, "c-1"));
        DocLibraryFileDetails details = communityDetails(lib, "Plan.odt");
        assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuCopyFolder));
        DocLibraryCopyFiletoFolderActivity copy = Screens.next(details, DocLibraryCopyFiletoFolderActivity.class);
        // Waiting for the first folder's row makes sure the list has loaded before Archive is
        // clicked.
        ContentJobs.waitForRow(copy, "Specs");
        Screens.clickRow(copy, "Archive");
        // The label joins the community name and the chosen folder with a slash.
        ContentJobs.waitFor(() -> "Gardeners/Archive".equals(String.valueOf(((TextView) copy.findViewById(R.id.folderName)).getText())));
        assertTrue(org.robolectric.Shadows.shadowOf(copy).getOptionsMenu().performIdentifierAction(R.id.menu_add, 0));

        // The copy is posted to the Archive folder's feed, so picking Specs instead would fail
        // this lookup.
        String body = new String(ContentJobs.request(server, "POST", "/dm/atom/library/" + lib + "/folder/" + archive + "/feed").body, StandardCharsets.UTF_8);
        // The copy's label gets " (copy)" before the extension: Plan.odt becomes Plan (copy).odt.
        assertTrue(body, body.contains("<id>urn:lsid:ibm.com:td:" + DRAFT + "</id>") && body.contains(">Plan (copy).odt</label>"));
    }

    /**
     * Shares a community document with the community's members from its sharing screen.
     */
    @Test
    public void documentIsSharedWithTheCommunitysMembersFromItsSharing() throws Exception {
        String lib = "7a3c5e6b-8d0f-4a2b-4c6d-7e8f9a0b1c27";
        // GrantAccess is appended to the template's permissions, and the via link names community
        // c-1.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", entry(lib, DRAFT, "document", "Memo.odt",
                "<link rel=\"via\" href=\"" + server.getUrl() + "/communities/service/html/communityview?communityUuid=c-1\"/>").replace("View,Edit,Delete", "View,Edit,Delete,GrantAccess"));
        DocLibraryFileDetails details = details(lib, "Memo.odt");
        Screens.clickText(details, details.getString(R.string.files_detail_view_sharing));
        DocLibrarySharesActivity shares = Screens.next(details, DocLibrarySharesActivity.class);
        // The add item is only waited for, not assumed, because the options menu is filled after
        // the screen loads.
        ContentJobs.waitFor(() -> org.robolectric.Shadows.shadowOf(shares).getOptionsMenu().findItem(R.id.menu_add) != null);
        assertTrue(org.robolectric.Shadows.shadowOf(shares).getOptionsMenu().performIdentifierAction(R.id.menu_add, 0));
        // Picks the community-members choice from the dialog that the add item opens.
        ContentJobs.clickDialogItem(shares.getString(R.string.share_community_members));

        // Sharing is posted to the document's members feed.
        String feed = new String(ContentJobs.request(server, "POST", "/dm/atom/library/" + lib + "/document/" + DRAFT + "/members/feed").body,
                StandardCharsets.UTF_8);
        // Members get the Reader role, and the member id is community c-1 behind a fixed prefix,
        // typed communityMember.
        assertTrue(feed, feed.contains("ca:type=\"Reader\"") && feed.contains("<member ca:id=\"$IC-C-M-c-1\" ca:type=\"communityMember\"/>"));
    }

    /** The Edit form of a document of the library's doc type (no description, no field for the type's optional property), from its details. */
    private DocLibraryEditFileForm editForm(String lib) throws Exception {
        // The doc type id comes from LibraryDocumentScreensTest, which also builds its definition.
        String dt = LibraryDocumentScreensTest.DT;
        // The type definition is served from the shared documenttypes feed, apart from the
        // library's own feed.
        RunningApp.put(server, "/dm/atom/library/shared/documenttypes/feed/" + dt, "application/atom+xml", LibraryDocumentScreensTest.seedDocType(server));
        // The document uses that type and holds one property, p-quarter, with value Q4 and pstId
        // ps-1;tpl-1. EditProperties enables the Edit menu item's case.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", entry(lib, DRAFT, "document", "Budget.ods",
                "<td:documenttype>" + dt + "</td:documenttype>"
                + "<snx:field snx:name=\"Finance\" snx:fid=\"p-quarter\" snx:pstId=\"ps-1;tpl-1\" snx:type=\"string\">Q4</snx:field>")
                .replace("View,Edit,Delete", "View,Edit,EditProperties,Delete"));
        DocLibraryFileDetails details = details(lib, "Budget.ods");
        // Waits until the library's doc types are loaded, so the Edit form can build fields for
        // them.
        ContentJobs.waitFor(() -> !DocLibraryUtils.loadDocTypes(app, null, lib).isEmpty());
        assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuEdit));
        return Screens.next(details, DocLibraryEditFileForm.class);
    }

    /** The Edit form shows the doc type's spinner and property fields with a width, and its Tags, below them, within reach; its fields say what goes in them. */
    @Test
    public void editFormShowsTheDocTypesFieldsAndTags() throws Exception {
        DocLibraryEditFileForm form = editForm("8b4d6f7c-9e1a-4b3c-5d7e-8f9a0b1c2d38");
        android.view.ViewGroup fields = form.findViewById(R.id.form_container);
        // The type selector is the container's second child.
        View type = fields.getChildAt(1);
        // Collects the property EditTexts into the given list.
        java.util.List<android.widget.EditText> properties = LibraryDocumentScreensTest.properties(fields, new java.util.ArrayList<>());
        // The seeded type yields a spinner and exactly two property fields.
        assertTrue(type instanceof android.widget.Spinner && properties.size() == 2);
        // Each field must be scrolled into the window, not merely present.
        assertTrue(ContentJobs.scrolledIntoWindow(type) && ContentJobs.scrolledIntoWindow(properties.get(0))
                && ContentJobs.scrolledIntoWindow(properties.get(1)));
        assertTrue(ContentJobs.scrolledIntoWindow(form.findViewById(R.id.tagsText)));
        // Each field's hint names what goes in it. Description and Tags hold their EditText as the
        // second child of their group.
        assertTrue(form.getString(R.string.update_attachment_hint).equals(String.valueOf(((TextView) form.findViewById(R.id.titleText)).getHint()))
                && form.getString(R.string.description).equals(String.valueOf(((TextView) ((android.view.ViewGroup) form.findViewById(R.id.descriptionText)).getChildAt(1)).getHint()))
                && form.getString(R.string.tags).equals(String.valueOf(((TextView) ((android.view.ViewGroup) form.findViewById(R.id.tagsText)).getChildAt(1)).getHint())));
    }

    /** A document whose type the library no longer offers: its Edit form opens with the type selector and no property fields. */
    @Test
    public void editFormOfADocumentOfATypeNoLongerOfferedOpens() throws Exception {
        // Same library id as the other Edit tests, which is fine since each test gets its own
        // server.
        String lib = "8b4d6f7c-9e1a-4b3c-5d7e-8f9a0b1c2d38";
        String dt = LibraryDocumentScreensTest.DT;
        RunningApp.put(server, "/dm/atom/library/shared/documenttypes/feed/" + dt, "application/atom+xml", LibraryDocumentScreensTest.seedDocType(server));
        // dt-retired is not among the seeded types, so the form has no definition to take property
        // fields from.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", entry(lib, DRAFT, "document", "Budget.ods",
                "<td:documenttype>dt-retired</td:documenttype>")
                .replace("View,Edit,Delete", "View,Edit,EditProperties,Delete"));
        DocLibraryFileDetails details = details(lib, "Budget.ods");
        ContentJobs.waitFor(() -> !DocLibraryUtils.loadDocTypes(app, null, lib).isEmpty());
        assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuEdit));
        DocLibraryEditFileForm form = Screens.next(details, DocLibraryEditFileForm.class);
        TextView title = form.findViewById(R.id.titleText);
        // Waits for the title before checking the fields, so the form has finished filling.
        ContentJobs.waitFor(() -> "Budget".equals(String.valueOf(title.getText())));
        android.view.ViewGroup fields = form.findViewById(R.id.form_container);
        // The type selector still shows, so the user can choose a type that is offered.
        assertTrue(fields.getChildAt(1) instanceof android.widget.Spinner);
        assertTrue(LibraryDocumentScreensTest.properties(fields, new java.util.ArrayList<>()).isEmpty());
    }

    /**
     * Saves an edited document as a new version: the empty name is refused first, then the renamed
     * one is checked in.
     */
    @Test
    public void editedDocumentIsCheckedInAsANewVersion() throws Exception {
        String lib = "8b4d6f7c-9e1a-4b3c-5d7e-8f9a0b1c2d38";
        String dt = LibraryDocumentScreensTest.DT;
        DocLibraryEditFileForm form = editForm(lib);
        TextView title = form.findViewById(R.id.titleText);
        ContentJobs.waitFor(() -> "Budget".equals(String.valueOf(title.getText()))); // the name without its extension
        // An empty name must be refused before anything is sent.
        title.setText("");
        assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        // The title field's error is the failure message.
        assertTrue(String.valueOf(title.getError()), form.getString(R.string.err_file_name_required).equals(String.valueOf(title.getError())));
        title.setText("Budget 2027");
        assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        // A one-element array lets the lambda store the list it finds, since captured locals must
        // stay effectively final.
        final android.widget.ListView[] options = new android.widget.ListView[1];
        // Waits for a dialog that holds a list with at least one option, since the dialog is shown
        // after the post.
        ContentJobs.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && (options[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.list)) != null
                && options[0].getCount() > 0);
        // The first option must be check-in, which the next line clicks by position 0.
        assertTrue(String.valueOf(((TextView) options[0].getAdapter().getView(0, null, options[0])).getText()),
                form.getString(R.string.check_in).equals(String.valueOf(((TextView) options[0].getAdapter().getView(0, null, options[0])).getText())));
        options[0].performItemClick(null, 0, 0);

        // A check-in is a PUT on the document's entry.
        String body = new String(ContentJobs.request(server, "PUT", "/dm/atom/library/" + lib + "/document/" + DRAFT + "/entry").body, StandardCharsets.UTF_8);
        // The extension is put back on the new name: Budget 2027 plus .ods gives Budget 2027.ods.
        // The pstId's first part becomes the doc type id: ps-1;tpl-1 becomes <dt>;tpl-1, keeping
        // tpl-1 and Q4.
        assertTrue(body, body.contains("Budget 2027.ods") && body.contains(" fid=\"p-quarter\" pstId=\"" + dt + ";tpl-1\" type=\"string\">Q4</field>"));
    }

    /**
     * Creates a folder from the library's floating menu, refusing an empty name first, then checks
     * the POST and the new row.
     */
    @Test
    public void newFolderIsPostedFromTheLibrarysMenuAndListed() throws Exception {
        String lib = "2b8d0f1c-3e5a-4b7c-9d1e-2f3a4b5c6d72";
        // the user is a member of the library's community (the new folder item is a member's action)
        RunningApp.put(server, "/communities/service/json/communityview", "application/json", "{\"uuid\":\"c-1\",\"showMemberActions\":\"true\"}");
        DocLibraryActivity library = new LibraryScreensTest.Opener(app, server, lib).openLibrary();
        // The floating menu's item at index 3 is the one that opens the new-folder form, as the
        // next line checks.
        ContentJobs.clickFloatingItem(library, 3);
        NewDocLibraryFolderActivity form = Screens.next(library, NewDocLibraryFolderActivity.class);
        android.widget.EditText name = form.findViewById(R.id.filesAddNewFolderName);
        // Posting with no name must set the empty-name error.
        assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        assertTrue(String.valueOf(name.getError()), String.valueOf(name.getError()).equals(form.getString(R.string.err_create_folder_empty_name)));
        // The ampersand checks XML escaping: it must reach the server as &amp;.
        name.setText("Specs & v2");
        ((TextView) form.findViewById(R.id.filesAddNewFolderDescription)).setText("All specs");
        assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));

        // New folders are posted to the library's own feed.
        String entry = new String(ContentJobs.request(server, "POST", "/dm/atom/library/" + lib + "/feed").body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"folder\"") && entry.contains("<title>Specs &amp; v2</title>")
                && entry.contains("<summary type=\"text\">All specs</summary>"));
        // After posting, the library list must show the folder under its unescaped name.
        ContentJobs.waitFor(() -> Screens.titles(library).contains("Specs & v2"));
    }

    /**
     * An approver opens a pending draft, approves it with a comment, and the approval PUT is
     * checked.
     */
    @Test
    public void approverApprovesADraftInReview() throws Exception {
        String lib = "1a7c9e0b-2d4f-4a6b-8c0d-1e2f3a4b5c61";
        // A pending draft with one approver, a person, whose own state is pending.
        String draft = entry(lib, DRAFT, "draft", "Charter.odt", "<td:approvalState>pending</td:approvalState>"
                + "<td:modifier><name>Bob</name><snx:userid>u-bob</snx:userid></td:modifier>"
                + "<td:approver td:approverId=\"u-ann\" td:approverType=\"person\" td:approvalState=\"pending\""
                + " td:modified=\"2026-12-01T10:00:00Z\"><td:modifier><name>Bob</name><snx:userid>u-bob</snx:userid>"
                + "</td:modifier></td:approver>");
        // The same entry is served in the library's feed for the row and as the draft's entry for
        // the details screen.
        RunningApp.put(server, "/dm/atom/library/" + lib + "/feed/" + DRAFT, "application/atom+xml", draft);
        RunningApp.put(server, "/dm/atom/library/" + lib + "/draft/" + DRAFT + "/entry", "application/atom+xml", draft);
        DocLibraryActivity library = new LibraryScreensTest.Opener(app, server, lib).openLibrary();
        Screens.clickRow(library, "Charter.odt");
        DocLibraryDraftDetails details = Screens.next(library, DocLibraryDraftDetails.class);
        // The Approve button may not exist or be shown until the draft loads, so both are waited
        // for.
        ContentJobs.waitFor(() -> details.findViewById(R.id.approvalApprove) != null && details.findViewById(R.id.approvalApprove).isShown());
        details.findViewById(R.id.approvalApprove).performClick();

        DocLibraryApprovalForm form = Screens.next(details, DocLibraryApprovalForm.class);
        // The comment field's hint asks for a comment.
        assertTrue(form.getString(R.string.activity_add_comment).equals(String.valueOf(((TextView) form.findViewById(R.id.commentText)).getHint())));
        ((TextView) form.findViewById(R.id.commentText)).setText("Fine <by me>");
        // Posting sends the approval.
        assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        // The approval is a PUT on the approver's own entry, addressed by the approverId from the
        // draft.
        CollaborationServer.Request approval = ContentJobs.request(server, "PUT",
                "/dm/atom/library/" + lib + "/document/" + DRAFT + "/approvers/u-ann/entry");
        String body = new String(approval.body, StandardCharsets.UTF_8);
        // The action is approve, and the comment's angle brackets are escaped: Fine <by me>
        // becomes Fine &lt;by me&gt;.
        assertTrue(body, body.contains("<approvalAction xmlns=\"urn:ibm.com/td\">approve</approvalAction>")
                && body.contains("<approvalComment xmlns=\"urn:ibm.com/td\">Fine &lt;by me&gt;</approvalComment>"));
    }
}
