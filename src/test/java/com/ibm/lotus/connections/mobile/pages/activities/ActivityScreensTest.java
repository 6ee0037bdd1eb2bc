/*
 * Drives the activities screens under Robolectric against a stub collaboration server. Each test
 * starts the app and the server, then seeds Atom entries for two activities and for the outline of
 * one of them. It then opens screens through the same intents and clicks a user would. openList
 * builds the list from the activities service's own intent, openActivity clicks a row and takes
 * the OutlineActivity it started, and chooseFromEntryMenu long-clicks a row and picks from the
 * dialog that opens. Each edit is checked by running the queued edit job through EditRuns and
 * reading the PUT, POST or DELETE the server recorded.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import android.app.Activity;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * The activities list as the drawer's Activities row opens it, and one activity opened by its row:
 * its header, outline and about tab; an entry edited from its menu in the outline; a to-do and a
 * section added from the outline.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityScreensTest {

    /**
     * Recreated for every test by startApp and released by stopApp; the helpers read them so they
     * need no parameters.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    static String node(String id, String type, String title, String extra) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\""
                + " xmlns:thr=\"http://purl.org/syndication/thread/1.0\">"
                + "<id>urn:lsid:ibm.com:oa:" + id + "</id><title type=\"text\">" + title + "</title>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"" + type + "\"/>"
                + "<author><name>Carl Diaz</name><snx:userid>carl</snx:userid></author>"
                + "<contributor><name>Carl Diaz</name><snx:userid>carl</snx:userid></contributor>"
                + "<updated>2026-12-01T10:00:00.000Z</updated><published>2026-11-01T10:00:00.000Z</published>"
                + "<snx:activity>a-1</snx:activity>" + extra + "</entry>";
    }

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "activities");
        // The activities paths make a-1 and a-2 the list, while only the descendants paths
        // carrying nodeUuid=a-1 make up an outline, so a-2 has none.
        RunningApp.put(server, "/activities/service/atom2/activities/a-1", "application/atom+xml",
                node("a-1", "activity", "Launch plan", "<content type=\"html\">Steps</content>"));
        RunningApp.put(server, "/activities/service/atom2/activities/a-2", "application/atom+xml",
                node("a-2", "activity", "Hiring", "<content type=\"html\">Roles</content>"));
        // The section replies to the activity but the to-do replies to the section, giving the
        // outline two levels; positions 1000 and 2000 give their order.
        RunningApp.put(server, "/activities/service/atom2/descendants/s-1?nodeUuid=a-1", "application/atom+xml",
                node("s-1", "section", "Preparation", "<thr:in-reply-to ref=\"a-1\"/><snx:position>1000</snx:position>"));
        RunningApp.put(server, "/activities/service/atom2/descendants/t-1?nodeUuid=a-1", "application/atom+xml",
                node("t-1", "todo", "Book the room", "<thr:in-reply-to ref=\"s-1\"/><snx:position>2000</snx:position><snx:assignedto name=\"Bob Stone\" userid=\"bob\">bob</snx:assignedto>"));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /** The activities list, as the drawer's Activities row opens it. */
    private Activity openList() {
        return Screens.open(Activities.class, ConnectionsServicesProvider.findService(app, "activities").createIntent());
    }

    /** The activity titled so, opened by its row in the activities list. */
    private Activity openActivity(String title) throws Exception {
        Activity list = openList();
        Screens.clickRow(list, title);
        // Takes the screen the row click started, expected to be an OutlineActivity.
        return Screens.next(list, OutlineActivity.class);
    }

    @Test
    public void theListShowsTheServersActivitiesAndOneOpensWithItsOutline() throws Exception {
        Activity list = openList();
        // Rows load asynchronously, so the test waits until both seeded titles are shown before
        // clicking; an earlier click would find no row.
        ContentJobs.waitFor(() -> Screens.titles(list).containsAll(java.util.Arrays.asList("Launch plan", "Hiring")));
        Screens.clickRow(list, "Launch plan");
        Activity outline = Screens.next(list, OutlineActivity.class);
        // The header text comes from the activity's own entry and the section title from the
        // descendants feed, so both are awaited before switching tabs.
        ContentJobs.waitFor(() -> Screens.texts(outline).contains("Launch plan") && Screens.titles(outline).contains("Preparation"));
        // the About tab: the activity's links (updates, sections, to-dos) and its members
        ((android.widget.RadioButton) outline.findViewById(R.id.tabTwo)).setChecked(true);
        ContentJobs.waitFor(() -> Screens.texts(outline).contains("Todos") && !Screens.titles(outline).contains("Preparation"));
    }

    /**
     * Long-clicks the row with this title, then clicks list position item in the most recent
     * dialog: 0 is Edit and 1 is Delete in these tests. No other dialog may open in between, since
     * getLatestDialog is what receives the click.
     */
    private static void chooseFromEntryMenu(Activity outline, String title, int item) {
        ContentJobs.row(outline, title).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** The activity's outline, once it shows the entry "Kickoff notes" that Ann may edit and delete. */
    private Activity outlineWithEditableEntry() throws Exception {
        // Both permissions are granted, so the menu holds Edit and Delete; the next test keeps
        // only edit rights and still finds Edit at position 0.
        String permissions = "<snx:permissions>edit_all_entries, delete_all_entries</snx:permissions>";
        // Seeded before the activity opens, since the outline is fetched on open; position 800
        // sorts ahead of the section's 1000.
        RunningApp.put(server, "/activities/service/atom2/descendants/e-1?nodeUuid=a-1", "application/atom+xml",
                node("e-1", "entry", "Kickoff notes", "<thr:in-reply-to ref=\"a-1\"/><snx:position>800</snx:position>" + permissions));
        Activity outline = openActivity("Launch plan");
        ContentJobs.waitFor(() -> Screens.titles(outline).contains("Kickoff notes"));
        return outline;
    }

    @Test
    public void entryIsEditedFromItsMenu() throws Exception {
        Activity outline = outlineWithEditableEntry();

        // the entry's menu: Edit, Delete
        chooseFromEntryMenu(outline, "Kickoff notes", 0);
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and builds the form from that same intent.
        Intent edit = shadowOf(outline).getNextStartedActivity();
        assertEquals(EditEntryForm.class.getName(), edit.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(EditEntryForm.class, edit).setup().get();
        EditText name = (EditText) form.findViewById(R.id.nameText);
        assertEquals("Kickoff notes", name.getText().toString());
        name.setText("Kickoff notes, final");
        // Posting queues an edit job; runStartedEdit runs it so that the PUT has reached the
        // server when the request is looked up.
        shadowOf(form).clickMenuItem(R.id.menu_post);
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/activities/service/atom2/activitynode");
        // The node id travels in the query, not the path; the query is also the failure message.
        assertTrue(put.query, put.query.contains("activityNodeUuid=e-1"));
        assertTrue(new String(put.body, StandardCharsets.UTF_8).contains("Kickoff notes, final"));
    }

    @Test
    public void anEntryAnnMayEditButNotDeleteIsEditedFromItsMenu() throws Exception {
        // Only edit_all_entries is granted here, so the menu offers Edit alone.
        RunningApp.put(server, "/activities/service/atom2/descendants/e-1?nodeUuid=a-1", "application/atom+xml",
                node("e-1", "entry", "Kickoff notes", "<thr:in-reply-to ref=\"a-1\"/><snx:position>800</snx:position>"
                        + "<snx:permissions>edit_all_entries</snx:permissions>"));
        Activity outline = openActivity("Launch plan");
        ContentJobs.waitFor(() -> Screens.titles(outline).contains("Kickoff notes"));

        // the entry's menu: Edit only
        chooseFromEntryMenu(outline, "Kickoff notes", 0);
        Intent edit = shadowOf(outline).getNextStartedActivity();
        assertEquals(EditEntryForm.class.getName(), edit.getComponent().getClassName());
    }

    /** The body of the PUT that saves "Kickoff notes" with this title and description typed in its edit form. */
    private String savedEntry(String title, String description) throws Exception {
        // Same flow as entryIsEditedFromItsMenu but also fills the description; the recorded PUT
        // body is decoded as UTF-8 for substring checks.
        Activity outline = outlineWithEditableEntry();
        chooseFromEntryMenu(outline, "Kickoff notes", 0);
        Activity form = Robolectric.buildActivity(EditEntryForm.class, shadowOf(outline).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.nameText)).setText(title);
        ((EditText) form.findViewById(R.id.descriptionText)).setText(description);
        shadowOf(form).clickMenuItem(R.id.menu_post);
        EditRuns.runStartedEdit(app);
        return new String(ContentJobs.request(server, "PUT", "/activities/service/atom2/activitynode").body, StandardCharsets.UTF_8);
    }

    @Test
    public void anEntryRenamedToBlanksIsSavedAsUntitled() throws Exception {
        String body = savedEntry("   ", "Agenda");
        // Three spaces count as no title, so the saved title is the app's untitled string, read
        // from resources rather than hard-coded so the check holds in any locale.
        assertTrue(body, body.contains("<title type=\"text\">" + app.getString(R.string.untitled) + "</title>"));
    }

    @Test
    public void aDescriptionOnTwoLinesIsSavedWithALineBreak() throws Exception {
        // Example: Agenda then a newline becomes Agenda<br/>Budget in the html, which the XML body
        // holds as Agenda&lt;br/&gt;Budget; a second encoding would give &amp;lt; and fail.
        String body = savedEntry("Kickoff notes", "Agenda\nBudget");
        // the content is html: the line break's markup is encoded once for the XML
        assertTrue(body, body.contains("Agenda&lt;br/&gt;Budget"));
    }

    @Test
    public void entryIsDeletedFromItsMenu() throws Exception {
        Activity outline = outlineWithEditableEntry();

        // the entry's menu: Delete, then OK in the confirm dialog
        chooseFromEntryMenu(outline, "Kickoff notes", 1);
        // Idling the main looper lets the Delete choice show its confirm dialog, so the next
        // getLatestDialog returns that dialog and not the menu.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "/activities/service/atom2/activitynode");
        // The node to delete is named in the DELETE's query.
        assertTrue(delete.query, delete.query.contains("activityNodeUuid=e-1"));
        // The outline must drop the row once the delete succeeds.
        ContentJobs.waitFor(() -> !Screens.titles(outline).contains("Kickoff notes"));
    }

    @Test
    public void aRefusedDeleteIsReportedForTheEntrysType() throws Exception {
        String permissions = "<snx:permissions>edit_all_entries, delete_all_entries</snx:permissions>";
        // Seeded as a to-do so the expected error is the to-do message, showing the report follows
        // the node's type.
        RunningApp.put(server, "/activities/service/atom2/descendants/e-1?nodeUuid=a-1", "application/atom+xml",
                node("e-1", "todo", "Order badges", "<thr:in-reply-to ref=\"a-1\"/><snx:position>800</snx:position>" + permissions));
        Activity outline = openActivity("Launch plan");
        ContentJobs.waitFor(() -> Screens.titles(outline).contains("Order badges"));
        // someone else deleted it on the server meanwhile: the app's DELETE is refused (404)
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getUrl()
                + "/activities/service/atom2/activitynode?activityNodeUuid=e-1").openConnection();
        c.setRequestMethod("DELETE");
        // The test deletes the node on the stub server itself; the 200 confirms it is gone before
        // the app sends its own DELETE.
        assertEquals(200, c.getResponseCode());

        chooseFromEntryMenu(outline, "Order badges", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The refusal is reported as a notification, so the test waits for one and compares the
        // first one's text with the resource string.
        ContentJobs.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(app.getString(R.string.err_delete_activity_todo),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    /** Adds an entry of this kind (the New entry chooser's item, opening this form) with this title, from the outline's add item. */
    private void addFromOutline(Activity outline, int kind, Class<? extends Activity> formType, String title) throws Exception {
        // Floating add item, then the chooser's item found by its localized label, then the form
        // it started. sent looks for a POST whose body contains the title, which tells the to-do's
        // POST apart from the section's.
        ContentJobs.clickFloatingItem(outline, R.string.add_entry);
        ContentJobs.clickDialogItem(app.getString(kind));
        Activity form = Screens.next(outline, formType);
        ((EditText) form.findViewById(R.id.nameText)).setText(title);
        shadowOf(form).clickMenuItem(R.id.menu_post);
        EditRuns.runStartedEdit(app);
        ContentJobs.sent(server, "POST", "/activities/service/atom2/activity", title);
    }

    @Test
    public void aNewTodoAndSectionShowInTheOutlineAfterRefresh() throws Exception {
        // Reseeds a-1 with create_entries permission before it is opened, so the outline loads
        // with that permission.
        RunningApp.put(server, "/activities/service/atom2/activities/a-1", "application/atom+xml",
                node("a-1", "activity", "Launch plan", "<snx:permissions>create_entries</snx:permissions>"));
        Activity outline = openActivity("Launch plan");
        ContentJobs.waitFor(() -> Screens.titles(outline).contains("Preparation"));
        addFromOutline(outline, R.string.add_todo, NewTodoForm.class, "Order badges");
        addFromOutline(outline, R.string.add_section, NewSectionForm.class, "Follow-up");
        // Refresh: once it shows the entry Carl added meanwhile, the new to-do and section are at the outline's end
        RunningApp.put(server, "/activities/service/atom2/descendants/e-1?nodeUuid=a-1", "application/atom+xml",
                node("e-1", "entry", "Kickoff notes", "<thr:in-reply-to ref=\"a-1\"/><snx:position>800</snx:position>"));
        // clickMenuItem's result is asserted, so a refresh item that is not there fails here
        // rather than as a timeout later.
        assertTrue(shadowOf(outline).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitFor(() -> Screens.titles(outline).contains("Kickoff notes"));
        // scrolled on as a user drags the list
        android.widget.ListView list = (android.widget.ListView) outline.findViewById(android.R.id.list);
        ContentJobs.waitFor(() -> {
            // Each attempt scrolls half the list's height further, so later rows come into view
            // between checks; with a height of 800 that is 400 pixels per try.
            list.scrollListBy(list.getHeight() / 2);
            return Screens.titles(outline).containsAll(java.util.Arrays.asList("Order badges", "Follow-up"));
        });
    }

    /**
     * A member entry: person category, role, and an edit link to the acl path keyed by activity
     * and member id; the ampersand is written as &amp; because it sits inside XML.
     */
    static String member(String userId, String name, String role) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:oa:member-" + userId + "</id><title type=\"text\">" + name + "</title>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"person\"/>"
                + "<contributor><name>" + name + "</name><snx:userid>" + userId + "</snx:userid></contributor>"
                + "<snx:role>" + role + "</snx:role>"
                + "<link rel=\"edit\" href=\"/activities/service/atom2/acl?activityUuid=a-1&amp;memberid=" + userId + "\"/></entry>";
    }

    @Test
    public void aMembersRoleIsChanged() throws Exception {
        RunningApp.put(server, "/activities/service/atom2/acl/m-1?activityUuid=a-1", "application/atom+xml", member("u-ann", "Ann Lee", "owner"));
        RunningApp.put(server, "/activities/service/atom2/acl/m-2?activityUuid=a-1", "application/atom+xml", member("bob", "Bob Stone", "member"));
        Activity outline = openActivity("Launch plan");
        ContentJobs.waitFor(() -> Screens.texts(outline).contains("Launch plan"));
        // as the activity's About tab opens its members (ActivityInfoFragment.createMembersRow)
        Intent intent = new Intent(app, MembersActivity.class).setData(ActivitiesProvider.buildMemberUri("a-1"));
        // Built straight from an intent carrying the members uri rather than by tapping the About
        // tab's row.
        Activity members = Robolectric.buildActivity(MembersActivity.class, intent).setup().get();
        ContentJobs.waitFor(() -> Screens.titles(members).contains("Bob Stone"));

        // Position 0 of the member row's menu leads to the role dialog, where the reader item is
        // chosen.
        chooseFromEntryMenu(members, "Bob Stone", 0);
        ContentJobs.clickDialogItem(app.getString(R.string.reader));
        // The PUT goes to the acl path, with the member id in its query and the new role in its
        // body.
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/activities/service/atom2/acl");
        assertTrue(put.query, put.query.contains("memberid=bob"));
        assertTrue(new String(put.body, StandardCharsets.UTF_8).contains("reader"));
    }
}
