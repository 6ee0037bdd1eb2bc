/*
 * Drives the bookmark screens end to end against a stub collaboration server. The server holds one
 * seeded bookmark entry, and each test opens the list from the bookmarks service and waits for
 * that row. From there a test picks Edit, Delete or an add-to item from the row's menu, or starts
 * a new bookmark from the floating action. It then checks the form's validation and the HTTP
 * request the stub server recorded. Each test gets a fresh app and server from startApp, and
 * stopApp tears them down.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.BlogPicker;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * The bookmark screens as the app opens them from the bookmarks service row: the list, a row's
 * menu (edit, delete), which act on the bookmark the row shows, and the add form.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {

    /**
     * Added to each entry's root element, so that plain Atom elements and the snx-prefixed ones
     * parse in their own namespaces.
     */
    static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"";

    /**
     * The same id names both the server path and the entry's id urn, so the entry the list fetches
     * is the one this id stands for.
     */
    static final String BM1 = "b0000000-0000-0000-0000-000000000001";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        // The app is started before the stub server because ContentJobs.start is given the running
        // app. The server serves the dogear, communities, blogs and search services, and each of
        // them is reached by some test below.
        app = RunningApp.start();
        server = ContentJobs.start(app, "dogear", "communities", "blogs", "search");
        // Ann's bookmark of the team site; the server names the link by its own id
        RunningApp.put(server, "/dogear/api/app/" + BM1, "application/atom+xml", "<entry" + NS + ">"
                + "<id>urn:lsid:ibm.com:dogear:" + BM1 + "</id><title type=\"text\">Team site</title>"
                + "<author><name>Ann</name><snx:userid>u-ann</snx:userid></author>"
                + "<link href=\"http://example.org/team\"/><snx:link snx:linkid=\"L77\"/>"
                + "<updated>2026-12-01T10:00:00Z</updated><published>2026-12-01T10:00:00Z</published></entry>");
    }

    /**
     * Stops in the reverse order of startApp: the server first, then the app.
     */
    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Opens Bookmarks with the intent of the dogear service as ConnectionsServicesProvider finds
     * it. It returns only once the seeded "Team site" row is shown, so callers never act on a list
     * that is still loading.
     */
    private Bookmarks openList() throws Exception {
        Bookmarks page = Screens.open(Bookmarks.class, ConnectionsServicesProvider.findService(app, "dogear").createIntent());
        ContentJobs.waitForRow(page, "Team site");
        return page;
    }

    /** Opens the row's menu as a long press does and picks the item so titled. */
    static void pickFromRowMenu(android.app.Activity page, String row, String item) throws Exception {
        // A long press raises the menu through the row's parent. Calling showContextMenuForChild
        // on the parent takes the same route without timing a touch.
        View v = ContentJobs.row(page, row);
        ((android.view.ViewGroup) v.getParent()).showContextMenuForChild(v);
        // The menu shows as the newest dialog. A null here means no context menu was registered
        // for the row.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("the row's menu shows", menu);
        ListView items = ((AlertDialog) menu).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their shown title, so callers pass the localized string for
            // items that come from resources.
            if (item.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                // The position and the id are both passed as i, since the list's items are
                // MenuItems found by position.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no title matches. The error names the missing item, so a menu that has
        // changed fails clearly.
        throw new AssertionError("no item " + item);
    }

    @Test
    public void aBookmarksRowShowsNoMembershipToggle() throws Exception {
        // the row (list_item_simple) carries a membership toggle that only a community page shows
        View toggle = ContentJobs.row(openList(), "Team site").findViewById(R.id.membershipButton);
        // isShown is false whether the toggle or one of its parents is hidden, so this holds
        // however the row hides it.
        assertFalse(toggle.isShown());
    }

    @Test
    public void aListOfThreeBookmarksShowsTheirThreeTitlesOnTheFirstScreen() throws Exception {
        // Adds entries with ids BM1+"2" and BM1+"3", making three with the entry seeded in
        // startApp. All three titles must fit on the first screen without scrolling.
        for (String[] b : new String[][] {{"2", "Wiki home"}, {"3", "Plans"}}) {
            RunningApp.put(server, "/dogear/api/app/" + BM1 + b[0], "application/atom+xml", "<entry" + NS + "><id>urn:lsid:ibm.com:dogear:"
                    + BM1 + b[0] + "</id><title type=\"text\">" + b[1] + "</title><link href=\"http://example.org/" + b[0] + "\"/>"
                    + "<updated>2026-12-01T10:00:00Z</updated></entry>");
        }
        ContentJobs.waitForTitlesOnFirstScreen(openList(), "Team site", "Wiki home", "Plans");
    }

    @Test
    public void deleteFromTheRowMenuNamesTheBookmarksUrl() throws Exception {
        Bookmarks page = openList();
        pickFromRowMenu(page, "Team site", "Delete");
        // Delete first asks for confirmation. The test waits until the latest dialog is an
        // AlertDialog that has a positive button before it clicks.
        ContentJobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete names the bookmark by its link, as a url= query parameter, rather than by the
        // entry id. The two checks look for the scheme and the host of the seeded link.
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "/dogear/api/app");
        assertTrue(delete.query, delete.query.contains("url=http"));
        assertTrue(delete.query, delete.query.contains("example.org"));
    }

    @Test
    public void editFromTheRowMenuRefusesABadUrl() throws Exception {
        Bookmarks page = openList();
        pickFromRowMenu(page, "Team site", "Edit");
        EditBookmarkForm form = Screens.next(page, EditBookmarkForm.class);
        EditText name = (EditText) form.findViewById(R.id.nameText);
        // The form loads the bookmark after it opens. Waiting for the name field to fill keeps the
        // later setText calls from being overwritten by that load.
        ContentJobs.waitFor(() -> "Team site".equals(name.getText().toString()));
        EditText url = (EditText) form.findViewById(R.id.urlText);

        // A value with no host is refused. The menu click is still handled (true), but the url
        // field shows an error instead of sending.
        url.setText("not a url");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        assertNotNull(url.getError());

        name.setText("Team home");
        url.setText("example.org/home");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/dogear/api/app");
        String entry = new String(put.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("Team home"));
        assertTrue(entry, entry.contains("http://example.org/home"));
    }

    @Test
    public void addToACommunityFromTheRowMenu() throws Exception {
        Bookmarks page = openList();
        pickFromRowMenu(page, "Team site", app.getString(R.string.add_to_communities));
        AddToCommunityForm form = Screens.next(page, AddToCommunityForm.class);
        EditText name = (EditText) form.findViewById(R.id.nameText);
        ContentJobs.waitFor(() -> "Team site".equals(name.getText().toString()));

        // no community chosen: refused
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        android.widget.Button select = (android.widget.Button) form.findViewById(R.id.selectionButton);
        assertNotNull(select.getError());

        // the community picker answers the chosen community (its id, its name)
        select.performClick();
        android.content.Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(com.ibm.lotus.connections.mobile.pages.search.legacy.ui.CommunitiesSearchActivity.class.getName(),
                picker.getComponent().getClassName());
        shadowOf(form).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra(
                "com.ibm.lotus.connections.mobile.result", new com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult("c-1", "Team community")));
        assertEquals("Team community", select.getText().toString());
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The chosen community's id travels as the communityUuid query parameter, and the body
        // carries the bookmark's link.
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/community/bookmarks");
        assertTrue(post.query, post.query.contains("communityUuid=c-1"));
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("http://example.org/team"));
    }

    @Test
    public void addToABlogFromTheRowMenuPostsIntoTheBlogTappedInThePicker() throws Exception {
        // Ann's blog, as the search service finds her own blogs
        RunningApp.put(server, "/search/atom/mysearch/results/blog-7", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:ibmsc=\"http://www.ibm.com/search/content/2010\">"
                        + "<id>blog-7</id><title>Team ideas</title><link rel=\"alternate\" href=\"" + server.getUrl() + "/blogs/teamideas\"/>"
                        + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/component\" term=\"blogs\"/>"
                        + "<ibmsc:field ibmsc:id=\"blogID\">b-7</ibmsc:field></entry>");
        Bookmarks page = openList();
        pickFromRowMenu(page, "Team site", app.getString(R.string.add_to_blogs));
        AddToBlogForm form = Screens.next(page, AddToBlogForm.class);
        EditText name = (EditText) form.findViewById(R.id.nameText);
        ContentJobs.waitFor(() -> "Team site".equals(name.getText().toString()));

        form.findViewById(R.id.selectionButton).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker is opened with the very intent the form started, so it sees the extras the
        // form put there.
        BlogPicker picker = Screens.open(BlogPicker.class, started);
        ContentJobs.typeInSearchField(picker, "ideas");
        ContentJobs.waitForRow(picker, "Team ideas");
        // A real tap is used rather than performClick, so that the list's own touch handling
        // chooses the row.
        tap(ContentJobs.row(picker, "Team ideas"));

        assertTrue("the picker hands the blog back", picker.isFinishing());
        // The picker's result code and intent are handed back to the form by hand, as the system
        // would do when the picker finishes.
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/blogs/teamideas/api/entries");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("http://example.org/team"));
    }

    /** Taps the view as a finger does: down and up at its middle, through the window's touch handling. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is the view's middle in window coordinates. For example, a view at (0, 100)
        // that is 200 wide and 40 high gives x = 100 and y = 120.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        // Both events go to the root view, so they pass through the window's dispatch the way a
        // finger's would. The up event comes 50 ms after the down, short of a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper for a second runs the click and any work it posts before the
        // caller checks the outcome.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void addABookmarkRefusesABadUrl() throws Exception {
        Bookmarks page = openList();
        // New bookmarks start from the floating action item, not from a row's menu.
        ContentJobs.clickFloatingItem(page, R.string.add_a_bookmark);
        NewBookmarkForm form = Screens.next(page, NewBookmarkForm.class);
        ((EditText) form.findViewById(R.id.nameText)).setText("Docs");
        EditText url = (EditText) form.findViewById(R.id.urlText);

        url.setText("not a url");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        assertNotNull(url.getError());

        url.setText("example.org/docs");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/dogear/api/app");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("Docs"));
        assertTrue(entry, entry.contains("http://example.org/docs"));
    }

    /**
     * Ann's bookmark of the team site as above, with a description of three sentences (the tests that
     * show it lay its text out in lines as a device does).
     */
    private void describeTheTeamSite() throws Exception {
        // This overwrites the entry seeded in startApp at the same path, keeping its title, author
        // and link and adding a long html description.
        RunningApp.put(server, "/dogear/api/app/" + BM1, "application/atom+xml", "<entry" + NS + ">"
                + "<id>urn:lsid:ibm.com:dogear:" + BM1 + "</id><title type=\"text\">Team site</title>"
                + "<author><name>Ann</name><snx:userid>u-ann</snx:userid></author>"
                + "<content type=\"html\">The site of our team, with its plans for the coming year and the notes of every meeting that we held"
                + " since the spring. Each of us keeps a page there about the work in hand, the people to ask and the dates that matter."
                + " Look there first before you ask a question, as the answer is quite likely to be written down there already.</content>"
                + "<link href=\"http://example.org/team\"/><snx:link snx:linkid=\"L77\"/>"
                + "<updated>2026-12-01T10:00:00Z</updated><published>2026-12-01T10:00:00Z</published></entry>");
    }

    /**
     * NATIVE graphics mode lays text out in measured lines, so the long description really takes
     * height and can push fields below the window.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editABookmarkWithALongDescriptionKeepsItsUrlInReach() throws Exception {
        describeTheTeamSite();
        Bookmarks page = openList();
        pickFromRowMenu(page, "Team site", "Edit");
        EditBookmarkForm form = Screens.next(page, EditBookmarkForm.class);
        EditText description = (EditText) form.findViewById(R.id.descriptionText);
        ContentJobs.waitFor(() -> description.getText().toString().startsWith("The site of our team"));
        // The url field must be reachable by scrolling even when the description above it runs
        // long.
        assertTrue(ContentJobs.scrolledIntoWindow(form.findViewById(R.id.urlText)));
        // the community picker is the add-to forms' own: this form shows no empty button or label for it
        assertFalse(form.findViewById(R.id.selectionButton).isShown());
        assertFalse(form.findViewById(R.id.selectionLabel).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAddToCommunityFormShowsItsUrlFieldWhole() throws Exception {
        describeTheTeamSite();
        Bookmarks page = openList();
        pickFromRowMenu(page, "Team site", app.getString(R.string.add_to_communities));
        AddToCommunityForm form = Screens.next(page, AddToCommunityForm.class);
        EditText url = (EditText) form.findViewById(R.id.urlText);
        ContentJobs.waitFor(() -> "http://example.org/team".equals(url.getText().toString()));
        assertTrue(ContentJobs.scrolledIntoWindow(url));
        // The url field must be exactly as tall as the name field, one line high, even with a long
        // description loaded.
        assertEquals(form.findViewById(R.id.nameText).getHeight(), url.getHeight());
    }

    @Test
    public void theNewBookmarkFormsFieldsAndCheckboxSayWhatGoesInThem() throws Exception {
        Bookmarks page = openList();
        ContentJobs.clickFloatingItem(page, R.string.add_a_bookmark);
        NewBookmarkForm form = Screens.next(page, NewBookmarkForm.class);
        for (int id : new int[] {R.id.nameText, R.id.urlText, R.id.descriptionText, R.id.tagsText}) {
            // The resource entry name is the failure message, so a failing assertion says which
            // field has no hint.
            assertFalse(form.getResources().getResourceEntryName(id), android.text.TextUtils.isEmpty(((EditText) form.findViewById(id)).getHint()));
        }
        assertFalse(android.text.TextUtils.isEmpty(((android.widget.CheckBox) form.findViewById(R.id.privateurl)).getText()));
    }
}
