/*
 * Exercises the News updates screens against a stub server set up as version 3.0 with the
 * homepage, profiles and news services. Each test opens News from the homepage service's intent or
 * from a wrapped link, then drives the screen through menus, dialogs and list rows. It then uses
 * ContentJobs.request to find the matching request the server received and checks its method,
 * path, query, header or body. Screens.next and SignInScreens.follow supply the activity each step
 * starts, so each test follows the user's path through the app.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.LaunchLinkProvider;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.CollaborationServer;

/**
 * The updates screens of a server before 4.0 (News) as the app opens them from the updates row:
 * a status update from the share box; a comment on one's own update and its deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /** Board entries carry a UUID, which the app reads from the end of their id. */
    private static final String U1 = "6f1c2d3e-0000-4000-8000-000000000001";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // The version string 3.0 places the server before 4.0, the case this class covers; the
        // names are the services it offers.
        server = ContentJobs.startVersion(app, "3.0", "homepage", "profiles", "news");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void statusUpdateFromTheShareBoxIsPostedOnlyWithText() throws Exception {
        News page = Screens.open(News.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_add));
        // The share box appears asynchronously, so the test polls for it before reading its target
        // list.
        ContentJobs.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sharebox = ShadowDialog.getLatestDialog();
        ListView targets = (ListView) sharebox.findViewById(android.R.id.list);
        // Picks the first target, position 0, which must lead to PostUpdateActivity.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        PostUpdateActivity post = Screens.next(page, PostUpdateActivity.class);

        MenuItem share = shadowOf(post).getOptionsMenu().findItem(R.id.menu_post);
        assertFalse("an empty update is refused", share.isEnabled());
        ((EditText) post.findViewById(R.id.text)).setText("Release is out");
        // Polls because the post item's enabled state is recomputed after the text changes, not at
        // once.
        ContentJobs.waitFor(() -> shadowOf(post).getOptionsMenu().findItem(R.id.menu_post).isEnabled());
        assertTrue(shadowOf(post).clickMenuItem(R.id.menu_post));

        CollaborationServer.Request sent = ContentJobs.request(server, "POST", "status.do");
        // the message travels base64-encoded in a header
        String summary = sent.header("X_LConn_MV_Message_Summary");
        // The MIME decoder skips line breaks in the header value, so a wrapped base64 value still
        // decodes to the text typed above.
        assertEquals("Release is out", new String(Base64.getMimeDecoder().decode(summary), StandardCharsets.UTF_8));
    }

    @Test
    public void ownStatusUpdateIsCommentedAndDeleted() throws Exception {
        // Ann's update as the server lists it
        RunningApp.put(server, "/news/atom/stories/statusupdates/u1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"><id>urn:lsid:ibm.com:mv.theboard:" + U1 + "</id>"
                + "<title>Lunch at noon</title><content type=\"text\">Lunch at noon</content>"
                + "<author><name>Ann</name><snx:userid>u-ann</snx:userid></author>"
                + "<published>2026-12-01T10:00:00.000Z</published><updated>2026-12-01T10:00:00.000Z</updated></entry>");
        // The entry is registered before the page opens so the list fetch returns it; its id ends
        // in U1 after the urn:lsid:ibm.com:mv.theboard: prefix, and both requests below must carry
        // that UUID.
        News page = Screens.open(News.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        // Waiting for the list fetch makes sure the row exists before it is clicked.
        ContentJobs.request(server, "GET", "/atom/stories/statusupdates");
        // The clicked row is kept so the long press later targets the same update.
        View row = ContentJobs.clickRow(page, "Ann");
        NewsActivity update = Screens.next(page, NewsActivity.class);
        // The comment field may appear only after the detail view loads, hence the wait.
        ContentJobs.waitFor(() -> update.findViewById(R.id.commentText) != null);
        ((TextView) update.findViewById(R.id.commentText)).setText("See you there");
        update.findViewById(R.id.commentSend).performClick();
        CollaborationServer.Request comment = ContentJobs.request(server, "POST", "/atom/mv/theboard/comments.do");
        // The comment goes to the comments endpoint with only the UUID, not the full urn id, as
        // its query.
        assertEquals("entryId=" + U1, comment.query);
        assertTrue(new String(comment.body, StandardCharsets.UTF_8).contains("See you there"));

        // a long press on her own update offers to delete it
        ListView list = (ListView) row.getParent();
        // The row is taken to be a direct child of the list; its position and adapter id are what
        // a real long press would pass.
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // The options appear in a popup window, so its content is searched for the list that holds
        // them.
        ListView menu = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        // Every item whose title equals the localized delete string is clicked; if none matches,
        // nothing is clicked and the check below has no delete to find.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (page.getString(R.string.delete).equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(null, i, i);
            }
        }
        assertEquals("entryId=" + U1, ContentJobs.request(server, "DELETE", "/atom/mv/theboard/entry.do").query);
    }

    @Test
    public void aLinkToTheSavedStoriesOpensTheUpdatesAtThem() throws Exception {
        // the server's address of its saved stories, as the app hands on links to its server
        Uri link = LaunchLinkProvider.launchUri.buildUpon().appendQueryParameter("originalUrl",
                server.getUrl() + "/homepage/web/homepageRedirectAction.action/#saved").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // The #saved fragment survives because appendQueryParameter encodes # as %23, keeping it
        // inside the originalUrl value instead of ending the launch URI.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity page = SignInScreens.follow(SignInScreens.open(intent));
        assertEquals(News.class, page.getClass());
        // the tab the page shows
        assertEquals(NewsProvider.savedUri, page.getIntent().getData());
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a ListView, otherwise
     * the first ListView among its descendants, or null when there is none. A view that is not a
     * ViewGroup fails the loop condition at once, so it yields null.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView hit = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
