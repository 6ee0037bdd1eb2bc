/*
 * Exercises one community's screens in Robolectric against a stub server that is filled with Atom
 * entries. startApp stores community c-1, member adds member entries, and openCommunity opens the
 * community screen and waits until its title and Members item render. Tests find views by their
 * visible text, follow each started intent into the next activity, and check the requests the
 * server records for adding, joining, leaving and following. Every wait goes through
 * ContentJobs.waitFor with a condition, because screens fill in from the server after they open.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.members.TypeAheadPerson;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * One community as a user opens it (CommunityIntentResolver.communityIntent): its header and
 * pages, its members page (where an owner adds a member picked from the type-ahead), joining
 * a public community from its join button, and following it from its follow button.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    /**
     * Set anew for each test in startApp.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // The server comes from ContentJobs.start for "communities", so it must exist before any
        // put below.
        server = ContentJobs.start(app, "communities");
        // The community is stored as public, with no member entries; tests that need members add
        // them with member. Its self link is built from server.getUrl, so it points back at this
        // server.
        RunningApp.put(server, "/communities/service/atom/communities/all/c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:communities:community:c-1</id><title type=\"text\">Gardeners</title>"
                + "<snx:communityUuid>c-1</snx:communityUuid><snx:communityType>public</snx:communityType>"
                + "<category term=\"community\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\"/>"
                + "<author><name>Carl Diaz</name><snx:userid>carl</snx:userid></author>"
                + "<contributor><name>Carl Diaz</name><snx:userid>carl</snx:userid></contributor>"
                + "<updated>2026-12-01T10:00:00.000Z</updated><summary type=\"text\">Plants and more</summary>"
                + "<link rel=\"self\" href=\"" + server.getUrl() + "/communities/service/atom/community/instance?communityUuid=c-1\"/>"
                + "</entry>");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Uses id c-1 to match the stored entry. It waits for both the title and Members, so callers
     * can look up views as soon as it returns.
     */
    private Activity openCommunity() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(CommunityActivity.class, CommunityIntentResolver.communityIntent(app, "c-1"))
                .setup().get();
        ContentJobs.waitFor(() -> Screens.texts(screen).contains("Gardeners") && Screens.texts(screen).contains("Members"));
        return screen;
    }

    /** A member of the community c-1, stored as the server holds it. */
    private void member(String path, String id, String name, String user, String role) throws Exception {
        // Each entry is keyed by its path segment plus the communityUuid=c-1 query. The member id
        // and user id are passed separately, so a test can reuse the signed-in user's id u-ann for
        // both.
        RunningApp.put(server, "/communities/service/atom/community/members/" + path + "?communityUuid=c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:communities:member:" + id + "</id><title type=\"text\">" + name + "</title>"
                + "<contributor><name>" + name + "</name><snx:userid>" + user + "</snx:userid></contributor>"
                + "<snx:role>" + role + "</snx:role><updated>2026-12-01T10:00:00.000Z</updated></entry>");
    }

    @Test
    public void communityOpensWithItsPagesAndItsMembersPage() throws Exception {
        // One owner entry gives the members page a row to wait for.
        member("m-1", "m-1", "Carl Diaz", "carl", "owner");
        // its events page, a widget of the community as the server holds it (put where it was sent,
        // named by its instance id, with no <id>: the community keeps its own title)
        RunningApp.put(server, "/communities/service/atom/community/widgets/events?communityUuid=c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<title type=\"text\">Events</title>"
                + "<snx:widgetDefId>Calendar</snx:widgetDefId><snx:widgetInstanceId>events</snx:widgetInstanceId></entry>");
        Activity screen = openCommunity();
        ContentJobs.waitFor(() -> Screens.texts(screen).contains(app.getString(R.string.events)));
        // the header binds the community as the server holds it (with its updated time)
        ContentJobs.waitFor(() -> Screens.texts(screen).contains("Updated by Carl Diaz")
                && Screens.texts(screen).contains("Description"));
        Activity page = openMembersPage(screen);
        ContentJobs.waitForRow(page, "Carl Diaz");
    }

    @Test
    public void theCommunityPageShowsItsTitleAndMembersRowOnTheFirstScreen() throws Exception {
        Activity screen = openCommunity();
        // The title is looked up inside the header container, so a view with the same id elsewhere
        // on the screen is not picked.
        android.view.View title = screen.findViewById(R.id.community_header_container).findViewById(R.id.itemTitle);
        // The window height is read once. Both bottoms must then fit within it, which means they
        // show without scrolling.
        int window = screen.getWindow().getDecorView().getHeight();
        ContentJobs.waitFor(() -> ContentJobs.bottomInWindow(title) <= window
                && ContentJobs.bottomInWindow(find(screen.getWindow().getDecorView(), "Members")) <= window);
    }

    /**
     * Waits for a visible Members text, clicks it, and takes the intent the community screen
     * started. It checks that the intent targets MembersActivity, then builds that activity from
     * the same intent so its extras carry over.
     */
    private static Activity openMembersPage(Activity community) throws InterruptedException {
        ContentJobs.waitFor(() -> find(community.getWindow().getDecorView(), "Members") != null);
        clickText(community, "Members");
        // getNextStartedActivity consumes the intent, so a later call would not return it again.
        Intent members = shadowOf(community).getNextStartedActivity();
        assertEquals(MembersActivity.class.getName(), members.getComponent().getClassName());
        return Robolectric.buildActivity(MembersActivity.class, members).setup().get();
    }

    @Test
    public void anOwnerAddsAMemberPickedFromTheTypeAhead() throws Exception {
        // The signed-in user is stored with the owner role.
        member("m-2", "u-ann", "Ann Lee", "u-ann", "owner");
        // The type-ahead answers with a single person whose id is the bare u-bob. The POST check
        // below looks for that id.
        RunningApp.put(server, "/communities/service/html/community/autoCompleteMembers.do/1", "application/json",
                "{\"id\":\"u-bob\",\"name\":\"Bob Stone\",\"type\":\"0\",\"email\":\"bob@example.com\"}");
        Activity page = openMembersPage(openCommunity());
        ContentJobs.waitForRow(page, "Ann Lee");
        // the members page's add item shows for an owner (MembersActivity.onCreateFragmentMenu)
        ContentJobs.clickFloatingItem(page, R.string.add_member);
        Intent add = shadowOf(page).getNextStartedActivity();
        assertEquals(AddMembersActivity.class.getName(), add.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(AddMembersActivity.class, add).setup().get();

        android.widget.AutoCompleteTextView search = (android.widget.AutoCompleteTextView) form.findViewById(R.id.people_picker_search);
        pickBob(form, search);
        // Posting the form sends the add request for each person who was picked.
        shadowOf(form).clickMenuItem(R.id.menu_post);

        // Waits for a POST to the members feed that contains u-bob.
        CollaborationServer.Request post = ContentJobs.sent(server, "POST", "/communities/service/atom/community/members", "u-bob");
        assertTrue(post.query, post.query.contains("communityUuid=c-1"));
        // the members page's Refresh (Carl joined meanwhile, so his row shows once it is done) lists
        // the new member by the name the server gives
        member("m-3", "carl", "Carl Diaz", "carl", "member");
        // clickMenuItem returns false if no menu handled the item, so this also proves the Refresh
        // item is there.
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitFor(() -> Screens.titles(page).containsAll(java.util.Arrays.asList("Carl Diaz", "Bob Stone")));
    }

    @Test
    public void aPersonPickedTwiceFromTheTypeAheadIsListedOnce() throws Exception {
        member("m-2", "u-ann", "Ann Lee", "u-ann", "owner");
        // This time the suggestion id is the full profile URN rather than a bare id. The test
        // expects two picks of it to collapse into one row.
        RunningApp.put(server, "/communities/service/html/community/autoCompleteMembers.do/1", "application/json",
                "{\"id\":\"urn:lsid:lconn.ibm.com:profiles.person:u-bob\",\"name\":\"Bob Stone\",\"type\":\"0\",\"email\":\"bob@example.com\"}");
        Activity page = openMembersPage(openCommunity());
        ContentJobs.waitForRow(page, "Ann Lee");
        ContentJobs.clickFloatingItem(page, R.string.add_member);
        Activity form = Robolectric.buildActivity(AddMembersActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        android.widget.AutoCompleteTextView search = (android.widget.AutoCompleteTextView) form.findViewById(R.id.people_picker_search);
        pickBob(form, search);
        pickBob(form, search);
        android.widget.ListView chosen = (android.widget.ListView) form.findViewById(R.id.files_actv_picker_result_list);
        // The adapter count includes header views, so they are subtracted. One person picked twice
        // must leave exactly 1.
        assertEquals(1, chosen.getAdapter().getCount() - chosen.getHeaderViewsCount());
    }

    /** Types "Bob" and taps the first suggestion, Bob Stone, who then shows on the form. */
    private void pickBob(Activity form, android.widget.AutoCompleteTextView search) throws InterruptedException {
        // Typing starts the type-ahead query for the suggestion list.
        search.setText("Bob");
        // Waits until the first suggestion is the expected person, so position 0 below is that
        // person.
        ContentJobs.waitFor(() -> search.getAdapter().getCount() > 0
                && "Bob Stone".equals(((TypeAheadPerson) search.getAdapter().getItem(0)).getUserName()));
        // the suggestions' list, as a device shows it once they arrive (under the host the window reports
        // itself gone, so AutoCompleteTextView.updateDropDownForFilter leaves it closed); the user taps the first
        search.showDropDown();
        // Runs the queued main-thread work so the popup exists before the latest popup window is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView suggestions = shadowOf(app).getLatestListPopupWindow().getListView();
        // performItemClick needs a view, so the adapter builds a fresh one for position 0; 0 is
        // passed as the row id.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // Confirms that the pick reached the form's list of chosen people.
        ContentJobs.waitForRow(form, "Bob Stone");
    }

    /**
     * Throws NullPointerException when no visible TextView has the text.
     */
    private static void clickText(Activity screen, String text) {
        android.view.View v = find(screen.getWindow().getDecorView(), text);
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose text matches
     * exactly, or null. contentEquals compares any CharSequence, including styled text. isShown
     * also requires every ancestor to be visible, so hidden copies are skipped.
     */
    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void joinButtonAddsMeAsAMember() throws Exception {
        Activity screen = openCommunity();
        // Looked up inside the pages container, so the button in that section is the one used.
        ToggleButton join = (ToggleButton) screen.findViewById(R.id.community_pages_container).findViewById(R.id.membershipButton);
        // No member entry was stored for the signed-in user, so the test expects the button to
        // offer Join.
        ContentJobs.waitFor(() -> join.isShown() && "Join".contentEquals(join.getText()));
        join.performClick();
        // The pending label shows as soon as the button is clicked, before the edit runs.
        assertEquals(screen.getString(R.string.pending), join.getText().toString());
        // Runs the started edit so the POST reaches the server.
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/communities/service/atom/community/members");
        assertTrue(post.query, post.query.contains("communityUuid=c-1"));
        String entry = new String(post.body, StandardCharsets.UTF_8);
        // The posted member entry must name the signed-in user's id.
        assertTrue(entry, entry.contains("u-ann"));
    }

    @Test
    public void iLeaveACommunityFromItsMembershipButton() throws Exception {
        // Stored as a plain member, so the button offers leaving instead of Join.
        member("m-2", "u-ann", "Ann Lee", "u-ann", "member");
        Activity screen = openCommunity();
        ToggleButton leave = (ToggleButton) screen.findViewById(R.id.community_pages_container).findViewById(R.id.membershipButton);
        // Also waits for the button to be enabled, so the click is not ignored.
        ContentJobs.waitFor(() -> leave.isShown() && !"Join".contentEquals(leave.getText()) && leave.isEnabled());
        leave.performClick();
        // Runs pending main-thread work so the confirmation dialog exists before the latest dialog
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming sends a DELETE whose query names both the community and the user.
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "/communities/service/atom/community/members");
        assertTrue(delete.query, delete.query.contains("communityUuid=c-1") && delete.query.contains("u-ann"));
    }

    @Test
    public void iFollowACommunityFromItsPageAndStopFollowingIt() throws Exception {
        Activity screen = openCommunity();
        ToggleButton follow = (ToggleButton) screen.findViewById(R.id.community_pages_container).findViewById(R.id.followingButton);
        ContentJobs.waitFor(() -> follow.isShown() && "Follow".contentEquals(follow.getText()));
        follow.performClick();
        EditRuns.runStartedEdit(app);
        // The follow request goes to the follow resources feed; its body must name c-1 as the
        // resource-id term.
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/communities/follow/atom/resources");
        assertTrue(new String(post.body, StandardCharsets.UTF_8).contains("resource-id\" term=\"c-1\""));
        // The followed communities list must now show the community, by its title.
        Activity followed = Screens.open(Communities.class, CommunityIntentResolver.followedCommunitiesIntent(app));
        ContentJobs.waitForRow(followed, "Gardeners");

        // Waits for the label to flip and for the button to be enabled again before unfollowing.
        ContentJobs.waitFor(() -> "Stop following".contentEquals(follow.getText()) && follow.isEnabled());
        follow.performClick();
        EditRuns.runStartedEdit(app);
        // An empty path matches any DELETE, so the path prefix is checked on the next line.
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "");
        assertTrue(delete.path, delete.path.startsWith("/communities/follow/atom/resources/"));
        Activity again = Screens.open(Communities.class, CommunityIntentResolver.followedCommunitiesIntent(app));
        // After unfollowing, the followed list must show its empty-state text.
        ContentJobs.waitFor(() -> Screens.texts(again).contains(app.getString(R.string.followed_community_empty)));
    }
}
