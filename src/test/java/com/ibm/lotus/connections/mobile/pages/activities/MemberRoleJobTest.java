package com.ibm.lotus.connections.mobile.pages.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.pages.files.FileScreens;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A member's role changed from the activity's members list (the row's menu: Edit role, then the
 * role): the member's entry is put to its edit link, which the server's member takes; the list
 * shows the new role. A person stored on the device, picked for a role from the list's add item,
 * is posted to the activity's members and listed; so is a person the server's member type-ahead finds.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRoleJobTest {

    private static final String ACL = "/activities/service/atom2/acl";

    private ConnectionsApplication app;
    private CollaborationServer server;

    /** A member of activity a-1 as the activities service lists it. */
    private static String member(String userId, String name, String role) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:oa:member-" + userId + "</id><title type=\"text\">" + name + "</title>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"person\"/>"
                + "<contributor><name>" + name + "</name><snx:userid>" + userId + "</snx:userid></contributor>"
                + "<snx:role>" + role + "</snx:role>"
                + "<link rel=\"edit\" href=\"" + ACL + "?activityUuid=a-1&amp;memberid=" + userId + "\"/></entry>";
    }

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "activities");
        RunningApp.put(server, "/activities/service/atom2/activities/a-1", "application/atom+xml",
                ActivityScreensTest.node("a-1", "activity", "Launch plan", ""));
        // the activity's members, each under its user id
        RunningApp.put(server, ACL + "/u-ann?activityUuid=a-1", "application/atom+xml", member("u-ann", "Ann Lee", "owner"));
        RunningApp.put(server, ACL + "/bob?activityUuid=a-1", "application/atom+xml", member("bob", "Bob Stone", "member"));
    }

    @After
    public void stopApp() throws Exception {
        EditRuns.finish(app);
        server.stop();
        RunningApp.stop();
    }

    /** The activity's About tab: the activities list from its service row, the activity by its row, then the tab. */
    private Activity about() throws InterruptedException {
        Activity list = Screens.open(Activities.class, ConnectionsServicesProvider.findService(app, "activities").createIntent());
        Screens.clickRow(list, "Launch plan");
        Activity outline = Screens.next(list, OutlineActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(outline).contains("Launch plan"));
        ((android.widget.RadioButton) outline.findViewById(R.id.tabTwo)).setChecked(true);
        return outline;
    }

    /** The activity's members, as its About tab's Members row opens them, once Bob shows. */
    private static Activity members(Activity outline) throws InterruptedException {
        Screens.clickText(outline, outline.getString(R.string.members));
        Activity members = Screens.next(outline, MembersActivity.class);
        ContentJobs.waitFor(() -> Screens.titles(members).contains("Bob Stone"));
        return members;
    }

    @Test
    public void membersRoleIsChangedToReader() throws Exception {
        Activity outline = about();
        Activity members = members(outline);
        ContentJobs.clickContextItem(ContentJobs.row(members, "Bob Stone"), app.getString(R.string.edit_role));
        ContentJobs.clickDialogItem(app.getString(R.string.reader));
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", ACL);
        assertTrue(put.query, put.query.contains("memberid=bob"));
        EditRuns.finish(app);

        Activity again = members(outline);
        ContentJobs.waitFor(() -> Screens.texts(again).contains(app.getString(R.string.reader)));
        // the server holds Bob's new role, Ann's stays
        assertTrue(server.get(ACL + "/bob").text().contains(">reader</snx:role>"));
        assertTrue(server.get(ACL + "/u-ann").text().contains(">owner</snx:role>"));
    }

    @Test
    public void memberWithoutAnEditLinkIsRemovedAndTheActivityStays() throws Exception {
        // Cat's entry as a server that gives members no edit link lists her
        RunningApp.put(server, ACL + "/cat?activityUuid=a-1", "application/atom+xml",
                member("cat", "Cat Moss", "member").replaceAll("<link rel=\"edit\"[^>]*/>", ""));
        Activity members = members(about());
        ContentJobs.waitFor(() -> Screens.titles(members).contains("Cat Moss"));
        ContentJobs.clickContextItem(ContentJobs.row(members, "Cat Moss"), app.getString(R.string.remove));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", ACL);
        assertTrue(delete.query, delete.query.contains("activityUuid=a-1") && delete.query.contains("memberid=cat"));
        EditRuns.finish(app);
        assertNotNull(server.get("/activities/service/atom2/activities/a-1"));
        assertNotNull(server.get(ACL + "/bob"));
    }

    @Test
    public void personFromTheDeviceIsAddedAsAuthor() throws Exception {
        // Joe is among the people stored on the device
        ContentValues joe = new ContentValues();
        joe.put("ID", "joe");
        joe.put("TITLE_TEXT", "Joe Keel");
        app.getContentResolver().insert(ProfilesProvider.profilesUri, joe);
        Activity members = members(about());
        ContentJobs.clickFloatingItem(members, R.string.add_members);
        ContentJobs.clickDialogItem(app.getString(R.string.authors));
        Activity picker = Screens.next(members, MembersPicker.class);
        ((EditText) picker.findViewById(R.id.searchText)).setText("Kee");
        Screens.clickRow(picker, "Joe Keel");
        shadowOf(picker).clickMenuItem(R.id.menu_post);
        FileScreens.resultTo(members, picker);
        EditRuns.runStartedEdit(app);
        // the server took Joe as an author, and the list shows him
        CollaborationServer.Request post = ContentJobs.sent(server, "POST", ACL, "<snx:userid>joe</snx:userid>");
        assertTrue(post.query, post.query.contains("activityUuid=a-1"));
        assertTrue(new String(post.body, "UTF-8"), new String(post.body, "UTF-8").contains(">member</snx:role>"));
        EditRuns.finish(app);
        ContentJobs.waitFor(() -> Screens.titles(members).contains("Joe Keel"));
    }

    @Test
    public void personFromTheServerIsAddedAsReader() throws Exception {
        // Kim is a person the server's member type-ahead finds (type 0: a person)
        RunningApp.put(server, "/activities/service/json/members/u-kim", "application/json",
                "{\"type\":0,\"userid\":\"u-kim\",\"name\":\"Kim Park\"}");
        Activity members = members(about());
        ContentJobs.clickFloatingItem(members, R.string.add_members);
        ContentJobs.clickDialogItem(app.getString(R.string.readers));
        Activity picker = Screens.next(members, MembersPicker.class);
        ((EditText) picker.findViewById(R.id.searchText)).setText("Par");
        Screens.clickRow(picker, "Kim Park");
        shadowOf(picker).clickMenuItem(R.id.menu_post);
        FileScreens.resultTo(members, picker);
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = ContentJobs.sent(server, "POST", ACL, "<snx:userid>u-kim</snx:userid>");
        assertTrue(new String(post.body, "UTF-8"), new String(post.body, "UTF-8").contains(">reader</snx:role>"));
        EditRuns.finish(app);
        ContentJobs.waitFor(() -> Screens.titles(members).contains("Kim Park"));
    }
}
